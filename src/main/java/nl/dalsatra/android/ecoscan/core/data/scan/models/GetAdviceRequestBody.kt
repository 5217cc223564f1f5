/*
 * Wraps an advice identifier as a request body, which Moshi serializes to a JSON object with a
 * single adviceId key.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import nl.dalsatra.android.core.data.network.models.BaseRequestBody

@JsonClass(generateAdapter = true)
data class GetAdviceRequestBody(
    @Json(name = "adviceId")
    val adviceId: String
) : BaseRequestBody()
