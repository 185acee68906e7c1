/*
 * Holds an OAuth2 token set, serialized as the "toolbox-enterprise" subtype with snake_case keys;
 * it is built from a fully populated OAuth2Token and merged with later responses that may omit
 * fields.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.datamodel.OAuth2Token
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("toolbox-enterprise")
@Serializable
data class ToolboxEnterpriseSecureToken(
    @SerialName("access_token") override val accessToken: String,
    @SerialName("refresh_token") override val refreshToken: String,
    val scope: String,
    @SerialName("token_type") override val tokenType: String,
    @SerialName("expires_at") override val expiresAt: Long,
) : SecureAccountToken() {
    /**
     * Throws NullPointerException if any source field is null.
     */
    constructor(oAuth2Token: OAuth2Token) : this(
        oAuth2Token.accessToken!!,
        oAuth2Token.refreshToken!!,
        oAuth2Token.scope!!,
        oAuth2Token.tokenType!!,
        oAuth2Token.expiresAt!!
    )

    override val authorizationHeader: String
        get() {
            // For example, tokenType "Bearer" and accessToken "abc" give "Bearer abc".
            return tokenType + " " + accessToken
        }

    fun updateFrom(token: OAuth2Token): ToolboxEnterpriseSecureToken {
        // Returns a new instance where each null field in the response keeps the current value, so
        // a response without a refresh token retains the old one.
        return copy(
            accessToken = token.accessToken ?: accessToken,
            refreshToken = token.refreshToken ?: refreshToken,
            scope = token.scope ?: scope,
            tokenType = token.tokenType ?: tokenType,
            expiresAt = token.expiresAt ?: expiresAt
        )
    }
}
