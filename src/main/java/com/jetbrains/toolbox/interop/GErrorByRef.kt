/*
 * Out-parameter holding one native pointer slot, cleared at construction, which a native call can
 * fill with an error address. value returns null while the slot is still null, otherwise a GError
 * read from that address.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.ByReference

internal class GErrorByRef : ByReference(Native.POINTER_SIZE) {

    init {
        pointer.setPointer(0, Pointer.NULL)
    }

    val value: GError?
        get() {
            val errPtr = pointer.getPointer(0).takeUnless { it == Pointer.NULL } ?: return null
            val err = GError(errPtr)
            err.read()
            return err
        }
}
