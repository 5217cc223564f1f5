/*
 * Drives the camera scan screen: starting checks camera permission, then starts the camera, shows
 * today's credits, picks a functionality and applies any deep link. Captured images and scanned
 * codes are handed to the navigator for validation. A QR code or deep link carrying a container
 * parameter is not validated; instead its id is stored on the view and in a value shared by every
 * instance, so later starts reuse it. The cameraScanActive flag blocks repeated captures until a
 * result, start or resume clears it.
 */
package nl.dalsatra.android.ecoscan.core.presentation.scan

import java.net.URI
import java.net.URISyntaxException

import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

abstract class BaseScanPresenter(
    private val view: ScanContract.View,
    private val navigator: ScanContract.Navigator,
    private val getTotalCreditsToday: GetTotalCreditsToday,
    private val saveImageData: SaveImageData
) : ScanContract.Presenter {

    /**
     * Set on capture and cleared by start, resume and both validate paths, so a second tap while a
     * capture is pending is ignored.
     */
    private var cameraScanActive = false

    companion object {
        /**
         * Lives in the companion, so it outlasts any one presenter and is re-applied to the view
         * on each startPresenting.
         */
        private var containerId: String? = null
    }

    override fun resumePresenting(barcode: String?) {
        cameraScanActive = false
        view.startCameraView()
        view.setTotalCreditsToday(getTotalCreditsToday())

        // A barcode handed back on resume is put on the view and forces objects mode, so
        // validateImage passes it along with the next capture.
        barcode?.let {
            view.barcode = it
            view.selectFunctionality(Functionality.OBJECTS)
        }
    }

    override fun startPresenting() {
        if (view.hasCameraPermission()) {
            cameraScanActive = false
            view.startCameraView()
            view.setTotalCreditsToday(getTotalCreditsToday())
            view.selectFunctionality(view.functionality ?: Functionality.OBJECTS)

            view.deepLinkUrl?.let { url ->
                when {
                    // A barcode parameter wins over a container one; the whole link is validated
                    // as a QR code and then cleared so it is not handled again.
                    url.contains("barcode=") -> {
                        validateBarcode(url, BarcodeFormat.QR)
                        view.deepLinkUrl = null
                    }
                    url.contains("container=") -> getContainerId(url)
                }
            }

            containerId?.let {
                view.containerId = it
                view.showContainerInfo()
            }
        } else view.requestCameraPermission()
    }

    override fun stopPresenting() {
        view.stopCameraView()
    }

    override fun onCameraClicked() {
        if (cameraScanActive) return
        cameraScanActive = true
        view.captureImage()
    }

    override fun onFunctionalitySwitch(functionality: Functionality) {
        view.selectFunctionality(functionality)
    }

    override fun onPermissionDeniedClicked(forceDenied: Boolean) {
        if (forceDenied) view.showMessagePermissionDenied() else startPresenting()
    }

    override fun onPermissionDeniedInfoButtonClicked() {
        navigator.navigateToSettings()
    }

    override fun onPermissionGrantedClicked() {
        startPresenting()
    }

    override fun validateBarcode(barcode: String, barcodeFormat: BarcodeFormat) {
        cameraScanActive = false

        when (barcodeFormat) {
            // A QR text naming the app's domain and holding container=, both matched
            // case-insensitively, sets the container and returns before any navigation.
            BarcodeFormat.QR -> if (barcode.contains("ecoscanapp.eu", true) && barcode.contains("container=", true)) return getContainerId(barcode)
            else -> {}
        }

        navigator.navigateToValidateBarcode(barcode, barcodeFormat, view.containerId)
        view.barcode = null
    }

    // Reads the container id from the query parameters of the given link
    private fun getContainerId(barcode: String) {
        // An unparsable link or one without a query yields an empty string, whose single empty
        // part matches nothing, so only barcode scanning is re-enabled. For example query
        // a=1&container=7 stores 7; every parameter whose text contains container matches, and the
        // last one wins.
        val query = try { URI(barcode).query } catch (e: URISyntaxException) { null } ?: ""
        for (parameter in query.split("&")) {
            if (parameter.contains("container")) {
                view.containerId = parameter.substring(parameter.indexOf("=") + 1)
                containerId = parameter.substring(parameter.indexOf("=") + 1)
                view.showContainerInfo()
            }
        }
        view.enableBarcodeScan()
    }

    override fun validateImage(data: ByteArray, barcode: String?, orientation: Int) {
        // The image bytes are stored before navigating because the next screen receives only the
        // barcode and container id.
        saveImageData(data, orientation)
        navigator.navigateToValidateImage(barcode, view.containerId)
        cameraScanActive = false
        view.barcode = null
    }
}
