/*
 * Checks that data-model classes encode to exact JSON strings and decode back to equal values,
 * pinning each serial name. roundTrip compares the text first, so field order and omitted defaults
 * matter, then checks equality. ProviderInfo is checked only by the decoded type.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.accounts.ProviderInfo
import com.jetbrains.toolbox.accounts.SpaceAccountInfo
import com.jetbrains.toolbox.accounts.UserInfo
import com.jetbrains.toolbox.enterprise.EnterpriseConfig
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class ModelsJsonTest {
    private fun <T> roundTrip(serializer: KSerializer<T>, value: T, json: String) {
        // Default Json writes compact output in declaration order and leaves out properties equal
        // to their defaults.
        assertEquals(json, Json.encodeToString(serializer, value))
        assertEquals(value, Json.decodeFromString(serializer, json))
    }

    @Test
    fun `models go to and from JSON under their serial names`() {
        roundTrip(
            Rules.serializer(),
            Rules(listOf("start"), JsonObject(mapOf("tool" to JsonPrimitive("x")))),
            """{"event_id":["start"],"event_data":{"tool":"x"}}"""
        )
        roundTrip(CustomNamesModel.serializer(), CustomNamesModel(listOf("a", "b")), """{"used_names":["a","b"]}""")
        roundTrip(RemoteChecksum.serializer(), RemoteChecksum("SHA-256", "abc"), """{"alg":"SHA-256","value":"abc"}""")
        roundTrip(ProfileName.serializer(), ProfileName("Ada", "Lovelace"), """{"firstName":"Ada","lastName":"Lovelace"}""")
        // companyLogoURL is written here because it is set; the signed-config test leaves it null.
        roundTrip(
            EnterpriseConfig.serializer(),
            EnterpriseConfig("Acme", "logo", "auth", "feed"),
            """{"company":"Acme","companyLogoURL":"logo","authURL":"auth","feedURL":"feed"}"""
        )
        // Encoding through the UserInfo serializer puts the "type" discriminator first and drops
        // the null refresh fields.
        roundTrip(UserInfo.serializer(), SpaceAccountInfo("1", "Ada"), """{"type":"space-account","id":"1","fullName":"Ada"}""")

        val providerJson = Json.encodeToString(ProviderInfo.serializer(), ProviderInfo.JetBrainsAccount())
        assertEquals("""{"type":"jetbrains-account"}""", providerJson)
        // Only the decoded subtype is asserted, not equality with the encoded instance.
        assertIs<ProviderInfo.JetBrainsAccount>(Json.decodeFromString(ProviderInfo.serializer(), providerJson))
    }
}
