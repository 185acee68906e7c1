/*
 * Models the outcome of a download as a closed set of five cases: a connection error, a completed
 * download carrying response metadata and a byte count, a failure that may carry last-modified and
 * entity-tag values, and two singletons with no payload. Each data case hand-writes equals and
 * hashCode over exactly its constructor properties, mixing hashes with the multiplier 31 and
 * counting null as 0. Text output comes from labels built once per case: chunks of a packed string
 * are cut off by length, passed through prepare, then XOR-unmasked by decode.
 */
package com.jetbrains.toolbox

/**
 * Because the class is sealed, a when over a DownloadResult can cover the five nested cases
 * exhaustively without an else branch.
 */
sealed class DownloadResult {

    data class NotConnected(
        val error: String) : DownloadResult() {

        /**
         * Writes the label in slot 2, then the error, then a closing parenthesis.
         */
        override fun toString() = buildString {
            append(labels[2]).append(error)
            append(')')
        }

        /**
         * Uses only error, matching equals below, so two NotConnected values with the same message
         * hash alike.
         */
        override fun hashCode(): Int = error.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NotConnected) return false

            if (error != other.error) return false

            return true
        }

        private companion object {
            // Labels are stored as length-prefixed, XOR-masked chunks.
            private val labels: Array<String?> = run {
                val data = ""
                // The table has three slots, so the loop below must stop before count passes 2 or
                // the assignment throws ArrayIndexOutOfBoundsException.
                val result = arrayOfNulls<String>(3)
                var count = 0
                // The first chunk has a fixed length of 5, and every later chunk's length is read
                // from the character just before it.
                var length = 5
                var position = 0
                while (true) {
                    // Each chunk is unmasked with key 48, which decode combines with a mask chosen
                    // by index; for example, index 1 uses 48 xor 88 = 104.
                    result[count++] = decode(48, prepare(data.substring(position, position + length)))
                    position += length
                    // Stops once the cursor reaches or passes the end, so no length prefix is read
                    // beyond the data.
                    if (position >= data.length) break
                    // The code of this character is the size of the next chunk, and position then
                    // steps past it so that substring starts on the chunk itself.
                    length = data[position].code
                    position++
                }
                result
            }

            private fun prepare(text: String): CharArray {
                val chars = text.toCharArray()
                // Only a one-character chunk is altered: its character is XORed with 0x20 before
                // decode runs, and longer chunks pass through unchanged.
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor 0x20).toChar()
                }
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    // The mask repeats every seven characters, so index 7 reuses the mask of index
                    // 0.
                    val mask = when (index % 7) {
                        0 -> 3
                        1 -> 88
                        2 -> 94
                        3 -> 47
                        4 -> 45
                        5 -> 43
                        else -> 32
                    }
                    // Changes the array in place, and because XOR is its own inverse, applying the
                    // same key xor mask again would restore the input.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                // intern returns the pooled canonical instance, so equal labels share one String.
                return String(chars).intern()
            }
        }
    }

    /**
     * Holds metadata from a finished download; each of the five header-like properties may be
     * null, while downloadedSize cannot.
     */
    data class Downloaded(
        val supportRanges: Boolean?,
        val lastModified: String?,
        val eTag: String?,
        val contentRange: String?,
        val contentType: String?,
        val downloadedSize: Long) : DownloadResult() {

        /**
         * Reads label slots in the order 3, 1, 0, 2, 4, 5, so reordering the table changes which
         * label precedes which property; null properties print as null.
         */
        override fun toString() = buildString {
            append(labels[3]).append(supportRanges)
            append(labels[1]).append(lastModified)
            append(labels[0]).append(eTag)
            append(labels[2]).append(contentRange)
            append(labels[4]).append(contentType)
            append(labels[5]).append(downloadedSize)
            append(')')
        }

        /**
         * Folds the fields in declaration order: each step takes 31 times the running value and
         * adds the field's hash, with null giving 0.
         */
        override fun hashCode(): Int {
            var result = supportRanges?.hashCode() ?: 0
            result = 31 * result + (lastModified?.hashCode() ?: 0)
            result = 31 * result + (eTag?.hashCode() ?: 0)
            result = 31 * result + (contentRange?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            result = 31 * result + downloadedSize.hashCode()
            return result
        }

        /**
         * Compares the same six properties that hashCode uses, so equal instances hash alike; a
         * new property must be added to both.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Downloaded) return false

            if (supportRanges != other.supportRanges) return false
            if (lastModified != other.lastModified) return false
            if (eTag != other.eTag) return false
            if (contentRange != other.contentRange) return false
            if (contentType != other.contentType) return false
            if (downloadedSize != other.downloadedSize) return false

            return true
        }

        private companion object {
            // Labels are stored as two blocks of length-prefixed, XOR-masked chunks.
            private val labels: Array<String?> = run {
                val result = arrayOfNulls<String>(6)
                // The first block fills from slot 0, with a first chunk of 7 characters and key
                // 65, and returns the next free slot.
                var count = unpack("", 7, 65, result, 0)
                // The second block resumes at that slot with a first chunk of 14 and key 52; the
                // two blocks together must fit in the six slots.
                count = unpack("", 14, 52, result, count)
                result
            }

            /**
             * Walks one block of length-prefixed chunks, writes each unmasked chunk into target
             * from start onward, and returns the index after the last slot it wrote.
             */
            private fun unpack(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
                var count = start
                var length = firstLength
                var position = 0
                while (true) {
                    target[count++] = decode(key, prepare(data.substring(position, position + length)))
                    position += length
                    if (position >= data.length) return count
                    length = data[position].code
                    position++
                }
            }

            private fun prepare(text: String): CharArray {
                val chars = text.toCharArray()
                // A one-character chunk is XORed with 0x61 first.
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor 0x61).toChar()
                }
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val mask = when (index % 7) {
                        0 -> 44
                        1 -> 48
                        2 -> 85
                        3 -> 85
                        4 -> 87
                        5 -> 119
                        else -> 97
                    }
                    // XORs each character with key xor mask; for key 65 at index 0 that is 65 xor
                    // 44 = 109.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * Only error is required; if a caller omits the others, hasHeaders defaults to false and
     * lastModified and eTag default to null.
     */
    data class Failed(
        val error: String,
        val hasHeaders: Boolean = false,
        val lastModified: String? = null,
        val eTag: String? = null) : DownloadResult() {

        /**
         * Uses label slots 2, 5, 4 and 0, in that order, before the closing parenthesis.
         */
        override fun toString() = buildString {
            append(labels[2]).append(error)
            append(labels[5]).append(hasHeaders)
            append(labels[4]).append(lastModified)
            append(labels[0]).append(eTag)
            append(')')
        }

        override fun hashCode(): Int {
            var result = error.hashCode()
            // The Boolean is mapped to 1 or 0 before mixing.
            result = 31 * result + (if (hasHeaders) 1 else 0)
            result = 31 * result + (lastModified?.hashCode() ?: 0)
            result = 31 * result + (eTag?.hashCode() ?: 0)
            return result
        }

        /**
         * Checks the same four properties as hashCode, so the equals and hashCode contract holds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failed) return false

            if (error != other.error) return false
            if (hasHeaders != other.hasHeaders) return false
            if (lastModified != other.lastModified) return false
            if (eTag != other.eTag) return false

            return true
        }

        private companion object {
            // Labels are stored as two blocks of length-prefixed, XOR-masked chunks.
            private val labels: Array<String?> = run {
                val result = arrayOfNulls<String>(6)
                // The blocks are unpacked with keys 126 and 37 and first-chunk lengths 7 and 15,
                // and the second resumes at the slot count returned by the first.
                var count = unpack("", 7, 126, result, 0)
                count = unpack("", 15, 37, result, count)
                result
            }

            private fun unpack(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
                var count = start
                var length = firstLength
                var position = 0
                while (true) {
                    target[count++] = decode(key, prepare(data.substring(position, position + length)))
                    position += length
                    if (position >= data.length) return count
                    length = data[position].code
                    position++
                }
            }

            private fun prepare(text: String): CharArray {
                val chars = text.toCharArray()
                if (chars.size < 2) {
                    // A single-character chunk gets an extra XOR with 0x2f.
                    chars[0] = (chars[0].code xor 0x2f).toChar()
                }
                return chars
            }

            private fun decode(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    val mask = when (index % 7) {
                        0 -> 82
                        1 -> 70
                        2 -> 126
                        3 -> 22
                        4 -> 7
                        5 -> 34
                        else -> 47
                    }
                    // For key 126 at index 2 the two values cancel (126 xor 126 = 0), so that
                    // character is left as it is.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                return String(chars).intern()
            }
        }
    }

    /**
     * A singleton with no state, so every cancellation shares one instance and can be compared by
     * identity.
     */
    object Cancelled : DownloadResult() {
        /**
         * Computed once when the object is initialized; toString returns this cached string
         * without running decode again.
         */
        private val text = decode(79, prepare(""))

        override fun toString() = text

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5f).toChar()
            }
            return chars
        }

        // Unmasks an XOR-masked string.
        private fun decode(key: Int, chars: CharArray): String {
            // Combines key 79 with a seven-entry mask cycle, as the data cases' decode does.
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 98
                    1 -> 74
                    2 -> 43
                    3 -> 115
                    4 -> 97
                    5 -> 44
                    else -> 95
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    /**
     * A singleton case with no payload; like Cancelled, it has a single instance.
     */
    object NotModified : DownloadResult() {
        /**
         * Unmasked once with key 71 when the object is initialized, then reused by toString.
         */
        private val text = decode(71, prepare(""))

        override fun toString() = text

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                // Only a one-character input is XORed with 0x7f first.
                chars[0] = (chars[0].code xor 0x7f).toChar()
            }
            return chars
        }

        // Unmasks an XOR-masked string.
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 95
                    1 -> 50
                    2 -> 81
                    3 -> 63
                    4 -> 48
                    5 -> 91
                    else -> 127
                }
                // For key 71 at index 0 the effective mask is 71 xor 95 = 24.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
