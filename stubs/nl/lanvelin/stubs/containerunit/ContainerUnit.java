// Stand-in for a waste container's unit: the NFC reader that reads the phone's emulated card as an
// NFC Forum Type 4 Tag (select the NDEF application, read the capability container, select and read
// the NDEF file) and answers each request of the card by writing an NDEF message back with UPDATE
// BINARY: initialize, its unit id, a session key block, and the set-card confirmation once the card
// id it receives is the expected one. Then it ends the link.
package nl.lanvelin.stubs.containerunit;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.cardemulation.HostApduService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ContainerUnit {
    private static final int OK = 0x0004;
    private static final int ERROR = 0x0005;
    private static final int INITIALIZE = 0x0000;
    private static final int GET_SESSIONKEY = 0x0001;
    private static final int SET_CARDID = 0x0003;
    private static final int GET_UNITID = 0x0007;
    private static final byte ERROR_WRONG_CARD = 0x01;
    // The AES key text that the units share with the app
    private static final SecretKeySpec KEY = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII), "AES");

    private final int unitId;
    private final byte[] expectedCard;
    private final Random random = new Random();
    private HostApduService card;
    private byte[] recordType;
    private byte[] sessionKey;

    /** A unit with the given id that accepts the card with the given id (14 hex digits). */
    public ContainerUnit(int unitId, String expectedCardId) {
        this.unitId = unitId;
        expectedCard = new byte[7];
        for (int i = 0; i < 7; i++) {
            expectedCard[i] = (byte) Integer.parseInt(expectedCardId.substring(2 * i, 2 * i + 2), 16);
        }
    }

    /** The whole exchange, then the link ends; true when the card handed over the expected card id. */
    public boolean scan(HostApduService card) {
        connect(card);
        initialize();
        sendUnitId();
        sendSessionKey();
        boolean accepted = setCard();
        card.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        return accepted;
    }

    /** Selects the NDEF application, reads the capability container and selects the NDEF file. */
    public void connect(HostApduService card) {
        this.card = card;
        transmit(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01, 0x00});
        transmit(new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, (byte) 0xE1, 0x03});
        byte[] cc = read(0, 15);
        if (cc[7] != 0x04 || cc[14] != 0x00) {
            throw new IllegalStateException("No writable NDEF file: " + hex(cc));
        }
        transmit(new byte[]{0x00, (byte) 0xA4, 0x00, 0x0C, 0x02, cc[9], cc[10]});
    }

    public void initialize() {
        readRequest();
        write(ok(INITIALIZE, new byte[]{0x10, 0x01}));
    }

    public void sendUnitId() {
        readRequest();
        write(ok(GET_UNITID, ByteBuffer.allocate(4).putInt(unitId).array()));
    }

    /** Sends a fresh session key block: its first 4 bytes (little endian) are a step of the unit id's key sequence. */
    public void sendSessionKey() {
        readRequest();
        sessionKey = new byte[16];
        random.nextBytes(sessionKey);
        int value = unitId;
        int j = 13;
        int k = 23;
        for (int step = random.nextInt(60); step >= 0; step--) {
            j += unitId >> 17 & 3;
            k += unitId >> 20 & 0xf;
            value = value * j + k;
        }
        for (int i = 0; i < 4; i++) {
            sessionKey[i] = (byte) (value >> 8 * i);
        }
        write(ok(GET_SESSIONKEY, aes(Cipher.ENCRYPT_MODE, sessionKey)));
    }

    /** Reads the card's set-card message; true (and confirmed) when it holds the expected card in this session's block. */
    public boolean setCard() {
        byte[] request = readRequest();
        boolean accepted = false;
        if (request.length == 20 && request[1] == SET_CARDID && request[3] == 16) {
            byte[] block = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(request, 4, 20));
            accepted = Arrays.equals(Arrays.copyOf(block, 7), expectedCard)
                    && Arrays.equals(Arrays.copyOfRange(block, 7, 16), Arrays.copyOfRange(sessionKey, 7, 16));
        }
        write(accepted ? ok(SET_CARDID, new byte[0]) : answer(ERROR, new byte[]{ERROR_WRONG_CARD}));
        return accepted;
    }

    /** Reads the card's NDEF message and gives the payload of its record. */
    public byte[] readRequest() {
        byte[] nlen = read(0, 2);
        byte[] message = read(2, (nlen[0] & 0xFF) << 8 | nlen[1] & 0xFF);
        try {
            NdefRecord record = new NdefMessage(message).getRecords()[0];
            recordType = record.getType();
            return record.getPayload();
        } catch (FormatException e) {
            throw new IllegalStateException("No NDEF message: " + hex(message), e);
        }
    }

    /** Writes an NDEF message with the given payload (in the card's record type) to the card's NDEF file. */
    public void write(byte[] payload) {
        byte[] message = new NdefMessage(new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, recordType, null, payload)).toByteArray();
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        apdu.write(0x00);
        apdu.write(0xD6); // UPDATE BINARY at offset 0: NLEN and message
        apdu.write(0x00);
        apdu.write(0x00);
        apdu.write(2 + message.length);
        apdu.write(message.length >> 8);
        apdu.write(message.length);
        apdu.write(message, 0, message.length);
        transmit(apdu.toByteArray());
    }

    /** Sends a command to the card; gives the response data and fails unless the card answered 90 00. */
    public byte[] transmit(byte[] command) {
        byte[] response = card.processCommandApdu(command, null);
        if (response == null || response.length < 2 || response[response.length - 2] != (byte) 0x90 || response[response.length - 1] != 0x00) {
            throw new IllegalStateException("Card refused " + hex(command) + ": " + (response == null ? null : hex(response)));
        }
        return Arrays.copyOf(response, response.length - 2);
    }

    private byte[] read(int offset, int length) {
        byte[] data = transmit(new byte[]{0x00, (byte) 0xB0, (byte) (offset >> 8), (byte) offset, (byte) length});
        if (data.length != length) {
            throw new IllegalStateException("Read " + data.length + " bytes instead of " + length + ": " + hex(data));
        }
        return data;
    }

    /** An OK answer on a command, with its data. */
    private static byte[] ok(int command, byte[] data) {
        byte[] commandAndData = new byte[2 + data.length];
        commandAndData[0] = (byte) (command >> 8);
        commandAndData[1] = (byte) command;
        System.arraycopy(data, 0, commandAndData, 2, data.length);
        return answer(OK, commandAndData);
    }

    /** code (OK or ERROR), the data's length (2 bytes), the data. */
    private static byte[] answer(int code, byte[] data) {
        return ByteBuffer.allocate(4 + data.length).putShort((short) code).putShort((short) data.length).put(data).array();
    }

    private static byte[] aes(int mode, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, KEY);
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
