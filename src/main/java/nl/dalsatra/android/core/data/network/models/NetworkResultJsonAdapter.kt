/*
 * Reads and writes NetworkResult as JSON with a response field and an errorResponse field. The
 * single type argument given at construction picks the adapter for the response value, while
 * ErrorResponse uses its own adapter. fromJson tracks in a bit mask which names appeared, to
 * choose between the plain constructor and the default-argument constructor, so an absent field
 * stays null.
 */
package nl.dalsatra.android.core.data.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class NetworkResultJsonAdapter<T : BaseResponseBody>(moshi: Moshi, types: Array<Type>) : JsonAdapter<NetworkResult<T>>() {
  init {
    // Exactly one type argument is accepted because NetworkResult has one type parameter; any
    // other count throws IllegalArgumentException.
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting ${1} type for generic type variables [T], but received ${types.size}"
    }
  }

  private val options: JsonReader.Options = JsonReader.Options.of("response", "errorResponse")

  /**
   * types[0] is the concrete response type, so Moshi resolves the adapter for that class rather
   * than for BaseResponseBody.
   */
  private val nullableTBaseResponseBodyAdapter: JsonAdapter<T?> = moshi.adapter<T?>(types[0],
      emptySet(), "response")

  private val nullableErrorResponseAdapter: JsonAdapter<ErrorResponse?> =
      moshi.adapter(ErrorResponse::class.java, emptySet(), "errorResponse")

  @Volatile
  private var constructorRef: Constructor<NetworkResult<T>>? = null
  override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(NetworkResult)").toString()


  override fun fromJson(reader: JsonReader): NetworkResult<T> {
    var response: T? = null
    var errorResponse: ErrorResponse? = null
    // Bit 0 tracks response and bit 1 tracks errorResponse; reading a field clears its bit even
    // when the value is JSON null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          response = nullableTBaseResponseBodyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          errorResponse = nullableErrorResponseAdapter.fromJson(reader)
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
    // 0xfffffffc has both bits cleared, so both names were present.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constuctor
      // directly.
      return NetworkResult(
          response = response,
          errorResponse = errorResponse
      )
    }
    // Reflectively invoke the synthetic defaults constructor so that
    // unset parameters get their default values.
    @Suppress("UNCHECKED_CAST")
    val localConstructor: Constructor<NetworkResult<T>> = this.constructorRef
        ?: (NetworkResult::class.java.getDeclaredConstructor(
            BaseResponseBody::class.java,
            ErrorResponse::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<NetworkResult<T>>).also {
            // The lookup passes BaseResponseBody because T is erased to its bound; the volatile
            // cache means the reflective lookup normally runs once.
            this.constructorRef = it
        }
    // For example, JSON holding only errorResponse leaves the mask at 0xfffffffe, so response
    // takes its default null and isSuccess is false.
    return localConstructor.newInstance(
        response,
        errorResponse,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: NetworkResult<T>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response")
    // The response is written with the adapter for the concrete type; both fields go through
    // nullable adapters, so a null field does not throw.
    nullableTBaseResponseBodyAdapter.toJson(writer, value_.response)
    writer.name("errorResponse")
    nullableErrorResponseAdapter.toJson(writer, value_.errorResponse)
    writer.endObject()
  }

}
