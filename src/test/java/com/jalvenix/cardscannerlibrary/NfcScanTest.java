/*
 * Drives an NFC host-card-emulation scan end to end. A card is registered through the module,
 * startScan asks for MyHostApduService, and the test builds that service from the started intent.
 * A ContainerUnit then exchanges commands with the service. The scan callback reports success and
 * a code; the tests check when it fires, that the service stops itself, that the preferred
 * emulation service is set and cleared, and how link-loss retries and the 60-second timeout end an
 * unfinished exchange. setUp reports only FEATURE_NFC; each test turns on host card emulation and
 * the adapter itself when it needs them.
 */
package com.jalvenix.cardscannerlibrary;

import static com.jalvenix.cardscannerlibrary.CardRegistrationTest.CARD;
import static com.jalvenix.cardscannerlibrary.CardRegistrationTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;

import com.facebook.react.bridge.OnceCallback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jalvenix.cardscannerlibrary.utils.Encryption;

import java.time.Duration;
import java.util.List;

import nl.lanvelin.stubs.cardbackend.CardBackend;
import nl.lanvelin.stubs.containerunit.ContainerUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCardEmulation;

@RunWith(RobolectricTestRunner.class)
public class NfcScanTest {
    /**
     * Unit id handed to every ContainerUnit and to Encryption.decode; the tests only need it to be
     * the same everywhere.
     */
    static final int UNIT = 0x01A2B3C4;

    Application app = RuntimeEnvironment.getApplication();
    CardScannerModule module;
    CardBackend backend;

    @Before
    public void setUp() throws Exception {
        // Host card emulation is left off here so that scanFailsAtOnce... can meet each missing
        // precondition in turn.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        module = CardRegistrationTest.startModule(new ReactApplicationContext(app));
        backend = new CardBackend(Configurator.WEBSERVICE_URL_TEST, Configurator.REST_TOKEN_TEST);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** With card emulation on and a card registered, starts the scan and the service it asked for. */
    MyHostApduService startScan(OnceCallback callback) throws Exception {
        // Both of these, and a registered card, must be in place before startScan, or it answers
        // with an error and starts no service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        assertEquals(List.of(true), call(cb -> module.registerCard(CARD, cb)));
        module.startScan(callback);
        // Robolectric does not run a started service by itself, so the service is built from the
        // intent startScan sent; startCommand(0, 1) passes flags 0 and start id 1, which the
        // restart test later follows with start id 2.
        return Robolectric.buildService(MyHostApduService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
    }

    @Test
    public void handsTheRegisteredCardToAUnit() throws Exception {
        OnceCallback callback = new OnceCallback();
        MyHostApduService service = startScan(callback);
        // Starting the scan makes MyHostApduService the preferred emulation service, so the unit's
        // reader reaches this app.
        assertEquals(new ComponentName(app, MyHostApduService.class), ShadowCardEmulation.getPreferredService());

        // A whole exchange reports [true, 1] and the service stops itself, without the test
        // calling stopScan.
        assertTrue(new ContainerUnit(UNIT, CARD).scan(service));
        assertEquals(List.of(true, 1), callback.getArgs());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // stopScan both stops the service and clears the preferred service, so after a scan no
        // emulation stays claimed.
        module.stopScan();
        assertEquals(MyHostApduService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(ShadowCardEmulation.getPreferredService());
    }

    @Test
    public void scanFailsAtOnceWithoutCardEmulationNfcOnOrCard() throws Exception {
        // The checks come in a fixed order: card emulation first, then whether NFC is on, then
        // registration; each answers at once, and no service is ever started.
        assertEquals(List.of(false, NfcCardScanner.ERROR_NO_CARD_EMULATION), call(module::startScan));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        assertEquals(List.of(false, NfcCardScanner.ERROR_NFC_DISABLED), call(module::startScan));
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        assertEquals(List.of(false, NfcCardScanner.ERROR_NOT_REGISTERED), call(module::startScan));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void onlyAnswersThatParseAdvanceTheExchange() throws Exception {
        OnceCallback callback = new OnceCallback();
        MyHostApduService service = startScan(callback);
        ContainerUnit unit = new ContainerUnit(UNIT, CARD);
        // The valid steps, initialize, sendUnitId, readRequest, sendSessionKey and setCard, are
        // interleaved with frames that must be ignored; setCard still succeeding shows that none
        // of them moved the exchange on or broke it.
        unit.connect(service);
        unit.initialize();
        unit.transmit(new byte[]{0x00, (byte) 0xD6, 0x00, 0x00, 0x02, 0x00, 0x00}); // NLEN only, no answer
        unit.write(new byte[]{0x00, 0x04, 0x00, 0x20, 0x00, 0x07, 0x01}); // OK longer than its data
        unit.sendUnitId();
        unit.readRequest();
        unit.write(new byte[]{0x00, 0x04, 0x00, 0x12, 0x00, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // not this unit's session key block
        assertNull("not a whole block", Encryption.decode(UNIT, new byte[15], new byte[7]));
        unit.sendSessionKey();
        assertTrue(unit.setCard());
        // A successful setCard is not answered yet; the callback fires with [true, 1] only on the
        // link loss that follows.
        assertNull(callback.getArgs());
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertEquals(List.of(true, 1), callback.getArgs());
    }

    @Test
    public void aRefusedCardIsNoSuccess() throws Exception {
        OnceCallback callback = new OnceCallback();
        MyHostApduService service = startScan(callback);
        // The unit refuses a card that was never registered, so scan returns false and the
        // callback stays open.
        assertFalse(new ContainerUnit(UNIT, "04000000000000").scan(service));
        assertNull(callback.getArgs());
        // The first two link losses leave the scan open for another try; only the third ends it
        // with [false, -8].
        for (int link = 0; link < 3; link++) {
            service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        }
        assertEquals(List.of(false, -8), callback.getArgs());
    }

    @Test
    public void unfinishedExchangesEndAfterTheRetriesOrTheTimeout() throws Exception {
        OnceCallback callback = new OnceCallback();
        MyHostApduService service = startScan(callback);
        ContainerUnit unit = new ContainerUnit(UNIT, CARD);
        // Three attempts that each stop after readRequest and lose the link leave the scan open;
        // the fourth loss ends it with -8, so three retries are allowed.
        for (int link = 0; link < 3; link++) {
            unit.connect(service);
            unit.readRequest();
            service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        }
        assertNull(callback.getArgs());
        service.onDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertEquals(List.of(false, -8), callback.getArgs());
        assertTrue(shadowOf(service).isStoppedBySelf());

        callback = new OnceCallback();
        service = startScan(callback);
        // The timeout runs on the main looper clock: nothing at 59 seconds, [false, -10] at 60,
        // and the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(callback.getArgs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(false, -10), callback.getArgs());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStoppedScansTimeoutDoesNotReachTheNextScan() throws Exception {
        OnceCallback stopped = new OnceCallback();
        MyHostApduService service = startScan(stopped);
        // The first scan is stopped at 0 s; if its timer were still pending it would fire by 60 s,
        // within the next scan's first 10 s, and end that scan with a timeout.
        module.stopScan();
        service.onDestroy(); // as the system does on stopService
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));

        OnceCallback callback = new OnceCallback();
        service = startScan(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // At 60 s in total the new scan is still open, and the stopped scan's callback is never
        // answered.
        assertNull(callback.getArgs());
        assertTrue(new ContainerUnit(UNIT, CARD).scan(service));
        assertEquals(List.of(true, 1), callback.getArgs());
        assertNull(stopped.getArgs());
    }

    @Test
    public void aRestartedScansFirstTimeoutDoesNotEndIt() throws Exception {
        MyHostApduService service = startScan(new OnceCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        OnceCallback callback = new OnceCallback();
        module.startScan(callback);
        // The second start reaches the same running service at 50 s with start id 2; at 100 s the
        // first start's 60 s have passed but the second's have not, so the scan must still be open
        // and succeed.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2); // as the system hands a running service a new start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(callback.getArgs());
        assertTrue(new ContainerUnit(UNIT, CARD).scan(service));
        assertEquals(List.of(true, 1), callback.getArgs());
    }
}
