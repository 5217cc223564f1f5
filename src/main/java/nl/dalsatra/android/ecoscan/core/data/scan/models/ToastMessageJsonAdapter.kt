/*
 * Converts ToastMessage to and from a JSON object whose "message" and "title" fields are strings
 * or null. Both fields go through one nullable string adapter taken from the Moshi instance passed
 * in. Reading fills two locals and builds the object only after the closing brace. Writing always
 * emits both keys.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ToastMessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ToastMessage>() {
    /**
     * The indexes 0 and 1 here must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message", "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "message",
    )

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("ToastMessage").append(')')
    }

    override fun fromJson(reader: JsonReader): ToastMessage {
        var message: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload don't stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ToastMessage(
            message = message,
            title = title,
        )
    }

    override fun toJson(writer: JsonWriter, value_: ToastMessage?) {
        // A null value is rejected instead of being written as JSON null; wrapping this adapter
        // with nullSafe() is needed for that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
