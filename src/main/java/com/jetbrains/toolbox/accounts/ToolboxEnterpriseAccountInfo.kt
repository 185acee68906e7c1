/*
 * Defines the serializable enterprise variant of UserInfo.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name tags this subtype in polymorphic UserInfo JSON; with default Json, null defaults
 * are left out.
 */
@SerialName("toolbox-enterprise")
@Serializable
data class ToolboxEnterpriseAccountInfo(
    override val id: String,
    override val fullName: String,
    override val refreshExpiresIn: Long? = null,
    override val lastRefreshedAt: Long? = null,
) : UserInfo()
