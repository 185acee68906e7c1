package com.jetbrains.toolbox

/**
 * Interface that handles the privacy policy settings
 */
interface JBPrivacyPolicy {
    /**
     * Checks if the privacy policy was accepted by the user
     */
    val isAccepted: Boolean

    /**
     * Changes the state of user's acceptance according to the given [accepted] parameter
     */
    suspend fun accept(accepted: Boolean)
}
