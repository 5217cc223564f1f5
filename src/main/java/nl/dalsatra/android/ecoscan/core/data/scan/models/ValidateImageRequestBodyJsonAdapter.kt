/*
 * Converts ValidateImageRequestBody to and from a JSON object with seven keys. No defaults are
 * involved: fromJson gathers each key into a nullable local, then after endObject requires image,
 * deviceId, privacyType, recognitionType and returnType, while fcmToken and barcode may be absent
 * or null. toJson writes every key in the same order as options.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ValidateImageRequestBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<ValidateImageRequestBody>() {
  private val options: JsonReader.Options = JsonReader.Options.of("image", "fcmToken", "deviceId",
      "privacyType", "barcode", "recognitionType", "returnType")

  private val byteArrayAdapter: JsonAdapter<ByteArray> = moshi.adapter(ByteArray::class.java,
      emptySet(), "image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "fcmToken")

  /**
   * This one non-null String adapter is shared by deviceId, privacyType, recognitionType and
   * returnType.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  public override fun toString(): String = "GeneratedJsonAdapter(" + "ValidateImageRequestBody" +
      ")"

  public override fun fromJson(reader: JsonReader): ValidateImageRequestBody {
    var image: ByteArray? = null
    var fcmToken: String? = null
    var deviceId: String? = null
    var privacyType: String? = null
    var barcode: String? = null
    var recognitionType: String? = null
    var returnType: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a name that is not in options returns -1
      // and is skipped with its value.
      when (reader.selectName(options)) {
        0 -> image = byteArrayAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image", "image",
            reader)
        1 -> fcmToken = nullableStringAdapter.fromJson(reader)
        // An explicit null for a required field throws at once through unexpectedNull, while a key
        // that never appears is caught only after the object ends, by missingProperty.
        2 -> deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
            "deviceId", reader)
        3 -> privacyType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacyType",
            "privacyType", reader)
        4 -> barcode = nullableStringAdapter.fromJson(reader)
        5 -> recognitionType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("recognitionType", "recognitionType", reader)
        6 -> returnType = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("returnType", "returnType", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checks run in argument order. Example: an object with only image and deviceId fails on
    // privacyType, the first required field it lacks.
    return ValidateImageRequestBody(
        image = image ?: throw Util.missingProperty("image", "image", reader),
        fcmToken = fcmToken,
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        privacyType = privacyType ?: throw Util.missingProperty("privacyType", "privacyType",
            reader),
        barcode = barcode,
        recognitionType = recognitionType ?: throw Util.missingProperty("recognitionType",
            "recognitionType", reader),
        returnType = returnType ?: throw Util.missingProperty("returnType", "returnType", reader)
    )
  }

  /**
   * A null body throws instead of writing JSON null; nullable fields go to nullableStringAdapter
   * unchanged.
   */
  public override fun toJson(writer: JsonWriter, value_: ValidateImageRequestBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    byteArrayAdapter.toJson(writer, value_.image)
    writer.name("fcmToken")
    nullableStringAdapter.toJson(writer, value_.fcmToken)
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("privacyType")
    stringAdapter.toJson(writer, value_.privacyType)
    writer.name("barcode")
    nullableStringAdapter.toJson(writer, value_.barcode)
    writer.name("recognitionType")
    stringAdapter.toJson(writer, value_.recognitionType)
    writer.name("returnType")
    stringAdapter.toJson(writer, value_.returnType)
    writer.endObject()
  }
}
