/*
 * Clears a keychain entry and builds the string table that supplies its default service name. The
 * table is filled once, when the file loads, by reading length-prefixed chunks from two blocks.
 * Each chunk is XOR-decoded with its block's key.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.Keychain

/**
 * Clears by overwriting the value with an empty string rather than deleting it; the default
 * service is the third table entry.
 */
fun Keychain.resetInKeychain(
	key: String,
	service: String = encryptedStrings[2],
) {
	writeToKeychain(key, "", service)
}

// Decoded string table; holds the default service name.
private val encryptedStrings: Array<String> = buildEncryptedStrings()

private fun toCharBuffer(s: String): CharArray = s.toCharArray().apply {
	if (size < 2) {
		this[0] = (this[0].code xor 0x38).toChar()
	}
}

private fun decryptString(key: Int, chars: CharArray) = String(chars.apply {
	for (index in indices) {
		// The mask cycles through seven values by index, so index 8 (8 mod 7 = 1) uses 72 XOR key.
		val digit = key xor when (index % 7) {
			0 -> 120
			1 -> 72
			2 -> 85
			3 -> 35
			4 -> 28
			5 -> 18
			else -> 56
		}
		chars[index] = (chars[index].code xor digit).toChar()
	}
}).intern()

// Reads length-prefixed chunks from two encoded blocks, each decoded with its own key.
private fun buildEncryptedStrings(): Array<String> {
	val strings = Array(4) { "" }
	var stringCounter = 0
	var data = ""
	var dataLength = data.length
	var chunkSize = 3
	var i = -1
	outer@ while (true) {
		var key = 42
		i++
		var entry = data.substring(i, i + chunkSize)
		var phase = -1
		while (true) {
			val decryptedString = decryptString(key, toCharBuffer(entry))
			// Phase 0 means the second block (key 50) is being read; running past its end returns
			// the finished table.
			if (phase == 0) {
				strings[stringCounter++] = decryptedString
				i += chunkSize
				if (i < dataLength) {
					chunkSize = data[i].code
				} else {
					return strings
				}
			} else {
				strings[stringCounter++] = decryptedString
				i += chunkSize
				if (i < dataLength) {
					chunkSize = data[i].code
					continue@outer
				}
				data = ""
				dataLength = data.length
				chunkSize = 7
				i = -1
			}
			key = 50
			i++
			entry = data.substring(i, i + chunkSize)
			phase = 0
		}
	}
}
