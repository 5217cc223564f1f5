/*
 * Holds an optional title and message, read from and written to JSON under the same key names.
 */
package nl.dalsatra.android.ecoscan.core.data.scan.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToastMessage(
    @Json(name = "message")
    val message: String?,
    @Json(name = "title")
    val title: String?
)
