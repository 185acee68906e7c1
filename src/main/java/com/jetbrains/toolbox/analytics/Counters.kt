/*
 * Holds a mutable, global UI counter that starts at zero and is shared by all callers.
 */
package com.jetbrains.toolbox.analytics

object Counters {
    object UI {
        var IsFirstStartAfterManualInstall: Int = 0
    }
}
