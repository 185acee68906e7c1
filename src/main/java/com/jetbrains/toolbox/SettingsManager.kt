/*
 * SettingsManager gives access to SelfSettings directly or as a copy, where deep defaults to
 * false. Changes go through a suspending update that hands the settings to a mutating lambda.
 * Slots publish settings changes as a pair, along with progress, completion and proxy-credential
 * events.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings

interface SettingsManager {
    fun getSettings(): SelfSettings
    fun getSettingsCopy(deep: Boolean = false): SelfSettings
    suspend fun updateSettings(updateFunc: (SelfSettings) -> Unit)
    val settingsChanged: Slot<Pair<SelfSettings, SelfSettings>>
    val onModalActionProgress: Slot<String>
    val onModalActionFinished: Slot<Unit>
    val onProxyCredentialsRequired: Slot<String>
}
