/*
 * Holds the application's identity strings (name, full name, version, company, build date and
 * year, description) and a user-agent string as read-only fields of a singleton, all set once in
 * the init block. The init block walks two encoded blocks in turn. Each chunk's length comes from
 * the character just before it. Each chunk goes through prepareChars and then decryptString with
 * its block's key, and the results fill the ss table in decode order. Fields then pick fixed slots
 * from that table, and userAgent exposes the private UserAgent built from two of them.
 */
package com.jetbrains.toolbox

object Build {
    @JvmField
    val ApplicationCode: String

    @JvmField
    val Version: String

    val userAgent: String
        get() = UserAgent

    @JvmField
    val ApplicationFullName: String

    @JvmField
    val ApplicationName: String

    @JvmField
    val CompanyBusinessName: String

    @JvmField
    val ApplicationFullNameVersion: String

    @JvmField
    val ApplicationFullNameVersionBuildDate: String

    @JvmField
    val CompanyName: String

    @JvmField
    val BuildDate: String

    @JvmField
    val BuildYear: String

    @JvmField
    val ApplicationDescription: String

    const val isSNAPSHOT = false

    private val UserAgent: String

    init {
        // Decodes the string table: two encoded blocks, each with its own key
        val ss = arrayOfNulls<String>(13) as Array<String>
        var count = 0
        var encoded = ""
        var length = "".length
        // The first chunk's length is this character's code (27); every later length is read from
        // the character in encoded at index.
        var chunkLength = '\u001b'.code
        var index = -1
        var key = 13
        var secondBlock = false
        while (true) {
            // On entry index points at a length character, so this step skips it. Example: a first
            // chunk of 27 covers 0..26, index becomes 27, and the character at 27 gives the next
            // chunk's length.
            index++
            val chunk = encoded.substring(index, index + chunkLength)
            ss[count++] = decryptString(key, prepareChars(chunk))
            index += chunkLength
            if (index < length) {
                chunkLength = encoded[index].code
                continue
            }
            // After the first block ends, the state is reset for the second block (key 124, first
            // chunk 16); the flag makes the end of the second block leave the loop.
            if (secondBlock) {
                break
            }
            encoded = ""
            length = "".length
            chunkLength = '\u0010'.code
            index = -1
            key = 124
            secondBlock = true
        }

        // Each field reads a fixed slot, so changing the order of decoded chunks changes which
        // field receives which string.
        this.BuildDate = ss[6]
        this.ApplicationName = ss[3]
        this.Version = ss[7]
        this.CompanyBusinessName = ss[11]
        this.ApplicationCode = ss[1]
        this.ApplicationDescription = ss[8]
        this.ApplicationFullNameVersionBuildDate = ss[2]
        this.CompanyName = ss[12]
        this.ApplicationFullNameVersion = ss[0]
        this.ApplicationFullName = ss[4]
        this.BuildYear = ss[5]
        // Joins slot 10, the value of the system property whose name is in slot 9, and a closing
        // parenthesis; an unset property is appended as "null" by StringBuilder.
        this.UserAgent = StringBuilder().append(ss[10]).append(System.getProperty(ss[9])).append(')').toString()
    }

    /**
     * Only single-character chunks get an extra xor with 0x1c before decryptString; longer chunks
     * pass through unchanged.
     */
    private fun prepareChars(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x1c).toChar()
        }
        return chars
    }

    /**
     * Each character is xored with key xor a mask picked by position mod 7. For example, with key
     * 13 at position 8, 8 % 7 = 1 gives mask 33, so the character is xored with 44.
     */
    private fun decryptString(key: Int, chars: CharArray): String {
        var position = 0
        while (position < chars.size) {
            val mask = when (position % 7) {
                0 -> 30
                1 -> 33
                2 -> 54
                3 -> 18
                4 -> 64
                5 -> 119
                else -> 28
            }
            chars[position] = (chars[position].code xor (key xor mask)).toChar()
            position++
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return String(chars).intern()
    }
}
