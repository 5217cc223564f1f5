/*
 * One maintenance message and its language, both required strings under same-named JSON keys.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MaintenanceMessage(

    @Json(name = "language")
    val language: String,

    @Json(name = "message")
    val message: String

)
