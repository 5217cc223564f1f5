/*
 * Carries a string payload with an identifier and call version for a web service call; every field
 * is required, and it is Serializable.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class WebserviceRequestBody(
   @Json(name = "identifier")
   val identifier: String,
   @Json(name = "callVersion")
   val callVersion: String,
   @Json(name = "requestBody")
   val requestBody: String
): Serializable
