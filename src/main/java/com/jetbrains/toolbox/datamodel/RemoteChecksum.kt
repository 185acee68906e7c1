/*
 * Holds a checksum as an algorithm name paired with its value.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates a serializer using the field names alg and value.
 */
@Serializable
data class RemoteChecksum(
    val alg: String,
    val value: String
)
