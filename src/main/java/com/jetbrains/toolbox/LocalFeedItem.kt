package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.jsonx
import java.io.File
import kotlinx.serialization.json.JsonObject

/**
 * Stores information about locally installed or detected product
 */
data class LocalFeedItem(
  override val feedItem: RemoteFeedItem,
  val channel: LocalChannel,
  val installDir: String, // eg. `/opt/intellij`
  val applicationDirPath: String, // eg. `/Applications/PyCharm CE.app`
  val detected: Boolean = false,
  val uninstaller: String? = null,
  val runAsAdministrator: Boolean = false,
  val title: String = ""
): LiteLocalFeedItem {

  companion object {

    private val strings: Array<String?> =
      unpackStrings(14, "", 5, 98, "", 14, 7, 0xc, intArrayOf(23, 31, 12, 50, 95, 105, 12))

    private val companionStrings: Array<String?> =
      unpackStrings(15, "", 8, 70, "", 8, 118, 0x12, intArrayOf(53, 21, 112, 23, 5, 80, 18))

    fun getFeedItemFile(installDir: String) = File(installDir, companionStrings[5])

    fun getFeedItemFile(installDir: File) = File(installDir, companionStrings[2])

    fun detectedApplication(
      baseItem: JsonObject,
      installPath: String,
      channel: LocalChannel,
      windowsUninstallerFile: String?
    ): LocalFeedItem {
      return wrap(baseItem, installPath, installPath, channel, windowsUninstallerFile, true)
    }

    fun detectedApplication(
      baseItem: RemoteFeedItem,
      installPath: String,
      channel: LocalChannel,
      windowsUninstallerFile: String?,
      title: String = ""
    ): LocalFeedItem {
      return wrap(baseItem, installPath, installPath, channel, windowsUninstallerFile, true, title)
    }

    fun localApplication(
      baseItem: JsonObject,
      installPath: String,
      appPath: String,
      channel: LocalChannel
    ): LocalFeedItem {
      return wrap(baseItem, installPath, appPath, channel, null, false)
    }

    fun localApplication(
      baseItem: RemoteFeedItem,
      installPath: String,
      appPath: String,
      channel: LocalChannel
    ): LocalFeedItem {
      return wrap(baseItem, installPath, appPath, channel, null, false)
    }

    /**
     * Returns a comparator to compare two builds of the same product by build version
     */
    val compareByVersion: Comparator<LocalFeedItem> =
      Comparator { l1, l2 -> RemoteFeedItem.compareByVersion.compare(l1.feedItem, l2.feedItem) }

    private fun wrap(
      baseItem: JsonObject,
      installPath: String,
      appPath: String,
      channel: LocalChannel,
      windowsUninstallerFile: String?,
      isDetected: Boolean
    ): LocalFeedItem {
      return wrap(jsonx.decodeFromJsonElement(
        RemoteFeedItem.serializer(),
        baseItem
      ),installPath,appPath,channel,windowsUninstallerFile, isDetected
      )
    }

    private fun wrap(
      baseItem: RemoteFeedItem,
      installPath: String,
      appPath: String,
      channel: LocalChannel,
      windowsUninstallerFile: String?,
      isDetected: Boolean,
      title: String = ""
    ): LocalFeedItem {
      val path = File(installPath)
      val appDirPath = File(appPath)
      val realInstallPath = if (path.exists()) {
        path.path
      } else {
        installPath
      }
      val realAppPath = if (appDirPath.exists()) {
        appDirPath.path
      } else {
        appPath
      }
      return LocalFeedItem(baseItem, channel, realInstallPath, realAppPath, isDetected, windowsUninstallerFile, title = title)
    }

    // A table is stored as two packed strings; every entry after the first of each is prefixed by its length
    private fun unpackStrings(
      count: Int,
      first: String,
      firstLength: Int,
      firstKey: Int,
      second: String,
      secondLength: Int,
      secondKey: Int,
      shortMask: Int,
      keys: IntArray
    ): Array<String?> {
      val result = arrayOfNulls<String>(count)
      val next = unpackPart(first, firstLength, firstKey, shortMask, keys, result, 0)
      unpackPart(second, secondLength, secondKey, shortMask, keys, result, next)
      return result
    }

    private fun unpackPart(
      packed: String,
      firstLength: Int,
      key: Int,
      shortMask: Int,
      keys: IntArray,
      result: Array<String?>,
      startIndex: Int
    ): Int {
      var index = startIndex
      var start = 0
      var length = firstLength
      while (true) {
        result[index++] = decodeString(key, maskShort(packed.substring(start, start + length), shortMask), keys)
        start += length
        if (start >= packed.length) {
          return index
        }
        length = packed[start].code
        start++
      }
    }

    private fun maskShort(text: String, mask: Int): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
      }
      return chars
    }

    private fun decodeString(key: Int, chars: CharArray, keys: IntArray): String {
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
      }
      return String(chars).intern()
    }
  }

  val applicationType: String
    get() = feedItem.applicationType
  val build: String
    get() = feedItem.build

  val channelId: String
    get() = channel.channelId

  fun getFeedItemFile(installDir: String? = null) = Companion.getFeedItemFile(File(installDir ?: this.installDir))

  /**
   * Returns the directory of the installed application
   */
  override val applicationDir: File
    get() = File(applicationDirPath)

  /**
   * The provider dot not know anything about this tool but it was detected on the machine
   */
  fun isDetected() = detected

  /**
   * Returns true if this item can be uninstalled; on Linux a detected item also needs a writable install directory and parent
   */
  fun canBeUninstalled() = if (isInstalled()) {
    true
  } else if (OS.isWindows && uninstaller != null) {
    true
  } else if (OS.isMac) {
    true
  } else if (OS.isLinux) {
    val file = File(installDir)
    file.canWrite() && file.parentFile.canWrite()
  } else {
    // we have detected the software, we do not know how it was installed so we do not know how to remove it
    false
  }

  /**
   * True if the build was installed rather than only detected
   * False if the application was reported present by the detectors
   */
  fun isInstalled() = !isDetected()

  /**
   * Returns true if this local item has all parts to be identified as unique part
   */
  fun isValid(): Boolean = channel.channelId != "" && installDir != "" && feedItem.isValid()

  /**
   * Returns a textual representation of this local locale feed item
   * @return a textual representation
   */
  fun toDebugString(): String = "${strings[10]}$channelId${strings[4]}${feedItem.toDebugString()}}"

  fun withRunAsAdministrator(runAsAdministrator: Boolean) =
    LocalFeedItem(feedItem, channel, installDir, applicationDirPath, detected, uninstaller, runAsAdministrator = runAsAdministrator, title = title)

  /**
   * Returns true if the other object has the same install path as this one
   */
  fun isEqualByInstallDir(other: LocalFeedItem): Boolean {
    return installDir == other.installDir
  }

  override fun toString(): String {
    return "${strings[2]}${feedItem.applicationType} ${feedItem.build} ${installDir}"
  }

}
