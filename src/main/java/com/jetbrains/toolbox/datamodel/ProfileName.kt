/*
 * Holds a person's first and last name as a kotlinx.serialization value type.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class ProfileName(val firstName: String, val lastName: String)
