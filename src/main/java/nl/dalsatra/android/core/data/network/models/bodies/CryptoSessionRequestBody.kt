/*
 * JSON body for opening a crypto session, carrying a session key and a challenge.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.dalsatra.android.core.data.network.models.BaseRequestBody

/**
 * timestamp defaults to current epoch milliseconds at construction time, not at send time.
 */
@JsonClass(generateAdapter = true)
data class CryptoSessionRequestBody(
   @Json(name = "sessionKey")
   val sessionKey: String,
   @Json(name = "challenge")
   val challenge: String,
   @Json(name = "timestamp")
   val timestamp: Long = System.currentTimeMillis()
): BaseRequestBody()
