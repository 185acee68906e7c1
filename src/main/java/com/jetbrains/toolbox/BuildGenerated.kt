/*
 * Holds the build date, version and build year as read-only fields of a singleton, filled once in
 * the init block. The init block decodes one encoded block of length-prefixed chunks with key 110
 * through prepareChars and decryptString, then copies three table slots into the fields.
 */
package com.jetbrains.toolbox

object BuildGenerated {
    @JvmField
    val BuildDate: String

    @JvmField
    val BuildYear: String

    @JvmField
    val Version: String

    const val isSNAPSHOT = false

    init {
        // Decodes the string table
        val ss = arrayOfNulls<String>(3) as Array<String>
        var count = 0
        val encoded = ""
        val length = "".length
        // The first chunk's length is this character's code (30); later lengths are read from
        // encoded at index.
        var chunkLength = '\u001e'.code
        var index = -1
        while (true) {
            index++
            ss[count++] = decryptString(110, prepareChars(encoded.substring(index, index + chunkLength)))
            index += chunkLength
            // The loop ends once index reaches the end of encoded; otherwise the character there
            // sets the next chunk's length.
            if (index >= length) {
                break
            }
            chunkLength = encoded[index].code
        }

        // Slots are read in a fixed order that differs from the order they were decoded in.
        this.Version = ss[1]
        this.BuildDate = ss[0]
        this.BuildYear = ss[2]
    }

    private fun prepareChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a single-character chunk gets this extra xor with 0x4f.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x4f).toChar()
        }
        return chars
    }

    /**
     * Key 110 at position 3 uses mask 56, so the character there is xored with 86.
     */
    private fun decryptString(key: Int, chars: CharArray): String {
        var position = 0
        while (position < chars.size) {
            val mask = when (position % 7) {
                0 -> 91
                1 -> 24
                2 -> 1
                3 -> 56
                4 -> 49
                5 -> 21
                else -> 79
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
            position++
        }
        return String(chars).intern()
    }
}
