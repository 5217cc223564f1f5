/*
 * Reads and writes a response's status code and body as JSON through Moshi. fromJson keeps each
 * known key in a nullable local and skips unknown keys with their values. It builds the result
 * only after the object closes and fails for any key that never appeared. toJson writes statusCode
 * and then body.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [WebserviceResponseBody].
 */
class WebserviceResponseBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebserviceResponseBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("statusCode", "body")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "statusCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "body")

    override fun toString(): String = "GeneratedJsonAdapter(${"WebserviceResponseBody"})"

    override fun fromJson(reader: JsonReader): WebserviceResponseBody {
        var statusCode: Int? = null
        var body: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null from the delegate adapter stops parsing here, before any later key is
                // read. Duplicate keys overwrite, so {"statusCode":200,"statusCode":404} yields
                // 404.
                0 -> statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)
                1 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return WebserviceResponseBody(
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader),
            body = body ?: throw Util.missingProperty("body", "body", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: WebserviceResponseBody?) {
        // Nulls are refused rather than written as JSON null, so callers that need them must wrap
        // this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("statusCode")
        intAdapter.toJson(writer, value_.statusCode)
        writer.name("body")
        stringAdapter.toJson(writer, value_.body)
        writer.endObject()
    }
}
