/*
 * Converts RecognitionSummary to and from a two-key JSON object. Neither key is required: a
 * missing key and a JSON null both leave the property null. Unknown keys are skipped, so fromJson
 * never throws because a key is missing or null. toJson writes both keys every time, and a null
 * value is emitted only if the writer serializes nulls.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RecognitionSummaryJsonAdapter(

    moshi: Moshi

) : JsonAdapter<RecognitionSummary>() {

    /**
     * description maps to index 0 and title to index 1 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description", "title")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "description"
    )

    /**
     * Capacity 40 covers 21 prefix characters, 18 for the class name and one closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("RecognitionSummary").append(')')
    }

    override fun fromJson(reader: JsonReader): RecognitionSummary {
        var description: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Repeated keys overwrite earlier ones, so the last occurrence wins.
                0 -> description = nullableStringAdapter.fromJson(reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return RecognitionSummary(
            description = description,
            title = title
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecognitionSummary?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
