package nl.lanvelin.hvc_app

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.OnceCallback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start: the host app's part, and no more. A plain host activity is launched, wrapped in the
 * React context, the package hands over the native modules, a module method is called as JS would
 * call it, and the host hands its activity results on to the context.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    class HostActivity : Activity() {
        val reactContext by lazy { ReactApplicationContext(this).apply { setCurrentActivity(this@HostActivity) } }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            reactContext.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    @Test
    fun start() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val modules = NativeModulesPackage().createNativeModules(host.reactContext)
        println("Native modules: " + modules.map { it.name })

        // JS: NativeModules.AppDelegate.startEcoBarcodeScanner(result => ...)
        val appDelegate = modules.first { it.name == "AppDelegate" } as EcoScan
        val callback = OnceCallback()
        appDelegate.startEcoBarcodeScanner(callback)
        val started = shadowOf(host).nextStartedActivityForResult
        println("Started ${started.intent.component?.className} for request ${started.requestCode}")

        // The scan screens finish with the product the user picked; the host hands that on.
        val product = WasteCategory("Glass", "glass", "Bottles and jars", emptyList(), 0.9f, emptyList())
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("product", product))
        println("JS callback got: " + (callback.args[0] as WritableNativeMap).toHashMap())
    }
}
