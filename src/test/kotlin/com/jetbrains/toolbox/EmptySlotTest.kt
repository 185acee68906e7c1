/*
 * Checks that EmptySlot returns a subscription tied to itself, accepts removal by id, and never
 * runs the handler.
 */
package com.jetbrains.toolbox

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class EmptySlotTest {
    @Test
    fun `a subscription is handed back and its handler never runs`() {
        val slot = EmptySlot<String>()
        var calls = 0
        val subscription = slot { calls++ }
        slot.remove(subscription.id)
        assertSame(slot, subscription.slot)
        assertEquals(0, calls)
    }
}
