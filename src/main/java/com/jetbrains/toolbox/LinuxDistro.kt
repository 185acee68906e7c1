/*
 * Holds a distro name and version; unknown has both fields empty.
 */
package com.jetbrains.toolbox

data class LinuxDistro(val name: String, val version: String) {
    companion object {
        val unknown = LinuxDistro("", "")
    }
}
