/*
 * Parses version text into parts split on non-alphanumeric runs, then orders versions part by
 * part.
 */
package com.jetbrains.toolbox.datamodel

class Version(text: String) : Comparable<Version> {
  /**
   * Empty pieces are dropped, so "1..2-" parses like "1.2".
   */
  private val parts: List<VersionPart> = text.split(separators).filter { it.isNotEmpty() }.map { VersionPart.from(it) }

  override fun compareTo(other: Version): Int {
    for (i in 0 until minOf(parts.size, other.parts.size)) {
      val result = parts[i].compareTo(other.parts[i])
      if (result != 0) return result
    }
    // When one version is a prefix of the other, the longer wins: "1.2" is below "1.2.0".
    return parts.size.compareTo(other.parts.size)
  }

  companion object {
    private val separators = Regex("[^A-Za-z0-9]+")

    val ZERO = Version("0")
  }
}
