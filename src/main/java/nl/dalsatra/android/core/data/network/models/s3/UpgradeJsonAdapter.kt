/*
 * Maps Upgrade to and from a JSON object keyed "client_id", "minimal_app_code" and "messages", and
 * translates these to the Kotlin properties clientId, minimalAppCodeAndroid and messages. The
 * three value adapters are looked up from Moshi once, at construction, and reused for every call.
 * fromJson accepts the keys in any order and ignores unknown ones. It throws if a known key holds
 * null or if any of the three keys is absent. toJson always writes all three keys in declaration
 * order.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpgradeJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Upgrade>() {
    /**
     * The index order here decides the when branches below: 0 is client_id, 1 is minimal_app_code
     * and 2 is messages.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("client_id", "minimal_app_code", "messages")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "clientId")
    /**
     * A number that is fractional, such as 1.5, or beyond the Int range makes the reader throw
     * rather than truncate.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "minimalAppCodeAndroid")
    private val listOfMaintenanceMessageAdapter: JsonAdapter<List<MaintenanceMessage>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MaintenanceMessage::class.java),
            emptySet(), "messages")

    /**
     * 29 = 21 characters of "GeneratedJsonAdapter(" + 7 of "Upgrade" + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Upgrade").append(')') 
    }
    public override fun fromJson(reader: JsonReader): Upgrade {
        var clientId: String? = null
        var minimalAppCodeAndroid: Int? = null
        var messages: List<MaintenanceMessage>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> clientId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientId",
                        "client_id", reader)
                // Error messages name both the Kotlin property and the JSON key, so a null
                // "minimal_app_code" is reported against minimalAppCodeAndroid.
                1 -> minimalAppCodeAndroid = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minimalAppCodeAndroid", "minimal_app_code", reader)
                2 -> messages = listOfMaintenanceMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messages",
                        "messages", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order, so when several keys are missing, only clientId is
        // reported.
        return Upgrade(
            clientId = clientId ?: throw Util.missingProperty("clientId", "client_id", reader),
            minimalAppCodeAndroid = minimalAppCodeAndroid ?: throw Util.missingProperty("minimalAppCodeAndroid", "minimal_app_code", reader),
            messages = messages ?: throw Util.missingProperty("messages", "messages", reader)
        )
    }
    
    public override fun toJson(writer: JsonWriter, value_: Upgrade?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_id")
        stringAdapter.toJson(writer, value_.clientId)
        writer.name("minimal_app_code")
        intAdapter.toJson(writer, value_.minimalAppCodeAndroid)
        writer.name("messages")
        listOfMaintenanceMessageAdapter.toJson(writer, value_.messages)
        writer.endObject()
    }
}
