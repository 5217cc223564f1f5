/*
 * Sends a barcode with its format, the device id and the wanted return type as the validateBarcode
 * call, version 1, on the IO dispatcher. The LiveData emits loading and then either the
 * AdviceResult or an error. A successful call adds one credit for today before the result is
 * emitted, so a credit count read after the result already includes it.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateBarcodeRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateBarcodeResponseBody
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

/**
 * Asks the webservice for the advice on a barcode. The answer carries no id of its own, so the
 * barcode is the id that improvement feedback refers to.
 */
class ValidateBarcode @Inject constructor(
    private val webserviceRepository: WebserviceRepository,
    private val userScanDataRepository: UserScanDataRepository
) {
    operator fun invoke(
        barcode: String,
        barcodeFormat: BarcodeFormat,
        recognitionType: String?,
        returnType: ReturnType
    ): LiveData<Result<AdviceResult>> = liveData(Dispatchers.IO) {
        emit(Result.loading())
        // A null recognitionType is sent as the name of Functionality.BARCODE, and the FCM token
        // is always sent as null.
        val requestBody = ValidateBarcodeRequestBody(
            barcode = barcode,
            barcodeFormat = barcodeFormat.systemName,
            deviceId = userScanDataRepository.getDeviceId(),
            fcmToken = null,
            recognitionType = recognitionType ?: Functionality.BARCODE.name,
            returnType = returnType.systemName
        )
        val result = webserviceRepository.secureRequest(
            "validateBarcode", "1", requestBody, ValidateBarcodeResponseBody::class.java
        )
        // Only a successful call counts a credit; a failed one leaves today's count unchanged.
        if (result.isSuccess) userScanDataRepository.addCreditToday()
        // The toast's message becomes the advice message. Each image recognition becomes a waste
        // category, with absent texts and lists turned empty.
        emit(result.toResult { response ->
            AdviceResult(
                imageUrl = response.imageUrl,
                uniqueId = barcode,
                isRecognised = response.barcodeRecognised,
                title = response.title,
                wasteCategories = response.imageRecognitions.map { it.toWasteCategory() },
                message = response.toastMessage?.message
            )
        })
    }
}
