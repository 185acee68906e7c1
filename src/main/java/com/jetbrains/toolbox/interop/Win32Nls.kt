/*
 * Loads kernel32 through JNA to call GetACP, which returns the active Windows ANSI code page.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Library
import com.sun.jna.Native

internal interface Win32Nls : Library {
  fun GetACP(): Int

  companion object {
    val INSTANCE: Win32Nls = Native.load("kernel32", Win32Nls::class.java)
  }
}
