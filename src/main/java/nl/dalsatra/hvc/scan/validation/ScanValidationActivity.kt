package nl.dalsatra.hvc.scan.validation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.ScanValidationContract

// SKELETON: to be filled (issue 5)
class ScanValidationActivity : AppCompatActivity(), ScanValidationContract.View, ScanValidationContract.Navigator {

    lateinit var presenter: ScanValidationContract.Presenter

    companion object {
        fun createBarcodeValidation(activity: Activity, barcode: String, barcodeFormat: BarcodeFormat): Intent =
            Intent(activity, ScanValidationActivity::class.java)
                .putExtra("barcode", barcode)
                .putExtra("barcode_format", barcodeFormat.name)
                .putExtra("functionality", Functionality.BARCODE)

        fun createImageValidation(activity: Activity, barcode: String?): Intent =
            Intent(activity, ScanValidationActivity::class.java)
                .putExtra("barcode", barcode)
                .putExtra("functionality", Functionality.OBJECTS)
    }

    override val barcode: String? get() = TODO()
    override val barcodeFormat: BarcodeFormat? get() = TODO()
    override val functionality: Functionality get() = TODO()
    override val lifecycleOwner: LifecycleOwner get() = this
    override val recognitionType: String? get() = TODO()

    override fun showBarcodeFeedback(adviceResult: AdviceResult?): Unit = TODO()
    override fun showEmptyView(): Unit = TODO()
    override fun showError(errorCode: Int?, message: String?): Unit = TODO()
    override fun showImproveAdviceFeedback(): Unit = TODO()
    override fun showLoading(): Unit = TODO()
    override fun showMessage(message: String): Unit = TODO()
    override fun showNotAllowedView(): Unit = TODO()
    override fun showPreviewBarcode(text: String): Unit = TODO()
    override fun showPreviewObjects(bitmap: Bitmap): Unit = TODO()
    override fun showResultImproveAdvice(result: Boolean): Unit = TODO()
    override fun showResults(adviceResult: AdviceResult?): Unit = TODO()

    override fun exit() {
        finish()
    }
}
