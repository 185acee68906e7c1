/*
 * Declares serializable feed parts as classes with no fields; quality and product overview convert
 * to model objects through toModel.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.Serializable

@Serializable
class Vendor

@Serializable
class ApplicationMajorVersion

@Serializable
class ApplicationQuality {
  /**
   * Each call creates a new, empty model object.
   */
  fun toModel() = ApplicationManagerModelApplicationQuality()
}

@Serializable
class RemoteFeedItemLicensing

@Serializable
class LicenseAgreement

@Serializable
class ApplicationPackage

@Serializable
class IntelliJPlatformData

@Serializable
class ReSharperData

@Serializable
class ProductOverview {
  fun toModel() = ApplicationManagerModelProductOverview()
}

@Serializable
class WhatsNewLink
