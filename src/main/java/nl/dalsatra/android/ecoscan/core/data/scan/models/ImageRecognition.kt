/*
 * One recognized item inside GetAdviceResponseBody, decoded by a generated Moshi adapter.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Confidence has no default and is non-null, so a missing or null value makes decoding throw,
 * while the other keys may be absent.
 */
@JsonClass(generateAdapter = true)
data class ImageRecognition(
    @Json(name = "confidence")
    val confidence: Float,
    @Json(name = "images")
    val images: List<String>? = null,
    @Json(name = "name")
    val name: String? = null,
    @Json(name = "productCategory")
    val productCategory: String? = null,
    @Json(name = "subTitle")
    val subTitle: String? = null,
    @Json(name = "summary")
    val summary: List<RecognitionSummary>? = null
)
