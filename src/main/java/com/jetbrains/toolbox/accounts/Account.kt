/*
 * Defines the read-only account view that ties user info and tokens to a provider.
 */
package com.jetbrains.toolbox.accounts

interface Account {
  val id: String
  val active: Boolean
  val tokens: String
  val userInfo: UserInfo
  val provider: AccountProvider<out Account>
}
