/*
 * Hosts the camera scan screen and acts as the View of a ScanContract presenter: camera results (a
 * barcode with its format, a photo with its orientation, or an error) go to the presenter, and the
 * presenter calls back into the overridden methods to start or stop the camera, toggle barcode
 * detection, ask for permission or pick a mode. onCreate injects the presenter through
 * EcoScanService, reads the launch mode from the intent and binds the views. onStart and onStop
 * start and stop presenting. Results from the validation screen return through onActivityResult.
 * The ad, credit, container-info and push-dialog callbacks deliberately do nothing.
 */
package nl.dalsatra.hvc.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject
import javax.inject.Singleton

import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality
import nl.dalsatra.android.ecoscan.core.ui.camera.CameraView
import nl.dalsatra.android.ecoscan.core.ui.cropper.CropImageView
import nl.dalsatra.hvc.android.R
import nl.dalsatra.hvc.config.dagger.EcoScanService
import nl.dalsatra.hvc.extensions.setToolbarTextAutoSize

@Singleton
class ScanActivity : AppCompatActivity(), ScanContract.View,
    CameraView.ResultListener {

    companion object {
        /**
         * Extra key used by createIntent to store the Functionality; onCreate reads it back with
         * getSerializableExtra.
         */
        private const val INTENT_FUNCTIONALITY = "intent_functionality"
        /**
         * Passed to requestPermissions; onRequestPermissionsResult does not check it.
         */
        private const val CAMERA_PERMISSIONS_REQUEST_CODE =
            1002

        /**
         * onCreate reads the mode back with getSerializableExtra and casts it, so the value has to
         * survive that round trip.
         */
        fun createIntent(activity: Activity, functionality: Functionality): Intent {
            return Intent(activity, ScanActivity::class.java).apply {
                putExtra(INTENT_FUNCTIONALITY, functionality)
            }
        }
    }

    /**
     * Starts as the launch extra, or null if none was given, and is replaced by
     * selectFunctionality; setupView picks the screen title from it.
     */
    override var functionality: Functionality? = null
    /**
     * This class never assigns it; handleImage passes it, possibly null, to validateImage with
     * each photo.
     */
    override var barcode: String? = null

    override var deepLinkUrl: String? = null

    override var containerId: String? = null


    /**
     * Set by EcoScanService.inject in onCreate, which must run before setupListeners and onStart
     * touch the presenter.
     */
    @Inject
    lateinit var presenter: ScanContract.Presenter

    private lateinit var buttonStartAnalysis: Button
    private lateinit var camera: CameraView
    private lateinit var cropImageView: CropImageView
    private lateinit var buttonScan: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EcoScanService.inject(this)
        // A missing extra leaves this null, and setupView then shows the image validation title.
        functionality =
            intent?.getSerializableExtra(INTENT_FUNCTIONALITY) as Functionality?
        setContentView(
            R.layout.fragment_scan
        )
        // Must come after setContentView so findViewById finds the views, and before
        // setupListeners, which needs buttonScan bound.
        setupView()
        setupListeners()
    }

    override fun onDestroy() {
        EcoScanService.destroyScanActivity()
        super.onDestroy()
    }

    /**
     * When the scan button is hidden, as selectFunctionality does for BARCODE, back does not close
     * the screen; it asks the presenter to resume with no barcode.
     */
    override fun onBackPressed() {
        if (buttonScan.visibility == View.VISIBLE) {
            super.onBackPressed()
        } else {
            presenter.resumePresenting(null)
        }
    }

    private fun setupView() {
        // Any mode other than BARCODE, null included, gets the image validation title.
        title = if (functionality == Functionality.BARCODE) {
            getString(R.string.scan_title_barcode_validation)
        } else {
            getString(R.string.scan_title_image_validation)
        }
        buttonScan = findViewById(R.id.button_scan)
        buttonStartAnalysis = findViewById(R.id.button_start_analysis)
        camera = findViewById(R.id.camera)
        cropImageView = findViewById(R.id.crop_image_view)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs after setSupportActionBar has put the activity title on the toolbar; the extension
        // only affects TextViews already among the toolbar's children.
        toolbar.setToolbarTextAutoSize()
    }

    private fun setupListeners() {
        buttonScan.setOnClickListener { presenter.onCameraClicked() }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_scan, menu)
        return true
    }

    /**
     * The close item and the up arrow both go through onBackPressed, so they follow the same
     * scan-button rule as the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            in listOf(R.id.menu_close, android.R.id.home) -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.startPresenting()
    }

    override fun onStop() {
        presenter.stopPresenting()
        super.onStop()
    }

    /**
     * Before API 23 camera permission is granted at install time, so true is returned without a
     * check; from API 23 on, the result reflects the runtime grant.
     */
    override fun hasCameraPermission(): Boolean {
        val isMarshmallowOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        return !isMarshmallowOrHigher
                || (isMarshmallowOrHigher && ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED)
    }

    override fun resumeCamera(barcode: String?) {
        presenter.resumePresenting(barcode)
    }

    override fun showMessagePermissionDenied() {
        // Pressing OK reports to the presenter; dismissing the dialog any other way reports
        // nothing.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.scan_error_permission_denied_title)
            .setMessage(R.string.scan_error_permission_denied_message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                presenter.onPermissionDeniedInfoButtonClicked()
            }
            .show()
    }

    override fun requestCameraPermission() {
        // Below API 23 nothing is requested and no result callback follows, which matches
        // hasCameraPermission returning true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * Registers this activity as the camera's result listener, so results arrive in handleResult,
     * handleImage or handleError; the analysis button and the crop view are hidden while the
     * preview shows.
     */
    override fun startCameraView() {
        camera.startCamera(this)
        camera.setResultListener(this)
        camera.visibility = View.VISIBLE
        buttonStartAnalysis.visibility = View.GONE
        cropImageView.visibility = View.GONE
    }

    override fun stopCameraView() {
        camera.stopCamera()
    }

    override fun finishedLoading() {
        // Showing the scan button also lets back leave the screen again.
        buttonScan.visibility = View.VISIBLE
    }

    override fun setTotalCreditsToday(totalCredits: Int) {
        // No ads
    }

    override fun showContainerInfo() {
        // We don't want to show this one.
    }

    /**
     * RESULT_OK from the validation screen is passed up unchanged and closes this screen.
     * RESULT_FIRST_USER resumes scanning with the returned "barcode" extra, which may be null. Any
     * other result code, such as a cancel, is ignored, and requestCode is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(resultCode, data)
                finish()
            }
            Activity.RESULT_FIRST_USER -> {
                resumeCamera(data?.getStringExtra("barcode"))
            }
            else -> {
            }
        }
    }

    override fun showPushNotificationDialog() {
        // Show nothing
    }

    override fun showAds() {
    }

    override fun hideAds() {
    }

    /**
     * Shows a message and resumes with no barcode, so scanning goes on after a failed capture.
     */
    override fun handleError(ex: Exception) {
        Toast.makeText(this, R.string.scan_take_picture_error_message, Toast.LENGTH_LONG)
            .show()
        presenter.resumePresenting(null)
    }

    override fun handleImage(data: ByteArray, orientation: Int) {
        // Passes the current barcode field, which may be null, along with the photo bytes and
        // their orientation.
        presenter.validateImage(data, barcode, orientation)
    }

    override fun handleResult(barcode: String, barcodeFormat: BarcodeFormat) {
        presenter.validateBarcode(barcode, barcodeFormat)
    }

    override fun captureImage() {
        camera.takePhoto()
    }

    override fun disableBarcodeScan() {
        camera.disableBarcodeScan()
    }

    override fun enableBarcodeScan() {
        camera.enableBarcodeScan()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read, since a single CAMERA permission is requested. An
        // empty array counts as denied; if permissions is empty too, nothing is reported. The flag
        // sent is true when the system will no longer show a rationale, as after the user chose
        // not to be asked again.
        when (grantResults.firstOrNull()) {
            PackageManager.PERMISSION_GRANTED -> presenter.onPermissionGrantedClicked()
            else -> permissions.firstOrNull()?.let { permission ->
                presenter.onPermissionDeniedClicked(
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        permission
                    )
                )
            }
        }
    }

    /**
     * BARCODE enables detection and hides the scan button, so back resumes instead of leaving.
     * OBJECTS disables detection and shows the button that calls onCameraClicked. Other values
     * only update the field.
     */
    override fun selectFunctionality(functionality: Functionality) {
        this.functionality = functionality
        when (functionality) {
            Functionality.BARCODE -> {
                enableBarcodeScan()
                buttonScan.visibility = View.GONE
            }
            Functionality.OBJECTS -> {
                disableBarcodeScan()
                buttonScan.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }
}
