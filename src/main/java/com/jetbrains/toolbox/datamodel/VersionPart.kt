/*
 * Represents one component of a version string as either a number or a text label, so versions can
 * be compared part by part. Text parts compare lexically among themselves, number parts
 * numerically, and any number orders after any text part. `from` turns a raw token into a part:
 * integer tokens become numbers, and other tokens are matched case-insensitively by prefix to a
 * canonical label. The labels come from a table the companion decodes once, on first use.
 */
package com.jetbrains.toolbox.datamodel

internal sealed class VersionPart : Comparable<VersionPart> {
    /**
     * Compared only with another Str does this order by string value; against a Num it returns -1.
     */
    class Str(private val s: String) : VersionPart() {

        override fun compareTo(other: VersionPart): Int {
            return if (other is Str) {
                s.compareTo(other.s)
            } else {
                -1
            }
        }

        override fun toString(): String {
            return s
        }
    }

    class Num(private val i: Int) : VersionPart() {

        /**
         * Returns 1 against any Str, mirroring Str's -1, so Num(1) > Str(x) holds from both sides.
         */
        override fun compareTo(other: VersionPart): Int {
            return if (other is Num) {
                i.compareTo(other.i)
            } else {
                1
            }
        }

        override fun toString(): String {
            return i.toString()
        }
    }

    companion object {
        // Prefixes and names are kept encoded in two blobs of length-prefixed segments and decoded once.
        private val strings: Array<String> = run {
            // Holds 17 entries filled from two blobs, and the final cast assumes every slot was
            // written.
            val result = arrayOfNulls<String>(17)
            var count = 0
            var blob = ""
            // The first blob uses key 110 and an opening segment length of 5; the second uses key
            // 81 and length 3.
            var key = 110
            var segmentLength = 5
            var index = -1
            var secondBlob = false
            while (true) {
                index++
                result[count++] = decode(key, prepare(blob.substring(index, index + segmentLength)))
                // After a segment, the char at the new index carries the next segment's length as
                // its code, and the loop's increment skips it.
                index += segmentLength
                if (index < blob.length) {
                    segmentLength = blob[index].code
                    continue
                }
                // The end of the first blob switches to the second; the end of the second stops
                // decoding.
                if (secondBlob) break
                secondBlob = true
                blob = ""
                key = 81
                segmentLength = 3
                index = -1
            }
            @Suppress("UNCHECKED_CAST")
            result as Array<String>
        }

        fun from(str: String): VersionPart {
            // A pure integer token such as "42" becomes Num(42) before any prefix test.
            val intValue = str.toIntOrNull()
            if (intValue != null) return Num(intValue)

            // Branches are tested in order and the first prefix match wins, so earlier prefixes
            // take precedence over later ones.
            return when {
                str.startsWith(strings[8], ignoreCase = true) -> Str(strings[11])

                str.startsWith(strings[13], ignoreCase = true) -> Str(strings[14])

                str.startsWith("", ignoreCase = true) -> Str(strings[2])

                str.startsWith(strings[10], ignoreCase = true) -> Str(strings[12])

                str.startsWith(strings[9], ignoreCase = true) -> Str(strings[6])

                str.startsWith(strings[5], ignoreCase = true) -> Str(strings[3])

                str.startsWith(strings[7], ignoreCase = true) ||
                        str.startsWith(strings[0], ignoreCase = true) ||
                        str.startsWith(strings[1], ignoreCase = true) -> {
                    Str(strings[16])
                }


                else -> {
                    Str(strings[4])

                }
            }
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            // Only single-char segments get this extra XOR with 0x5a; longer segments pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5a).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with position, e.g. index 8 gives 8 % 7 = 1 and mask 64, so with
                // key 110 the char is XORed with 110 xor 64 = 46.
                val mask = when (index % 7) {
                    0 -> 91
                    1 -> 64
                    2 -> 88
                    3 -> 44
                    4 -> 11
                    5 -> 99
                    else -> 90
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning lets equal decoded labels share one instance.
            return String(chars).intern()
        }
    }
}
