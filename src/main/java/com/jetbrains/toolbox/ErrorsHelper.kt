/*
 * Turns failures into thrown ResultException values. wrapError runs an action and rethrows any
 * Throwable with a prefixed message. The errorResult overloads either wrap one cause or attach a
 * list as suppressed exceptions. Message fragments come from errorMessages, which appendSegment,
 * unmask and decode build once.
 */
package com.jetbrains.toolbox

inline fun <T> wrapError(errorMessagePrefix: String, action: ()->T): T {
    return try {
        action()
    } catch (ex: Throwable) {
        // The message is the prefix, then table entry 6, then the caught message.
        errorResult("$errorMessagePrefix${errorMessages[6]}${ex.message}", ex)
    }
}

fun errorResult(message: String, suppressed: Throwable): Nothing {
    //produce ResultException that wraps the given exception as its cause
    throw ResultException(message, suppressed)
}

fun errorResult(message: String, suppressed: List<Throwable> = emptyList()): Nothing {
    //produce ResultException that carries the given exceptions as suppressed ones
    throw ResultException(message).apply {
        suppressed.forEach { this.addSuppressed(it) }
    }
}

@Deprecated("Please update the user code to avoid this function call", level = DeprecationLevel.WARNING)
fun errorResult(suppressed: List<Throwable>): Nothing {
    if (suppressed.isEmpty()) {
        // An empty list throws with table entry 4 and attaches no suppressed exceptions.
        errorResult(errorMessages[4])
    }
    // With exactly one exception, it becomes the cause, and its class name is used when it has no
    // message.
    suppressed.singleOrNull()?.let { ex ->
        errorResult(ex.message ?: "${errorMessages[8]}${ex.javaClass.name}", ex)
    }

    // With two or more, non-null messages are joined with entry 0 and every exception is attached
    // as suppressed.
    val errorsBeautifiedMessage: String = suppressed.mapNotNull { it.message }.joinToString(errorMessages[0])
    errorResult(errorsBeautifiedMessage, suppressed)
}

// Encrypted string table: each segment holds length-prefixed chunks decoded with the segment's key
@PublishedApi
internal val errorMessages: Array<String> = run {
    val table = ArrayList<String>(10)
    appendSegment(table, "", '\u0002', 10)
    appendSegment(table, "", '\u000f', 88)
    table.toTypedArray()
}

private fun appendSegment(table: MutableList<String>, data: String, firstLength: Char, key: Int) {
    var length = firstLength.code
    var start = 0
    while (true) {
        table.add(decode(key, unmask(data.substring(start, start + length))))
        start += length
        if (start >= data.length) return
        // Each chunk after the first is preceded by one char holding its length, and start++ skips
        // that char.
        length = data[start].code
        start++
    }
}

private fun unmask(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1c).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val salt = when (index % 7) {
            0 -> 92
            1 -> 72
            2 -> 34
            3 -> 69
            4 -> 90
            5 -> 100
            else -> 28
        }
        // The char is XORed with key XOR a salt that cycles through seven values by index, so
        // applying the same step twice restores the input.
        chars[index] = (chars[index].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}
