/*
 * Declares a signature check that takes raw bytes and returns a byte array.
 */
package com.jetbrains.toolbox.enterprise

interface EnterpriseSignatureManager {
  fun verify(bytes: ByteArray): ByteArray
}
