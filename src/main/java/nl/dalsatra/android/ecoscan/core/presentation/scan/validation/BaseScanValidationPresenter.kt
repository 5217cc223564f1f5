/*
 * Runs the validation screen that follows a scan: it previews the barcode or stored image, sends
 * it to the matching use case on request, and renders the advice result. Every use case result is
 * observed with the view's lifecycle owner and routed through a status switch for success, error
 * and loading. A successful result stores its unique id, which the improve-advice feedback then
 * needs; before that, feedback is dropped.
 */
package nl.dalsatra.android.ecoscan.core.presentation.scan.validation

import android.graphics.BitmapFactory

import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.domain.scan.GetImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.ImproveProduct
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateBarcode
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateImage
import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

import timber.log.Timber

abstract class BaseScanValidationPresenter(
    private val view: ScanValidationContract.View,
    private val navigator: ScanValidationContract.Navigator,
    private val getImageData: GetImageData,
    private val improveProduct: ImproveProduct,
    private val isAllowedToValidateObject: IsAllowedToValidateObject,
    private val returnType: ReturnType,
    private val validateBarcode: ValidateBarcode,
    private val validateImage: ValidateImage
) : ScanValidationContract.Presenter {

    /**
     * Null until a validation succeeds; onImproveAdviceClicked does nothing while it is null.
     */
    private var uniqueId: String? = null

    override fun startPresenting() {
        // Exhaustive over both modes, so a new Functionality value would need a branch here.
        when (view.functionality) {
            Functionality.BARCODE -> startBarcodeFunctionality()
            Functionality.OBJECTS -> startImageFunctionality()
        }
    }

    /**
     * Stopping the screen always exits through the navigator.
     */
    override fun stopPresenting() {
        navigator.exit()
    }

    override fun onImproveAdviceClicked(improveAdvice: Boolean, email: String, message: String) {
        // Nothing is sent when improveAdvice is false.
        if (improveAdvice) uniqueId?.let {
            improveProduct(view.functionality, it, email, message).observe(view.lifecycleOwner, { result -> retrieveImproveAdviceResponse(result) })
        }
    }

    override fun onInfoClicked() {
        view.showImproveAdviceFeedback()
    }

    override fun onSendClicked() {
        when (view.functionality) {
            Functionality.BARCODE -> validateBarcode()
            Functionality.OBJECTS -> validateObject()
        }
    }

    private fun startBarcodeFunctionality() {
        view.barcode?.let { barcode ->
            view.showPreviewBarcode(barcode)
        }
    }

    /**
     * With no stored image nothing is previewed; when the barcode is not allowed the preview still
     * shows and the not-allowed view is shown as well.
     */
    private fun startImageFunctionality() {
        getImageData()?.let { data ->
            view.showPreviewObjects(BitmapFactory.decodeByteArray(data, 0, data.size))
            if (!isAllowedToValidateObject(view.barcode)) view.showNotAllowedView()
        }
    }

    private fun validateBarcode() {
        view.apply {
            // The view's properties are re-read through !! since interface properties cannot be
            // smart-cast after the null check; explicit invoke targets the use case property
            // rather than this zero-argument method of the same name.
            if (barcode != null && barcodeFormat != null) {
                showLoading()
                validateBarcode.invoke(
                    barcode!!,
                    barcodeFormat!!,
                    recognitionType,
                    returnType
                ).observe(lifecycleOwner, { result -> retrieveValidatedBarcodeResponse(result) })
            }
        }
    }

    private fun retrieveImproveAdviceResponse(result: Result<Boolean>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                // A success without data shows nothing; an error reports false, and loading is
                // only logged.
                result.data?.let {
                    view.showResultImproveAdvice(it)
                }
            }
            Result.Status.ERROR -> view.showResultImproveAdvice(false)
            Result.Status.LOADING -> Timber.i("Loading improve admin")
        }
    }

    private fun retrieveValidatedBarcodeResponse(result: Result<AdviceResult>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                result.data?.let { data ->
                    uniqueId = data.uniqueId
                    data.message?.let {
                        view.showMessage(it)
                    }
                    // An unrecognised barcode leads to the barcode feedback view, whereas an
                    // unrecognised object below leads to the empty view.
                    if (data.isRecognised) view.showResults(data) else view.showBarcodeFeedback(data)
                }
            }
            Result.Status.ERROR -> view.showError(result.errorCode, result.message)
            Result.Status.LOADING -> view.showLoading()
        }
    }

    private fun validateObject() {
        // No stored image means send does nothing and no loading is shown.
        getImageData()?.let { data ->
            view.showLoading()
            // The image bytes are read again at send time rather than kept from the preview.
            validateImage(
                data,
                view.barcode,
                view.recognitionType,
                returnType
            ).observe(view.lifecycleOwner, { result -> retrieveValidatedObjectResponse(result) })
        }
    }

    private fun retrieveValidatedObjectResponse(result: Result<AdviceResult>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                result.data?.let { data ->
                    uniqueId = data.uniqueId
                    data.message?.let {
                        view.showMessage(it)
                    }
                    if (data.isRecognised) view.showResults(data) else view.showEmptyView()
                }
            }
            Result.Status.ERROR -> view.showError(result.errorCode, result.message)
            Result.Status.LOADING -> view.showLoading()
        }
    }
}
