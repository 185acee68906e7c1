/*
 * Maps UI languages to language tags; toString returns the tag, so PT_BR gives "pt-BR".
 */
package com.jetbrains.toolbox.datamodel

enum class UILanguage(private val languageTag: String) {
  EN("en"),
  DE("de"),
  FR("fr"),
  JA("ja"),
  KO("ko"),
  PT_BR("pt-BR"),
  ES_ES("es-ES"),
  RU("ru"),
  ZH_CN("zh-CN");

  override fun toString(): String = languageTag
}
