/*
 * JNA structure mirroring a native record of keyword, flags, value size and value pointer, laid
 * out in the order FieldOrder gives.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Pointer
import com.sun.jna.Structure

import kotlin.jvm.JvmField

@Structure.FieldOrder(
    "Keyword",
    "Flags",
    "ValueSize",
    "Value"
)
internal abstract class CREDENTIAL_ATTRIBUTE
private constructor() : Structure() {
    @JvmField
    var Keyword: String? = null
    @JvmField
    var Flags: Int = 0
    @JvmField
    var ValueSize: Int = 0
    @JvmField
    var Value: Pointer? = null

    // Pointer form, used where the record is passed by address.
    internal class ByReference : CREDENTIAL_ATTRIBUTE(), Structure.ByReference
}
