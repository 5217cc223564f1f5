/*
 * Answers runtime permission checks against the injected Context through ActivityCompat, as the
 * singleton DevicePermissionRepository implementation.
 */
package nl.dalsatra.android.core.data.devices

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import javax.inject.Inject
import javax.inject.Singleton

import nl.dalsatra.android.core.domain.devices.data.DevicePermissionRepository

@Singleton
class AndroidDevicePermissionRepository @Inject constructor(
   private val context: Context
): DevicePermissionRepository {

    override fun hasDevicePermission(permissions: List<String>): Boolean {
        // Every listed permission must be granted; an empty list yields true.
        return permissions.all {
            ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun hasPushNotificationPermission(): Boolean {
        // Below Android 13 (Tiramisu) notifications need no runtime grant, so the check
        // short-circuits to true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }
}
