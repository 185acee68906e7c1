/*
 * Adds a / operator so that dir / "name" builds File(dir, name).
 */
package com.jetbrains.toolbox

import java.io.File

operator fun File.div(child: String): File = File(this, child)
