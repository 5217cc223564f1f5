package com.jalvenix.cardscannerlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalvenix.cardscannerlibrary.comm.CommunicationResult;
import com.jalvenix.cardscannerlibrary.comm.RegisterCard;
import com.jalvenix.cardscannerlibrary.comm.UnregisterCard;

public abstract class BaseCardScanner {
    private static final String PREFERENCES = "CardScanner";
    private static final String REGISTERED_CARD_ID = "registeredCardId";

    protected final Activity activity;

    protected BaseCardScanner(Activity activity) {
        this.activity = activity;
    }

    /** type 1 = Bluetooth, 2 = NFC. */
    public static BaseCardScanner create(Activity activity, int type) {
        switch (type) {
            case 1:
                return new BluetoothCardScanner(activity);
            case 2:
                return new NfcCardScanner(activity);
        }
        return null;
    }

    /** Registers the card at the backend (call it off the main thread); true when the backend did. */
    public boolean registerCard(String cardId) {
        if (!isDone(new RegisterCard(cardId).doCallSync())) {
            return false;
        }
        getPreferences().edit().putString(REGISTERED_CARD_ID, cardId).commit();
        return true;
    }

    /** Unregisters the registered card at the backend (call it off the main thread); true when the backend did. */
    public boolean unregisterCard() {
        if (!isDone(new UnregisterCard(getRegisteredCardId()).doCallSync())) {
            return false;
        }
        getPreferences().edit().remove(REGISTERED_CARD_ID).commit();
        return true;
    }

    public boolean isRegistered() {
        return getRegisteredCardId() != null;
    }

    /** The card id that the backend registered on this device, or null. */
    protected String getRegisteredCardId() {
        return getPreferences().getString(REGISTERED_CARD_ID, null);
    }

    /** Returns 1 when the scan started, else an error code. */
    public abstract int startScan(ScanResultCallback callback);

    public abstract void stopScan();

    private static boolean isDone(CommunicationResult result) {
        return result != null && result.errorCode == 0 && result.status;
    }

    private SharedPreferences getPreferences() {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
