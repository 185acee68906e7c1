/*
 * Describes one quality level: its selected flag, application quality and optional channel
 * settings.
 */
package com.jetbrains.toolbox.datamodel

data class ToolUpdateQualityLevel(
    val selected: Boolean,
    val item: ApplicationManagerModelApplicationQuality,
    val appQuality: ApplicationQuality,
    val settings: ChannelSettings?
)
