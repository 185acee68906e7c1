/*
 * Models events as a sealed hierarchy. Every event carries an id and JSON data, plus either a
 * state string or an integer count; each subclass is serializable on its own.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

sealed class CommonEvent {
  abstract val id: String
  abstract val data: JsonElement

  @Serializable
  data class StateEvent(override val id: String, override val data: JsonElement, val state: String) : CommonEvent()

  @Serializable
  data class CountEvent(override val id: String, override val data: JsonElement, val count: Int) : CommonEvent()
}
