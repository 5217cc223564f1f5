/*
 * Checks that the EcoScan module's chat call opens ParleyActivity for the customer it is given.
 * Two calls in a row with different customers must each start the chat screen. Each time, the
 * screen's title shows the name with the customer id in brackets, so a chat still holding the
 * first customer would fail the second check.
 */
package nl.lanvelin.hvc_app

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ParleyChatTest {

    @Test
    fun chatOpensForTheCustomerItWasCalledFor() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val reactContext = ReactApplicationContext(host).apply { setCurrentActivity(host) }
        val module = NativeModulesPackage().createNativeModules(reactContext).first { it.name == "AppDelegate" } as EcoScan

        assertEquals("Anna (C-1)", openChat(module, "C-1", "Anna"))
        assertEquals("Bram (C-2)", openChat(module, "C-2", "Bram"))
    }

    private fun openChat(module: EcoScan, customerId: String, name: String): String {
        // The chat is started from the application context, not an activity, which is why the
        // NEW_TASK flag is checked below.
        module.startParleyChatWithCustomerId(customerId, name, "$name@example.com", "Street 1", "inbox", "token-$customerId", "fcm")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ParleyActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        val chat = Robolectric.buildActivity(ParleyActivity::class.java, started).setup().get()
        // The title is read as the first TextView inside the content view's first child, so any
        // change to that layout order breaks this test.
        val view = chat.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        return (view.getChildAt(0) as TextView).text.toString()
    }
}
