/*
 * Exposes ten link-type names as string constants that are all computed once, when the companion
 * object initializes. buildStrings walks through two pools of chunks, passes each chunk to fix and
 * then to decodeString, and stores the results in a ten-slot array. Each constant then reads one
 * slot, in an order that differs from the order in which they are declared.
 */
package com.jetbrains.toolbox.datamodel

class ProductOverviewAdditionalLinkType() {
    companion object {
        /**
         * This must initialize before the constants below read from it, which it does because
         * companion properties initialize in declaration order.
         */
        private val ss = buildStrings()
        @JvmField
        val HOMEPAGE: String = ss.get(8)
        @JvmField
        val DOCUMENTATION: String = ss.get(9)
        @JvmField
        val BLOG: String = ss.get(1)
        @JvmField
        val SLACK: String = ss.get(2)
        @JvmField
        val TWITTER: String = ss.get(5)
        @JvmField
        val YOUTUBE: String = ss.get(3)
        @JvmField
        val FEEDBACK: String = ss.get(7)
        @JvmField
        val ISSUE_TRACKER: String = ss.get(0)
        @JvmField
        val WHATS_NEW: String = ss.get(6)
        @JvmField
        val OTHER: String = ss.get(4)

        /**
         * Only a one-character array is changed: its single char is XORed with 90. decodeString
         * then rewrites the returned array in place.
         */
        private fun fix(s: String) = run {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                val c = cs[0]
                cs[0] = (c.code xor 90).toChar()
            }

            cs
        }

        // Reads two encoded pools of length-prefixed chunks and decodes each chunk into a name.
        private fun buildStrings() = run {
            val strings = Array(10) { "" }
            var index = 0
            var s = ""
            var length = "".length
            // Only the first chunk's length is fixed here; each later length is read from the
            // character just before that chunk (see the lookup on the next lines).
            var c = 12
            var pos = -1
            var key = 2
            var secondPool = false
            while (true) {
                // This skips the length character; pos starts at -1, so the first chunk begins at
                // 0.
                pos++
                strings[index++] = decodeString(key, fix(s.substring(pos, pos + c)))
                pos += c
                if (pos < length) {
                    c = s.get(pos).code
                    continue
                }
                if (secondPool) {
                    break
                }
                // The second pool starts with chunk length 8 and key 88; the secondPool flag makes
                // this switch happen only once.
                s = ""
                length = "".length
                c = 8
                pos = -1
                key = 88
                secondPool = true
            }
            strings
        }

        private fun decodeString(key: Int, cs: CharArray) = run {
            var index = 0
            while (index < cs.size) {
                // The mask is key XOR a value that cycles with index % 7. For example, index 8
                // gives 8 % 7 = 1, so 90 is used, and with key 2 the mask is 2 XOR 90 = 88.
                cs[index] = (cs[index].code xor (key xor when (index % 7) {
                    0 -> 63
                    1 -> 90
                    2 -> 22
                    3 -> 27
                    4 -> 86
                    5 -> 81
                    else -> 90
                })).toChar()
                index++
            }
            String(cs).intern()
        }
    }
}
