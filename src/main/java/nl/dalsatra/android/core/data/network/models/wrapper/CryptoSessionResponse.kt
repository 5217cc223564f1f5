/*
 * Holds the three required strings of a crypto session reply; statusCode is kept as text, not as a
 * number.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptoSessionResponse(
    @Json(name = "body")
    val body: String,

    @Json(name = "initializationVector")
    val initializationVector: String,

    @Json(name = "statusCode")
    val statusCode: String,
)
