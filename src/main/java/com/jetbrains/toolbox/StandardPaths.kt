/*
 * Works out per-OS filesystem locations (home, app data, config, runtime, desktop, install and
 * temp directories) once, in the init block, from system properties, environment variables and, on
 * Windows, shell known folders. Names and path suffixes come from a string table that is unmasked
 * when the object loads, so that initializer must stay declared above init. It also finds
 * executables on a search path and reads colon-separated directory lists from the environment.
 */
package com.jetbrains.toolbox

import com.sun.jna.platform.win32.KnownFolders
import com.sun.jna.platform.win32.Shell32Util
import java.io.File

object StandardPaths {

  // Masked string table, unmasked once when the object is loaded
  private val strings: Array<String> = decodeStrings()

  val home: File

  val appData: String

  val appDataLocationFile: File

  val appDataLocation: String

  val applicationsLocationFile: File

  val localAppData: String

  val roamingAppData: String

  val appLocalDataLocationFile: File

  val appRoamingDataLocationFile: File

  val appLocalDataLocation: String

  val configLocationFile: File

  val runtimeLocationFile: File

  val desktopLocation: File

  val applicationDir: File

  val applicationFile: File

  val applicationDirs: List<File>

  val tempDir: File


  fun findExecutable(executable: String): File? {

    val maybeFullPath = File(executable)

    // An existing file at the given name, relative or absolute, wins before any search-directory
    // lookup.
    if (maybeFullPath.exists()) return maybeFullPath

    val pathDirectories = System.getenv(strings[58]).split(File.pathSeparator)

    pathDirectories.forEach {
      val fullPath = File(it, executable)

      // On Windows each extension-suffixed candidate is tried before the bare name in the same
      // directory, and earlier directories win over later ones.
      if (OS.isWindows) {

        val pathExts = System.getenv(strings[34]).split(File.pathSeparator)

        pathExts.forEach { ext ->
          val fullPathWithExt = File(it, executable + ext)
          if (fullPathWithExt.exists()) return fullPathWithExt
        }
      }

      if (fullPath.exists()) return fullPath
    }

    // Null means no candidate existed in any listed directory.
    return null
  }

  private fun getXdgDirs(env: String, vararg default: String): List<File> {
    val rawValue = System.getenv(env)

    // Defaults are returned as given, without the existence check applied to values read from the
    // environment.
    if (rawValue.isNullOrEmpty())
      return default.map { File(it) }

    // Only non-empty absolute entries survive, duplicates are dropped and missing directories
    // filtered out; for example "/a::rel:/a" yields just /a if it exists.
    return rawValue
      .split(':')
      .filter { it.isNotEmpty() && it.startsWith('/') }
      .distinct()
      .map { File(it) }
      .filter { it.exists() }
  }

  fun getXdgDataDirs(): List<File> {
    return getXdgDirs(strings[13], strings[11], strings[8])
  }

  fun getXdgConfigDirs(): List<File> {
    return getXdgDirs(strings[15], strings[5])
  }

  // Reads two blocks of length-prefixed entries, each block unmasked with its own key
  private fun decodeStrings(): Array<String> {
    // Sized to the 59 entries indexed as 0 to 58 across the object.
    val result = arrayOfNulls<String>(59)
    var count = 0
    val blocks = arrayOf("", "")
    // Block 0 is unmasked with key 3, block 1 with key 98.
    val keys = intArrayOf(3, 98)
    for (block in blocks.indices) {
      val data = blocks[block]
      var offset = 0
      // Each block starts with a 7-char entry; every later entry's length is the code of the one
      // char placed just before it.
      var size = 7
      while (true) {
        result[count++] = unmask(keys[block], toMaskedChars(data.substring(offset, offset + size)))
        offset += size
        if (offset >= data.length) break
        size = data[offset].code
        offset++
      }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
  }

  private fun toMaskedChars(value: String): CharArray {
    val chars = value.toCharArray()
    // A single-char entry has its char XORed with 0x26 before the positional unmask.
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x26).toChar()
    }
    return chars
  }

  private fun unmask(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      val mask = when (index % 7) {
        0 -> 52
        1 -> 72
        2 -> 76
        3 -> 25
        4 -> 110
        5 -> 46
        else -> 38
      }
      // Each char is XORed with the key combined with a mask that cycles every 7 positions; for
      // key 3 at index 8, 8 % 7 = 1 gives mask 72, so the char is XORed with 3 xor 72 = 75.
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }

  /**
   * Order matters here: home comes first, appData precedes the two locations built from it,
   * localAppData precedes configLocationFile on Windows, and applicationDir precedes
   * applicationFile. An unsupported OS throws during object initialization.
   */
  init {
    home = File(System.getProperty(strings[31]))

    appData = when {
      OS.isWindows -> System.getenv(strings[0]) ?: home.canonicalPath + strings[37]
      OS.isMac -> home.canonicalPath + strings[47]
      OS.isLinux -> System.getenv(strings[4]) ?: home.canonicalPath + strings[43]
      else -> throw IllegalStateException(strings[48])
    }

    appDataLocationFile = File(appData).div(strings[38]).div(strings[18])
    appDataLocation = appDataLocationFile.absolutePath

    applicationsLocationFile = when {
      OS.isWindows -> File(appData)
        .div(strings[26]).div(strings[2]).div(strings[44]).div(strings[23])
      OS.isMac -> File(strings[16])
      OS.isLinux -> home
        .div(strings[9]).div(strings[56]).div(strings[22])
      else -> throw IllegalStateException(strings[1])
    }

    localAppData = when {
      OS.isWindows -> Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_LocalAppData)
                        ?: home.canonicalPath + strings[45]
      OS.isMac -> home.canonicalPath + strings[20]
      OS.isLinux -> System.getenv(strings[25]) ?: home.canonicalPath + strings[30]
      else -> throw IllegalStateException(strings[1])
    }

    roamingAppData = when {
      OS.isWindows -> Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_RoamingAppData)
                        ?: home.canonicalPath + strings[33]
      else -> ""
    }

    appLocalDataLocationFile = File(localAppData).div(strings[12]).div(strings[57])
    appRoamingDataLocationFile = File(roamingAppData).div(strings[12]).div(strings[57])

    appLocalDataLocation = appLocalDataLocationFile.absolutePath

    configLocationFile = when {
      OS.isLinux -> File(System.getenv(strings[52]) ?: home.canonicalPath + strings[28])
      OS.isMac -> home.div(strings[19]).div(strings[35])
      OS.isWindows -> appLocalDataLocationFile
      else -> throw IllegalStateException(strings[1])
    }

    runtimeLocationFile = when {
      // Falls back to a prefix joined with a system property value when the environment variable
      // is unset.
      OS.isLinux -> File(System.getenv(strings[7]) ?: strings[14] + System.getProperty(strings[10]))
      OS.isMac -> home.div(strings[50]).div(strings[42])
      OS.isWindows -> home
      else -> throw IllegalStateException(strings[1])
    }

    desktopLocation = home.div(strings[41])

    applicationDir = when {
      OS.isWindows -> OS.applicationExecutable.parentFile
      // Climbs two parent levels from the path in that property.
      OS.isMac -> File(System.getProperty(strings[21])).parentFile.parentFile
      else -> File(System.getProperty(strings[55]))
    }
    applicationFile = when {
      OS.isMac -> applicationDir.div(strings[3]).div(strings[54]).div(strings[29])
      else -> applicationDir.div(strings[36])
    }

    // The data-dir candidates are kept only if they exist, while applicationsLocationFile is
    // always appended last, existing or not.
    applicationDirs = getXdgDataDirs()
        .map { File(it, strings[24]) }
        .filter { it.exists() }
      .plus(applicationsLocationFile)

    tempDir = File(System.getProperty(strings[6]))
  }

}
