/*
 * Holds one application entry from a remote feed in the form the application manager model uses,
 * built from a RemoteFeedItem by fromFeedItem. Most fields are copied across unchanged, while
 * description and home URL each pass their plain and translated values through l10nMaybe. Quality
 * and the optional product overview are converted with toModel.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.i18n.l10nMaybe

data class ApplicationManagerModelRemoteFeedItem(
  val applicationType: String,
  val name: String,
  val vendor: Vendor? = null,
  val description: String = "",
  val orderValue: Int = 0,
  val expires: String = "",
  val released: String = "",
  val iconUrl: String = "",
  val homeUrl: String = "",
  val version: String,
  val majorVersion: ApplicationMajorVersion,
  val build: String,
  val quality: ApplicationManagerModelApplicationQuality,
  val whatsNew: WhatsNew? = null,
  val licensing: RemoteFeedItemLicensing? = null,
  val licenseAgreement: LicenseAgreement? = null,
  val `package`: ApplicationPackage,
  val intelliJPlatform: IntelliJPlatformData? = null,
  val resharper: ReSharperData? = null,
  val productOverview: ApplicationManagerModelProductOverview? = null,
) {

  /**
   * Recomputed on every read by joining name and version with one space, so name "Foo" and version
   * "1.2" give "Foo 1.2".
   */
  val nameAndVersion: String
    get() = "$name $version"

  companion object {

    fun fromFeedItem(item: RemoteFeedItem): ApplicationManagerModelRemoteFeedItem {
      return ApplicationManagerModelRemoteFeedItem(
        applicationType = item.applicationType,
        name = item.name,
        vendor = item.vendor,
        description = l10nMaybe(item.description, item.descriptionTranslated),
        orderValue = item.orderValue,
        expires = item.expires,
        released = item.released,
        iconUrl = item.iconUrl,
        homeUrl = l10nMaybe(item.homeUrl, item.homeUrlTranslated),
        version = item.version,
        majorVersion = item.majorVersion,
        build = item.build,
        quality = item.quality.toModel(),
        whatsNew = item.whatsNew,
        licensing = item.licensing,
        licenseAgreement = item.licenseAgreement,
        `package` = item.`package`,
        intelliJPlatform = item.intelliJPlatform,
        resharper = item.resharper,
        productOverview = item.productOverview?.toModel()
      )
    }
  }
}
