/*
 * Wraps a channel id string in a data class with value equality.
 */
package com.jetbrains.toolbox

data class LocalChannel(val channelId: String)
