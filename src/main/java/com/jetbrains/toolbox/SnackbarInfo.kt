/*
 * Builds in-app snackbar notifications. Each companion factory takes header, body, action and
 * dismiss texts by index from a shared string table, passes them through i18n.tr with any format
 * arguments, and tags the result with an analytics Notification and a display duration. The
 * private constructor merges header and body into legacyMessage, and the two labels into
 * legacyActionLabel, through Strings.join. The companion's init block fills the table before any
 * factory reads it.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.Notification
import com.jetbrains.toolbox.i18n.i18n

/**
 * Only the companion factories create instances. notificationType defaults to null and duration to
 * Indefinite unless a factory sets them.
 */
class SnackbarInfo private constructor(
  header: String,
  body: String,
  actionLabel: String? = null,
  dismissLabel: String? = null,
  val notificationType: Notification? = null,
  val duration: InAppNotificationDuration = InAppNotificationDuration.Indefinite
) {
  /**
   * The !! asserts that joining header and body gives a value, so a null result would throw during
   * construction.
   */
  val legacyMessage: String = Strings(header, body).join()!!

  /**
   * This stays nullable because some factories pass null for the dismiss label.
   */
  val legacyActionLabel: String? = Strings(actionLabel, dismissLabel).join()

  companion object {
    fun closeIDEs(): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[18]),
        i18n.tr(messageKeys[8]),
        i18n.tr(messageKeys[25]),
        i18n.tr(messageKeys[33]),
        Notification.CloseIDEs
      )
    }

    fun confirmUninstall(toolName: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[49]),
        i18n.tr(messageKeys[48], toolName),
        i18n.tr(messageKeys[37]),
        i18n.tr(messageKeys[10]),
        Notification.ConfirmUninstall
      )
    }

    fun confirmRemoval(toolName: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[35]),
        i18n.tr(messageKeys[11], toolName),
        i18n.tr(messageKeys[13]),
        i18n.tr(messageKeys[4]),
        Notification.ConfirmUninstall
      )
    }

    fun editProxySettings(proxyUrl: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[17]),
        i18n.tr(messageKeys[32], proxyUrl, messageKeys[6]),
        i18n.tr(messageKeys[15]),
        i18n.tr(messageKeys[40]),
        Notification.EditProxySettings
      )
    }

    fun incompatibleUpdate(version: String, compatibilityIssues: List<String>): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[45]),
        i18n.tr(messageKeys[39], messageKeys[57], version, compatibilityIssues.joinToString("\n")),
        i18n.tr(messageKeys[46]),
        null,
        Notification.IncompatibleUpdate
      )
    }

    // This one has no Notification tag and sets the duration to Short.
    fun toolLogsNotFound(toolName: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[28]),
        i18n.tr(messageKeys[1], toolName),
        i18n.tr(messageKeys[46]),
        null,
        null,
        duration = InAppNotificationDuration.Short
      )
    }

    fun uninstallFeedback(toolName: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[16], toolName),
        i18n.tr(messageKeys[41]),
        i18n.tr(messageKeys[52]),
        i18n.tr(messageKeys[26]),
        Notification.UninstallFeedback,
        duration = InAppNotificationDuration.Long
      )
    }

    fun untrustedCertificate(certInfo: CertificateInfo): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[31]),
        i18n.tr(
          messageKeys[59],
          certInfo.subject,
          certInfo.issuer,
          certInfo.validTo,
          certInfo.sha256fingerprint),
        i18n.tr(messageKeys[7]),
        i18n.tr(messageKeys[3]),
        Notification.UntrustedCertificate
      )
    }

    fun updateError(error: String): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[43]),
        error,
        i18n.tr(messageKeys[24]),
        i18n.tr(messageKeys[21]),
        Notification.UpdateError
      )
    }

    fun statisticsWasSent(): SnackbarInfo {
      return SnackbarInfo(
        i18n.tr(messageKeys[14]),
        i18n.tr(messageKeys[53]),
        i18n.tr(messageKeys[30]),
        null,
        null
      )
    }

    private lateinit var messageKeys: Array<String>

    // Unpacks the string table: each packed source holds length-prefixed chunks,
    // the first source is decoded with key 88, the second with key 14.
    init {
      val strings = arrayOfNulls<String>(63)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      // The first chunk length is the code of this char, 59. After each chunk, the char at the new
      // offset gives the next length, and the offset++ at the top of the loop skips past that
      // length char.
      var chunkLength = ';'.code
      var offset = -1
      var key = 88
      var secondPart = false
      while (true) {
        offset++
        val chunk = packed.substring(offset, offset + chunkLength)
        strings[count++] = decode(key, prepareKey(chunk))
        offset += chunkLength
        if (offset < packedLength) {
          chunkLength = packed[offset].code
          continue
        }
        if (secondPart) {
          break
        }
        // This switches to the second source, with key 14 and a first chunk of 8 chars. secondPart
        // makes the loop end the next time a source runs out.
        packed = ""
        packedLength = packed.length
        chunkLength = '\b'.code
        offset = -1
        key = 14
        secondPart = true
      }
      // The cast assumes that every one of the 63 slots was filled.
      @Suppress("UNCHECKED_CAST")
      messageKeys = strings as Array<String>
    }

    // XORs each char with the key combined with a position-dependent mask.
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        // The mask repeats every 7 chars. For key 88 at position 0, each char is XORed with 88 xor
        // 73 = 17.
        val mask = when (i % 7) {
          0 -> 73
          1 -> 90
          2 -> 89
          3 -> 1
          4 -> 38
          5 -> 82
          else -> 13
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      // intern returns the pooled canonical instance of the decoded string.
      return String(chars).intern()
    }

    private fun prepareKey(keyStr: String): CharArray {
      val key = keyStr.toCharArray()
      // Only single-char chunks get an extra XOR with 0xd; longer chunks pass through unchanged.
      if (key.size < 2) {
        key[0] = (key[0].code xor 0xd).toChar()
      }
      return key
    }
  }
}
