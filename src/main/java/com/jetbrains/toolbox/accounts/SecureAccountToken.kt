package com.jetbrains.toolbox.accounts

import java.time.Instant
import kotlinx.serialization.Serializable

/**
 * The token issued in case of a successful authentication. The token may be used to fetch
 * information about the user. The [expiresAt] determines if it is still valid or not.
 */
@Serializable
public sealed class SecureAccountToken {

    /**
     * The token. To be sent as the value of the Authorization header.
     */
    public abstract val authorizationHeader: String

    /**
     * The plain token.
     */
    public abstract val accessToken: String

    /**
     * A refresh token, one may use this to get a new access token if expired.
     */
    public abstract val refreshToken: String

    /**
     * The token type.
     */
    public abstract val tokenType: String

    /**
     * Time of expiry, in seconds from the epoch.
     */
    public abstract val expiresAt: Long

    /**
     * Checks if the token is expired or almost expired, at most 1/5 of the token validity period
     * or 2 minutes before expiry in case the token validity period is more than 10 min.
     */
    public fun isExpiredOrAlmostExpired(): Boolean {
        val expiryTime = (expiresAt - Instant.now().epochSecond)
        val criticalExpiryTimeInSec = minOf(10 * 12, (expiryTime / 5))
        return expiryTime <= criticalExpiryTimeInSec
    }
}
