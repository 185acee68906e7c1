/*
 * Serializable record of a company name, optional logo URL, auth URL and feed URL.
 */
package com.jetbrains.toolbox.enterprise

import kotlinx.serialization.Serializable

/**
 * The null default lets decoding accept input that lacks companyLogoURL.
 */
@Serializable
data class EnterpriseConfig(val company: String, val companyLogoURL: String? = null, val authURL: String, val feedURL: String)
