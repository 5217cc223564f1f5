/*
 * Reads and writes ValidateBarcodeRequestBody as a JSON object with six string fields. Parsing
 * stores each field in a nullable local, chosen by its position in options, and builds the body
 * only after endObject. Keys may therefore arrive in any order, and a repeated key keeps its last
 * value. Required fields go through stringAdapter and fail both on an explicit JSON null and when
 * absent. deviceId and fcmToken use nullableStringAdapter and stay null when missing.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ValidateBarcodeRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ValidateBarcodeRequestBody>() {
    /**
     * This order fixes the indexes 0 to 5 used by the when branches in fromJson. Reordering the
     * names without the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("barcode",
            "barcodeFormat", "deviceId", "fcmToken", "recognitionType", "returnType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "barcode")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "deviceId")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("ValidateBarcodeRequestBody").append(')')
    }

    override fun fromJson(reader: JsonReader): ValidateBarcodeRequestBody {
        var barcode: String? = null
        var barcodeFormat: String? = null
        var deviceId: String? = null
        var fcmToken: String? = null
        var recognitionType: String? = null
        var returnType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a required field throws at once, naming the field
                    // and the reader's position, before the rest of the object is read.
                    barcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("barcode",
                            "barcode", reader)
                }
                1 -> {
                    barcodeFormat = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("barcodeFormat", "barcodeFormat", reader)
                }
                2 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    fcmToken = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    recognitionType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("recognitionType", "recognitionType", reader)
                }
                5 -> {
                    returnType = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("returnType", "returnType", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that never appeared leaves its local null, which raises a
        // missing-property error. For example, an object with only barcode and barcodeFormat fails
        // on recognitionType.
        return ValidateBarcodeRequestBody(
            barcode = barcode ?: throw Util.missingProperty("barcode", "barcode", reader),
            barcodeFormat = barcodeFormat ?: throw Util.missingProperty("barcodeFormat",
                    "barcodeFormat", reader),
            deviceId = deviceId,
            fcmToken = fcmToken,
            recognitionType = recognitionType ?: throw Util.missingProperty("recognitionType",
                    "recognitionType", reader),
            returnType = returnType ?: throw Util.missingProperty("returnType", "returnType",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ValidateBarcodeRequestBody?) {
        // Null input throws instead of being written as JSON null; wrap with nullSafe() to allow
        // it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six keys are written in a fixed order. A null deviceId or fcmToken is handed to
        // nullableStringAdapter rather than skipped here.
        writer.beginObject()
        writer.name("barcode")
        stringAdapter.toJson(writer, value_.barcode)
        writer.name("barcodeFormat")
        stringAdapter.toJson(writer, value_.barcodeFormat)
        writer.name("deviceId")
        nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("fcmToken")
        nullableStringAdapter.toJson(writer, value_.fcmToken)
        writer.name("recognitionType")
        stringAdapter.toJson(writer, value_.recognitionType)
        writer.name("returnType")
        stringAdapter.toJson(writer, value_.returnType)
        writer.endObject()
    }
}
