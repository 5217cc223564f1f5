/*
 * Holds a server reply; every field has a default value, null for the two strings and 0 for
 * statusCode, so a constructor call can leave any of them out.
 */
package nl.dalsatra.android.core.data.network.models.wrapper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SecureResponse(

    @Json(name = "body")
    val body: String? = null,

    @Json(name = "initializationVector")
    val initializationVector: String? = null,

    @Json(name = "statusCode")
    val statusCode: Int = 0
)
