/*
 * Defines a three-value enum of notification durations, one of them indefinite.
 */
package com.jetbrains.toolbox

enum class InAppNotificationDuration {
  Indefinite,
  Short,
  Long
}
