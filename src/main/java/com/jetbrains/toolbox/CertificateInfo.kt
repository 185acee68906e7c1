/*
 * Bundles six string values in a data class, so equality and hashing compare all six.
 */
package com.jetbrains.toolbox

data class CertificateInfo(
  val id: String,
  val subject: String,
  val issuer: String,
  val validFrom: String,
  val validTo: String,
  val sha256fingerprint: String
)
