/*
 * Holds one locally present tool entry as an immutable value: its feed item, install status,
 * paths, settings, license, update choices and open items.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress

/**
 * Only isInstalled (true) and progress (null) have defaults. As a data class, it is changed
 * through copy, and equality compares every field.
 */
data class ApplicationManagerModelLocalEntryModel(
  val feedItem: ApplicationManagerModelRemoteFeedItem,
  val isInstalled: Boolean = true,
  val progress: ActionProgress? = null,
  val displayPath: String,
  val fullPath: String,
  val isDetected: Boolean,
  val isLegacy: Boolean,
  val settingsModel: ToolSettingsModel,
  val shouldDisambiguate: Boolean,
  val canBeUninstalled: Boolean,
  val promoteUninstall: Boolean,
  val settings: ChannelSettings?,
  val channelId: String,
  val license: LicenseInfo,
  val installRollback: InstallItemInfo?,
  val defaultUpdate: InstallItemInfo?,
  val skippedUpdate: InstallItemInfo?,
  val downgrade: RemoteFeedItem?,
  val skippedUpdates: List<SkippedUpdateInfo>,
  val filter: ToolUpdateFilter,
  val defaultOpenItem: ToolOpenItem?,
  val openItems: List<ToolOpenItem>,
  val customItems: Map<String, ToolOpenItem>
)
