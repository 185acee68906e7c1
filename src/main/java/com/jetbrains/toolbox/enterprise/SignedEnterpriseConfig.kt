/*
 * Keeps signed configuration bytes together with their base URL, and verifies and decodes them
 * into an EnterpriseConfig when constructed. The raw signed bytes are kept so that serialize can
 * store them Base64-encoded inside JSON. deserialize reverses this and then calls the constructor.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.datamodel.jsonx
import kotlinx.serialization.Serializable
import java.util.Base64

/**
 * Holds raw data for the current configuration and the validation between themselves.
 */

class SignedEnterpriseConfig(val baseURL: String, private val bytes: ByteArray, signatures: EnterpriseSignatureManager) {

    @Serializable
    private data class SerializableSignedEnterpriseConfig(val baseURL: String, val signedConfig: String)

    /**
     * Only the bytes that verify returns are parsed as JSON. The original signed bytes are kept
     * unchanged for serialize.
     */
    val config: EnterpriseConfig = jsonx.decodeFromString(EnterpriseConfig.serializer(), signatures.verify(bytes).decodeToString())
    val feedURL = config.feedURL
    val authURL = config.authURL

    private fun toSerializable(): SerializableSignedEnterpriseConfig {
        val signedConfig = Base64.getEncoder().encodeToString(bytes)
        return SerializableSignedEnterpriseConfig(baseURL, signedConfig)
    }

    fun serialize(): ByteArray {
        return jsonx.encodeToString(SerializableSignedEnterpriseConfig.serializer(), toSerializable()).encodeToByteArray()
    }

    companion object {
        fun deserialize(byteArray: ByteArray, signatures: EnterpriseSignatureManager): SignedEnterpriseConfig {
            val config = jsonx.decodeFromString(SerializableSignedEnterpriseConfig.serializer(), byteArray.decodeToString())
            // The decoded bytes go back through the constructor, so a stored config is verified
            // again when it is loaded.
            val bytes = Base64.getDecoder().decode(config.signedConfig)
            return SignedEnterpriseConfig(config.baseURL, bytes, signatures)
        }
    }
}
