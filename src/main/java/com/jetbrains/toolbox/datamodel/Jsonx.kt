/*
 * Shares one Json instance that skips unknown keys instead of failing on them.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.json.Json

val jsonx = Json {
  ignoreUnknownKeys = true
}
