/*
 * Picks a directory for shell launchers that is both writable and already an entry of the search
 * path. The choice is made once, during construction, from OS-specific candidates. It is then
 * filtered against the path string passed in, which by default is read from an environment
 * variable named through the companion's decoded table. Callers only read the cached result, and
 * systems that are neither Linux nor Mac get null.
 */
package com.jetbrains.toolbox

import java.io.File

/**
 * Finds a writable folder listed in PATH where shell launchers can be placed.
 */
class OSShellLaunchersPathResolver(private val path: String = System.getenv(stringTable.get(0)) ?: "") {
  companion object {
    // Decodes the obfuscated string table, stored as two encoded blocks
    private val stringTable = run {
      // Uses the same length-prefixed, two-block decoding as the other tables with its own masks
      // and keys; it must be built before the constructor default reads entry 0.
      val t = kotlin.arrayOfNulls<kotlin.String>(6)
      var ti = 0
      var source = ""
      var offset = -1
      var lengthAtOffset = 4
      var key = 122
      var mode = -1
      while (true) {
        offset++
        val chars = source.substring(offset, offset + lengthAtOffset).toCharArray()
        if (chars.size < 2) {
          chars[0] = (chars[0].code xor 54).toChar()
        }
        for (poolIndex in chars.indices) {
          val charAtPool = when (poolIndex % 7) {
            0 -> 93
            1 -> 122
            2 -> 25
            3 -> 87
            4 -> 1
            5 -> 40
            else -> 54
          }
          chars[poolIndex] = (chars[poolIndex].code xor (key xor charAtPool)).toChar()
        }
        t[ti++] = String(chars).intern()
        offset += lengthAtOffset
        if (offset < source.length) {
          lengthAtOffset = source[offset].code
        } else if (mode == 0) {
          break
        } else {
          source = ""
          offset = -1
          lengthAtOffset = 4
          key = 85
          mode = 0
        }
      }
      @Suppress("UNCHECKED_CAST") (t as Array<kotlin.String>)
    }
  }

  /**
   * Resolved in the initialiser, so constructing the class runs the file-system checks; a
   * directory created later goes unnoticed by this instance.
   */
  private val myResolvedPath: String? = resolveLinksPath()
  fun resolveShellLinksTargetFolder() = myResolvedPath

  /**
   * takeIf discards a candidate that isn't listed in path, so a directory the shell would not
   * search yields null.
   */
  private fun resolveLinksPath() =
    when {
      OS.isLinux -> resolvePathLinux()
      OS.isMac -> resolvePathMac()
      else -> null
    }?.takeIf(::checkPATHVar)

  private fun File.isWritableDirectory() = isDirectory && canWrite()

  /**
   * The first home-relative candidate wins, and the second is tried only if the first is missing
   * or not writable; canonicalPath resolves symlinks and relative parts.
   */
  private fun resolvePathLinux(): String? {
    (StandardPaths.home / stringTable.get(1)).let {
      if (it.isWritableDirectory()) {
        return it.canonicalPath
      }
    }

    (StandardPaths.home / stringTable.get(2) / stringTable.get(3)).let {
      if (it.isWritableDirectory()) {
        return it.canonicalPath
      }
    }
    return null
  }

  /**
   * The single fixed candidate is kept only if it exists as a writable directory.
   */
  @Suppress("SpellCheckingInspection")
  private fun resolvePathMac(): String? = stringTable.get(5).takeIf { File(it).isWritableDirectory() }

  /**
   * Compares exact strings against each entry: with path "/a:/b/", candidate "/b" is rejected
   * because of the trailing slash, and an entry spelled through a symlink won't match a canonical
   * path.
   */
  private fun checkPATHVar(value: String) =
    path.split(if (OS.isWindows) ';' else ':').contains(value)
}
