/*
 * Converts any value to a JsonElement, passing JSON through unchanged and keeping booleans and
 * numbers typed.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

/**
 * Anything else becomes a string via toString; for example, 'a' gives JsonPrimitive("a").
 */
fun Any?.toJsonNode(): JsonElement = when (this) {
  null -> JsonNull
  is JsonElement -> this
  is Boolean -> JsonPrimitive(this)
  is Number -> JsonPrimitive(this)
  else -> JsonPrimitive(toString())
}
