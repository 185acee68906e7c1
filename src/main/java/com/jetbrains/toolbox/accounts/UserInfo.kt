/*
 * A serializable sealed base for account users, with a shared companion array of three nullable
 * slots.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.serialization.Serializable

@Serializable
sealed class UserInfo {
    abstract val id: String
    abstract val fullName: String
    abstract val refreshExpiresIn: Long?
    abstract val lastRefreshedAt: Long?

    companion object {
        @JvmStatic
        var slots: Array<String?>? = arrayOfNulls(3)
    }
}
