/*
 * Builds a SignedEnterpriseConfig from JSON bytes that end in a fixed marker. It checks the parsed
 * fields and URLs, then serializes and deserializes the config with the same manager. A second
 * test shows that a failing verify aborts construction.
 */
package com.jetbrains.toolbox.enterprise

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SignedEnterpriseConfigTest {
    // Accepts bytes that end with a made-up signature and hands back the config before it
    private val signatures = object : EnterpriseSignatureManager {
        override fun verify(bytes: ByteArray): ByteArray {
            val text = bytes.decodeToString()
            // check throws IllegalStateException, which the refusal test expects to escape the
            // constructor.
            check(text.endsWith(SIGNATURE)) { "bad signature" }
            return text.removeSuffix(SIGNATURE).encodeToByteArray()
        }
    }

    private val signed =
        ("""{"company":"Acme","authURL":"https://auth.example","feedURL":"https://feed.example"}""" + SIGNATURE).encodeToByteArray()

    @Test
    fun `the config is read through the signature manager and serialized back`() {
        val config = SignedEnterpriseConfig("https://base.example", signed, signatures)
        // companyLogoURL is absent from the JSON, so it decodes as null.
        assertEquals(EnterpriseConfig("Acme", null, "https://auth.example", "https://feed.example"), config.config)
        assertEquals("https://feed.example", config.feedURL)
        assertEquals("https://auth.example", config.authURL)

        // deserialize takes the manager again; the restored copy must reproduce baseURL, config
        // and identical serialized bytes.
        val restored = SignedEnterpriseConfig.deserialize(config.serialize(), signatures)
        assertEquals("https://base.example", restored.baseURL)
        assertEquals(config.config, restored.config)
        assertContentEquals(config.serialize(), restored.serialize())
    }

    @Test
    fun `a signature manager that refuses stops the read`() {
        assertFailsWith<IllegalStateException> {
            // Dropping the last byte turns "#signed" into "#signe", so the suffix check fails.
            SignedEnterpriseConfig("https://base.example", signed.copyOf(signed.size - 1), signatures)
        }
    }

    private companion object {
        const val SIGNATURE = "#signed"
    }
}
