/*
 * Holds an OAuth2 token response with every field optional; callers pass expiresAt as epoch
 * seconds.
 */
package com.jetbrains.toolbox.datamodel

data class OAuth2Token(
  val accessToken: String? = null,
  val idToken: String? = null,
  val refreshToken: String? = null,
  val scope: String? = null,
  val tokenType: String? = null,
  val expiresAt: Long? = null
)
