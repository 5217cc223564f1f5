/*
 * Receives a scan's end: success, or the negative status that ended it.
 */
package com.jalvenix.cardscannerlibrary;

public interface ScanResultCallback {
    void onScanSuccess();

    void onScanError(int errorCode);
}
