/*
 * Holds release-note data, the HTML body under JSON key "full_html" and an optional link,
 * deserialized with kotlinx.serialization and both fields defaulting to null. Equality and hashing
 * cover both fields. toString joins two decoded prefix fragments with the field values and a
 * closing parenthesis.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WhatsNew(
    @SerialName("full_html") val fullHtml: String? = null,
    val link: WhatsNewLink? = null
) {

    override fun toString(): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append(strings[0])
        stringBuilder.append(fullHtml)
        stringBuilder.append(strings[1])
        stringBuilder.append(link)
        stringBuilder.append(")")
        return stringBuilder.toString()
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so two nulls hash to 0, and the 31 multiplier keeps fullHtml and
        // link from swapping without effect.
        return (fullHtml?.hashCode() ?: 0) * 31 + (link?.hashCode() ?: 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WhatsNew) return false
        // Compares the same two fields hashCode uses, keeping equal objects at equal hashes.
        if (fullHtml != other.fullHtml) return false
        if (link != other.link) return false
        return true
    }

    companion object {
        // toString parts are kept encoded as length-prefixed segments and decoded once.
        private val strings: Array<String?> = run {
            // Two fragments, used in order by toString; the array stays nullable, so no cast is
            // needed.
            val result = arrayOfNulls<String>(2)
            var count = 0
            val blob = ""
            // The first segment is 18 chars; each later length is read from the char just after
            // the previous segment.
            var segmentLength = 18
            var index = -1
            while (true) {
                index++
                result[count++] = decode(14, prepare(blob.substring(index, index + segmentLength)))
                index += segmentLength
                // Decoding stops when no length char follows the last segment.
                if (index >= blob.length) break
                segmentLength = blob[index].code
            }
            result
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            // A single-char segment is XORed with 0x45 before the main pass.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x45).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 55
                    1 -> 43
                    2 -> 13
                    3 -> 52
                    4 -> 120
                    5 -> 95
                    else -> 69
                }
                // With key 14, position 0 uses mask 55, so its char is XORed with 14 xor 55 = 57.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
