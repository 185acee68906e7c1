/*
 * Holds the persisted settings as a serializable data class with a default for every field, plus
 * three Json configurations for parsing, writing to disk and plain encoding. Entries in the
 * projects map carry a favorite flag, a hidden timestamp and a default open item, and the setters
 * rebuild or update them through compute. Two ordering lists, local and manual, give an app one
 * combined index in which manual positions follow all local ones. The keys compared in several
 * methods and the labels in toString come from a masked table that the companion object decodes
 * once, when the class is loaded.
 */
package com.jetbrains.toolbox.datamodel

import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class SelfSettings(
  var internal: InternalSettings = InternalSettings(),
  var autostart: Boolean = true,
  var install_location: String? = null,
  @SerialName("channel_rollback_max_history")
  var channelHistory: Int = 2,
  var ordering: OrderingSettings = OrderingSettings(),
  var projects: MutableMap<String, ProjectSettings> = mutableMapOf(),
  var proxy: ProxySettings = ProxySettings(),
  @SerialName("shell_scripts")
  var shellScripts: ShellScriptsSettings = ShellScriptsSettings(),
  var statistics: StatisticsSettings = StatisticsSettings(),
  var network: NetworkSettings = NetworkSettings(),
  var ui: UISettings = UISettings(),
  var tools: ToolsSettings = ToolsSettings(),
  var update: UpdateSettings = UpdateSettings(),
  @SerialName("jetbrains_account")
  var jba: JetBrainsAccountSettings = JetBrainsAccountSettings(),
  var enterprise: ToolboxEnterpriseSettings? = null,
  var intellijPluginsPort: Int? = null
) {
  companion object {

    // Masked string table, decoded once when the class is loaded
    private val strings: Array<String> = decodeStrings()

    /**
     * Parsing skips unknown keys and replaces invalid input for non-null fields with the field's
     * default, so a settings file with extra or malformed entries still loads.
     */
    val parser = Json {
      isLenient = true
      coerceInputValues = true
      ignoreUnknownKeys = true
    }
    /**
     * Fields that still hold their default values are left out, so a written file holds only the
     * settings that differ, pretty-printed.
     */
    val diskWriter = Json {
      encodeDefaults = false
      prettyPrint = true
      ignoreUnknownKeys = true
    }
    val stringer = Json {
      ignoreUnknownKeys = true
    }

    @JvmStatic
    var isFirstStartAfterManualInstall: Array<SelfSettings?>? = null
      private set

    @JvmStatic
    fun verify(settings: Array<SelfSettings?>) {
      // Only stores the given array; its contents are not checked.
      isFirstStartAfterManualInstall = settings
    }

    private fun decodeStrings(): Array<String> {
      // Both decoding passes fill this one table in sequence, and the second pass starts at the
      // count the first one returns.
      val table = arrayOfNulls<String>(62)
      var count = decodeSegments("", 101, table, 0)
      count = decodeSegments("", 10, table, count)
      @Suppress("UNCHECKED_CAST")
      return table as Array<String>
    }

    // The first segment is 5 chars long; every later one is prefixed by a char holding its length
    private fun decodeSegments(data: String, key: Int, into: Array<String?>, start: Int): Int {
      var count = start
      var segmentLength = 5
      var pos = 0
      // Each pass reads a segment and moves past it, then stops at the end of the data or reads
      // the next length char and skips it.
      while (true) {
        into[count++] = unmask(key, maskedChars(data.substring(pos, pos + segmentLength)))
        pos += segmentLength
        if (pos >= data.length) return count
        segmentLength = data[pos].code
        pos++
      }
    }

    private fun maskedChars(s: String): CharArray {
      val chars = s.toCharArray()
      // Only single-char segments get this extra fixed XOR before the shared unmasking.
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2c).toChar()
      }
      return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val salt = when (i % 7) {
          0 -> 10
          1 -> 38
          2 -> 103
          3 -> 114
          4 -> 24
          5 -> 13
          else -> 44
        }
        // Each char is XORed with the key combined with a salt chosen by its position modulo 7, so
        // the salt pattern repeats every seven chars.
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
      }
      return String(chars).intern()
    }
  }

  // stored as ms
  val networkDownloadTimeout: Duration
    get() = if (network.timeout > 0) Duration.ofMillis(network.timeout) else DEFAULT_DOWNLOAD_TIMEOUT

  val favoriteProjects: Set<String>
    get() = projects.filter { it.value.favorite }.map { it.key }.toSet()

  val hiddenProjects: Map<String, Instant>
    get() = projects
      .filter { it.value.hidden.isNotEmpty() }
      .map {
        // A hidden stamp that fails to parse maps to Instant.MIN instead of being dropped, so the
        // project stays in the result with the earliest possible time.
        it.key to (runCatching { Instant.from(TOOLBOX_FORMATTER.parse(it.value.hidden)) }
          .getOrDefault(Instant.MIN))
      }
      .toMap()

  /**
   * Get the default open item, for the given [projectPath]. Empty if there is no default application.
   */
  fun getDefaultOpenItem(projectPath: String): ApplicationIdAndChannel {
    return projects[projectPath]?.open ?: ApplicationIdAndChannel.empty
  }

  /**
   * Get the order index of the application+channel pair.
   * Local apps come before manually installed apps; a pair found in neither list gets an index after all of them.
   */
  fun getOrderingIndex(applicationId: String, channel: String): Int {
    // Only the first match in each list counts; with two local and three manual entries, a match
    // on the second manual entry returns 1 + 2 = 3, and an unmatched pair returns 5.
    val localApps = ordering.local
    for (i in localApps.indices) {
      if (localApps[i].applicationId == applicationId && localApps[i].channelId == channel)
        return i
    }

    val manualApps = ordering.manual
    for (i in manualApps.indices) {
      if (manualApps[i].applicationId == applicationId && manualApps[i].channelId == channel)
        return i + localApps.size
    }

    return localApps.size + manualApps.size
  }

  fun setSpecialProject(projectPath: String, specialKey: String, value: Boolean) {
    // When the key equals strings[6], only the hidden stamp changes: true stores the current time
    // formatted and false clears it. Any other key sets the favorite flag to value. Both cases
    // keep the existing open item and put a new object in the map.
    projects.compute(projectPath) { _, settings ->
      when (specialKey) {
        strings[6] -> ProjectSettings(
          settings?.favorite ?: false,
          if (value) TOOLBOX_FORMATTER.format(Instant.now()) else "",
          settings?.open
        )

        else -> ProjectSettings(
          value,
          settings?.hidden ?: "",
          settings?.open
        )
      }
    }
  }

  fun setDefaultOpenItem(projectPath: String, applicationId: String, channelId: String) {
    projects.compute(projectPath) { _, settings ->
      val newDefaultApp = ApplicationIdAndChannel(applicationId, channelId)
      // An existing entry is changed in place; a missing one is created with defaults for its
      // other fields.
      settings?.apply { open = newDefaultApp } ?: ProjectSettings(open = newDefaultApp)
    }
  }

  fun removeDefaultOpenItem(projectPath: String) {
    // Does nothing when the project has no entry.
    projects[projectPath]?.open = null
  }

  fun removeOrdering(key: String) = when (key) {
    // strings[0] selects the local list; every other key clears the manual list.
    strings[0] -> ordering.local.clear()
    else -> ordering.manual.clear()
  }

  fun addItemToOrdering(applicationId: String, channel: String, force: Boolean = false, key: String = strings[0]) {
    val order = when (key) {
      strings[0] -> ordering.local
      else -> ordering.manual
    }
    // Without force an item is appended only to a list that already has entries, so an empty list
    // stays empty.
    if (force || order.size > 0) {
      order.add(ApplicationIdAndChannel(applicationId, channel))
    }
  }

  fun removeItemFromOrdering(applicationId: String, channel: String, key: String = strings[0]) {
    val order = when (key) {
      strings[0] -> ordering.local
      else -> ordering.manual
    }
    order.removeAll { k -> k.applicationId == applicationId && k.channelId == channel }
  }

  fun setOrderingIndex(applicationId: String, channel: String, order: Int, key: String = strings[0]) {
    val orderList = when (key) {
      // This method picks the local list only when key equals strings[50].
      strings[50] -> ordering.local
      else -> ordering.manual
    }
    // An order equal to the size appends at the end; for example, with size 3, order 3 appends,
    // while order 5 falls back to addItemToOrdering without force, which adds nothing to an empty
    // list.
    if (orderList.size >= order)
      orderList.add(order, ApplicationIdAndChannel(applicationId, channel))
    else addItemToOrdering(applicationId, channel, false, key)
  }

  fun removeOutdated() {
    // Keys are collected first and removed afterwards, so the map is not changed while its keys
    // are being iterated; a key is dropped when nothing exists at that path.
    val outdated = projects.keys.filter { k -> !File(k).exists() }
    outdated.forEach { o -> projects.remove(o) }
  }

  fun migrateSeparators() {
    val toolboxSeparator = File.separator
    // The map is rebuilt as a new mutable copy; if two keys become equal after the replacement,
    // toMap keeps the later entry.
    projects = projects.map { (k: String, v: ProjectSettings) ->
      val newKey: String = k.replace("", toolboxSeparator)
      newKey to v
    }.toMap().toMutableMap()
  }

  override fun toString(): String {
    // The field labels come from the decoded table, and each one is placed before the field's
    // value.
    return "${strings[54]}$internal${strings[30]}$autostart${strings[13]}$install_location${strings[38]}$channelHistory${strings[52]}" +
            "$ordering${strings[26]}$projects${strings[12]}$proxy${strings[2]}$shellScripts${strings[16]}" +
            "$statistics${strings[25]}$network${strings[37]}$ui${strings[28]}$tools${strings[57]}$update${strings[58]}" +
            "$jba${strings[55]}$enterprise${strings[29]}$intellijPluginsPort)"
  }

}
