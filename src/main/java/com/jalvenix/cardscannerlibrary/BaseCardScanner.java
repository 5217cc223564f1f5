package com.jalvenix.cardscannerlibrary;

import android.app.Activity;

// SKELETON: to be filled (issue 6)
public abstract class BaseCardScanner {
    protected final Activity activity;

    protected BaseCardScanner(Activity activity) {
        this.activity = activity;
    }

    /** type 1 = Bluetooth, 2 = NFC. */
    public static BaseCardScanner create(Activity activity, int type) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean registerCard(String cardId) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean unregisterCard() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isRegistered() {
        throw new UnsupportedOperationException("TODO");
    }

    /** The card id that the backend registered on this device, or null. */
    protected String getRegisteredCardId() {
        throw new UnsupportedOperationException("TODO");
    }

    /** Returns 1 when the scan started, else an error code. */
    public abstract int startScan(ScanResultCallback callback);

    public abstract void stopScan();
}
