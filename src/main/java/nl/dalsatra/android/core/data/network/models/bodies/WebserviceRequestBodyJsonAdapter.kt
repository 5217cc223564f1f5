/*
 * Converts a request body with three required string fields to and from a JSON object through
 * Moshi, using one string adapter fetched from the Moshi instance at construction. fromJson makes
 * a single pass over the keys, keeping each known value in a nullable local and skipping every
 * other key. It builds the object only after the closing brace. toJson writes the same three keys
 * in a fixed order.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [WebserviceRequestBody].
 */
class WebserviceRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebserviceRequestBody>() {
    /**
     * The index order here drives the when branches below: 0 is identifier, 1 is callVersion and 2
     * is requestBody.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("identifier", "callVersion", "requestBody")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "identifier")

    override fun toString(): String = "GeneratedJsonAdapter(${"WebserviceRequestBody"})"

    override fun fromJson(reader: JsonReader): WebserviceRequestBody {
        var identifier: String? = null
        var callVersion: String? = null
        var requestBody: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last one wins. In
            // {"identifier":"a","x":1}, "x" gets -1 and is skipped together with its value.
            when (reader.selectName(options)) {
                0 -> identifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identifier", "identifier", reader)
                1 -> callVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("callVersion", "callVersion",
                    reader)
                2 -> requestBody = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestBody", "requestBody",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local that is still null here means its key never appeared, so the error is a missing
        // property, not an unexpected null.
        return WebserviceRequestBody(
            identifier = identifier ?: throw Util.missingProperty("identifier", "identifier", reader),
            callVersion = callVersion ?: throw Util.missingProperty("callVersion", "callVersion", reader),
            requestBody = requestBody ?: throw Util.missingProperty("requestBody", "requestBody", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WebserviceRequestBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identifier")
        stringAdapter.toJson(writer, value_.identifier)
        writer.name("callVersion")
        stringAdapter.toJson(writer, value_.callVersion)
        writer.name("requestBody")
        stringAdapter.toJson(writer, value_.requestBody)
        writer.endObject()
    }
}
