package nl.dalsatra.hvc.scan.validation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.ScanValidationContract
import nl.dalsatra.hvc.android.R
import nl.dalsatra.hvc.config.dagger.EcoScanService

/**
 * Shows what was scanned, asks the webservice for advice on request and hands the waste category
 * the user picks back to the scan screen (RESULT_OK with "product"). For an unknown barcode it
 * offers a picture instead (RESULT_FIRST_USER with "barcode").
 */
class ScanValidationActivity : AppCompatActivity(), ScanValidationContract.View, ScanValidationContract.Navigator {

    lateinit var presenter: ScanValidationContract.Presenter

    companion object {
        private const val INTENT_BARCODE = "barcode"
        private const val INTENT_BARCODE_FORMAT = "barcode_format"
        private const val INTENT_FUNCTIONALITY = "functionality"
        private const val RESULT_PRODUCT = "product"

        fun createBarcodeValidation(activity: Activity, barcode: String, barcodeFormat: BarcodeFormat): Intent =
            Intent(activity, ScanValidationActivity::class.java).apply {
                putExtra(INTENT_BARCODE, barcode)
                putExtra(INTENT_BARCODE_FORMAT, barcodeFormat.name)
                putExtra(INTENT_FUNCTIONALITY, Functionality.BARCODE)
            }

        fun createImageValidation(activity: Activity, barcode: String?): Intent =
            Intent(activity, ScanValidationActivity::class.java).apply {
                putExtra(INTENT_BARCODE, barcode)
                putExtra(INTENT_FUNCTIONALITY, Functionality.OBJECTS)
            }
    }

    override val barcode: String? get() = intent.getStringExtra(INTENT_BARCODE)
    override val barcodeFormat: BarcodeFormat?
        get() = intent.getStringExtra(INTENT_BARCODE_FORMAT)?.let { BarcodeFormat.valueOf(it) }
    override val functionality: Functionality
        get() = intent.getSerializableExtra(INTENT_FUNCTIONALITY) as Functionality? ?: Functionality.OBJECTS
    override val lifecycleOwner: LifecycleOwner get() = this
    // The scan screen names no recognition type; the use cases then send the functionality.
    override val recognitionType: String? get() = null

    private lateinit var previewText: TextView
    private lateinit var previewImage: ImageView
    private lateinit var messageText: TextView
    private lateinit var buttonSend: Button
    private lateinit var progress: View
    private lateinit var results: LinearLayout
    private lateinit var emptyView: View
    private lateinit var barcodeFeedback: View
    private lateinit var notAllowedView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EcoScanService.inject(this)
        setContentView(R.layout.activity_scan_validation)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(
            if (functionality == Functionality.BARCODE) R.string.validation_title_barcode else R.string.validation_title_image
        )
        previewText = findViewById(R.id.validation_preview_text)
        previewImage = findViewById(R.id.validation_preview_image)
        messageText = findViewById(R.id.validation_message)
        buttonSend = findViewById(R.id.validation_send)
        progress = findViewById(R.id.validation_progress)
        results = findViewById(R.id.validation_results)
        emptyView = findViewById(R.id.validation_empty)
        barcodeFeedback = findViewById(R.id.validation_barcode_feedback)
        notAllowedView = findViewById(R.id.validation_not_allowed)

        buttonSend.setOnClickListener { presenter.onSendClicked() }
        // Closing an unrecognised object returns without a product.
        findViewById<View>(R.id.validation_empty_close).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<View>(R.id.validation_take_picture).setOnClickListener {
            setResult(Activity.RESULT_FIRST_USER, Intent().putExtra(INTENT_BARCODE, barcode))
            finish()
        }
    }

    override fun onDestroy() {
        EcoScanService.destroyScanValidationActivity()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        presenter.startPresenting()
    }

    override fun onStop() {
        presenter.stopPresenting()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_scan_validation, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_validation_info -> {
                presenter.onInfoClicked()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /** Shows one of the states below the preview (or none), with the send button only when idle. */
    private fun showState(state: View?, canSend: Boolean = false) {
        listOf(progress, results, emptyView, barcodeFeedback, notAllowedView).forEach {
            it.visibility = if (it == state) View.VISIBLE else View.GONE
        }
        buttonSend.visibility = if (canSend) View.VISIBLE else View.GONE
    }

    private fun showText(text: String) {
        messageText.text = text
        messageText.visibility = View.VISIBLE
    }

    override fun showBarcodeFeedback(adviceResult: AdviceResult?) {
        showState(barcodeFeedback)
    }

    override fun showEmptyView() {
        showState(emptyView)
    }

    override fun showError(errorCode: Int?, message: String?) {
        showState(null, canSend = true)
        showText(message ?: getString(R.string.validation_error_general))
    }

    override fun showImproveAdviceFeedback() {
        val form = layoutInflater.inflate(R.layout.dialog_improve_advice, null)
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.validation_improve_title)
            .setView(form)
            .setPositiveButton(R.string.validation_improve_send) { _, _ ->
                presenter.onImproveAdviceClicked(
                    true,
                    form.findViewById<EditText>(R.id.improve_email).text.toString(),
                    form.findViewById<EditText>(R.id.improve_message).text.toString()
                )
            }
            .setNegativeButton(R.string.validation_improve_cancel) { _, _ ->
                presenter.onImproveAdviceClicked(false, "", "")
            }
            .show()
    }

    override fun showLoading() {
        messageText.visibility = View.GONE
        showState(progress)
    }

    override fun showMessage(message: String) {
        showText(message)
    }

    override fun showNotAllowedView() {
        showState(notAllowedView)
    }

    override fun showPreviewBarcode(text: String) {
        previewText.text = text
        previewText.visibility = View.VISIBLE
    }

    override fun showPreviewObjects(bitmap: Bitmap) {
        previewImage.setImageBitmap(bitmap)
        previewImage.visibility = View.VISIBLE
    }

    override fun showResultImproveAdvice(result: Boolean) {
        showText(getString(if (result) R.string.validation_improve_success else R.string.validation_improve_failure))
    }

    override fun showResults(adviceResult: AdviceResult?) {
        results.removeAllViews()
        adviceResult?.title?.let { results.addView(TextView(this).apply { text = it; textSize = 20f }) }
        results.addView(TextView(this).apply { setText(R.string.validation_pick_hint) })
        adviceResult?.wasteCategories?.forEach { category ->
            results.addView(Button(this).apply {
                text = "${category.name}\n${category.subTitle}"
                setOnClickListener {
                    setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_PRODUCT, category))
                    finish()
                }
            })
        }
        showState(results)
    }

    override fun exit() {
        finish()
    }
}
