/*
 * Converts ValidateImageResponseBody to and from JSON with Moshi. fromJson matches each key
 * against a fixed option list and decodes its value with a nested adapter, recording the keys it
 * saw in a bit mask. With all five keys seen it calls the primary constructor; otherwise it
 * reflects the Kotlin default-argument constructor so unseen properties take their defaults.
 * toJson writes all five names in fixed order.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ValidateImageResponseBodyJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ValidateImageResponseBody>() {
  /**
   * The index of each name here is what selectName returns and what the when branches in fromJson
   * expect.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "imageUrl",
      "imageRecognitions", "toastMessage", "uniqueId")

  /**
   * One String adapter serves title, imageUrl and uniqueId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  private val nullableListOfImageRecognitionAdapter:
      JsonAdapter<List<ImageRecognition>?> =
      moshi.adapter<List<ImageRecognition>?>(Types.newParameterizedType(List::class.java,
      ImageRecognition::class.java), emptySet(), "imageRecognitions")

  private val nullableToastMessageAdapter: JsonAdapter<ToastMessage?> =
      moshi.adapter<ToastMessage?>(ToastMessage::class.java, emptySet(), "toastMessage")

  /**
   * The default-argument constructor, looked up by reflection on first need and then reused;
   * Volatile makes the stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<ValidateImageResponseBody>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ValidateImageResponseBody").append(')') }

  override fun fromJson(reader: JsonReader): ValidateImageResponseBody {
    var title: String? = null
    var imageUrl: String? = null
    var imageRecognitions: List<ImageRecognition>? = null
    var toastMessage: ToastMessage? = null
    var uniqueId: String? = null
    // All bits start set; reading a key clears its own bit, from bit 0 for title up to bit 4 for
    // uniqueId.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          imageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          imageRecognitions = nullableListOfImageRecognitionAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          toastMessage = nullableToastMessageAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          uniqueId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys outside the option list are dropped together with their values, so extra fields
          // do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is -1 with the low five bits cleared, meaning every key was present, even if its value
    // was JSON null.
    if (mask0 == 0xffffffe0.toInt()) {
      return ValidateImageResponseBody(
        title = title,
        imageUrl = imageUrl,
        imageRecognitions = imageRecognitions,
        toastMessage = toastMessage,
        uniqueId = uniqueId,
      )
    } else {
      val localConstructor: Constructor<ValidateImageResponseBody> = this.constructorRef ?:
          ValidateImageResponseBody::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, List::class.java, ToastMessage::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: reading only title and uniqueId leaves mask 0xffffffee, so bits 1 to 3 stay set
      // and imageUrl, imageRecognitions and toastMessage get their defaults; the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
        title,
        imageUrl,
        imageRecognitions,
        toastMessage,
        uniqueId,
        mask0,
        null,
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ValidateImageResponseBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("imageUrl")
    nullableStringAdapter.toJson(writer, value_.imageUrl)
    writer.name("imageRecognitions")
    nullableListOfImageRecognitionAdapter.toJson(writer, value_.imageRecognitions)
    writer.name("toastMessage")
    nullableToastMessageAdapter.toJson(writer, value_.toastMessage)
    writer.name("uniqueId")
    nullableStringAdapter.toJson(writer, value_.uniqueId)
    writer.endObject()
  }
}
