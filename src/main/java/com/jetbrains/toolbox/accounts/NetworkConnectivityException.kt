/*
 * Exception type that carries only a message string, with no cause.
 */
package com.jetbrains.toolbox.accounts

class NetworkConnectivityException(
    message: String
) : Exception(message)
