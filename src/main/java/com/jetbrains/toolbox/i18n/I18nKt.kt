/*
 * Holds the process-wide translator and helpers built on it. i18n starts as an English bundle and
 * setupLocale swaps it for another locale. l10nMaybe, tra and trd read the current i18n, so their
 * output changes after each swap. Date patterns and log text come from a table that unpackStrings
 * builds once, when the file is initialized.
 */
@file:JvmName("I18nKt")

package com.jetbrains.toolbox.i18n

import com.jetbrains.toolbox.datamodel.UILanguage
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.tinylog.kotlin.Logger
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

private val STRINGS: Array<String> = unpackStrings()

private val DEFAULT_LOCALE = Locale.ENGLISH

/**
 * trd matches these keys exactly against the locale's language tag.
 */
private val localesToDateFormats = mapOf(
  UILanguage.EN.toString() to STRINGS[10],
  UILanguage.DE.toString() to STRINGS[20],
  UILanguage.FR.toString() to STRINGS[22],
  UILanguage.JA.toString() to STRINGS[5],
  UILanguage.KO.toString() to STRINGS[2],
  UILanguage.PT_BR.toString() to STRINGS[7],
  UILanguage.ES_ES.toString() to STRINGS[25],
  UILanguage.RU.toString() to STRINGS[28],
  UILanguage.ZH_CN.toString() to STRINGS[11]
)

/**
 * Mutable so setupLocale can replace it. If loading properties throws, the English fallback
 * instance is used instead.
 */
var i18n: I18n = try {
  I18nFactory.getI18n(I18N::class.java, DEFAULT_LOCALE, I18nFactory.READ_PROPERTIES)
}
catch (t: Throwable) {
  Logger.warn(STRINGS[6] + t.message)
  I18nFactory.getI18n(I18N::class.java, DEFAULT_LOCALE, I18nFactory.FALLBACK)
}


fun setupLocale(locale: Locale) {
  try {
    i18n = I18nFactory.getI18n(I18N::class.java, locale, I18nFactory.READ_PROPERTIES)
    Logger.info(STRINGS[18] + locale)
  }
  catch (t: Throwable) {
    // On failure the previous i18n stays in place, so translation continues in the old locale.
    Logger.error(t, STRINGS[23] + t.message)
  }
}

fun l10nMaybe(english: String, translations: Map<String, String?>): String {
  // An absent tag and a tag mapped to null both yield the english text. For example, {"de" to
  // null} under tag "de" returns english.
  return if (translations.containsKey(i18n.locale.toLanguageTag() ?: "")) {
    translations[i18n.locale.toLanguageTag() ?: ""] ?: english
  }
  else {
    english
  }
}

fun I18n.tra(text: String, vararg parameters: Pair<String, String>): String {
  // Translates through the file-level i18n rather than the receiver. A pair is substituted only
  // when the text contains its variable wrapped in table entries.
  var result = i18n.tr(text)
  parameters.forEach { (variable, value) ->
    if (result.contains(STRINGS[21] + variable + STRINGS[13])) {
      result = result.replace(STRINGS[15] + variable + STRINGS[9], value)
    }
  }
  return result
}

fun I18n.trd(date: String): String {
  val locale = i18n.locale
  val languageTag = locale.toLanguageTag()
  return if (localesToDateFormats.containsKey(languageTag)) {
    // Instant.parse accepts only an ISO-8601 instant and throws on anything else. The moment is
    // shown at the current system offset, in the locale's pattern.
    LocalDateTime
      .ofInstant(Instant.parse(date), OffsetDateTime.now().offset)
      .format(
        DateTimeFormatter
          .ofPattern(localesToDateFormats[languageTag])
          .withLocale(locale)
          .localizedBy(locale)
      )
  }
  else {
    date
  }
}

private fun unpackStrings(): Array<String> {
  val strings = arrayOfNulls<String>(30)
  // The second segment, decoded with key 49, starts at the index the first one returns.
  val next = unpack("", 67, 32, strings, 0)
  unpack("", 7, 49, strings, next)
  @Suppress("UNCHECKED_CAST")
  return strings as Array<String>
}

// Each entry after the first one of a segment is preceded by a char holding its length.
private fun unpack(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
  var index = start
  var pos = 0
  var count = firstLength
  while (true) {
    out[index++] = decode(key, mask(data.substring(pos, pos + count)))
    pos += count
    if (pos >= data.length) {
      break
    }
    count = data[pos].code
    pos++
  }
  return index
}

private fun mask(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x4b).toChar()
  }
  return chars
}

private fun decode(key: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val salt = when (i % 7) {
      0 -> 59
      1 -> 9
      2 -> 77
      3 -> 60
      4 -> 105
      5 -> 119
      else -> 75
    }
    chars[i] = (chars[i].code xor (key xor salt)).toChar()
  }
  return String(chars).intern()
}
