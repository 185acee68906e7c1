/*
 * Defines three singleton EventData payloads, each tagging an event with how it was generated by
 * mapping a single generator key to a name. The key and the names are file-level strings produced
 * by this file's own reveal, each with its own mask, key and table arguments.
 */
package com.jetbrains.toolbox.analytics

sealed class EventGenerator(generator: String) : EventData(generatorKey to generator) {
    object Mouse : EventGenerator(mouseName)

    object Keyboard : EventGenerator(keyboardName)

    object Hotkey : EventGenerator(hotkeyName)
}

private val generatorKey: String = reveal("", 0x32, 71, intArrayOf(31, 58, 15, 24, 42, 57, 50))

private val hotkeyName: String = reveal("", 0x61, 60, intArrayOf(120, 13, 111, 121, 119, 77, 97))

private val keyboardName: String = reveal("", 0x4b, 6, intArrayOf(72, 125, 2, 22, 9, 16, 75))

private val mouseName: String = reveal("", 0x1a, 25, intArrayOf(60, 5, 42, 37, 49, 9, 26))

private fun reveal(text: String, mask: Int, key: Int, table: IntArray): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
    }
    return String(chars).intern()
}
