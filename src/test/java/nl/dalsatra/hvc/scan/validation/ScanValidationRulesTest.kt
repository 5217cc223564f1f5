/*
 * Exercises ScanValidationActivity with its presenter and use cases, with EcoScanService's cached
 * webservice and image repositories replaced through preset. The webservice object records each
 * call in requests and answers with whatever answer and error hold at call time, so each test sets
 * them just before the request it means. Tests open the screen through the activity's intent
 * factories and wait on the main looper for the view that marks an answer. The checks cover
 * request bodies, the result intents and codes, and the day's credits in shared preferences.
 */
package nl.dalsatra.hvc.scan.validation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.data.network.models.BaseRequestBody
import nl.dalsatra.android.core.data.network.models.BaseResponseBody
import nl.dalsatra.android.core.data.network.models.ErrorResponse
import nl.dalsatra.android.core.data.network.models.NetworkResult
import nl.dalsatra.android.ecoscan.core.data.scan.PreferenceUserScanDataRepository
import nl.dalsatra.android.ecoscan.core.data.scan.models.*
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategory
import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategoryDescription
import nl.dalsatra.hvc.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The screen, presenter and use cases, against a webservice that answers what each test sets. */
@RunWith(RobolectricTestRunner::class)
class ScanValidationRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val userData = PreferenceUserScanDataRepository(app)
    /**
     * Only built, never set up; it serves as the Context for the intent factories.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * Each webservice call as identifier and request body, in call order.
     */
    private val requests = mutableListOf<Pair<String, BaseRequestBody>>()
    /**
     * Read when a call runs, not when the screen opens, so it may change between requests on the
     * same screen.
     */
    private var answer: BaseResponseBody? = null
    private var error: ErrorResponse? = null
    private val image = ByteArray(4)
    /**
     * The nulls here come back as empty strings and lists in the WasteCategory the screen returns,
     * as the first test checks.
     */
    private val water = ImageRecognition(0.9f, null, "PMD bin", "PMD", null, listOf(RecognitionSummary(null, "Rinse")))

    @Before
    fun setUp() {
        preset("webserviceRepository", object : WebserviceRepository {
            override suspend fun <T : BaseResponseBody> secureRequest(
                callIdentifier: String, callVersion: String, requestBody: BaseRequestBody, responseBody: Class<T>
            ): NetworkResult<T> {
                requests += callIdentifier to requestBody
                // Class.cast passes null through but throws on an answer of another type, so
                // answer must match the body type the call expects.
                return NetworkResult(responseBody.cast(answer), error)
            }
        })
        preset("imageDataRepository", object : ImageDataRepository {
            override fun saveImageData(data: ByteArray) = Unit
            override fun getImageData() = image
            override fun clear() = Unit
        })
    }

    @After
    fun tearDown() {
        preset("webserviceRepository", null)
        preset("imageDataRepository", null)
    }

    private fun screen(intent: Intent) = Robolectric.buildActivity(ScanValidationActivity::class.java, intent).setup().get()

    private fun Activity.view(id: Int) = findViewById<View>(id)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Taps send and waits until the given view shows, which marks the request as answered.
     */
    private fun Activity.send(shows: Int) {
        view(R.id.validation_send).performClick()
        await { view(shows).visibility == View.VISIBLE }
    }

    /**
     * Opens the improve form from the menu, fills it and confirms.
     */
    private fun Activity.improve(email: String, message: String) {
        shadowOf(this).clickMenuItem(R.id.menu_validation_info)
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        form.findViewById<EditText>(R.id.improve_email)!!.setText(email)
        form.findViewById<EditText>(R.id.improve_message)!!.setText(message)
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun barcodeAnswersArePickedOrOfferAPicture() {
        answer = ValidateBarcodeResponseBody("Water", null, true, listOf(water))
        val known = screen(ScanValidationActivity.createBarcodeValidation(host, "8710000000017", BarcodeFormat.EAN_13))
        assertEquals("8710000000017", known.text(R.id.validation_preview_text))
        known.send(R.id.validation_results)
        // A barcode validation sends the code, its format name, the stored device id, and the
        // BARCODE and ADVICE kinds.
        assertEquals(
            "validateBarcode" to ValidateBarcodeRequestBody("8710000000017", "EAN_13", userData.getDeviceId(), null, "BARCODE", "ADVICE"),
            requests.single()
        )
        val results = known.findViewById<LinearLayout>(R.id.validation_results)
        // Picking the last result finishes with RESULT_OK and that product.
        results.getChildAt(results.childCount - 1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(known).resultCode)
        assertEquals(
            WasteCategory("PMD bin", "PMD", "", emptyList(), 0.9f, listOf(WasteCategoryDescription("Rinse", ""))),
            shadowOf(known).resultIntent.getParcelableExtra<WasteCategory>("product")
        )

        // An answer with only a toast shows its text and offers a picture instead of results.
        answer = ValidateBarcodeResponseBody(toastMessage = ToastMessage("Not known yet", "Unknown"))
        val unknown = screen(ScanValidationActivity.createBarcodeValidation(host, "8710000000093", BarcodeFormat.EAN_13))
        unknown.send(R.id.validation_barcode_feedback)
        assertEquals("Not known yet", unknown.text(R.id.validation_message))
        unknown.view(R.id.validation_take_picture).performClick()
        // The picture button ends with RESULT_FIRST_USER and hands the barcode back.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(unknown).resultCode)
        assertEquals("8710000000093", shadowOf(unknown).resultIntent.getStringExtra("barcode"))
        // Both answered validations count, so two credits for today.
        assertEquals(2, userData.getTotalCreditsToday())
    }

    @Test
    fun picturesAreSentOnlyWithProductBarcodes() {
        // A code that is no product barcode shows the refusal and hides send.
        val refused = screen(ScanValidationActivity.createImageValidation(host, "ABC-123"))
        assertEquals(View.VISIBLE, refused.view(R.id.validation_not_allowed).visibility)
        assertEquals(View.GONE, refused.view(R.id.validation_send).visibility)

        answer = ValidateImageResponseBody(imageRecognitions = listOf(water), uniqueId = "u1")
        // With no barcode, the picture is sent as PRIVATE with OBJECTS and ADVICE.
        screen(ScanValidationActivity.createImageValidation(host, null)).send(R.id.validation_results)
        assertEquals(
            "validateImage" to ValidateImageRequestBody(image, null, userData.getDeviceId(), "PRIVATE", null, "OBJECTS", "ADVICE"),
            requests.single()
        )

        answer = ValidateImageResponseBody(toastMessage = ToastMessage("Not recognised", null))
        // 871000000009 gives odd places 9 and even places 16×3=48. The total 57 needs check digit
        // 3, which is there, so this picture is allowed.
        val unrecognised = screen(ScanValidationActivity.createImageValidation(host, "8710000000093"))
        unrecognised.send(R.id.validation_empty)
        unrecognised.view(R.id.validation_empty_close).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(unrecognised).resultCode)
        // Closing the empty answer returns OK with no product.
        assertFalse(shadowOf(unrecognised).resultIntent?.hasExtra("product") ?: false)

        val allowed = IsAllowedToValidateObject()
        assertTrue(allowed("96385074") && allowed("01087100000000171725010110ABC123456789012345678"))
        // Each case differs from an accepted one only in its last GTIN digit. For 871000000001,
        // odd places give 9 and even places 8×3=24, so 33 needs 7, not 8.
        assertFalse(allowed("8710000000018") || allowed("01087100000000181725010110ABC123456789012345678"))
    }

    @Test
    fun feedbackIsSentForTheValidatedBarcodeAndItsAnswerShown() {
        val validation = screen(ScanValidationActivity.createBarcodeValidation(host, "8710000000017", BarcodeFormat.EAN_13))
        validation.improve("a@b.nl", "Glass")
        // With nothing validated yet, the form sends no request.
        assertTrue(requests.isEmpty())

        answer = ValidateBarcodeResponseBody("Water", null, true, listOf(water))
        validation.send(R.id.validation_results)
        // Set only after the barcode answer arrived, so the validation request still got its own
        // body type.
        answer = ImproveAdviceResponseBody(true)
        validation.improve("a@b.nl", "Glass")
        await { validation.text(R.id.validation_message) == app.getString(R.string.validation_improve_success) }
        assertEquals("improveAdvice" to ImproveAdviceRequestBody("BARCODE", userData.getDeviceId(), "8710000000017", "a@b.nl", "Glass"), requests.last())

        answer = ImproveAdviceResponseBody(false)
        validation.improve("a@b.nl", "Glass")
        // A false answer shows the failure text in the same message view.
        await { validation.text(R.id.validation_message) == app.getString(R.string.validation_improve_failure) }
    }

    @Test
    fun errorsAreShownAndEarnNoCredit() {
        val validation = screen(ScanValidationActivity.createBarcodeValidation(host, "8710000000017", BarcodeFormat.EAN_13))
        error = ErrorResponse(401, "No internet connection", true)
        // A returned error shows its message and keeps send visible for a retry.
        validation.send(R.id.validation_message)
        assertEquals("No internet connection", validation.text(R.id.validation_message))
        assertEquals(View.VISIBLE, validation.view(R.id.validation_send).visibility)

        error = null
        // Neither answer nor error is set, so the screen falls back to its general error text.
        validation.send(R.id.validation_message)
        assertEquals(app.getString(R.string.validation_error_general), validation.text(R.id.validation_message))
        // Neither attempt produced an answer, so no credit is earned.
        assertEquals(0, userData.getTotalCreditsToday())
    }

    @Test
    fun deviceIdIsKeptAndCreditsCountPerDay() {
        // A second repository on the same preferences reads the same device id.
        assertEquals(userData.getDeviceId(), PreferenceUserScanDataRepository(app).getDeviceId())
        assertNotEquals("", userData.getDeviceId())
        userData.addCreditToday()
        userData.addCreditToday()
        assertEquals(2, userData.getTotalCreditsToday())
        // An earlier stored day makes today's count start again at 0.
        app.getSharedPreferences("user_scan_data", 0).edit().putString("credits_date", "2000-01-01").commit()
        assertEquals(0, userData.getTotalCreditsToday())
        userData.addCreditToday()
        assertEquals(1, userData.getTotalCreditsToday())
    }
}
