/*
 * Carries three required, non-null strings that are written to JSON under the keys body, clientId
 * and clientVersion.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CryptoSessionRequest(
    @Json(name = "body")
    val body: String,

    @Json(name = "clientId")
    val clientId: String,

    @Json(name = "clientVersion")
    val clientVersion: String,
)
