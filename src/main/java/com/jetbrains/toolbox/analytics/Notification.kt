/*
 * Enumerates the notification kinds that the analytics package refers to.
 */
package com.jetbrains.toolbox.analytics

enum class Notification {
    CloseIDEs,
    ConfirmUninstall,
    EditProxySettings,
    IncompatibleUpdate,
    UninstallFeedback,
    UntrustedCertificate,
    UpdateError
}
