/*
 * Converts between SecureRequest and a JSON object whose keys cryptoSessionId, body and
 * initializationVector are all required strings. fromJson reads the keys in any order through the
 * options table and builds the request only after endObject. toJson writes the three keys in that
 * same order. One String adapter from the Moshi instance handles every field.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes [SecureRequest] as a json object
 */
class SecureRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SecureRequest>() {
  /**
   * Indexes 0 to 2 here match the when branches in fromJson; index 2, "initializationVector",
   * fills ivCode.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cryptoSessionId", "body",
      "initializationVector")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "cryptoSessionId")

  /**
   * Capacity 35 is the result's length: 21 characters for "GeneratedJsonAdapter(", 13 for
   * "SecureRequest" and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(35) {
    append("GeneratedJsonAdapter(").append("SecureRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): SecureRequest {
    var cryptoSessionId: String? = null
    var body: String? = null
    var ivCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          cryptoSessionId = stringAdapter.fromJson(reader)
          if (cryptoSessionId == null) {
            throw Util.unexpectedNull("cryptoSessionId", "cryptoSessionId", reader)
          }
        }
        1 -> {
          body = stringAdapter.fromJson(reader)
          if (body == null) {
            throw Util.unexpectedNull("body", "body", reader)
          }
        }
        2 -> {
          ivCode = stringAdapter.fromJson(reader)
          if (ivCode == null) {
            // The error names both the Kotlin property, ivCode, and the JSON key it was read from.
            throw Util.unexpectedNull("ivCode", "initializationVector", reader)
          }
        }

        /**
         * Explicitly specify here as, well, this gives a -1
         * name not found
         */
        -1 -> {
          // Unknown keys are skipped name first, then value, so extra fields sent alongside the
          // three are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key absent from the object fails here with missingProperty; a repeated key has already
    // kept its last value.
    return SecureRequest(
        cryptoSessionId = cryptoSessionId ?: throw Util.missingProperty("cryptoSessionId",
            "cryptoSessionId", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader),
        ivCode = ivCode ?: throw Util.missingProperty("ivCode", "initializationVector", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SecureRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cryptoSessionId")
    stringAdapter.toJson(writer, value_.cryptoSessionId)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("initializationVector")
    stringAdapter.toJson(writer, value_.ivCode)
    writer.endObject()
  }
}
