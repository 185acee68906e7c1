/*
 * Serializes the two CommonEvent kinds to and from JSON by hand, and works only with kotlinx JSON
 * encoders and decoders. Every JSON key, the descriptor name and the error messages come from
 * stringTable, which is decoded once when the object initializes. serialize writes a three-key
 * object whose keys depend on the subtype. deserialize chooses the subtype by checking whether one
 * key is present, then hands off to that subtype's generated serializer.
 */
package com.jetbrains.toolbox.datamodel

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object CommonEventSerializer : KSerializer<CommonEvent> {
    /**
     * This must stay declared above descriptor, because property initializers run in order and
     * descriptor reads stringTable[7].
     */
    private val stringTable: Array<String> = decodeStrings()

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(stringTable[7])

    override fun serialize(encoder: Encoder, value: CommonEvent) {
        // Any non-JSON encoder is rejected with a SerializationException.
        val jsonEncoder = encoder as? JsonEncoder ?: throw SerializationException(
            stringTable[6]
        )
        // value.data goes into the object unchanged, so it must already be a JsonElement; each
        // subtype uses its own three keys.
        val jsonElement = when (value) {
            is CommonEvent.StateEvent -> JsonObject(
                mapOf(
                    stringTable[13] to JsonPrimitive(value.id),
                    stringTable[8] to value.data,
                    stringTable[1] to JsonPrimitive(value.state)
                )
            )

            is CommonEvent.CountEvent -> JsonObject(
                mapOf(
                    stringTable[3] to JsonPrimitive(value.id),
                    stringTable[10] to value.data,
                    stringTable[4] to JsonPrimitive(value.count)
                )
            )
        }
        jsonEncoder.encodeJsonElement(jsonElement)
    }

    override fun deserialize(decoder: Decoder): CommonEvent {
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException(stringTable[12])
        val element = jsonDecoder.decodeJsonElement()
        val jsonObject = element as? JsonObject
            ?: throw SerializationException(stringTable[11])
        // An object containing key 9 decodes as CountEvent; any other object, including an empty
        // one, decodes as StateEvent.
        return if (jsonObject.containsKey(stringTable[9])) {
            jsonDecoder.json.decodeFromJsonElement(CommonEvent.CountEvent.serializer(), jsonObject)
        } else {
            jsonDecoder.json.decodeFromJsonElement(CommonEvent.StateEvent.serializer(), jsonObject)
        }
    }

    // Builds the string table from two encoded blocks; each entry is prefixed by its length
    private fun decodeStrings(): Array<String> {
        val table = arrayOfNulls<String>(14)
        var count = 0
        // Each block has its own xor key; after an entry, the next char gives the following
        // entry's length. For example, with firstLength 5, the first entry is chars 0..4, char 5
        // is a length, and the next entry starts at 6.
        for ((encoded, firstLength, key) in listOf(Triple("", 5, 45), Triple("", 37, 77))) {
            var length = firstLength
            var index = -1
            while (true) {
                index++
                table[count++] = decodeString(key, encoded.substring(index, index + length))
                index += length
                if (index >= encoded.length) break
                length = encoded[index].code
            }
        }
        // Any slot the loop leaves unfilled stays null despite the non-null type.
        @Suppress("UNCHECKED_CAST")
        return table as Array<String>
    }

    private fun decodeString(key: Int, encoded: String): String {
        val chars = encoded.toCharArray()
        // Single-char entries get an extra xor with 0x48 before the shared mask.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x48).toChar()
        }
        val mask = intArrayOf(121, 105, 92, 92, 102, 47, 72)
        for (i in chars.indices) {
            // The mask repeats every 7 chars; for example, with key 45, char 8 uses mask[1] = 105,
            // so it is xored with 45 xor 105 = 68.
            chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
        }
        return String(chars).intern()
    }
}
