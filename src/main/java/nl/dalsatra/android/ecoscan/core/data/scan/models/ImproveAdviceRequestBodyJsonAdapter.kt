/*
 * Converts ImproveAdviceRequestBody to and from a JSON object with five string keys, all of them
 * required. fromJson collects values into nullable locals while it scans the keys. It builds the
 * body only after endObject, so a JSON null and an absent key fail at different points. toJson
 * writes the five keys in their declared order.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ImproveAdviceRequestBodyJsonAdapter(

    moshi: Moshi

) : JsonAdapter<ImproveAdviceRequestBody>() {

    /**
     * Indices 0 to 4 follow this order and select the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "functionality",
        "deviceId",
        "uniqueId",
        "email",
        "message"
    )

    /**
     * A single non-null String adapter serves all five properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "functionality"
    )

    /**
     * Capacity 46 is exactly 21 prefix characters, 24 for the class name and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ImproveAdviceRequestBody").append(')')
    }

    override fun fromJson(reader: JsonReader): ImproveAdviceRequestBody {
        var functionality: String? = null
        var deviceId: String? = null
        var uniqueId: String? = null
        var email: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Names not listed in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present with a null value throws at once. A duplicate key
                    // keeps its last value.
                    functionality = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "functionality",
                        "functionality",
                        reader
                    )
                }
                1 -> {
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId",
                        "deviceId",
                        reader
                    )
                }
                2 -> {
                    uniqueId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uniqueId",
                        "uniqueId",
                        reader
                    )
                }
                3 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                        "email", reader)
                }
                4 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                }
            }
        }
        reader.endObject()
        // A key that was never seen leaves its local null, and the first such key in this order
        // throws a missing-property error. For example, a body lacking both email and message
        // fails on email.
        return ImproveAdviceRequestBody(
            functionality = functionality ?: throw Util.missingProperty("functionality",
                "functionality", reader),
            deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
            uniqueId = uniqueId ?: throw Util.missingProperty("uniqueId", "uniqueId", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    /**
     * The body has no nullable properties, so every write emits a string value for each of the
     * five keys.
     */
    override fun toJson(writer: JsonWriter, value_: ImproveAdviceRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("functionality")
        stringAdapter.toJson(writer, value_.functionality)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("uniqueId")
        stringAdapter.toJson(writer, value_.uniqueId)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
