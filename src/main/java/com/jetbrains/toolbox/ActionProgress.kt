/*
 * Declares an empty progress interface with a member-less nested ProgressType.
 */
package com.jetbrains.toolbox

interface ActionProgress {
    class ProgressType
}
