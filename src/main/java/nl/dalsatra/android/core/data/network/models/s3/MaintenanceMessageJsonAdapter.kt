/*
 * Converts a MaintenanceMessage to and from a JSON object with the string keys "language" and
 * "message". fromJson reads each known key into a nullable local and skips any other key. It
 * builds the object only once the whole JSON object has been read, so a missing key is reported
 * after endObject. toJson writes both keys, always in the same order, through one shared String
 * adapter.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MaintenanceMessageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MaintenanceMessage>() {
    /**
     * The order here decides the when branches in fromJson: selectName returns 0 for "language", 1
     * for "message" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("language", "message")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "language")

    /**
     * The capacity of 40 is exactly the length of "GeneratedJsonAdapter(MaintenanceMessage)": 21 +
     * 18 + 1 characters.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("MaintenanceMessage").append(')') 
    }
    public override fun fromJson(reader: JsonReader): MaintenanceMessage {
        var language: String? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, while an
            // explicit JSON null throws instead of being stored.
            when (reader.selectName(options)) {
                0 -> language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                        "language", reader)
                1 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MaintenanceMessage(
            language = language ?: throw Util.missingProperty("language", "language", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }
    
    public override fun toJson(writer: JsonWriter, value_: MaintenanceMessage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
