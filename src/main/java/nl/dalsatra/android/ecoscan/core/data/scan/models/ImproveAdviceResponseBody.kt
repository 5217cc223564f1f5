package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json

import nl.dalsatra.android.core.data.network.models.BaseResponseBody

/**
 * The webservice's answer to improvement feedback. Read through Moshi's Kotlin reflection adapter;
 * an absent "success" reads as false.
 */
data class ImproveAdviceResponseBody(
    @Json(name = "success")
    val success: Boolean = false
) : BaseResponseBody()
