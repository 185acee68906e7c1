/*
 * Mirrors a native GError struct read at a pointer; FieldOrder fixes the layout as domain, code,
 * then message pointer.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Structure.FieldOrder(
    "domain",
    "code",
    "message"
)
internal class GError(pointer: Pointer) : Structure(pointer) {
    @JvmField
    var domain: Int = 0
    @JvmField
    var code: Int = 0
    @JvmField
    var message: String? = null
}
