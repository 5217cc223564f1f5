/*
 * Converts maintenance status between JSON and Maintenance through Moshi. It maps the snake_case
 * key is_offline to isOffline and the messages array to a list. fromJson fills nullable locals key
 * by key, skips unknown keys and builds the object only after the closing brace. Each list element
 * goes through the adapter that Moshi resolves for MaintenanceMessage.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [Maintenance].
 */
class MaintenanceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Maintenance>() {
    private val options: JsonReader.Options = JsonReader.Options.of("is_offline", "messages")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "isOffline")

    /**
     * Types.newParameterizedType keeps the element type, which a plain List class would lose to
     * erasure.
     */
    private val listOfMaintenanceMessageAdapter: JsonAdapter<List<MaintenanceMessage>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MaintenanceMessage::class.java),
        emptySet(), "messages")

    override fun toString(): String = "GeneratedJsonAdapter(${"Maintenance"})"

    override fun fromJson(reader: JsonReader): Maintenance {
        var isOffline: Boolean? = null
        var messages: List<MaintenanceMessage>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Errors name both the Kotlin property isOffline and the JSON key is_offline, so
                // the message points back to the source key.
                0 -> isOffline = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isOffline", "is_offline", reader)
                1 -> messages = listOfMaintenanceMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
                    "messages", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty messages array is accepted here; only an absent or null messages key fails.
        return Maintenance(
            isOffline = isOffline ?: throw Util.missingProperty("isOffline", "is_offline", reader),
            messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Maintenance?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_offline")
        booleanAdapter.toJson(writer, value_.isOffline)
        writer.name("messages")
        listOfMaintenanceMessageAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }
}
