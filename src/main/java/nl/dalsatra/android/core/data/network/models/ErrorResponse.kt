/*
 * Holds an error's status code (default 0), its message and whether to show it, read from the JSON
 * names statusCode, statusMessage and showMessage.
 */
package nl.dalsatra.android.core.data.network.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(
    @Json(name = "statusCode")
    val statusCode: Int? = 0,
    @Json(name = "statusMessage")
    val statusMessage: String? = null,
    @Json(name = "showMessage")
    var isShowMessage: Boolean? = null
) : BaseResponseBody()
