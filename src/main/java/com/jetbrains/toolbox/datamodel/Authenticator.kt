/*
 * A serializable pair of a source type and a token type. Its companion builds two preset instances
 * and two constant strings from a list decoded once during class initialization. Decoding walks
 * packed data chunk by chunk. It reads each next chunk's length from the character after the
 * current chunk, then XORs every character with the key combined with a mask that cycles every
 * seven positions.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Authenticator(@SerialName("type")val source: String, @SerialName("token_type")val tokenType: String) {
    companion object {
        // Strings are stored encoded and decoded once during class initialization
        private val strings = decodeStrings()
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val JETBRAINS_ACCOUNT = strings[10]
        @JvmField
        val ENTERPRISE = strings[0]

        val JBA = Authenticator(strings[8],strings[9])
        val Enterprise = Authenticator(strings[3],strings[6])

        private fun decodeStrings(): List<String> {
            val result = ArrayList<String>(12)
            // Both calls append to one list, so indices continue across them.
            decodeChunks("", 10, 16, result)
            decodeChunks("", 17, 22, result)
            return result
        }

        // Each chunk is followed by a character holding the length of the next chunk
        private fun decodeChunks(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
            var length = firstLength
            // Starting at -1 makes the first increment land on 0; later increments skip the length
            // character.
            var index = -1
            while (true) {
                index++
                out.add(decode(key, toChars(data.substring(index, index + length))))
                index += length
                if (index >= data.length) return
                length = data[index].code
            }
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            // A one-character chunk gets an extra XOR with 0x47 before the shared decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x47).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 59
                    1 -> 83
                    2 -> 43
                    3 -> 115
                    4 -> 44
                    5 -> 72
                    else -> 71
                }
                // At position 0 with key 16, the mask is 59, so the character is XORed with 43.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
