/*
 * Response to a barcode validation. Every property has a default, so missing keys give a null
 * title, imageUrl and toastMessage, a false barcodeRecognised and an empty imageRecognitions list.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import nl.dalsatra.android.core.data.network.models.BaseResponseBody

@JsonClass(generateAdapter = true)
data class ValidateBarcodeResponseBody(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "imageUrl")
    val imageUrl: String? = null,
    @Json(name = "barcodeRecognised")
    val barcodeRecognised: Boolean = false,
    @Json(name = "imageRecognitions")
    val imageRecognitions: List<ImageRecognition> = emptyList(),
    @Json(name = "toastMessage")
    val toastMessage: ToastMessage? = null
) : BaseResponseBody()
