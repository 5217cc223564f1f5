/*
 * Implements the scan contract's navigation through the injected activity: it opens the app's page
 * in system settings, or starts ScanValidationActivity for a barcode or for an image. Both
 * validation launches use startActivityForResult with the same request code. The outcome therefore
 * returns to that activity's onActivityResult, which ScanActivity sorts only by result code.
 */
package nl.dalsatra.hvc.scan

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

import javax.inject.Inject

import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract
import nl.dalsatra.hvc.scan.validation.ScanValidationActivity

class ScanNavigator @Inject constructor(private val activity: AppCompatActivity) :
    ScanContract.Navigator {
    override fun navigateToSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        ).apply {
            // A "package" URI carrying this app's name makes the settings action open this app's
            // own details page, where the camera permission can be changed.
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    }

    override fun navigateToValidateBarcode(
        barcode: String,
        barcodeFormat: BarcodeFormat,
        containerId: String?
    ) {
        activity.startActivityForResult(
            ScanValidationActivity.createBarcodeValidation(
                activity,
                barcode,
                barcodeFormat
            ),
            123
        )
    }

    /**
     * The barcode may be null, in which case image validation starts without one.
     */
    override fun navigateToValidateImage(barcode: String?, containerId: String?) {
        activity.startActivityForResult(
            ScanValidationActivity.createImageValidation(
                activity,
                barcode
            ),
            123
        )
    }
}
