/*
 * Wraps JNA Memory as Closeable so a use block frees the native buffer.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Memory

import java.io.Closeable

class CloseableMemory(size: Long) : Memory(size), Closeable {
    override fun close() {
        super.close()
    }
}
