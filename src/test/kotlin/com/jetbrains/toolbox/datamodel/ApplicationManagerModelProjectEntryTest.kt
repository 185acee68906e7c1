/*
 * Checks the natural order of project entries: favourites first by name, then the rest by
 * lastModified, newest first, with name breaking ties.
 */
package com.jetbrains.toolbox.datamodel

import kotlin.test.Test
import kotlin.test.assertEquals

class ApplicationManagerModelProjectEntryTest {
    private fun entry(name: String, favorite: Boolean, lastModified: Long) = ApplicationManagerModelProjectEntry(
        name,
        ApplicationManagerModelProjectEntry.ProjectJson(name, "/p/$name", favorite, "~/p/$name", lastModified, emptyList(), "", ""),
        emptyList(),
        ""
    )

    @Test
    fun `favourites come first by name, the rest newest first with ties by name`() {
        val entries = listOf(
            entry("old", false, 1),
            entry("zeta", true, 1),
            entry("beta", false, 5),
            entry("alpha", true, 9),
            entry("new", false, 7),
            entry("able", false, 5),
        )
        // alpha and zeta are favourites whatever their ages; then come new (7), able and beta
        // (both 5, by name), and old (1).
        assertEquals(listOf("alpha", "zeta", "new", "able", "beta", "old"), entries.sorted().map { it.key })
    }
}
