/*
 * Declares the validation screen's roles: a read-only view supplying the scanned input and
 * rendering results, a presenter for its events, and a navigator that only exits.
 */
package nl.dalsatra.android.ecoscan.core.presentation.scan.validation

import android.graphics.Bitmap

import androidx.lifecycle.LifecycleOwner

import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

interface ScanValidationContract {

    interface View {

        /**
         * The presenter only reads these; functionality is non-null here, unlike the scan screen's
         * view, so the presenter's when needs no null branch.
         */
        val barcode: String?
        val barcodeFormat: BarcodeFormat?
        val functionality: Functionality
        val lifecycleOwner: LifecycleOwner
        /**
         * Passed unchanged to both the barcode and the image validation use cases.
         */
        val recognitionType: String?

        fun showBarcodeFeedback(adviceResult: AdviceResult?)

        fun showEmptyView()

        fun showError(errorCode: Int?, message: String?)

        fun showImproveAdviceFeedback()

        fun showLoading()

        fun showMessage(message: String)

        fun showNotAllowedView()

        fun showPreviewBarcode(text: String)

        fun showPreviewObjects(bitmap: Bitmap)

        /**
         * True on confirmed feedback, false on an error.
         */
        fun showResultImproveAdvice(result: Boolean)

        fun showResults(adviceResult: AdviceResult?)
    }

    interface Presenter {

        fun onImproveAdviceClicked(improveAdvice: Boolean, email: String, message: String)

        fun onInfoClicked()

        fun onSendClicked()

        fun startPresenting()

        fun stopPresenting()
    }

    interface Navigator {

        fun exit()
    }
}
