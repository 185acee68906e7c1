/*
 * ProgressData is an immutable snapshot of an action's progress: its id, title, step counts,
 * estimate, type, flags, error text and a list of nested child snapshots. The companion fills a
 * 20-entry string table in two passes over packed data, and each pass uses its own key and
 * starting chunk length. Every chunk goes through unmask and then decode, and toString joins the
 * table entries with the field values. Equality and hashing cover all ten fields, and they recurse
 * through subprogress.
 */
package com.jetbrains.toolbox

data class ProgressData(
    val actionId: String,
    val name: ActionProgressTitle,
    val currentStep: Long,
    val totalSteps: Long,
    val estimated: Long,
    val progressType: ActionProgress.ProgressType,
    val inferiorProgressActive: Boolean,
    val cancelable: Boolean,
    val error: String,
    val subprogress: List<ProgressData>
) {
    companion object {
        private val strings: Array<String?> = run {
            // count is never reset between the two passes, so the entries from the second pass
            // follow directly after those from the first.
            val result = arrayOfNulls<String>(20)
            var count = 0
            var encoded = ""
            var length = encoded.length
            var chunkLength = 4
            var index = -1
            // The first pass decodes with key 4. At index 0 the salt is 26, so the mask is 4 xor
            // 26 = 30.
            var key = 4
            var secondPart = false
            // Each chunk is prefixed by the length of the next one.
            while (true) {
                index++
                result[count++] = decode(key, unmask(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                if (index < length) {
                    chunkLength = encoded[index].code
                    continue
                }
                // The secondPart flag lets the loop switch data only once. Once the second part is
                // also used up, the loop stops.
                if (secondPart) break
                // The table is stored in two parts with different keys.
                encoded = ""
                length = encoded.length
                // The second pass starts with a fixed first chunk of 25 characters and key 20. At
                // index 0 its mask is 20 xor 26 = 14.
                chunkLength = 25
                index = -1
                key = 20
                secondPart = true
            }
            result
        }

        private fun unmask(encoded: String): CharArray {
            val chars = encoded.toCharArray()
            // Only a one-character chunk is XORed with 0x59 before decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x59).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val salt = when (index % 7) {
                    0 -> 26
                    1 -> 85
                    2 -> 110
                    3 -> 17
                    4 -> 53
                    5 -> 122
                    else -> 89
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun toString(): String {
        // Each field value is preceded by the table entry at the index shown, in declaration
        // order. Nested ProgressData items are printed through the list's own toString, which
        // calls this method again for each child.
        return strings[13] + this.actionId + strings[19] + this.name + strings[4] + this.currentStep + strings[3] + this.totalSteps + strings[10] + this.estimated + strings[17] + this.progressType + strings[18] + this.inferiorProgressActive + strings[9] + this.cancelable + strings[8] + this.error + strings[7] + this.subprogress + ")"
    }

    override fun hashCode(): Int {
        // The fields are folded in declaration order with a multiplier of 31, and each boolean
        // counts as 1 or 0. Reordering these steps changes every hash value.
        var result = this.actionId.hashCode()
        result = result * 31 + this.name.hashCode()
        result = result * 31 + this.currentStep.hashCode()
        result = result * 31 + this.totalSteps.hashCode()
        result = result * 31 + this.estimated.hashCode()
        result = result * 31 + this.progressType.hashCode()
        result = result * 31 + (if (this.inferiorProgressActive) 1 else 0)
        result = result * 31 + (if (this.cancelable) 1 else 0)
        result = result * 31 + this.error.hashCode()
        // The list's hashCode calls hashCode on each nested ProgressData, so a deep tree costs a
        // full traversal.
        result = result * 31 + this.subprogress.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressData) return false
        if (this.actionId != other.actionId) return false
        if (this.name != other.name) return false
        if (this.currentStep != other.currentStep) return false
        if (this.totalSteps != other.totalSteps) return false
        if (this.estimated != other.estimated) return false
        if (this.progressType != other.progressType) return false
        if (this.inferiorProgressActive != other.inferiorProgressActive) return false
        if (this.cancelable != other.cancelable) return false
        if (this.error != other.error) return false
        // List equality compares the children element by element and in order, which recurses into
        // this same method.
        if (this.subprogress != other.subprogress) return false
        return true
    }
}
