/*
 * Emulates an NFC Forum type 4 tag through Android host card emulation, so a reader unit can
 * exchange NDEF messages with the phone and receive an encrypted card ID. onStartCommand arms a
 * session: a state machine at state 1, the card ID from the intent, three retries and a 60-second
 * timeout. processCommandApdu answers SELECT and capability container commands with fixed replies
 * and serves the NDEF request for the current state when the reader reads. It parses the reader's
 * UPDATE BINARY writes to move through the initialize, get unit ID, get session key and set card
 * states. onDeactivated reports the outcome to the static StatusChangeListener and stops the
 * service.
 */
package com.jalvenix.cardscannerlibrary;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.jalvenix.cardscannerlibrary.utils.ByteUtils;
import com.jalvenix.cardscannerlibrary.utils.Encryption;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class MyHostApduService extends HostApduService {
    /**
     * Static, so one listener serves every instance; it must be set before a session reaches a
     * status report, and this class does not clear it.
     */
    public static void setStatusChangeListener(StatusChangeListener statusChangeListener) {
        MyHostApduService.statusChangeListener = statusChangeListener;
    }

    public interface StatusChangeListener {
        void onStatusChange(int status);
    }

    private static StatusChangeListener statusChangeListener;
    private static String DOMAIN = "wastevision";
    private static String TYPE = "";

    private static final String COMMAND_INITIALIZE = "0000";
    private static final String COMMAND_GET_SESSIONKEY = "0001";
    private static final String COMMAND_SET_CARDID = "0003";
    private static final String COMMAND_OK = "0004";
    private static final String COMMAND_ERROR = "0005";
    private static final String COMMAND_END_COMMUNICATION = "0006";
    private static final String COMMAND_GET_UNITID = "0007";

    private boolean READ_CAPABILITY_CONTAINER_CHECK = false;
    private CommunicationStateMachine stateMachine;
    private String cardID;
    /**
     * Parsed from the reader's reply in state 2 and passed to Encryption.decode in state 3.
     */
    private int unitID;
    /**
     * Produced in state 3 and carried in the set card record served in state 4.
     */
    private byte[] encryptedCardId;
    /**
     * Used as both the countdown length and the tick interval, so the timer only waits 60000 ms
     * and then calls onFinish.
     */
    private static final int TIME_OUT = 60000; //in ms
    private CountDownTimer timeoutTimer;
    private boolean timedOut;
    /**
     * Read by onDeactivated as the success condition, which is checked ahead of the timeout and
     * retry conditions.
     */
    private boolean setCardCalled;
    /**
     * Counted down by each deactivation that is neither a success nor a timeout.
     */
    private int retriesLeft;

    /**
     * Builds the external type name from the domain bytes, a colon and the type bytes; the same
     * bytes are the record type sent to the reader and the marker that getDataFromResponse
     * searches for in the reader's writes.
     */
    private byte[] getHeader() {
        byte[] domainBytes = DOMAIN.getBytes(StandardCharsets.UTF_8);
        byte[] typeBytes = TYPE.getBytes(StandardCharsets.UTF_8);
        byte[] headerBytes = new byte[domainBytes.length + 1 + typeBytes.length];
        System.arraycopy(domainBytes, 0, headerBytes, 0, domainBytes.length);
        headerBytes[domainBytes.length] = (byte) ':';
        System.arraycopy(typeBytes, 0, headerBytes, domainBytes.length + 1, typeBytes.length);
        return headerBytes;
    }

    private static final byte[] APDU_SELECT = {
            (byte) 0x00, // CLA
            (byte) 0xA4, // INS: SELECT
            (byte) 0x04, // P1: select by name
            (byte) 0x00, // P2
            (byte) 0x07, // Lc
            (byte) 0xD2, (byte) 0x76, (byte) 0x00, (byte) 0x00, (byte) 0x85, (byte) 0x01, (byte) 0x01, // NDEF tag application
            (byte) 0x00  // Le
    };

    private static final byte[] CAPABILITY_CONTAINER = {
            (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x0C, // SELECT by file id, no response data
            (byte) 0x02, (byte) 0xE1, (byte) 0x03 // capability container file
    };

    private static final byte[] READ_CAPABILITY_CONTAINER = {
            (byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, // READ BINARY at offset 0
            (byte) 0x0F // Le: the 15 bytes of the capability container
    };

    private static final byte[] READ_CAPABILITY_CONTAINER_RESPONSE = {
            (byte) 0x00, (byte) 0x0F, // CCLEN
            (byte) 0x20, // mapping version 2.0
            (byte) 0x00, (byte) 0x3B, // MLe: max R-APDU data size
            (byte) 0x00, (byte) 0x34, // MLc: max C-APDU data size
            (byte) 0x04, (byte) 0x06, // NDEF file control TLV
            (byte) 0xE1, (byte) 0x04, // NDEF file id
            (byte) 0x00, (byte) 0xFF, // max NDEF file size
            (byte) 0x00, // read access granted
            (byte) 0x00, // write access granted
            (byte) 0x90, (byte) 0x00
    };

    private static final byte[] NDEF_SELECT = {
            (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x0C, // SELECT by file id, no response data
            (byte) 0x02, (byte) 0xE1, (byte) 0x04 // NDEF file
    };

    private static final byte[] NDEF_READ_BINARY_NLEN = {
            (byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x00, // READ BINARY at offset 0
            (byte) 0x02 // Le: NLEN
    };

    private static final byte[] NDEF_READ_BINARY_GET_NDEF = {
            (byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x02, // READ BINARY at offset 2, after NLEN
            (byte) 0x0F // Le: the 15-byte NDEF message of the initialize, unit id and session key requests
    };

    private static final byte[] NDEF_CONTROLLER_RESPONSE = {
            (byte) 0x00, (byte) 0xD6, (byte) 0x00, (byte) 0x00 // UPDATE BINARY at offset 0: NLEN and the unit's NDEF message
    };

    private static final byte[] A_OKAY = {
            (byte) 0x90, (byte) 0x00
    };

    private static final byte[] NDEF_READ_BINARY_GET_NDEF_ANY_LENGTH = {
            (byte) 0x00, (byte) 0xB0, (byte) 0x00, (byte) 0x02 // READ BINARY at offset 2 of another length (the set card message)
    };

    /**
     * The initialize, unit ID and session key records are byte-identical (the header type and an
     * empty payload), so the state machine decides which request a given read represents.
     */
    private NdefRecord createInitializeRecord() {
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
            getHeader(),
            null,
            new byte[]{});
    }

    private NdefRecord createGetUnitIDRecord() {
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
            getHeader(),
            null,
            new byte[]{});
    }

    private NdefRecord createGetSessionKey() {
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
            getHeader(),
            null,
            new byte[]{});
    }

    private NdefRecord createSetCardRecord(String cardID) {
        byte[] hex = ByteUtils.stringToHex(cardID, 7);
        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
            getHeader(),
            null,
            new byte[]{0x0, 0x3, 0x0, 0x7, hex[0], hex[1], hex[2], hex[3], hex[4], hex[5], hex[6]});
    }

    /**
     * The payload is the command code 00 03, a two-byte length written as 0x0010 whatever the
     * array length, and then the encrypted bytes; for example, a 16-byte encrypted ID yields a
     * 20-byte payload.
     */
    private NdefRecord createSetCardRecord(byte[] encryptedCardID) {
        byte[] record = new byte[4 + encryptedCardID.length];
        record[0] = 0x0;
        record[1] = 0x3;
        record[2] = 0x0;
        record[3] = 0x10;
        System.arraycopy(encryptedCardID, 0, record, 4, encryptedCardID.length);

        return new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE,
                getHeader(),
                null,
                record);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start resets the session to a fresh state machine at state 1 and three retries, and
        // replaces any running timer.
        stateMachine = new CommunicationStateMachine();
        stateMachine.state = 1;
        cardID = intent.getStringExtra("cardID");
        retriesLeft = 3;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // On expiry the timer marks the session as timed out and calls onDeactivated directly,
        // which reports the timeout unless setCardCalled is already true.
        timeoutTimer = new CountDownTimer(TIME_OUT, TIME_OUT) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timedOut = true;
                onDeactivated(0);
            }
        };
        timeoutTimer.start();
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so that its onFinish cannot run after the service is destroyed.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called when device is detected by this card
     *
     * @param commandApdu raw byte payload
     * @param bundle bundle
     * @return payload (if required)
     */
    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle bundle) {
        // With no armed session, either before onStartCommand or after onDeactivated has cleared
        // it, each command gets a null response.
        if (stateMachine == null) {
            return null;
        }

        // States: 1 = initialize, 2 = get unit id, 3 = get session key, 4 = set card
        if (ByteUtils.isEqual(APDU_SELECT, commandApdu)) {
            // A new SELECT of the NDEF application restarts the tag handshake and is answered with
            // 90 00.
            READ_CAPABILITY_CONTAINER_CHECK = false;
            return A_OKAY;
        } else if (ByteUtils.isEqual(CAPABILITY_CONTAINER, commandApdu)) {
            return A_OKAY;
        } else if (ByteUtils.isEqual(READ_CAPABILITY_CONTAINER, commandApdu) && !READ_CAPABILITY_CONTAINER_CHECK) {
            READ_CAPABILITY_CONTAINER_CHECK = false;
            return READ_CAPABILITY_CONTAINER_RESPONSE;
        } else if (ByteUtils.isEqual(NDEF_SELECT, commandApdu)) {
            return A_OKAY;
        } else if (ByteUtils.isEqual(NDEF_CONTROLLER_RESPONSE, commandApdu, 4)) {
            switch (stateMachine.state) {
                case 1: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_CONTROLLER_RESPONSE: STATE_INITIALIZE");
                    // In state 1 the parsed reply is not checked, so any write here advances the
                    // state.
                    getDataFromResponse(commandApdu);
                    stateMachine.nextState();
                } break;
                case 2: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_CONTROLLER_RESPONSE: STATE_GETUNITID");
                    byte[] result = getDataFromResponse(commandApdu);
                    // A reply that fails to parse leaves the state unchanged, so the reader's next
                    // read repeats the same request.
                    if (result != null) {
                        unitID = ByteUtils.intValue(result);
                        stateMachine.nextState();
                    }
                } break;
                case 3: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_CONTROLLER_RESPONSE: STATE_GETSESSIONKEY");
                    byte[] result = getDataFromResponse(commandApdu);
                    if (result != null) {
                        // The session key reply, the unit ID and the card ID converted to 7 bytes
                        // go into Encryption.decode; a null result keeps the machine in state 3.
                        encryptedCardId = Encryption.decode(unitID, result, ByteUtils.stringToHex(cardID, 7));
                        if (encryptedCardId != null) {
                            stateMachine.nextState();
                        }
                    }
                } break;
                case 4: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_CONTROLLER_RESPONSE: STATE_SETCARD");
                    byte[] result = getDataFromResponse(commandApdu);
                    // In state 4 an error reply or an unrecognised code parses to an empty array,
                    // which clears setCardCalled so that onDeactivated will not report success; a
                    // write that parses to null calls nextState instead.
                    if (result != null) {
                        setCardCalled = result.length > 0;
                    }
                    else {
                        stateMachine.nextState();
                    }
                } break;
            }
            // Each write in this branch is acknowledged with 90 00, whether or not it parsed.
            return A_OKAY;
        } else if (ByteUtils.isEqual(NDEF_READ_BINARY_NLEN, commandApdu)) {
            byte[] result = null;
            // A state outside 1 to 4 leaves result null, and no response is sent.
            switch (stateMachine.state) {
                case 1:
                    result = getNDEFMessageLength(createInitializeRecord());
                    break;
                case 2:
                    result = getNDEFMessageLength(createGetUnitIDRecord());
                    break;
                case 3:
                    result = getNDEFMessageLength(createGetSessionKey());
                    break;
                case 4: {
                    result = getNDEFMessageLength(createSetCardRecord(encryptedCardId));
                } break;
            }
            Log.d("SCANNER", "[" + stateMachine.state + "]Unhandled command: " + ByteUtils.bytesToHex(commandApdu));
            return result;
        } else if (ByteUtils.isEqual(NDEF_READ_BINARY_GET_NDEF, commandApdu) || ByteUtils.isEqual(NDEF_READ_BINARY_GET_NDEF_ANY_LENGTH, commandApdu, 4)) {
            switch (stateMachine.state)
            {
                case 1: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_READ_BINARY_GET_NDEF => INIT");
                    byte[] response = getNDEFMessage(createInitializeRecord());
                    if (response != null) {
                        // getNDEFMessage returns a new array here, so status -20 is sent to the
                        // listener on each read served in state 1.
                        statusChangeListener.onStatusChange(-20);
                    }
                    return response;
                }
                case 2: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_READ_BINARY_GET_NDEF => GetUnitID");
                    byte[] response = getNDEFMessage(createGetUnitIDRecord());
                    Log.d("SCANNER", "[" + stateMachine.state + "]SENT on GetUnitID: " + ByteUtils.bytesToHex(response));
                    return response;
                }
                case 3: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_READ_BINARY_GET_NDEF => GetSessionKey");
                    byte[] response = getNDEFMessage(createGetSessionKey());
                    Log.d("SCANNER", "[" + stateMachine.state + "]SENT on GetSessionKey: " + ByteUtils.bytesToHex(response));
                    return response;
                }
                case 4: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_READ_BINARY_GET_NDEF => SetCard");
                    // setCardCalled is raised as soon as the set card record is served, before any
                    // reply from the reader; a later empty parsed reply in state 4 can clear it
                    // again.
                    setCardCalled = true;
                    byte[] response = getNDEFMessage(createSetCardRecord(encryptedCardId));
                    Log.d("SCANNER", "[" + stateMachine.state + "]SENT on SetCardID: " + ByteUtils.bytesToHex(response));
                    return response;
                }
                default: {
                    Log.d("SCANNER", "[" + stateMachine.state + "]NDEF_READ_BINARY_GET_NDEF => unknown state");
                }
            }
        } else {
            // Any other command is acknowledged with 90 00 so that the reader continues.
            return A_OKAY;
        }
        // Reached only from the default case of the read switch, so an unknown state gets a null
        // response.
        return null;
    }

    @Override
    public void onDeactivated(int reason) {
        // Outcomes are checked in this order: success if setCardCalled, then timeout, then retries
        // used up; otherwise the state is kept and the reader may reconnect. Nothing happens while
        // no listener is set.
        if (stateMachine != null) {
            Log.d("SCANNER", "[" + stateMachine.state + "] disconnected");
            if (statusChangeListener != null) {
                if (setCardCalled) {
                    // Clearing stateMachine makes processCommandApdu return null for all commands
                    // until the next onStartCommand.
                    stateMachine = null;
                    statusChangeListener.onStatusChange(1);
                    stopSelf();
                }
                else if (timedOut) {
                    stateMachine = null;
                    statusChangeListener.onStatusChange(-10);
                    stopSelf();
                }
                else if (retriesLeft-- <= 0) {
                    stateMachine = null;
                    statusChangeListener.onStatusChange(-8);
                    stopSelf();
                }
                else {
                    Log.d("SCANNER", retriesLeft + " retries left.");
                }
            }
        }
        else {
            // Without a session, for example when the timer fires after an outcome was already
            // reported, the service simply stops.
            stopSelf();
        }
    }

    // Create NDEF message with the RF message as header
    private byte[] getNDEFMessage(NdefRecord record) {
        // Serializes a one-record message and appends 90 00, which forms the READ BINARY response
        // data.
        byte[] arrayNDEFMessage = new NdefMessage(
                record
        ).toByteArray();

        byte[] AppData = new byte[arrayNDEFMessage.length + A_OKAY.length];
        System.arraycopy(arrayNDEFMessage, 0, AppData, 0, arrayNDEFMessage.length);
        System.arraycopy(A_OKAY, 0, AppData, arrayNDEFMessage.length, A_OKAY.length);


        return AppData;
    }

    /**
     * Builds the NLEN reply as a zero byte, then BigInteger's big-endian bytes of the message
     * length, then 90 00; a 15-byte message gives 00 0F 90 00.
     */
    private byte[] getNDEFMessageLength(NdefRecord record) {
        byte[] intbyte = { 0x0 };
        byte[] sbyte = BigInteger.valueOf(new NdefMessage(
                record // RF message with NDEF message
        ).toByteArray().length).toByteArray();

        int lengthBytes = intbyte.length + sbyte.length + A_OKAY.length;
        byte[] arrayBytes = new byte[lengthBytes];

        System.arraycopy(intbyte, 0, arrayBytes, 0, intbyte.length);
        System.arraycopy(sbyte, 0, arrayBytes, intbyte.length, sbyte.length);
        System.arraycopy(A_OKAY, 0, arrayBytes, intbyte.length + sbyte.length, A_OKAY.length);

        return arrayBytes;
    }

    /**
     * Works on the hex text of the APDU. It finds the hex header, reads the four-digit command
     * code after it and, for an OK reply, a two-byte data length and an inner code that decides
     * how the rest is converted. It returns null when the header is missing or an OK reply is too
     * short, and an empty array for error replies and unrecognised codes.
     */
    private byte[] getDataFromResponse(byte[] commandApdu) {
        byte[] Bytes = new byte[]{};

        String HeaderString = ByteUtils.bytesToHex(getHeader());
        String ResponseString = ByteUtils.bytesToHex(commandApdu);
        int headerIndex = ResponseString.indexOf(HeaderString);
        if (headerIndex < 0) {
            return null;
        }
        String StringAfterHeader = ResponseString.substring(headerIndex + HeaderString.length());
        if (StringAfterHeader.length() < 4) {
            return null;
        }
        String CommandCode = StringAfterHeader.substring(0, 4);
        Log.d("SCANNER", "    PAYLOAD ON RESPONSE FROM DEVICE: " + StringAfterHeader);

        if (COMMAND_OK.equals(CommandCode)) {
            if (StringAfterHeader.length() < 8) {
                return null;
            }
            String DataLength = StringAfterHeader.substring(4, 8);
            // The length is a byte count, so it is doubled to count hex digits; if the field
            // decodes to 6, dataEnd is 8 + 12 = 20.
            int dataEnd = 8 + ByteUtils.intValue(ByteUtils.stringToHex(DataLength, 2)) * 2;
            // A dataEnd below 8 could only come from a negative decoded length, and one past the
            // end would overrun the string; both are treated as unparseable.
            if (dataEnd < 8 || dataEnd > StringAfterHeader.length()) {
                return null;
            }
            String DataAfterLengthField = StringAfterHeader.substring(8, dataEnd);
            if (DataAfterLengthField.length() < 4) {
                return null;
            }
            String TestCode = DataAfterLengthField.substring(0, 4);
            Log.d("SCANNER", "    OK on command " + TestCode);

            if (COMMAND_INITIALIZE.equals(TestCode)) {
                String InitializeData = DataAfterLengthField.substring(4);
                // At least three digits are required because the log line below reads from index
                // 3.
                if (InitializeData.length() < 3) {
                    return null;
                }
                String UnitDetectionModeLength = InitializeData.substring(0, 2);
                Log.d("SCANNER", "    INITIALIZE: bytes possible = " + ByteUtils.intValue(ByteUtils.stringToHex(UnitDetectionModeLength, 2)) + ", device = " + InitializeData.substring(3));
                // Only the first two hex digits after the initialize code are returned; state 1
                // does not inspect the result.
                return ByteUtils.stringToHex(UnitDetectionModeLength, 2);
            } else if (COMMAND_GET_SESSIONKEY.equals(TestCode)) {
                String SessionKey = DataAfterLengthField.substring(4);
                Log.d("SCANNER", "    GETSESSIONKEY received");
                // Each data command is converted to a fixed byte count: 16 for the session key, 6
                // for the card ID and 4 for the unit ID.
                return ByteUtils.stringToHex(SessionKey, 16);
            } else if (COMMAND_SET_CARDID.equals(TestCode)) {
                String CardID = DataAfterLengthField.substring(4);
                Log.d("SCANNER", "    SETCARDID = " + CardID);
                return ByteUtils.stringToHex(CardID, 6);
            } else if (COMMAND_GET_UNITID.equals(TestCode)) {
                String handlingUnitID = DataAfterLengthField.substring(4);
                Log.d("SCANNER", "    GETUNITID = " + handlingUnitID);
                return ByteUtils.stringToHex(handlingUnitID, 4);
            }
        } else if (COMMAND_ERROR.equals(CommandCode)) {
            // Error replies are only logged, and every path in this branch returns the empty
            // array, which callers treat as a parsed reply with no data.
            if (StringAfterHeader.length() < 8) {
                return Bytes;
            }
            String ErrorLength = StringAfterHeader.substring(4, 8);
            int errorEnd = 8 + ByteUtils.intValue(ByteUtils.stringToHex(ErrorLength, 2)) * 2;
            if (errorEnd < 8 || errorEnd > StringAfterHeader.length()) {
                return Bytes;
            }
            String ErrorData = StringAfterHeader.substring(8, errorEnd);
            // Error payloads shorter than a command code are not logged
            if (ErrorData.length() >= 4) {
                // The first byte of the error data is logged as the code, and the rest as extra
                // parameters.
                String errorcode = ErrorData.substring(0, 2);
                String extraParams = ErrorData.substring(2);
                Log.d("SCANNER", "    ERROR! errorCode=" + errorcode + ", extraParam=" + extraParams);
            }
        }
        return Bytes;
    }
}
