/*
 * Holds analytics event attributes as a map from string keys to JSON elements. The companion's
 * factory functions each wrap one value under one entry of the keys array. That array is filled
 * once, when the companion initializes, by splitting packed text into chunks and passing each
 * chunk through reveal. Instances merge with plus, so several single-key payloads can be combined
 * into one.
 */
package com.jetbrains.toolbox.analytics

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.toJsonNode
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

open class EventData(
    val data: Map<String, JsonElement>
) {
    /**
     * Entries on the right win on duplicate keys, because Map plus overwrites them; for example,
     * To("a") + To("b") keeps "b".
     */
    operator fun plus(other: EventData): EventData = EventData(data + other.data)

    /**
     * Each value is converted with toJsonNode, so callers can pass plain Kotlin values such as a
     * Boolean.
     */
    constructor(vararg data: Pair<String, Any?>) : this(data.associate { it.first to it.second.toJsonNode() })

    companion object {
        private val TABLE = intArrayOf(62, 97, 57, 100, 54, 99, 10)
        private const val MASK = 0xa

        // Keys are stored packed: each chunk is prefixed by its length, the first length is given separately
        private val keys: Array<String> = ArrayList<String>(8).also {
            unpack("", 2, 68, it)
            unpack("", 9, 42, it)
        }.toTypedArray()

        val Empty: EventData = EventData()

        fun To(value: String) = EventData(mapOf(keys[0] to JsonPrimitive(value)))

        fun Tool(value: String) = EventData(mapOf(keys[1] to JsonPrimitive(value)))

        fun Value(value: String) = EventData(mapOf(keys[2] to JsonPrimitive(value)))

        fun From(value: String) = EventData(mapOf(keys[4] to JsonPrimitive(value)))

        fun Build(value: String) = EventData(mapOf(keys[3] to JsonPrimitive(value)))

        fun ManuallyInstalled(value: Boolean): EventData {
            val data = EventData(keys[7] to value)
            // This is a side effect: a UI counter is incremented only while the settings flag is
            // still null, whatever value is passed in.
            if (SelfSettings.isFirstStartAfterManualInstall == null) {
                Counters.UI.IsFirstStartAfterManualInstall++
            }
            return data
        }

        fun Link(value: String): EventData = EventData(mapOf(keys[6] to JsonPrimitive(value)))

        private fun unpack(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
            var length = firstLength
            var index = 0
            while (true) {
                into += reveal(packed.substring(index, index + length), MASK, key, TABLE)
                index += length
                if (index >= packed.length) return
                length = packed[index].code
                index++
            }
        }
    }
}

private fun reveal(text: String, mask: Int, key: Int, table: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}
