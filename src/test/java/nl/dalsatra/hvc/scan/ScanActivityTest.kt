/*
 * Drives the scan screen under Robolectric with ScanTestCamera in place of the camera. Each test
 * pushes rendered barcode or QR frames into the preview callback and waits on the main looper for
 * the screen to react. It then checks which activity the screen starts and with what extras. On
 * the JS path the EcoScan module starts the screen, and its result is handed back by hand with
 * receiveResult and then onActivityResult, in the order a host would. Camera permission is granted
 * in setUp, so only the permission test sees the request flow.
 */
package nl.dalsatra.hvc.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.facebook.react.bridge.OnceCallback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.google.zxing.BarcodeFormat.QR_CODE
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality
import nl.dalsatra.hvc.android.R
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.await
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.frame
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.pictures
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.push
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.startedValidation
import nl.dalsatra.hvc.scan.validation.ScanValidationActivity
import nl.lanvelin.hvc_app.EcoScan
import nl.lanvelin.hvc_app.NativeModulesPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScanTestCamera::class])
class ScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Registers a back camera and empties the static list of pictures, which would otherwise
        // keep callbacks from an earlier test.
        ScanTestCamera.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Passes the mode as the "intent_functionality" extra and runs create, start and resume before
     * any frame is pushed.
     */
    private fun scan(functionality: Functionality) = Robolectric.buildActivity(
        ScanActivity::class.java, Intent(app, ScanActivity::class.java).putExtra("intent_functionality", functionality)
    ).setup().get()

    private fun scanButton(scan: Activity) = scan.findViewById<View>(R.id.button_scan)

    @Test
    fun barcodeScanStartedFromJsOpensValidationAndAnswersJs() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val context = ReactApplicationContext(host).apply { setCurrentActivity(host) }
        val ecoScan = NativeModulesPackage().createNativeModules(context).first { it.name == "AppDelegate" } as EcoScan
        val callback = OnceCallback()
        ecoScan.startEcoBarcodeScanner(callback)

        val started = shadowOf(host).nextStartedActivityForResult
        // The screen is built from the intent the module started. The hidden scan button shows it
        // came up in a mode that scans frames without a tap.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, started.intent).setup().get()
        assertEquals(View.GONE, scanButton(scan).visibility)
        push(frame("590123412345"))
        await { startedValidation(scan) != null }

        val validation = shadowOf(scan).nextStartedActivityForResult
        assertEquals(ScanValidationActivity::class.java.name, validation.intent.component!!.className)
        // ZXing's EAN-13 writer appends the check digit to the 12 pushed digits. Odd places give
        // 5+0+2+4+2+4=17 and even places give (9+1+3+1+3+5)×3=66. The total 83 rounds up to 90, so
        // 7 is appended.
        assertEquals("5901234123457", validation.intent.getStringExtra("barcode"))
        assertEquals("EAN_13", validation.intent.getStringExtra("barcode_format"))
        // An OK result with an empty intent means validation picked no product. The screen
        // finishes, and its own result, handed to the React context, leads the callback to an
        // error map.
        shadowOf(scan).receiveResult(validation.intent, Activity.RESULT_OK, Intent())
        assertTrue(scan.isFinishing)
        context.onActivityResult(host, started.requestCode, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals("No product found", (callback.args[0] as WritableNativeMap).toHashMap()["errorMessage"])
    }

    @Test
    fun objectsScanTakesOnePictureAtATime() {
        val scan = scan(Functionality.OBJECTS)
        assertEquals(View.VISIBLE, scanButton(scan).visibility)
        // The second tap comes before the first picture is delivered. One recorded takePicture
        // shows the screen ignores taps while a picture is pending.
        scanButton(scan).performClick()
        scanButton(scan).performClick()
        assertEquals(1, pictures.size)

        // Delivering a JPEG completes the picture. After that, the next tap may take another.
        pictures[0].onPictureTaken(ScanTestCamera.jpeg(), null)
        val validation = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(Functionality.OBJECTS, validation.getSerializableExtra("functionality"))
        scanButton(scan).performClick()
        assertEquals(2, pictures.size)
    }

    @Test
    fun containerLinkSetsContainerAndScanningGoesOn() {
        val scan = scan(Functionality.BARCODE) as ScanActivity
        // This link has no container query. Had it been read, containerId would be C-7 and the
        // check below would fail.
        push(frame("https://www.ecoscanapp.eu/container=C-7", QR_CODE)) // no query
        val link = frame("https://www.ecoscanapp.eu/scan?container=C-42&x=1", QR_CODE)
        await {
            // The link is pushed again on each pass until a container is set, so the wait does not
            // rest on one frame being decoded.
            if (scan.containerId == null) push(link)
            scan.containerId != null
        }
        assertEquals("C-42", scan.containerId)
        // Reading a container link starts no validation, and the barcode after it still does.
        assertNull(startedValidation(scan))

        push(frame("590123412345"))
        await { startedValidation(scan) != null }
    }

    @Test
    fun backWhileScanningIsSuspendedResumesScanning() {
        val scan = scan(Functionality.BARCODE)
        push(frame("590123412345"))
        // This call consumes the started validation, so the peeks below see only what later frames
        // start.
        await { shadowOf(scan).nextStartedActivityForResult != null }
        push(frame("590123412345"))
        // Gives the second frame time to be handled. While the first validation is open, it must
        // start nothing.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(startedValidation(scan))

        // Back leaves the screen open and lets the next frame start validation again.
        scan.onBackPressed()
        assertFalse(scan.isFinishing)
        push(frame("590123412345"))
        await { startedValidation(scan) != null }
    }

    @Test
    fun withoutPermissionAsksAndAfterFinalDenialOffersSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scan = scan(Functionality.BARCODE)
        val request = shadowOf(scan).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0])

        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // A denial while a rationale may still be shown leads to a fresh request, seen as a
        // different lastRequestedPermission object.
        scan.onRequestPermissionsResult(1002, request.requestedPermissions, denied)
        assertNotSame(request, shadowOf(scan).lastRequestedPermission)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // A denial with no rationale left is final. The screen then shows a dialog whose positive
        // button opens this app's details in the system settings.
        scan.onRequestPermissionsResult(1002, request.requestedPermissions, denied)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(scan).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }
}
