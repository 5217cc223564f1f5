/*
 * Converts ValidateBarcodeResponseBody to and from a JSON object with five keys, using child
 * adapters that the given Moshi builds once and both directions share. fromJson records in a bit
 * mask which keys appeared and then picks either the plain constructor or Kotlin's synthetic
 * defaults constructor, whose lookup is cached in constructorRef.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ValidateBarcodeResponseBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<ValidateBarcodeResponseBody>() {
  /**
   * The key order fixes the indexes selectName returns: title is 0 through toastMessage 4,
   * matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "imageUrl",
      "barcodeRecognised", "imageRecognitions", "toastMessage")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "barcodeRecognised")

  private val listOfImageRecognitionAdapter: JsonAdapter<List<ImageRecognition>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ImageRecognition::class.java),
      emptySet(), "imageRecognitions")

  private val nullableToastMessageAdapter: JsonAdapter<ToastMessage?> =
      moshi.adapter(ToastMessage::class.java, emptySet(), "toastMessage")

  @Volatile
  private var constructorRef: Constructor<ValidateBarcodeResponseBody>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "ValidateBarcodeResponseBody" + ")"

  override fun fromJson(reader: JsonReader): ValidateBarcodeResponseBody {
    var title: String? = null
    var imageUrl: String? = null
    var barcodeRecognised: Boolean = false
    var imageRecognitions: List<ImageRecognition>? = null
    var toastMessage: ToastMessage? = null
    // Starts with all bits set, and each key read clears its own bit (title bit 0 up to
    // toastMessage bit 4), so a bit still set marks a parameter left to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          imageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          barcodeRecognised = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "barcodeRecognised", "barcodeRecognised", reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // A null list throws here, so bit 3 is cleared only after a non-null value, which the
          // cast in the direct-constructor branch relies on.
          imageRecognitions = listOfImageRecognitionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageRecognitions", "imageRecognitions", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          toastMessage = nullableToastMessageAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 is -1 with the low five bits cleared, so every key appeared. Example: a body with
    // only title and barcodeRecognised leaves mask0 at 0xfffffffa, so the reflective branch runs
    // and defaults fill imageUrl, imageRecognitions and toastMessage.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      ValidateBarcodeResponseBody(
        title = title,
        imageUrl = imageUrl,
        barcodeRecognised = barcodeRecognised,
        imageRecognitions = imageRecognitions as List<ImageRecognition>,
        toastMessage = toastMessage
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ValidateBarcodeResponseBody> =
          this.constructorRef ?:
          ValidateBarcodeResponseBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Boolean::class.javaPrimitiveType, List::class.java,
          ToastMessage::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask and a null marker; for
      // parameters whose bit is set, the passed value is ignored and the default is used.
      localConstructor.newInstance(
          title,
          imageUrl,
          barcodeRecognised,
          imageRecognitions,
          toastMessage,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ValidateBarcodeResponseBody?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("imageUrl")
    nullableStringAdapter.toJson(writer, value_.imageUrl)
    writer.name("barcodeRecognised")
    booleanAdapter.toJson(writer, value_.barcodeRecognised)
    writer.name("imageRecognitions")
    listOfImageRecognitionAdapter.toJson(writer, value_.imageRecognitions)
    writer.name("toastMessage")
    nullableToastMessageAdapter.toJson(writer, value_.toastMessage)
    writer.endObject()
  }
}
