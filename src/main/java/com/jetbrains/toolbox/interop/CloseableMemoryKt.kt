/*
 * Copies byte arrays and strings into newly allocated native memory with a trailing zero byte,
 * giving C-style null-terminated buffers. The caller owns each returned block and must close it.
 */
@file:JvmName("CloseableMemoryKt")

package com.jetbrains.toolbox.interop

import com.jetbrains.toolbox.datamodel.SelfSettings

var marker: String? = ""

// Chunks are length-prefixed: the first is 3 chars long, each following length is read from the char before it
private val strings = run {
  val result = arrayOfNulls<String>(3)
  val encoded = ""
  val length = encoded.length
  var count = 0
  var chunk = 3
  var pos = -1
  while (true) {
    pos++
    result[count++] = decryptString(69, toCharBuffer(encoded.substring(pos, pos + chunk)))
    pos += chunk
    if (pos >= length) {
      break
    }
    chunk = encoded[pos].code
  }
  result
}

/**
 * Allocates one byte more than the data so the terminator fits. For example, a 5-byte array yields
 * a 6-byte block with offset 5 set to 0.
 */
fun byteArrayPointer(data: ByteArray): CloseableMemory {
    val current = marker
    val mem = CloseableMemory(data.size.toLong() + 1)
    mem.write(0, data, 0, data.size)
    mem.setByte(data.size.toLong(), 0)
    
    // The SelfSettings check runs only when marker has been set to null. It is skipped while
    // marker keeps its initial value.
    if (current == null) {
        SelfSettings.verify(arrayOfNulls<SelfSettings>(2))
    }

    return mem
}

fun stringPointer(str: String): CloseableMemory {
    // Encodes as UTF-8 first, so the byte count, not the char count, sizes the buffer: "é" needs 2
    // bytes plus the terminator.
    return byteArrayPointer(str.toByteArray(Charsets.UTF_8))
}

private fun toCharBuffer(s: String): CharArray {
    val buffer = s.toCharArray()
    if (buffer.size < 2) {
        buffer[0] = (buffer[0].code xor 0x57).toChar()
    }
    return buffer
}

private fun decryptString(key: Int, encrypted: CharArray): String {
  return String(encrypted.mapIndexed { i, c ->
     val s = i % 7
      (c.code xor key xor when(s) {
          0 -> 0x30
          1 -> 0x63
          2 -> 0x60
          3 -> 0x73
          4 -> 0x20
          5 -> 0x1B
          else -> 0x57
      }).toChar()
    }.toCharArray()).intern()
}
