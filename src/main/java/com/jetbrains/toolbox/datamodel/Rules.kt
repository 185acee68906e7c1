/*
 * Kotlinx-serializable JSON holder pairing a list of event ids with raw JSON objects for event
 * data, enums and regexps.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field has an empty default, so JSON without these keys still decodes.
 */
@Serializable()
data class Rules(
	@SerialName(value = "event_id")
	val eventId: List<String> = emptyList(),

	@SerialName(value = "event_data")
	val eventData: JsonObject = JsonObject(emptyMap()),
	val enums: JsonObject = JsonObject(emptyMap()),
	val regexps: JsonObject = JsonObject(emptyMap()),
)
