/*
 * Reads and writes ErrorResponse as JSON under the names statusCode, statusMessage and
 * showMessage. fromJson records in a bit mask which names appeared. When all three appear, it
 * builds the object directly. Otherwise it calls the Kotlin default-argument constructor, found by
 * reflection and cached, so absent fields take the class defaults. toJson always writes all three
 * names.
 */
package nl.dalsatra.android.core.data.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ErrorResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ErrorResponse>() {
  /**
   * The option indexes 0, 1 and 2 must match the when branches and the mask bits below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("statusCode", "statusMessage",
      "showMessage")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "statusCode")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "statusMessage")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isShowMessage")

  @Volatile
  private var constructorRef: Constructor<ErrorResponse>? = null

  override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(ErrorResponse)").toString()


  override fun fromJson(reader: JsonReader): ErrorResponse {
    var statusCode: Int? = null
    var statusMessage: String? = null
    var isShowMessage: Boolean? = null
    // Starts with all bits set; reading a field clears its bit: bit 0 for statusCode, bit 1 for
    // statusMessage and bit 2 for isShowMessage.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null still clears the bit, so "statusCode": null gives null while a
          // missing statusCode gives the default 0.
          statusCode = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          statusMessage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          isShowMessage = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has bits 0 to 2 cleared, which means every name was present.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constuctor
      // directly.
      return ErrorResponse(
          statusCode = statusCode,
          statusMessage = statusMessage,
          isShowMessage = isShowMessage
      )
    }
    // Reflectively invoke the synthetic defaults constructor so that
    // unset parameters get their default values.
    val localConstructor = this.constructorRef
        ?: ErrorResponse::class.java.getDeclaredConstructor(
            Int::class.javaObjectType,
            String::class.java,
            Boolean::class.javaObjectType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // Caching in the volatile field means the reflective lookup normally runs once;
            // concurrent first calls may each perform it.
            this.constructorRef = it
        }
    // Set mask bits tell the constructor which arguments to replace with defaults. For example, if
    // only statusMessage is present the mask is 0xfffffffd, so statusCode becomes 0 and
    // isShowMessage null. The trailing null fills the marker parameter.
    return localConstructor.newInstance(
        statusCode,
        statusMessage,
        isShowMessage,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("statusCode")
    nullableIntAdapter.toJson(writer, value_.statusCode)
    writer.name("statusMessage")
    nullableStringAdapter.toJson(writer, value_.statusMessage)
    writer.name("showMessage")
    nullableBooleanAdapter.toJson(writer, value_.isShowMessage)
    writer.endObject()
  }

}
