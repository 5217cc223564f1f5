/*
 * Exposes native functions to React Native under the module name "AppDelegate". Two methods start
 * ScanActivity for an object or a barcode scan, and a third opens ParleyActivity with chat details
 * passed as extras. The scan methods store the JS callback and launch the activity for a result
 * with request code 123. onActivityResult then turns the returned WasteCategory into a map, passes
 * it to that callback once, and clears it. Only one pending scan callback is held, so starting a
 * second scan replaces the first callback.
 */
package nl.lanvelin.hvc_app

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap

import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategory
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality
import nl.dalsatra.hvc.scan.ScanActivity

class EcoScan(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    override fun getName(): String {
        return "AppDelegate"
    }

    /**
     * Pending scan callback; it is null when no scan is outstanding, which makes later results be
     * ignored.
     */
    private var afvalScanCallback : Callback? = null

    init {
        // Registering here is what routes activity results into onActivityResult below.
        this.reactApplicationContext.addActivityEventListener(this)
    }

    @ReactMethod
    fun startEcoScanner(successCallback: Callback) {
        afvalScanCallback = successCallback
        val intent = Intent(currentActivity, ScanActivity::class.java)
        intent.putExtra("intent_functionality", Functionality.OBJECTS)
        Log.e("HVCAPP", "startEcoObjectScanner: ${intent.extras} ${intent.flags}")
        // With no current activity nothing starts, yet the callback stays stored until a later
        // scan replaces it.
        currentActivity?.startActivityForResult(intent, 123)
    }

    @ReactMethod
    fun startEcoBarcodeScanner(successCallback: Callback) {
        afvalScanCallback = successCallback
        val intent = Intent(currentActivity, ScanActivity::class.java)
        intent.putExtra("intent_functionality", Functionality.BARCODE)
        Log.e("HVCAPP", "startEcoBarcodeScanner: ${intent.extras} ${intent.flags}")
        currentActivity?.startActivityForResult(intent, 123)
    }

    @ReactMethod
    public fun startParleyChatWithCustomerId(customerId: String, userName: String, email: String, address: String, inbox: String, parleyToken: String, fcmToken: String) {
        // This is started from the application context rather than an activity, which is why
        // FLAG_ACTIVITY_NEW_TASK is set.
        val intent = Intent(reactApplicationContext, ParleyActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("parleyToken", parleyToken)
        intent.putExtra("fcmToken", fcmToken)
        intent.putExtra("parleySecret", "PARLEY_SECRET_PLACEHOLDER")
        intent.putExtra("customerId", customerId)
        intent.putExtra("userName", userName)
        intent.putExtra("email", email)
        intent.putExtra("address", address)
        intent.putExtra("inbox", inbox)
        ContextCompat.startActivity(reactApplicationContext, intent, null)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("HVCAPP", "Result code ${resultCode}, Request code $requestCode")
        // Other request codes and non-OK results are ignored, and the stored callback is kept.
        if (resultCode == Activity.RESULT_OK && requestCode == 123) {
            if (afvalScanCallback == null) {
                return
            }
            val product = if (data != null && data.hasExtra("product"))
                data.getParcelableExtra<WasteCategory>("product")
            else null


            // JS receives either name and productCategory, or only errorMessage when the result
            // carried no product.
            val result = WritableNativeMap()
            if (product != null) {
                Log.d("HVCAPP", "Product found")
                result.putString("name", product.name)
                result.putString("productCategory", product.productCategory)
            } else {
                Log.d("HVCAPP", "Product was empty")
                result.putString("errorMessage", "No product found")
            }

            afvalScanCallback?.invoke(result)
            // React Native callbacks may be invoked only once, so the reference is dropped after
            // use.
            afvalScanCallback = null
        }
    }

    override fun onNewIntent(intent: Intent?) {
    }
}
