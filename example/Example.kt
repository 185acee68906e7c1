// Example caller of the library: it implements only what a caller hands in (an EnterpriseSignatureManager).
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseSecureToken
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry.ProjectJson
import com.jetbrains.toolbox.datamodel.OAuth2Token
import com.jetbrains.toolbox.enterprise.EnterpriseSignatureManager
import com.jetbrains.toolbox.enterprise.SignedEnterpriseConfig
import java.time.Instant

// Trusts a config that follows a "signed:" line; a real manager checks a cryptographic signature
class PrefixSignatureManager : EnterpriseSignatureManager {
    /**
     * Returns the bytes after the "signed:\n" line; SignedEnterpriseConfig reads its config from
     * what verify returns, as the enterprise config test shows.
     */
    override fun verify(bytes: ByteArray): ByteArray {
        val text = bytes.decodeToString()
        // If the prefix is missing, require throws and config construction fails, so unsigned text
        // is never parsed.
        require(text.startsWith("signed:\n")) { "config is not signed" }
        return text.removePrefix("signed:\n").encodeToByteArray()
    }
}

fun main() {
    val token = ToolboxEnterpriseSecureToken(
        OAuth2Token("access-123", null, "refresh-456", "openid", "Bearer", Instant.now().epochSecond + 3600)
    )
    // For this token kind the header is "Bearer " plus the access token, so this prints
    // "Authorization: Bearer access-123".
    println("Authorization: ${token.authorizationHeader}")
    println("expiring: ${token.isExpiredOrAlmostExpired()}")

    // trimMargin strips the indent up to "|", leaving exactly "signed:\n" before the JSON that
    // verify expects.
    val bytes = """signed:
        |{"company":"Acme","authURL":"https://auth.acme.test","feedURL":"https://feed.acme.test"}""".trimMargin().encodeToByteArray()
    // Construction runs the bytes through PrefixSignatureManager, so a bad prefix fails here.
    val config = SignedEnterpriseConfig("https://acme.test", bytes, PrefixSignatureManager())
    println("enterprise config of ${config.config.company}: feed ${config.feedURL}, auth ${config.authURL}")

    // mapIndexed uses each list index as lastModified, so "app" (3) is newest and "scratch" (0) is
    // oldest.
    val projects = listOf("scratch" to false, "website" to true, "api" to false, "app" to true)
        .mapIndexed { age, (name, favorite) ->
            ApplicationManagerModelProjectEntry(
                name, ProjectJson(name, "/work/$name", favorite, "~/work/$name", age.toLong(), emptyList(), "", ""), emptyList(), ""
            )
        }
    // Favourites come first by name, then the rest newest first, printing "app, website, api,
    // scratch".
    println("projects: ${projects.sorted().joinToString { it.key }}")
}
