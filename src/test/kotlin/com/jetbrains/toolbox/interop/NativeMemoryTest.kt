/*
 * Tests that CloseableMemory is freed on close and that GErrorByRef reads either null or a GError
 * built by hand in native memory.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Native
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NativeMemoryTest {
    @Test
    fun `closeable memory is freed on close`() {
        val memory = CloseableMemory(8)
        memory.use { assertTrue(it.valid()) }
        assertFalse(memory.valid())
    }

    @Test
    fun `GErrorByRef reads no error as null and a GError from native memory`() {
        val ref = GErrorByRef()
        // A fresh ref reads as null because no error pointer has been set.
        assertNull(ref.value)

        CloseableMemory(16).use { message ->
            message.setString(0, "file not found")
            // Two Ints at offsets 0 and 4 hold domain and code, then the message pointer sits at
            // 8, matching GError's field order.
            CloseableMemory(8L + Native.POINTER_SIZE).use { error ->
                error.setInt(0, 42)
                error.setInt(4, 4)
                error.setPointer(8, message)
                // The ref's pointer cell now points at the error struct, so value reads it as a
                // GError.
                ref.pointer.setPointer(0, error)

                val value = ref.value!!
                assertEquals(42, value.domain)
                assertEquals(4, value.code)
                assertEquals("file not found", value.message)
            }
        }
    }
}
