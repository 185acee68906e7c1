/*
 * Registers suspend handlers, each returning a Subscription, and removes them by integer id.
 */
package com.jetbrains.toolbox

interface Slot<T> {
    operator fun invoke(handler: suspend (T) -> Unit): Subscription<T>

    fun remove(subscription: Int)
}
