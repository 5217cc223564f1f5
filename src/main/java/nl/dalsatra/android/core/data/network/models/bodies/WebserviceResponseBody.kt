/*
 * Holds a response's integer status code and string body; Moshi generates its adapter, and it is
 * Serializable.
 */
package nl.dalsatra.android.core.data.network.models.bodies

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class WebserviceResponseBody(

    @Json(name = "statusCode")
    val statusCode: Int,

    @Json(name = "body")
    val body: String

) : Serializable
