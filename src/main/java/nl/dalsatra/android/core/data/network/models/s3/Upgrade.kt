/*
 * Pairs a client id with a minimum app code, read from the JSON key "minimal_app_code", and a list
 * of messages that each carry a language.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Upgrade(
    @Json(name = "client_id") val clientId: String,
    @Json(name = "minimal_app_code") val minimalAppCodeAndroid: Int,
    @Json(name = "messages") val messages: List<MaintenanceMessage>
)
