package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun Any?.toJsonNode(): JsonElement = when (this) {
  null -> JsonNull
  is JsonElement -> this
  is Boolean -> JsonPrimitive(this)
  is Number -> JsonPrimitive(this)
  is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.toJsonNode() })
  is Iterable<*> -> JsonArray(map { it.toJsonNode() })
  is Array<*> -> JsonArray(map { it.toJsonNode() })
  else -> JsonPrimitive(toString())
}
