package com.jalvenix.cardscannerlibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/**
 * Hands the registered card to the paired unit (the first bonded device) over an RFCOMM socket.
 * The unit plays the NFC reader's part: it sends the same command APDUs, each framed by a
 * two-byte length, and gets MyHostApduService's answers framed the same way.
 */
public class BluetoothCardScanner extends BaseCardScanner {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int ERROR_NO_BLUETOOTH = -4;
    public static final int ERROR_BLUETOOTH_OFF = -5;
    public static final int ERROR_NO_UNIT_PAIRED = -6;
    public static final int ERROR_NOT_REGISTERED = NfcCardScanner.ERROR_NOT_REGISTERED;
    public static final int ERROR_CONNECTION = -7;
    // as MyHostApduService's status when no exchange completed
    public static final int ERROR_EXCHANGE_FAILED = -8;

    private ScanResultCallback callback;
    private BluetoothSocket socket;
    private MyHostApduService exchange;

    public BluetoothCardScanner(Activity activity) {
        super(activity);
    }

    @Override
    public synchronized int startScan(ScanResultCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return ERROR_NO_BLUETOOTH;
        }
        if (!adapter.isEnabled()) {
            return ERROR_BLUETOOTH_OFF;
        }
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices.isEmpty()) {
            return ERROR_NO_UNIT_PAIRED;
        }
        String cardId = getRegisteredCardId();
        if (cardId == null) {
            return ERROR_NOT_REGISTERED;
        }
        try {
            socket = bondedDevices.iterator().next().createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            return ERROR_CONNECTION;
        }
        MyHostApduService exchange = this.exchange = new MyHostApduService();
        exchange.onStartCommand(new Intent().putExtra("cardID", cardId), 0, 0);
        this.callback = callback;
        BluetoothSocket socket = this.socket;
        MyHostApduService.setStatusChangeListener(status -> {
            // -20 only tells that the unit started reading
            if (status != -20) {
                finish(socket, status);
            }
        });
        new Thread(() -> run(socket, exchange)).start();
        return 1;
    }

    private void run(BluetoothSocket socket, MyHostApduService exchange) {
        try {
            socket.connect();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] command = new byte[in.readUnsignedShort()];
                in.readFully(command);
                byte[] answer = exchange.processCommandApdu(command, null);
                if (answer == null) {
                    answer = new byte[0];
                }
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (EOFException e) {
            // The unit closed the link, as a card leaving an NFC reader: the service ends the scan
            // when the card was set. The unit does not come back for a retry, so else it failed.
            exchange.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
            finish(socket, ERROR_EXCHANGE_FAILED);
        } catch (IOException e) {
            finish(socket, ERROR_CONNECTION);
        }
    }

    /** Ends the scan on the given socket, unless it has already ended or been stopped. */
    private void finish(BluetoothSocket scan, int status) {
        ScanResultCallback callback;
        synchronized (this) {
            if (scan != socket) {
                return;
            }
            callback = this.callback;
            stopScan();
        }
        if (status == 1) {
            callback.onScanSuccess();
        } else {
            callback.onScanError(status);
        }
    }

    @Override
    public synchronized void stopScan() {
        MyHostApduService.setStatusChangeListener(null);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
            exchange.onDestroy();
            exchange = null;
        }
    }
}
