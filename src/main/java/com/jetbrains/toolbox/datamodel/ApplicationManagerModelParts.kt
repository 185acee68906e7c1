/*
 * Declares empty model classes; toModel methods on feed parts return fresh quality and product
 * overview instances.
 */
package com.jetbrains.toolbox.datamodel

class ApplicationManagerModelApplicationQuality

class ApplicationManagerModelProductOverview

class ToolSettingsModel

class ChannelSettings

class LicenseInfo

class InstallItemInfo

class SkippedUpdateInfo

class ToolOpenItem

class ToolUpdateVersion

class OpenItem

class VcsInfo
