/*
 * Event is one serializable recorded event, tagged with a group, bucket, session, recorder
 * version, build and a millisecond timestamp. The companion object fills a string table once, when
 * the class loads, and the bucket and build defaults and the toString labels are read from it.
 * equals and hashCode both use all seven properties, so they stay consistent with each other.
 */
package com.jetbrains.toolbox.datamodel

import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Event(val group: Group, @Serializable(with = CommonEventSerializer::class) val event: CommonEvent,
  val bucket: String = strings[22], val session: String, val recorder_version: String = "",
  val build: String = strings[8], val time: Long = Instant.now().toEpochMilli()) {
  
  /**
   * Alternates labels from the string table with each property in declaration order, ending with a
   * literal closing parenthesis.
   */
  override fun toString(): String = """${strings[18]}${group}${strings[7]}${event}${strings[13]}${bucket}${strings[10]}${session}${strings[16]}${recorder_version}${strings[5]}${build}${strings[17]}${time})"""
  
  /**
   * Folds all seven properties with the multiplier 31, so events that are equal by equals also get
   * equal hashes.
   */
  override fun hashCode(): Int {
    var result = group.hashCode()
    result = 31 * result + event.hashCode()
    result = 31 * result + bucket.hashCode()
    result = 31 * result + session.hashCode()
    result = 31 * result + recorder_version.hashCode()
    result = 31 * result + build.hashCode()
    result = 31 * result + time.hashCode()
    return result
  }

  /**
   * Because time defaults to the creation instant, two events built in different milliseconds are
   * unequal even when every other property matches.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Event) return false
    
    if (group != other.group) return false
    if (event != other.event) return false
    if (bucket != other.bucket) return false
    if (session != other.session) return false
    if (recorder_version != other.recorder_version) return false
    if (build != other.build) return false
    if (time != other.time) return false
    
    return true
  }

    companion object {
        private val strings: Array<String>

        // Decodes the string table: two length-prefixed encoded blocks, the first with key 63, the second with key 121.
        init {
            val strs = Array(23, { "" })
            var strIndex = 0
            var part = ""
            var strLen = "".length
            // Holds the first segment's length; each later segment's length is read from the
            // character just after the previous segment.
            var partLen = 5
            var pos = -1
            var key = 63
            var secondBlock = false
            while (true) {
                ++pos
                val segment = part.substring(pos, pos + partLen)
                strs[strIndex++] = decryptString(key, stringToChars(segment))
                pos += partLen
                // At this point pos sits on the next length character, or past the end of the
                // block, which ends either the first block or the loop.
                if (pos < strLen) {
                    partLen = part[pos].toInt()
                    continue
                }
                if (secondBlock) {
                    break
                }
                part = ""
                strLen = "".length
                partLen = 16
                pos = -1
                key = 121
                secondBlock = true
            }
            strings = strs
        }

      private fun stringToChars(str: String): CharArray {
        val chars = str.toCharArray()
        if (chars.size < 2) {
          // One-character segments get an extra XOR with 112 before the main decode.
          chars[0] = (chars[0].toInt() xor 112).toChar()
        }
        return chars
      }
  
      private fun decryptString(key: Int, encChars: CharArray): String {
        val len = encChars.size
        for (i in 0 until len) {
  
          // The mask changes with position in a cycle of seven, so index 8 uses 8 % 7 = 1, giving
          // a mask of key xor 49.
          encChars[i] = (encChars[i].toInt() xor (key xor when(i % 7) {
            0 -> 104
            1 -> 49
            2 -> 92
            3 -> 10
            4 -> 86
            5 -> 120
            else -> 112
          })).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        return String(encChars).intern()
      }
    }
}
