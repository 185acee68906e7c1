/*
 * Represents an account built from a SpaceAccountInfo and its provider, with the id read from that
 * info and active always true. Reading tokens throws NotImplementedError, with a message joined
 * from a companion string table. The companion decodes that table once, when the class is loaded,
 * by XOR-decoding length-prefixed chunks.
 */
package com.jetbrains.toolbox.accounts

public class SpaceAccount(public override val userInfo: SpaceAccountInfo, public override val provider: AccountProvider<SpaceAccount>) : Account {

    /**
     * Read from userInfo on every access rather than stored.
     */
    public override val id: String
        get() = userInfo.id

    public override val active: Boolean
        get() = true


    public override val tokens: String
        get() {
            throw NotImplementedError(STRINGS[2] + STRINGS[1])
        }

    private companion object {
        // Encoded string table, decoded once when the class is loaded.
        private val STRINGS: Array<String> = decodeStrings()

        /**
         * Each pass decodes chunkLength characters into the next slot. The character right after a
         * chunk gives the next chunk's length. Only four slots exist, so both sources together
         * must yield at most four chunks.
         */
        private fun decodeStrings(): Array<String> {
            val strings: Array<String?> = arrayOfNulls<String>(4)
            var count = 0
            var packed = ""
            var length = packed.length
            var chunkLength = 8
            var offset = -1
            outer@ while (true) {
                var key = 11
                // Starting offset at -1 puts the first chunk at index 0, and on later passes this
                // step skips the length character.
                offset++
                var chunk = packed.substring(offset, offset + chunkLength)
                var phase = -1
                while (true) {
                    val decoded = decode(key, toKeyChars(chunk))
                    if (phase == 0) {
                        strings[count++] = decoded
                        offset += chunkLength
                        if (offset < length) {
                            chunkLength = packed[offset].code
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            return strings as Array<String>
                        }
                    } else {
                        strings[count++] = decoded
                        offset += chunkLength
                        if (offset < length) {
                            chunkLength = packed[offset].code
                            continue@outer
                        }
                        // When the first source runs out, decoding moves to the second source,
                        // which uses key 60 and a first chunk length of 33.
                        packed = ""
                        length = packed.length
                        chunkLength = 33
                        offset = -1
                    }
                    key = 60
                    offset++
                    chunk = packed.substring(offset, offset + chunkLength)
                    phase = 0
                }
            }
        }

        private fun toKeyChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Only single-character chunks get this extra XOR before decoding.
                chars[0] = (chars[0].code xor 0x61).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven characters. For example, with key 11, index 8 uses
                // mask 51, so that character is XORed with 11 xor 51 = 56.
                val mask = when (index % 7) {
                    0 -> 110
                    1 -> 51
                    2 -> 65
                    3 -> 32
                    4 -> 114
                    5 -> 81
                    else -> 97
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
