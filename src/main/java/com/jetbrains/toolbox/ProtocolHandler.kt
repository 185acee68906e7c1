/*
 * Contract for URI handlers: a plain canHandle check, plus a suspending handle.
 */
package com.jetbrains.toolbox

import java.net.URI

interface ProtocolHandler {
    fun canHandle(uri: URI): Boolean
    suspend fun handle(uri: URI)
}
