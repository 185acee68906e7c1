/*
 * Pairs an update quality choice with a major-version value, whose serial name is major_version.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.SerialName

data class ToolUpdateFilter(
    val quality: ToolUpdateQuality,
    @SerialName("major_version") val majorVersion: ToolUpdateVersion
)
