/*
 * Describes the JSON reply to an advice request, decoded by a Moshi adapter generated at build
 * time into a BaseResponseBody subtype that nests ImageRecognition results.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import nl.dalsatra.android.core.data.network.models.BaseResponseBody

/**
 * Every field defaults to null, so keys missing from the JSON decode without error.
 */
@JsonClass(generateAdapter = true)
data class GetAdviceResponseBody(
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "imageRecognitions")
    val imageRecognitions: List<ImageRecognition>? = null,
    @Json(name = "imageUrl")
    val imageUrl: String? = null,
    @Json(name = "toastMessage")
    val toastMessage: ToastMessage? = null,
    @Json(name = "uniqueId")
    val uniqueId: String? = null
) : BaseResponseBody()
