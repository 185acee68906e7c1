/*
 * Declares a serializable class with no properties, so Json encodes it as {}.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
class Group
