/*
 * Declares the three roles of the scan screen: the view renders camera, credits and container info
 * and exposes state the presenter writes, the presenter receives user and lifecycle events, and
 * the navigator leaves for settings or a validation screen. BaseScanPresenter implements every
 * Presenter method except onPushNotificationDialogClicked, which concrete subclasses must supply.
 */
package nl.dalsatra.android.ecoscan.core.presentation.scan

import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

interface ScanContract {

    interface View {

        /**
         * Read and written by the presenter; containerId is forwarded on navigation and barcode is
         * cleared after each validation.
         */
        var containerId: String?
        var deepLinkUrl: String?
        var barcode: String?
        var functionality: Functionality?

        fun captureImage()

        fun disableBarcodeScan()

        fun enableBarcodeScan()

        fun finishedLoading()

        fun hasCameraPermission(): Boolean

        fun hideAds()

        fun requestCameraPermission()

        fun resumeCamera(barcode: String?)

        fun selectFunctionality(functionality: Functionality)

        fun setTotalCreditsToday(totalCredits: Int)

        fun showAds()

        fun showContainerInfo()

        fun showMessagePermissionDenied()

        fun showPushNotificationDialog()

        fun startCameraView()

        fun stopCameraView()
    }

    interface Presenter {

        fun onCameraClicked()

        fun onFunctionalitySwitch(functionality: Functionality)

        fun onPermissionDeniedClicked(forceDenied: Boolean)

        fun onPermissionDeniedInfoButtonClicked()

        fun onPermissionGrantedClicked()

        fun onPushNotificationDialogClicked(confirmed: Boolean)

        fun resumePresenting(barcode: String?)

        fun startPresenting()

        fun stopPresenting()

        fun validateBarcode(barcode: String, barcodeFormat: BarcodeFormat)

        fun validateImage(data: ByteArray, barcode: String?, orientation: Int)
    }

    interface Navigator {

        fun navigateToSettings()

        /**
         * Receives the view's container id, which is null if none was set.
         */
        fun navigateToValidateBarcode(barcode: String, barcodeFormat: BarcodeFormat, containerId: String?)

        fun navigateToValidateImage(barcode: String?, containerId: String?)
    }
}
