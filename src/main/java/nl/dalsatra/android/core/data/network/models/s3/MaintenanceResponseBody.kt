/*
 * Holds one Maintenance object and a list of Upgrade entries; the adapter requires both keys to be
 * present in the JSON.
 */
package nl.dalsatra.android.core.data.network.models.s3

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import nl.dalsatra.android.core.data.network.models.BaseResponseBody

@JsonClass(generateAdapter = true)
data class MaintenanceResponseBody(
    @Json(name = "maintenance") val maintenance: Maintenance,
    @Json(name = "upgrades") val upgrades: List<Upgrade>,
): BaseResponseBody()
