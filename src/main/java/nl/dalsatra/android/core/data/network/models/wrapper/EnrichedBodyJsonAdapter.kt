/*
 * Converts between EnrichedBody and a JSON object with eight keys: seven strings and a numeric
 * timestamp. fromJson walks the object once, matching each key against the options table by index
 * and keeping the decoded value in a local. It builds the result only after endObject, so every
 * key is required. toJson writes all eight keys in a fixed order, and both directions share one
 * String adapter and one Long adapter taken from the Moshi instance at construction.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes [EnrichedBody] as a json object with all of its fields
 */
class EnrichedBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EnrichedBody>() {
  /**
   * Each key's position here is the index that selectName returns, so the when branches in
   * fromJson must follow this order; for example "timestamp" is index 7 and is read with the Long
   * adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("identifier",
      "clientVersion", "callVersion", "clientId", "localeCode", "body", "cryptoSessionId",
      "timestamp")

  /**
   * One String adapter serves all seven string fields for both reading and writing.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "identifier")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "timestamp")

  /**
   * Capacity 34 is the exact length of the result: 21 characters of "GeneratedJsonAdapter(", 12 of
   * "EnrichedBody" and the closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("EnrichedBody").append(')')
  }

  /**
   * Locals start as null, so a null after the loop means the key never appeared; keys may come in
   * any order, and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): EnrichedBody {
    var identifier: String? = null
    var clientVersion: String? = null
    var callVersion: String? = null
    var clientId: String? = null
    var localeCode: String? = null
    var body: String? = null
    var cryptoSessionId: String? = null
    var timestamp: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          identifier = stringAdapter.fromJson(reader)
          // A JSON null under a present key fails here with unexpectedNull instead of being kept
          // as a missing value.
          if (identifier == null) {
            throw Util.unexpectedNull("identifier", "identifier", reader)
          }
        }
        1 -> {
          clientVersion = stringAdapter.fromJson(reader)
          if (clientVersion == null) {
            throw Util.unexpectedNull("clientVersion", "clientVersion", reader)
          }
        }
        2 -> {
          callVersion = stringAdapter.fromJson(reader)
          if (callVersion == null) {
            throw Util.unexpectedNull("callVersion", "callVersion", reader)
          }
        }
        3 -> {
          clientId = stringAdapter.fromJson(reader)
          if (clientId == null) {
            throw Util.unexpectedNull("clientId", "clientId", reader)
          }
        }
        4 -> {
          localeCode = stringAdapter.fromJson(reader)
          if (localeCode == null) {
            throw Util.unexpectedNull("localeCode", "localeCode", reader)
          }
        }
        5 -> {
          body = stringAdapter.fromJson(reader)
          if (body == null) {
            throw Util.unexpectedNull("body", "body", reader)
          }
        }
        6 -> {
          cryptoSessionId = stringAdapter.fromJson(reader)
          if (cryptoSessionId == null) {
            throw Util.unexpectedNull("cryptoSessionId", "cryptoSessionId", reader)
          }
        }
        7 -> {
          timestamp = longAdapter.fromJson(reader)
          if (timestamp == null) {
            throw Util.unexpectedNull("timestamp", "timestamp", reader)
          }
        }
        /**
         * Explicitly specify here as, well, this gives a -1
         * name not found
         */
        -1 -> {
          // selectName leaves an unmatched name unread, so the name is skipped first; then its
          // value, of any shape, is discarded so the loop resumes at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Runs after endObject, so an absent key surfaces as a missingProperty error, and the first
    // absent field in constructor order is the one reported.
    return EnrichedBody(
        identifier = identifier ?: throw Util.missingProperty("identifier", "identifier",
            reader),
        clientVersion = clientVersion ?: throw Util.missingProperty("clientVersion", "clientVersion",
            reader),
        callVersion = callVersion ?: throw Util.missingProperty("callVersion", "callVersion",
            reader),
        clientId = clientId ?: throw Util.missingProperty("clientId", "clientId", reader),
        localeCode = localeCode ?: throw Util.missingProperty("localeCode", "localeCode", reader),
        body = body ?: throw Util.missingProperty("body", "body", reader),
        cryptoSessionId = cryptoSessionId ?: throw Util.missingProperty("cryptoSessionId",
            "cryptoSessionId", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EnrichedBody?) {
    // Null is refused here; writing a null needs this adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("identifier")
    stringAdapter.toJson(writer, value_.identifier)
    writer.name("clientVersion")
    stringAdapter.toJson(writer, value_.clientVersion)
    writer.name("callVersion")
    stringAdapter.toJson(writer, value_.callVersion)
    writer.name("clientId")
    stringAdapter.toJson(writer, value_.clientId)
    writer.name("localeCode")
    stringAdapter.toJson(writer, value_.localeCode)
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.name("cryptoSessionId")
    stringAdapter.toJson(writer, value_.cryptoSessionId)
    writer.name("timestamp")
    // The timestamp goes through the Long adapter, so it is written as a JSON number rather than a
    // string.
    longAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }
}
