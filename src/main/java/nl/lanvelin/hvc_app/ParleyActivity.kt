package nl.lanvelin.hvc_app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import nu.parley.android.Parley
import nu.parley.android.ParleyView

/**
 * The customer's chat, opened by EcoScan.startParleyChatWithCustomerId with the customer's identity,
 * the chat token and the push token as extras.
 */
class ParleyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Parley.setSecret(intent.getStringExtra("parleySecret"))
        Parley.setUserInformation(
            intent.getStringExtra("parleyToken"),
            mapOf(
                ParleyView.CUSTOMER_ID to intent.getStringExtra("customerId"),
                ParleyView.NAME to intent.getStringExtra("userName"),
                "email" to intent.getStringExtra("email"),
                "address" to intent.getStringExtra("address"),
                "inbox" to intent.getStringExtra("inbox")
            )
        )
        Parley.setPushToken(intent.getStringExtra("fcmToken"))
        setContentView(ParleyView(this))
    }
}
