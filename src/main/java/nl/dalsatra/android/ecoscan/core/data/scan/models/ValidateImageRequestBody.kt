/*
 * Holds an image-validation request whose properties each map to a JSON key of the same name.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.dalsatra.android.core.data.network.models.BaseRequestBody

/**
 * fcmToken and barcode are the only nullable properties, so only they may be null or left out.
 */
@JsonClass(generateAdapter = true)
data class ValidateImageRequestBody(
    @Json(name = "image")
    val image: ByteArray,
    @Json(name = "fcmToken")
    val fcmToken: String?,
    @Json(name = "deviceId")
    val deviceId: String,
    @Json(name = "privacyType")
    val privacyType: String,
    @Json(name = "barcode")
    val barcode: String?,
    @Json(name = "recognitionType")
    val recognitionType: String,
    @Json(name = "returnType")
    val returnType: String
) : BaseRequestBody()
