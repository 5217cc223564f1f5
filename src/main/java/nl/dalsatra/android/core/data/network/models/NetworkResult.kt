package nl.dalsatra.android.core.data.network.models

import com.squareup.moshi.JsonClass

/**
 * Generic class for holding either a response or an error response
 */
@JsonClass(generateAdapter = true)
data class NetworkResult<T: BaseResponseBody> (
    val response: T? = null,
    val errorResponse: ErrorResponse? = null
) {

    /**
     * Is the result successful?
     */
    val isSuccess get() = response != null
}
