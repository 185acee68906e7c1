/*
 * Holds the selected quality, possibly null, alongside the list of offered levels.
 */
package com.jetbrains.toolbox.datamodel

data class ToolUpdateQuality(
    val selected: ApplicationQuality?,
    val levels: List<ToolUpdateQualityLevel>
)
