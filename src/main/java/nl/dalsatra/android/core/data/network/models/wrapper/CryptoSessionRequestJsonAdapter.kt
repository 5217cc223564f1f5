/*
 * Converts CryptoSessionRequest to and from a JSON object with Moshi. fromJson matches each key
 * against a fixed option list and keeps each value in a nullable local. It skips unknown keys and
 * builds the object only after the closing brace, so a null or absent field fails with an
 * exception naming that field. toJson writes the three keys in a fixed order and refuses a null
 * value.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptoSessionRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptoSessionRequest>() {
    /**
     * selectName returns indexes 0, 1 and 2 in this order, so the when branches in fromJson must
     * stay in step with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("body",
        "clientId", "clientVersion")

    /**
     * One shared String adapter reads and writes all three fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "body")

    /**
     * The capacity of 42 is the exact output length: 21 characters for the prefix, 20 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("CryptoSessionRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CryptoSessionRequest {
        var body: String? = null
        var clientId: String? = null
        var clientVersion: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here, while an absent key is caught only after
                // the loop.
                0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                    "body", reader)

                1 -> clientId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientId",
                    "clientId", reader)

                2 -> clientVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientVersion",
                    "clientVersion", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects or arrays, so
                    // reading resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absence is checked in constructor order, so when several fields are missing, the error
        // reports body before clientId and clientVersion.
        return CryptoSessionRequest(
            body = body ?: throw Util.missingProperty("body", "body", reader),
            clientId = clientId ?: throw Util.missingProperty("clientId", "clientId",
                reader),
            clientVersion = clientVersion ?: throw
                    Util.missingProperty("clientVersion", "clientVersion", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CryptoSessionRequest?) {
        // A null value is refused rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.name("clientId")
        stringAdapter.toJson(writer, value_.clientId)
        writer.name("clientVersion")
        stringAdapter.toJson(writer, value_.clientVersion)
        writer.endObject()
    }
}
