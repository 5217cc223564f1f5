/*
 * Starts emulating the registered card so that a unit's NFC reader can read it. startScan checks
 * in turn for card emulation support, NFC being on and a registered card, and returns the first
 * matching negative code. When all pass, it sets the status listener, makes MyHostApduService the
 * preferred service and starts it with the card id, then returns 1. The scan's outcome arrives
 * later through the callback.
 */
package com.jalvenix.cardscannerlibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;

/**
 * Hands the registered card to a container's unit by emulating it (MyHostApduService).
 */
public class NfcCardScanner extends BaseCardScanner {
    public static final int ERROR_NO_CARD_EMULATION = -1;
    public static final int ERROR_NFC_DISABLED = -2;
    public static final int ERROR_NOT_REGISTERED = -3;

    public NfcCardScanner(Activity activity) {
        super(activity);
    }

    @Override
    public int startScan(final ScanResultCallback callback) {
        NfcAdapter adapter = getCardEmulationAdapter();
        if (adapter == null) {
            return ERROR_NO_CARD_EMULATION;
        }
        if (!adapter.isEnabled()) {
            return ERROR_NFC_DISABLED;
        }
        String cardId = getRegisteredCardId();
        if (cardId == null) {
            return ERROR_NOT_REGISTERED;
        }

        // 1 = card handed over, -8 = no complete exchange after the retries, -10 = timed out,
        // -20 = a unit started reading (the scan goes on)
        MyHostApduService.setStatusChangeListener(status -> {
            // Only 1, -8 and -10 end the scan for the caller; -20 and any other status are
            // ignored, so the callback is not told of them.
            if (status == 1) {
                callback.onScanSuccess();
            } else if (status == -8 || status == -10) {
                callback.onScanError(status);
            }
        });
        // Android keeps this preference only while this activity is in the foreground.
        CardEmulation.getInstance(adapter).setPreferredService(activity, new ComponentName(activity, MyHostApduService.class));
        Intent intent = new Intent(activity, MyHostApduService.class);
        intent.putExtra("cardID", cardId);
        activity.startService(intent);
        return 1;
    }

    @Override
    public void stopScan() {
        // Can be called without a scan running; unsetting the preference is skipped when the
        // device cannot emulate cards.
        activity.stopService(new Intent(activity, MyHostApduService.class));
        NfcAdapter adapter = getCardEmulationAdapter();
        if (adapter != null) {
            CardEmulation.getInstance(adapter).unsetPreferredService(activity);
        }
    }

    /** The NFC adapter when the device can emulate cards, else null. */
    private NfcAdapter getCardEmulationAdapter() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // A device with an NFC adapter but no host card emulation counts as having no adapter,
        // which startScan reports as ERROR_NO_CARD_EMULATION.
        if (adapter == null || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
            return null;
        }
        return adapter;
    }
}
