/*
 * Collects the serializable settings sections, most of them classes with no fields, together with
 * a default download timeout and an instant formatter.
 */
package com.jetbrains.toolbox.datamodel

import java.time.Duration
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable

/**
 * Thirty seconds, which would be 30000 if stored in NetworkSettings' millisecond timeout.
 */
val DEFAULT_DOWNLOAD_TIMEOUT: Duration = Duration.ofSeconds(30)

/**
 * ISO_INSTANT formats and parses instants in UTC with a trailing Z.
 */
val TOOLBOX_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_INSTANT

@Serializable
class InternalSettings

/**
 * Each instance gets its own new empty lists, but data-class copy shares the same mutable list
 * objects.
 */
@Serializable
data class OrderingSettings(
  val local: MutableList<ApplicationIdAndChannel> = mutableListOf(),
  val manual: MutableList<ApplicationIdAndChannel> = mutableListOf()
)

/**
 * open is a var and can change after construction; null means no application is set.
 */
@Serializable
data class ProjectSettings(
  val favorite: Boolean = false,
  val hidden: String = "",
  var open: ApplicationIdAndChannel? = null
)

@Serializable
class ProxySettings

@Serializable
class ShellScriptsSettings

@Serializable
class StatisticsSettings

// stored as ms
@Serializable
data class NetworkSettings(val timeout: Long = 0)

@Serializable
class UISettings

@Serializable
class ToolsSettings

@Serializable
class UpdateSettings

@Serializable
class JetBrainsAccountSettings

@Serializable
class ToolboxEnterpriseSettings
