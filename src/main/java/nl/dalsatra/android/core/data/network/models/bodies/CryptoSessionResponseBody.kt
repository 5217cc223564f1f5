/*
 * The server's reply to a crypto session request; both fields are optional and become null when
 * the JSON omits them.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.dalsatra.android.core.data.network.models.BaseResponseBody

@JsonClass(generateAdapter = true)
data class CryptoSessionResponseBody(
   @Json(name = "authenticationAnswer")
   val authenticationAnswer: String? = null,
   @Json(name = "cryptoSessionId")
   val cryptoSessionId: String? = null
): BaseResponseBody()
