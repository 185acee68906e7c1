/*
 * Models an enterprise Toolbox account whose id comes from the given ToolboxEnterpriseAccountInfo,
 * with provider and active flag kept as passed in. The companion builds its message table once,
 * when it is first initialized. To do so, unpack slices packed segments, mask adjusts one-char
 * slices and decode XORs every char.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.toolbox.accounts.Account
import com.jetbrains.toolbox.accounts.AccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountInfo

/**
 * Account for a Toolbox Enterprise Account.
 */
class ToolboxEnterpriseAccount(
        override val provider: AccountProvider<Account>,
        override val active: Boolean,
        override val userInfo: ToolboxEnterpriseAccountInfo
) : Account {

    /**
     * Read from userInfo on every access rather than stored.
     */
    override val id: String
        get() = userInfo.id

    override val tokens: String
        get() = throw NotImplementedError(STRINGS[1] + STRINGS[2])

    private companion object {
        private val STRINGS: Array<String> = unpackStrings()

        private fun unpackStrings(): Array<String> {
            val strings = arrayOfNulls<String>(4)
            // The returned index is where the second segment begins, so both segments fill one
            // array without overlapping.
            val next = unpack("", 8, 12, strings, 0)
            unpack("", 19, 80, strings, next)
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        // Each entry after the first one of a segment is preceded by a char holding its length.
        private fun unpack(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            var index = start
            var pos = 0
            var count = firstLength
            while (true) {
                out[index++] = decode(key, mask(data.substring(pos, pos + count)))
                pos += count
                if (pos >= data.length) {
                    break
                }
                // The char after an entry gives the next entry's length by its code. For example,
                // a code of 5 takes the following 5 chars, skipping the length char itself.
                count = data[pos].code
                pos++
            }
            return index
        }

        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The XOR value cycles every 7 chars. At index 8, 8 % 7 = 1 picks salt 34, and
                // with key 12 that char is XORed with 12 xor 34 = 46.
                val salt = when (i % 7) {
                    0 -> 96
                    1 -> 34
                    2 -> 107
                    3 -> 105
                    4 -> 67
                    5 -> 98
                    else -> 93
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
