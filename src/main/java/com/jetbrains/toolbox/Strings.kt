/*
 * Joins the non-null strings with a newline; ("a", null) gives "a", and two nulls give null.
 */
package com.jetbrains.toolbox

class Strings(private val first: String?, private val second: String?) {
  fun join(): String? = listOfNotNull(first, second).takeIf { it.isNotEmpty() }?.joinToString("\n")
}
