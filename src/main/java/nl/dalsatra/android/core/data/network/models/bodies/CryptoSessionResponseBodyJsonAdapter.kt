/*
 * Converts CryptoSessionResponseBody to and from JSON through Moshi, with one nullable string
 * adapter serving both fields. fromJson accepts an explicit JSON null for either field, skips
 * unknown names, and records in a bit mask which fields appeared. If either field is absent, it
 * builds the object through a reflective defaults constructor, so the missing one takes its
 * declared null default. toJson writes both names every time.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CryptoSessionResponseBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptoSessionResponseBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("authenticationAnswer",
            "cryptoSessionId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "authenticationAnswer")

    @Volatile
    private var constructorRef: Constructor<CryptoSessionResponseBody>? = null

    public override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("CryptoSessionResponseBody").append(')') }

    public override fun fromJson(reader: JsonReader): CryptoSessionResponseBody {
        var authenticationAnswer: String? = null
        var cryptoSessionId: String? = null
        // Bit 0 tracks authenticationAnswer and bit 1 cryptoSessionId; a set bit means that field
        // was not seen.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    authenticationAnswer = nullableStringAdapter.fromJson(reader)
                    // Cleared even when the value read is null, so an explicit null counts as
                    // present and skips the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    cryptoSessionId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when both bits are cleared; e.g. a body holding just cryptoSessionId leaves
        // 0xfffffffd, bit 0 still set, so the else branch runs.
        return if (mask0 == 0xfffffffc.toInt()) {
            CryptoSessionResponseBody(
                authenticationAnswer = authenticationAnswer,
                cryptoSessionId = cryptoSessionId
            )
        } else {
            // The mask tells the defaults constructor which arguments to replace with their
            // declared defaults; the looked-up constructor is reused through the volatile cache.
            val localConstructor: Constructor<CryptoSessionResponseBody> = this.constructorRef ?:
                     CryptoSessionResponseBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(authenticationAnswer,
                    cryptoSessionId,
                    mask0,
                    null)
        }
    }

    public override fun toJson(writer: JsonWriter, `value`: CryptoSessionResponseBody?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("authenticationAnswer")
        nullableStringAdapter.toJson(writer, `value`.authenticationAnswer)
        writer.name("cryptoSessionId")
        nullableStringAdapter.toJson(writer, `value`.cryptoSessionId)
        writer.endObject()
    }
}
