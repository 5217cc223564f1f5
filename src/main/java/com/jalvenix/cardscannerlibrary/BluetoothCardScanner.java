package com.jalvenix.cardscannerlibrary;

import android.app.Activity;

// SKELETON: to be filled (issue 8)
public class BluetoothCardScanner extends BaseCardScanner {
    public BluetoothCardScanner(Activity activity) {
        super(activity);
    }

    @Override
    public int startScan(ScanResultCallback callback) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void stopScan() {
        throw new UnsupportedOperationException("TODO");
    }
}
