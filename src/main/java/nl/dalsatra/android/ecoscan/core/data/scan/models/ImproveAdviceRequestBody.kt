/*
 * Request body with five required string fields, serialized under the same key names by
 * ImproveAdviceRequestBodyJsonAdapter, and extending the shared BaseRequestBody type.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.dalsatra.android.core.data.network.models.BaseRequestBody

@JsonClass(generateAdapter = true)
data class ImproveAdviceRequestBody(

    @Json(name = "functionality")
    val functionality: String,

    @Json(name = "deviceId")
    val deviceId: String,

    @Json(name = "uniqueId")
    val uniqueId: String,

    @Json(name = "email")
    val email: String,

    @Json(name = "message")
    val message: String

) : BaseRequestBody()
