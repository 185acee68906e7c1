/*
 * Empty object whose class anchors I18nFactory's lookup of translation bundles.
 */
package com.jetbrains.toolbox.i18n

object I18N
