/*
 * Identifies an application on a channel; empty holds two empty strings as a shared default value.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class ApplicationIdAndChannel(val applicationId: String, val channelId: String) {
  companion object {
    val empty = ApplicationIdAndChannel("", "")
  }
}
