/*
 * A serializable list of names that uses the "used_names" key and is empty when absent.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CustomNamesModel(
    @SerialName("used_names") val usedNames: List<String> = emptyList()
)
