/*
 * Request body for validating a scanned barcode, with JSON keys equal to the property names.
 * barcode, barcodeFormat, recognitionType and returnType must be present; deviceId and fcmToken
 * may be null.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import nl.dalsatra.android.core.data.network.models.BaseRequestBody

@JsonClass(generateAdapter = true)
data class ValidateBarcodeRequestBody(
    @Json(name = "barcode")
    val barcode: String,
    @Json(name = "barcodeFormat")
    val barcodeFormat: String,
    @Json(name = "deviceId")
    val deviceId: String?,
    @Json(name = "fcmToken")
    val fcmToken: String?,
    @Json(name = "recognitionType")
    val recognitionType: String,
    @Json(name = "returnType")
    val returnType: String
) : BaseRequestBody()
