/*
 * Converts CryptoSessionRequestBody to and from JSON through Moshi. One string adapter serves
 * sessionKey and challenge, and a long adapter serves timestamp. fromJson reads fields in any
 * order and skips unknown names. It then builds the object with the plain constructor, or, when
 * timestamp was absent, with a reflective defaults constructor so the class's own timestamp
 * default applies. toJson always writes all three names in a fixed order.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CryptoSessionRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptoSessionRequestBody>() {
    /**
     * Order matters here: selectName returns 0, 1 or 2 by position, which the when branches rely
     * on, and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sessionKey", "challenge",
            "timestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "sessionKey")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "timestamp")

    @Volatile
    private var constructorRef: Constructor<CryptoSessionRequestBody>? = null

    public override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("CryptoSessionRequestBody").append(')') }

    public override fun fromJson(reader: JsonReader): CryptoSessionRequestBody {
        var sessionKey: String? = null
        var challenge: String? = null
        var timestamp: Long = 0L
        // Each set bit marks a constructor parameter still lacking a value; bit 2 stands for
        // timestamp, the only parameter with a default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sessionKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionKey",
                        "sessionKey", reader)
                1 -> challenge = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("challenge", "challenge", reader)
                2 -> {
                    timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                            "timestamp", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only once bit 2 is cleared, e.g. -1 and not 4 gives 0xFFFFFFFB, meaning timestamp
        // was read and no default is needed.
        return if (mask0 == 0xFFFFFFFB.toInt()) {
            CryptoSessionRequestBody(
                sessionKey = sessionKey ?: throw Util.missingProperty("sessionKey", "sessionKey",
                        reader),
                challenge = challenge ?: throw Util.missingProperty("challenge", "challenge",
                        reader),
                timestamp = timestamp
            )
        } else {
            // Without timestamp, the placeholder 0 goes in with the mask so the defaults
            // constructor substitutes System.currentTimeMillis(); the lookup is cached in the
            // volatile field, and threads racing here merely repeat it.
            val localConstructor: Constructor<CryptoSessionRequestBody> = this.constructorRef ?:
                     CryptoSessionRequestBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            localConstructor.newInstance(sessionKey ?: throw Util.missingProperty("sessionKey",
                    "sessionKey", reader),
                    challenge ?: throw Util.missingProperty("challenge", "challenge", reader),
                    timestamp,
                    mask0,
                    null)
        }
    }

    public override fun toJson(writer: JsonWriter, `value`: CryptoSessionRequestBody?) {
        if (`value` == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sessionKey")
        stringAdapter.toJson(writer, `value`.sessionKey)
        writer.name("challenge")
        stringAdapter.toJson(writer, `value`.challenge)
        writer.name("timestamp")
        longAdapter.toJson(writer, `value`.timestamp)
        writer.endObject()
    }
}
