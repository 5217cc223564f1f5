/*
 * Checks card registration through CardScannerModule's JS-facing calls against a CardBackend built
 * from the TEST URL and token. Each call's result is read from a React callback, once the module's
 * worker has posted it to the main looper. startModule and call are static so that NfcScanTest
 * reuses them. Each test gets a fresh module in setUp, and tearDown stops the backend so that the
 * next test can create its own.
 */
package com.jalvenix.cardscannerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.OnceCallback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.jalvenix.cardscannerlibrary.comm.RegisterCard;

import java.util.List;
import java.util.function.Consumer;

import nl.lanvelin.stubs.cardbackend.CardBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardRegistrationTest {
    static final String CARD = "04A1B2C3D4E5F6";

    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    CardScannerModule module;
    CardBackend backend;

    /** A host app in front with CardScanner initialized for TEST and NFC, and the TEST backend running. */
    static CardScannerModule startModule(ReactApplicationContext context) {
        // setup() takes the activity through create, start and resume, so the module sees a
        // resumed host through the context's current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.setCurrentActivity(activity);
        CardScannerModule module = new CardScannerModule(context);
        // initialize must run before any register or scan call; the last test shows that an
        // unknown id, or an environment outside TEST, ACCP and PROD, throws a RuntimeException
        // instead.
        module.initialize("hvc", "TEST", "NFC");
        return module;
    }

    /** What JS gets back, once the module's thread has posted it to the main thread. */
    static List<Object> call(Consumer<Callback> method) throws InterruptedException {
        // OnceCallback keeps the arguments of its invocation; getArgs stays null until it has been
        // called.
        OnceCallback callback = new OnceCallback();
        method.accept(callback);
        // Polls at most 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
        // each round so posted callbacks run; if nothing arrives it returns null, so the assertion
        // fails instead of the test hanging.
        for (int i = 0; i < 1000 && callback.getArgs() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callback.getArgs();
    }

    @Before
    public void setUp() throws Exception {
        module = startModule(context);
        backend = new CardBackend(Configurator.WEBSERVICE_URL_TEST, Configurator.REST_TOKEN_TEST);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void registersAndUnregistersACard() throws Exception {
        // true comes back only together with the backend holding the card; isRegistered then
        // reports true until unregisterCard removes it again.
        assertEquals(List.of(true), call(cb -> module.registerCard(CARD, cb)));
        assertTrue(backend.holds(CARD));
        assertEquals(List.of(true), call(module::isRegistered));
        assertEquals(List.of(true), call(module::unregisterCard));
        assertFalse(backend.holds(CARD));
        assertEquals(List.of(false), call(module::isRegistered));
    }

    @Test
    public void answersAfterTheHostActivityIsGone() throws Exception {
        // The callbacks must still be answered, and with the same results as when the host is
        // present.
        context.setCurrentActivity(null); // destroyed while the backend answers
        assertEquals(List.of(true), call(cb -> module.registerCard(CARD, cb)));
        assertEquals(List.of(true), call(module::unregisterCard));
    }

    @Test
    public void registrationNeedsTheBackendsConsent() throws Exception {
        // With nothing registered yet, unregistering answers false rather than true.
        assertEquals("no card to unregister", List.of(false), call(module::unregisterCard));

        backend.stop();
        // The module keeps sending REST_TOKEN_TEST, so a backend expecting another token refuses
        // it and stores nothing.
        backend = new CardBackend(Configurator.WEBSERVICE_URL_TEST, "another-token");
        assertEquals("token refused", List.of(false), call(cb -> module.registerCard(CARD, cb)));
        assertFalse(backend.holds(CARD));

        backend.stop();
        // With no backend at all, the call still answers false instead of throwing or never
        // calling back.
        assertEquals("backend down", List.of(false), call(cb -> module.registerCard(CARD, cb)));
        assertEquals(List.of(false), call(module::isRegistered));

        // Calling RegisterCard.doCall directly hands the callback a raw numeric code, here -3 for
        // a backend served under another path, where the module calls above answer booleans.
        backend = new CardBackend(Configurator.WEBSERVICE_URL_TEST + "/elsewhere", Configurator.REST_TOKEN_TEST);
        assertEquals("not found, asked in the background", List.of(-3), call(cb -> new RegisterCard(CARD).doCall(cb::invoke)));

        // The exact exception messages are pinned, since they are what a caller sees.
        assertEquals("An error occurred while company configs loading. Are you using a valid ID?",
                assertThrows(RuntimeException.class, () -> module.initialize("nobody", "TEST", "NFC")).getMessage());
        assertEquals("Environment must be TEST, ACCP or PROD",
                assertThrows(RuntimeException.class, () -> module.initialize("hvc", "DEV", "NFC")).getMessage());
    }
}
