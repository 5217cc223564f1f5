/*
 * Reads and writes ImageRecognition as a JSON object with six keys, using one Moshi adapter per
 * value type, each built once in the constructor. fromJson walks the keys and fills local
 * variables. It also records in a bit mask which of the five nullable properties appeared. Only
 * confidence is required. When any nullable key is absent, the object is built through
 * ImageRecognition's Kotlin defaults constructor, which is found by reflection and then cached.
 * toJson writes all six keys in a fixed order.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageRecognitionJsonAdapter(

    moshi: Moshi

) : JsonAdapter<ImageRecognition>() {

    /**
     * The key order here fixes the index that selectName returns, from confidence at 0 to summary
     * at 5, and the when branches in fromJson match on those indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "confidence",
        "images",
        "name",
        "productCategory",
        "subTitle",
        "summary"
    )

    /**
     * This adapter is built for primitive float, so a JSON null never yields a value, and fromJson
     * reports it as an unexpected null.
     */
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(
        Float::class.javaPrimitiveType,
        emptySet(),
        "confidence"
    )

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(),
        "images"
    )

    /**
     * One nullable String adapter is shared by name, productCategory and subTitle.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "name"
    )

    private val nullableListOfRecognitionSummaryAdapter: JsonAdapter<List<RecognitionSummary>?>
            = moshi.adapter<List<RecognitionSummary>?>(
        Types.newParameterizedType(
            List::class.java,
            RecognitionSummary::class.java
        ),
        emptySet(),
        "summary"
    )

    @Volatile
    private var constructorRef: Constructor<ImageRecognition>? = null

    /**
     * Capacity 38 matches the output exactly: 21 characters for the prefix, 16 for the class name
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ImageRecognition").append(')')
    }

    override fun fromJson(reader: JsonReader): ImageRecognition {
        var confidence: Float? = null
        var images: List<String>? = null
        var name: String? = null
        var productCategory: String? = null
        var subTitle: String? = null
        var summary: List<RecognitionSummary>? = null
        // Starts with every bit set. Bits 1 to 5 are cleared when images, name, productCategory,
        // subTitle or summary is read, and bit 0 for confidence is never touched. An explicit JSON
        // null still clears its bit, so that property becomes null rather than taking its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null confidence fails here, while a missing one fails later, when the
                    // object is built. A repeated key simply overwrites the earlier value.
                    confidence = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "confidence",
                        "confidence",
                        reader
                    )
                }
                1 -> {
                    images = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    productCategory = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    subTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    summary = nullableListOfRecognitionSummaryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc1 is the start value with only bits 1 to 5 cleared, meaning all five nullable
        // keys appeared. For example, JSON holding only confidence and name leaves mask0 at
        // 0xfffffffb, so the reflective branch runs. Bits 1, 3, 4 and 5 stay set there, so images,
        // productCategory, subTitle and summary take their defaults.
        return if (mask0 == 0xffffffc1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ImageRecognition(
                confidence = confidence ?: throw Util.missingProperty("confidence", "confidence",
                    reader),
                images = images,
                name = name,
                productCategory = productCategory,
                subTitle = subTitle,
                summary = summary
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ImageRecognition> =
                this.constructorRef ?:
                ImageRecognition::class.java.getDeclaredConstructor(Float::class.javaPrimitiveType,
                        List::class.java, String::class.java, String::class.java, String::class.java,
                        List::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask is passed as the Kotlin defaults bit field, and the trailing null fills the
            // marker parameter.
            localConstructor.newInstance(confidence ?: throw Util.missingProperty("confidence",
                "confidence", reader), images, name, productCategory, subTitle, summary,
                mask0, /*DefaultConstructorMarker*/null)
        }
    }

    /**
     * Writes every key, including those whose value is null; whether nulls appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: ImageRecognition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("confidence")
        floatAdapter.toJson(writer, value_.confidence)
        writer.name("images")
        nullableListOfStringAdapter.toJson(writer, value_.images)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("productCategory")
        nullableStringAdapter.toJson(writer, value_.productCategory)
        writer.name("subTitle")
        nullableStringAdapter.toJson(writer, value_.subTitle)
        writer.name("summary")
        nullableListOfRecognitionSummaryAdapter.toJson(writer, value_.summary)
        writer.endObject()
    }
}
