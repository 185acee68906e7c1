/*
 * Tests the SecureAccountToken variants built from an OAuth2Token. It covers the header each
 * gives, polymorphic JSON under a "type" discriminator, expiry checks against the current epoch
 * second, and merging a refreshed token into an old one.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.datamodel.OAuth2Token
import java.time.Instant
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SecureAccountTokenTest {
    /**
     * Only expiresAt varies; the other five fields are fixed so that assertions can name them.
     */
    private fun oAuth2Token(expiresAt: Long) =
        OAuth2Token("access", "id", "refresh", "openid", "Bearer", expiresAt)

    @Test
    fun `tokens built from an OAuth2 token give their header and survive a JSON round trip`() {
        val token = oAuth2Token(Instant.now().epochSecond + 3600)
        val tokens = listOf(
            JetBrainsAccountSecureToken(token) to "jetbrains-account",
            SpaceAccountSecureToken(token) to "space-account",
            ToolboxEnterpriseSecureToken(token) to "toolbox-enterprise",
        )
        // JetBrains Account sends the id token as it is, while Space and Enterprise send "Bearer "
        // plus the access token.
        assertEquals(listOf("id", "Bearer access", "Bearer access"), tokens.map { it.first.authorizationHeader })
        for ((secureToken, serialName) in tokens) {
            val json = Json.encodeToString(SecureAccountToken.serializer(), secureToken)
            // Each variant's serial name appears under "type", the discriminator that decoding
            // uses to pick the subtype.
            assertEquals(serialName, Json.parseToJsonElement(json).jsonObject["type"]?.jsonPrimitive?.content)
            assertEquals(secureToken, Json.decodeFromString(SecureAccountToken.serializer(), json))
        }
    }

    @Test
    fun `a token that expired is expiring and one valid for an hour is not`() {
        val now = Instant.now().epochSecond
        // Sixty seconds past counts as expiring and an hour ahead does not; the "almost" margin
        // lies between the two.
        assertTrue(SpaceAccountSecureToken(oAuth2Token(now - 60)).isExpiredOrAlmostExpired())
        assertFalse(SpaceAccountSecureToken(oAuth2Token(now + 3600)).isExpiredOrAlmostExpired())
    }

    @Test
    fun `updateFrom keeps the old value where the new token has none`() {
        val token = ToolboxEnterpriseSecureToken(oAuth2Token(100))
        val updated = token.updateFrom(OAuth2Token(accessToken = "new access", expiresAt = 200))
        // The five-argument form has no id token; access and expiry take the new values, while
        // refresh, scope and type carry over.
        assertEquals(ToolboxEnterpriseSecureToken("new access", "refresh", "openid", "Bearer", 200), updated)
    }
}
