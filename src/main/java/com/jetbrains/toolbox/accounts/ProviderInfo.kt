package com.jetbrains.toolbox.accounts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Provisions specific information for the providers.
 */
@Serializable
public sealed class ProviderInfo {

    /**
     * Provider info specific to JetBrains accounts.
     */
    @Serializable
    @SerialName("jetbrains-account")
    public class JetBrainsAccount : ProviderInfo()

}
