package com.jetbrains.toolbox

/**
 * A key-store that manages shared secrets.
 * Might also be called "password-store" in some misguided imagination.
 */
interface Keychain {
    /**
     * Write a record into the key-store container.
     *
     * @param key string identifier of the key in the container
     * @param secret the secret value to write to the key-store
     * @param service optional prefix to avoid a name conflict
     */
    fun writeToKeychain(key: String, secret: String, service: String = messages[0])

    /**
     * Retrieves the value from the key-store by identifier previously written by [writeToKeychain]  method.
     *
     * @param key - string identifier of the value in the key-store
     * @param service - optional prefix to avoid a name conflict
     */
    fun fetchFromKeychain(key: String, service: String = messages[1]): String?
}

// Encrypted string table: each segment holds length-prefixed chunks decoded with the segment's key
private val messages: Array<String> = run {
    val table = ArrayList<String>(4)
    appendSegment(table, "", '\u0007', 95)
    appendSegment(table, "", '\\', 3)
    table.toTypedArray()
}

private fun appendSegment(table: MutableList<String>, data: String, firstLength: Char, key: Int) {
    var length = firstLength.code
    var start = 0
    while (true) {
        table.add(decode(key, unmask(data.substring(start, start + length))))
        start += length
        if (start >= data.length) return
        length = data[start].code
        start++
    }
}

private fun unmask(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x62).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val salt = when (index % 7) {
            0 -> 12
            1 -> 7
            2 -> 17
            3 -> 37
            4 -> 14
            5 -> 23
            else -> 98
        }
        chars[index] = (chars[index].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}
