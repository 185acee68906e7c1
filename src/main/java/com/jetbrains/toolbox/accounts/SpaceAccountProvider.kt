/*
 * Extends the SpaceAccount provider with a suspending login chosen by provider id.
 */
package com.jetbrains.toolbox.accounts

interface SpaceAccountProvider : AccountProvider<SpaceAccount> {

  suspend fun login(providerId: String)
}
