/*
 * JNA binding exposing gnu_get_libc_version, loaded once into the companion's INSTANCE.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Library
import com.sun.jna.Native

internal interface LibC : Library {
  fun gnu_get_libc_version(): String

  companion object {
    val INSTANCE: LibC = Native.load("", LibC::class.java)
  }
}
