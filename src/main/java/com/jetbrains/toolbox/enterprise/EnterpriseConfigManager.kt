package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.Slot
import java.util.Optional

/**
 * Manages the enterprise config.
 */
interface EnterpriseConfigManager {
  
  /**
   * Emitted when a new config is proposed.
   */
  val proposeConfig: Slot<SignedEnterpriseConfig>
  
  /**
   * Emits the latest config after it changed.
   *
   * Emits an empty optional if the config is cleared.
   */
  val configChanged: Slot<Optional<SignedEnterpriseConfig>>
  
  /**
   * Accepts the new config.
   */
  suspend fun acceptConfig(newSignedConfig: SignedEnterpriseConfig)
  
  /**
   * Returns the current active config if there is one, null otherwise.
   */
  fun getConfig(): SignedEnterpriseConfig?

  /**
   * Loads the config from the given base URL.
   */
  suspend fun read(baseURL: String): SignedEnterpriseConfig?
}
