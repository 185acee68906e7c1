/*
 * Holds a JetBrains account OAuth2 token set as a serializable subtype of SecureAccountToken, with
 * snake_case JSON keys, built from an OAuth2Token or by deserialization.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.datamodel.OAuth2Token

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("jetbrains-account")
@Serializable
data class JetBrainsAccountSecureToken(
  @SerialName("access_token") override val accessToken: String,
  @SerialName("id_token") val idToken: String,
  @SerialName("refresh_token") override val refreshToken: String,
  val scope: String,
  @SerialName("token_type") override val tokenType: String,
  @SerialName("expires_at") override val expiresAt: Long,
) : SecureAccountToken() {
  /**
   * Every field is force-unwrapped, so a null in any OAuth2Token field throws NullPointerException
   * here.
   */
  constructor(oAuth2Token: OAuth2Token) : this(
    accessToken = oAuth2Token.accessToken!!,
    idToken = oAuth2Token.idToken!!,
    refreshToken = oAuth2Token.refreshToken!!,
    scope = oAuth2Token.scope!!,
    tokenType = oAuth2Token.tokenType!!,
    expiresAt = oAuth2Token.expiresAt!!,
  )

  /**
   * Uses the id token, not the access token, as the header value.
   */
  override val authorizationHeader: String
    get() = "" + idToken
}
