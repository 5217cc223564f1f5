/*
 * Whether the app is offline or must update, with a message for each.
 */
package nl.dalsatra.android.core.domain.backend.model

data class MaintenanceResult(
    val isOffline: Boolean,
    val offlineMessage: String?,
    val mustUpdate: Boolean,
    val updateMessage: String?
)
