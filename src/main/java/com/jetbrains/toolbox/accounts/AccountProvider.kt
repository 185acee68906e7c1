/*
 * Declares an empty interface typed by the Account kind it provides.
 */
package com.jetbrains.toolbox.accounts

interface AccountProvider<T : Account>
