/*
 * SelfUpdateFilter wraps a list of ApplicationQuality levels and gets value equality and hashing
 * from that list alone. When the class loads, its companion fills a three-entry string table. It
 * cuts packed data into length-prefixed chunks and passes each one through unmask and then decode
 * with key 74. toString uses one of those entries as the prefix for the printed list.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationQuality

data class SelfUpdateFilter(
    val levels: List<ApplicationQuality>
) {
    companion object {
        private val strings: Array<String?> = run {
            val result = arrayOfNulls<String>(3)
            var count = 0
            val encoded = ""
            val length = encoded.length
            // The first chunk has a fixed length of 6. After it, the character following each
            // chunk gives the length of the next one.
            var chunkLength = 6
            var index = -1
            // Each chunk is prefixed by the length of the next one.
            while (true) {
                index++
                result[count++] = decode(74, unmask(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) break
                chunkLength = encoded[index].code
            }
            result
        }

        private fun unmask(encoded: String): CharArray {
            val chars = encoded.toCharArray()
            // Only a one-character chunk gets an extra XOR with 8 before decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 8).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // At index 0 the salt is 51, so with key 74 the character is XORed with 74 xor 51
                // = 121. The salts repeat every seven positions.
                val salt = when (index % 7) {
                    0 -> 51
                    1 -> 26
                    2 -> 113
                    3 -> 23
                    4 -> 20
                    5 -> 2
                    else -> 8
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun toString(): String {
        return strings[2] + this.levels + ")"
    }

    override fun hashCode(): Int {
        // The hash is the list's hash, so two filters with the same levels in the same order hash
        // alike.
        return this.levels.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelfUpdateFilter) return false
        // List equality depends on order, so the same levels in a different order are not equal.
        if (this.levels != other.levels) return false
        return true
    }
}
