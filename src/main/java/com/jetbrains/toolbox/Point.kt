/*
 * Point is an immutable pair of integer coordinates that is compared, hashed and printed by value.
 * When the class loads, its companion builds a small string table once: it cuts a packed string
 * into chunks, each chunk passes through unmask and then decode, and the result is stored in
 * order. toString reads entries from that table, so the table must be filled before any Point is
 * printed.
 */
package com.jetbrains.toolbox

data class Point(
    val x: Int,
    val y: Int
) {
    companion object {
        private val strings: Array<String?> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 4
            var index = -1
            // Each chunk is prefixed by the length of the next one.
            while (true) {
                index++
                result[count++] = decode(19, unmask(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) break
                chunkLength = encoded[index].code
            }
            result
        }
        val Zero = Point(0, 0)

        private fun unmask(encoded: String): CharArray {
            val chars = encoded.toCharArray()
            if (chars.size < 2) {
                // Only a one-character chunk gets this extra XOR with 0x78 before decode; longer
                // chunks pass through unchanged.
                chars[0] = (chars[0].code xor 0x78).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles through seven salts by position. For example, at index 8 we have
                // 8 % 7 = 1, so the salt is 24, and with key 19 each character is XORed with 19
                // xor 24 = 11.
                val salt = when (index % 7) {
                    0 -> 127
                    1 -> 24
                    2 -> 34
                    3 -> 37
                    4 -> 42
                    5 -> 64
                    else -> 120
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            // intern returns the pooled instance, so equal table entries share one String object.
            return String(chars).intern()
        }
    }

    override fun toString(): String {
        // Table entries 1 and 0 are placed around x and y, and the closing parenthesis is added
        // here as a literal.
        return strings[1] + this.x + strings[0] + this.y + ")"
    }

    override fun hashCode(): Int {
        // Integer.hashCode returns the value itself, so Point(1, 2) hashes to 1 * 31 + 2 = 33.
        val result = Integer.hashCode(this.x)
        return result * 31 + Integer.hashCode(this.y)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Point) return false
        if (this.x != other.x) return false
        if (this.y != other.y) return false
        return true
    }
}
