/*
 * Answers whether the given permissions, or push notifications, are granted on this device.
 */
package nl.dalsatra.android.core.domain.devices.data

interface DevicePermissionRepository {
    fun hasDevicePermission(permissions: List<String>): Boolean

    fun hasPushNotificationPermission(): Boolean
}
