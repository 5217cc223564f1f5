/*
 * Runs one barcode validation end to end against StandInWebservice on port 8080. The EcoScan
 * module starts the scanner, and ScanNavigator goes straight to validating a barcode. The picked
 * product then travels back through the scan screen's result and the React context into the JS
 * callback. preset swaps objects cached inside EcoScanService, and await polls the main looper
 * while requests run elsewhere. ScanValidationRulesTest in this package uses both helpers as well.
 */
package nl.dalsatra.hvc.scan.validation

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import com.facebook.react.bridge.OnceCallback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.hvc.android.R
import nl.dalsatra.hvc.config.dagger.EcoScanService
import nl.dalsatra.hvc.scan.ScanActivity
import nl.dalsatra.hvc.scan.ScanNavigator
import nl.lanvelin.hvc_app.EcoScan
import nl.lanvelin.hvc_app.NativeModulesPackage
import nl.lanvelin.stubs.webservice.StandInWebservice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Puts [value] in EcoScanService's cache of [field], as if the service had built it (null: let it build one). */
fun preset(field: String, value: Any?) =
    EcoScanService::class.java.getDeclaredField(field).apply { isAccessible = true }.set(EcoScanService, value)

/** Runs the main looper until [done] (the requests run on other threads). */
fun await(done: () -> Boolean) {
    // The wait is bounded by the clock at 20 seconds. It ends by asserting done, so a timeout
    // fails as an assertion.
    val until = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(done())
}

@RunWith(RobolectricTestRunner::class)
class ScanValidationJobTest {
    private val standIn = StandInWebservice()

    @After
    fun tearDown() {
        standIn.stop()
        // Clearing the cached repository makes the next test build its own, so one test's
        // webservice does not carry over.
        preset("webserviceRepository", null)
    }

    @Test
    fun pickedProductOfKnownBarcodeReachesJsCallback() {
        val app = RuntimeEnvironment.getApplication()
        // The stand-in serves the app's development environment, http://localhost:8080/Webservice/.
        standIn.start(8080)
        NetworkSessionData.cryptoSessionId = null
        // The device is online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })

        val reactContext = ReactApplicationContext(app)
        val ecoScan = NativeModulesPackage().createNativeModules(reactContext).first { it.name == "AppDelegate" } as EcoScan
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        reactContext.setCurrentActivity(host)
        val callback = OnceCallback()
        ecoScan.startEcoBarcodeScanner(callback)
        val scanStart = shadowOf(host).nextStartedActivityForResult
        // Built without setup, so the scan screen is never created and opens no camera. It only
        // starts validation and later receives its result.
        val scan = Robolectric.buildActivity(ScanActivity::class.java, scanStart.intent).get()
        // Skips the camera: navigation starts validation for this barcode directly.
        ScanNavigator(scan).navigateToValidateBarcode("8710000000017", BarcodeFormat.EAN_13, null)
        val validationStart = shadowOf(scan).nextStartedActivityForResult
        val validation = Robolectric.buildActivity(ScanValidationActivity::class.java, validationStart.intent).setup().get()

        validation.findViewById<View>(R.id.validation_send).performClick()
        val results = validation.findViewById<LinearLayout>(R.id.validation_results)
        await { results.visibility == View.VISIBLE }
        // Taps the last product row. The validation screen's result then goes to the scan screen,
        // and the scan screen's result goes to the React context, in that order.
        results.getChildAt(results.childCount - 1).performClick()
        shadowOf(scan).receiveResult(validationStart.intent, shadowOf(validation).resultCode, shadowOf(validation).resultIntent)
        reactContext.onActivityResult(host, scanStart.requestCode, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)

        // The JS callback gets exactly the picked product's name and category, nothing more.
        assertEquals(
            mapOf("name" to "Plastic, metal and drink cartons", "productCategory" to "PMD"),
            (callback.args.single() as WritableNativeMap).toHashMap()
        )
    }
}
