package com.jalvenix.cardscannerlibrary;

import android.app.Activity;

// SKELETON: to be filled (issue 7)
public class NfcCardScanner extends BaseCardScanner {
    public NfcCardScanner(Activity activity) {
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
