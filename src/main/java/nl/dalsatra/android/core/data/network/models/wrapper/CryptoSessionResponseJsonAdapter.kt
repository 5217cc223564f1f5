/*
 * Reads and writes CryptoSessionResponse as a JSON object through Moshi. While reading, each
 * recognised key fills a nullable local and other keys are skipped. The object is built only once
 * the closing brace is reached, so a null or missing field stops parsing with an error naming it.
 * Writing emits body, initializationVector and statusCode in that order and rejects a null input.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptoSessionResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptoSessionResponse>() {
    /**
     * The position of each name here gives the index matched in fromJson: body 0,
     * initializationVector 1, statusCode 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("body",
        "initializationVector", "statusCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "body")

    /**
     * The capacity of 43 fits the result exactly: a 21-character prefix, the 21-character class
     * name and one closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("CryptoSessionResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): CryptoSessionResponse {
        var body: String? = null
        var initializationVector: String? = null
        var statusCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any field fails at once here, instead of falling through to the
                // missing-field check.
                0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body",
                    "body", reader)

                1 -> initializationVector = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("initializationVector", "initializationVector",
                    reader)

                2 -> statusCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
                    "statusCode", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its full value are consumed, so the reader stays
                    // aligned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared is reported here, checking body, then initializationVector,
        // then statusCode.
        return CryptoSessionResponse(
            body = body ?: throw Util.missingProperty("body", "body", reader),
            initializationVector = initializationVector ?: throw
                    Util.missingProperty("initializationVector", "initializationVector", reader),
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CryptoSessionResponse?) {
        // Writing null needs the adapter wrapped with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output key order is fixed, whatever order the input had.
        writer.beginObject()
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.name("initializationVector")
        stringAdapter.toJson(writer, value_.initializationVector)
        writer.name("statusCode")
        stringAdapter.toJson(writer, value_.statusCode)
        writer.endObject()
    }
}
