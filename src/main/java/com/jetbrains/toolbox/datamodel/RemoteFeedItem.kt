/*
 * Models one product build from a remote feed, decoded with defaults for optional fields.
 * applicationType, version, build, quality and package must be present in JSON, and the companion
 * orders builds by parsed build version.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
data class RemoteFeedItem(
  val applicationType: String,
  val name: String,
  val vendor: Vendor? = null,
  val description: String = "",
  val descriptionTranslated: Map<String, String?> = emptyMap(),
  val orderValue: Int = 0,
  val expires: String = "",
  val released: String = "",
  val iconUrl: String = "",
  val homeUrl: String = "",
  val homeUrlTranslated: Map<String, String?> = emptyMap(),
  val version: String,
  val majorVersion: ApplicationMajorVersion,
  val build: String,
  val quality: ApplicationQuality,
  val whatsNew: WhatsNew? = null,
  val licensing: RemoteFeedItemLicensing? = null,
  val licenseAgreement: LicenseAgreement? = null,
  val `package`: ApplicationPackage,
  val intelliJPlatform: IntelliJPlatformData? = null,
  val resharper: ReSharperData? = null,
  val productOverview: ProductOverview? = null,
) {

  /**
   * Both fields are required in JSON but may still arrive as empty strings, which makes the item
   * invalid.
   */
  fun isValid(): Boolean = applicationType != "" && build != ""

  /**
   * Formats as "type version build", with empty fields left as blank gaps.
   */
  fun toDebugString(): String = "$applicationType $version $build"

  /**
   * A new Version(build) is parsed on each comparison; "1.2" sorts before "1.2.1" because a
   * shorter equal prefix compares lower.
   */
  companion object {
    /**
     * Compares two builds of the same product by build version
     */
    val compareByVersion: Comparator<RemoteFeedItem> = compareBy { Version(it.build) }
  }
}
