/*
 * Exposes a card scanner to React Native JavaScript under the module name returned by getName.
 * initialize must run first: it loads the customer configuration through Configurator and builds
 * the scanner held in the scanner field, which all other bridge methods read. registerCard and
 * unregisterCard run their blocking scanner calls on a new background thread and post the boolean
 * result back on the main looper. startScan, stopScan and isRegistered call the scanner directly
 * on the calling thread.
 */
package com.jalvenix.cardscannerlibrary;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CardScannerModule extends ReactContextBaseJavaModule {
    /**
     * Set only by initialize, so initialize has to be called before any other bridge method.
     */
    private BaseCardScanner scanner;

    public CardScannerModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @ReactMethod
    public void initialize(String customer, String env, String scannerType) {
        Configurator.ENVIRONMENT environment;
        // An unrecognised environment string throws before Configurator is touched, so the
        // previous configuration stays in place.
        if (env.equals("TEST")) {
            environment = Configurator.ENVIRONMENT.TEST;
        } else if (env.equals("")) {
            environment = Configurator.ENVIRONMENT.ACCP;
        } else if (env.equals("PROD")) {
            environment = Configurator.ENVIRONMENT.PROD;
        }
        else {
            throw new RuntimeException("Environment must be TEST, ACCP or PROD");
        }

        // Configuration is loaded before the scanner is chosen, so an unknown scannerType throws
        // after Configurator has already been updated.
        Configurator.initialize(getReactApplicationContext(), customer, environment);
        if (scannerType.equals("NFC")) {
            // The integer passed to create is selected by scannerType, and the scanner is bound to
            // whichever Activity is current at the moment initialize runs.
            scanner = BaseCardScanner.create(getCurrentActivity(), 2);
        } else if (scannerType.equals("BLUETOOTH")) {
            scanner = BaseCardScanner.create(getCurrentActivity(), 1);
        }
        else {
            throw new RuntimeException("Scanner type must be NFC or BLUETOOTH");
        }
    }

    @ReactMethod
    public void registerCard(String cardId, final Callback callback) {
        // The registration call runs off the bridge thread, and the result is posted to the main
        // looper, so the callback receives a single boolean on the main thread.
        new Thread(() -> {
            boolean result = scanner.registerCard(cardId);
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.invoke(result);
            });
        }).start();
    }

    @ReactMethod
    public void unregisterCard(final Callback callback) {
        new Thread(() -> {
            boolean result = scanner.unregisterCard();
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.invoke(result);
            });
        }).start();
    }

    @ReactMethod
    public void startScan(final Callback callback) {
        // startScan returns a status at once; later outcomes arrive through ScanResultCallback as
        // (true, 1) on success or (false, errorCode) on error.
        int result = scanner.startScan(new ScanResultCallback() {
            @Override
            public void onScanSuccess() {
                callback.invoke(true, 1);
            }

            @Override
            public void onScanError(int errorCode) {
                callback.invoke(false, errorCode);
            }
        });
        // Any immediate status other than 1 is forwarded as (false, status); for example, a status
        // of 3 becomes callback(false, 3).
        if (result != 1) {
            callback.invoke(false, result);
        }
    }

    @ReactMethod
    public void stopScan() {
        scanner.stopScan();
    }

    @ReactMethod
    public void isRegistered(Callback callback) {
        callback.invoke(scanner.isRegistered());
    }

    @Override
    public String getName() {
        return "CardScanner";
    }
}
