/*
 * Asks macOS through sysctlbyname whether the current process runs translated.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.platform.mac.SystemB
import com.sun.jna.platform.unix.LibCAPI.size_t
import com.sun.jna.ptr.IntByReference

internal object NativeInteropMacOs {
  // sysctl.proc_translated is 1 under Rosetta, 0 when native, and missing on Intel Macs
  fun processIsTranslated(): Boolean {
    val translated = IntByReference()
    // The size starts at 4 bytes, so sysctl writes at most one Int into translated.
    val size = size_t.ByReference(Int.SIZE_BYTES.toLong())
    // Any nonzero return, including the case where the key is missing, is read as not translated.
    if (SystemB.INSTANCE.sysctlbyname("sysctl.proc_translated", translated.pointer, size, null, size_t()) != 0) {
      return false
    }
    return translated.value == 1
  }
}
