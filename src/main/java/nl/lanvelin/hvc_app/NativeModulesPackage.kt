package nl.lanvelin.hvc_app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.jalvenix.cardscannerlibrary.CardScannerModule

/**
 * Registers the app's native modules with React Native: "AppDelegate" (EcoScan) and "CardScanner".
 */
class NativeModulesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(EcoScan(reactContext), CardScannerModule(reactContext))
}
