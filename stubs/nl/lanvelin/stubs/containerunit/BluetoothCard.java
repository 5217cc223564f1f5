// Stand-in for a container unit's Bluetooth side: the phone's card as the unit (ContainerUnit, the same
// reader as over NFC) reaches it over an RFCOMM link. Each command APDU goes to the phone with a
// two-byte length before it, the phone's answer comes back framed the same way, and the unit ends the
// exchange by closing its end of the link.
package nl.lanvelin.stubs.containerunit;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class BluetoothCard extends HostApduService {
    private final DataInputStream fromPhone;
    private final DataOutputStream toPhone;

    /** The unit's ends of the link: what the phone writes, and where the unit writes to the phone. */
    public BluetoothCard(InputStream fromPhone, OutputStream toPhone) {
        this.fromPhone = new DataInputStream(fromPhone);
        this.toPhone = new DataOutputStream(toPhone);
    }

    @Override
    public byte[] processCommandApdu(byte[] command, Bundle extras) {
        try {
            toPhone.writeShort(command.length);
            toPhone.write(command);
            toPhone.flush();
            byte[] answer = new byte[fromPhone.readUnsignedShort()];
            fromPhone.readFully(answer);
            return answer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onDeactivated(int reason) {
        try {
            toPhone.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
