/*
 * Holds one project record with its open items and default open item key, and gives entries a
 * natural order so that sorting a list of entries yields the display order, using only the nested
 * project's favorite flag, name and lastModified.
 */
package com.jetbrains.toolbox.datamodel

data class ApplicationManagerModelProjectEntry(
  val key: String,
  val project: ProjectJson,
  val openItems: List<OpenItem>,
  val defaultOpenItemKey: String
) : Comparable<ApplicationManagerModelProjectEntry> {
   // Favorites come first, sorted by name; the rest are sorted newest first, ties by name
   override fun compareTo(other: ApplicationManagerModelProjectEntry): Int {
      return if (project.favorite && other.project.favorite) {
         project.name.compareTo(other.project.name)
      } else if (project.favorite && !other.project.favorite) {
         -1
      } else if (!project.favorite && other.project.favorite) {
         1
      } else if (project.lastModified == other.project.lastModified) {
         project.name.compareTo(other.project.name)
      } else {
         // The operands are reversed to get a descending order: with this at 200 and other at 100,
         // 100.compareTo(200) is negative, so the newer entry sorts first.
         other.project.lastModified.compareTo(project.lastModified)
      }
   }

   /**
    * Only favorite, name and lastModified affect ordering.
    */
   data class ProjectJson(
      val name: String,
      val fullPath: String,
      val favorite: Boolean,
      val displayPath: String,
      val lastModified: Long,
      val vcsInfo: List<VcsInfo>,
      val lightIconUrl: String,
      val darkIconUrl: String
   )
}
