/*
 * Returns a LiveData whose block runs on Dispatchers.IO once the LiveData has an active observer.
 * The block emits loading, sends the picture and request fields to the webservice's
 * "validateImage" action, and adds a credit for today when the request succeeds. It then emits the
 * answer mapped to an AdviceResult, or an error.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateImageRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateImageResponseBody
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

/**
 * Asks the webservice for the advice on a picture, with the barcode scanned before it if any. The
 * object counts as recognised when the answer holds at least one recognition.
 */
class ValidateImage @Inject constructor(
    private val webserviceRepository: WebserviceRepository,
    private val userScanDataRepository: UserScanDataRepository
) {
    companion object {
        /** The app offers no choice, so every picture is sent as private. */
        private const val PRIVACY_TYPE = "PRIVATE"
    }

    /**
     * Each call builds a new LiveData, so every validation needs its own invoke. Observing the
     * same LiveData again does not resend the picture once its block has completed.
     */
    operator fun invoke(
        data: ByteArray,
        barcode: String?,
        recognitionType: String?,
        returnType: ReturnType
    ): LiveData<Result<AdviceResult>> = liveData(Dispatchers.IO) {
        emit(Result.loading())
        // A null recognitionType falls back to the name of Functionality.OBJECTS, so the field is
        // never null.
        val requestBody = ValidateImageRequestBody(
            image = data,
            fcmToken = null,
            deviceId = userScanDataRepository.getDeviceId(),
            privacyType = PRIVACY_TYPE,
            barcode = barcode,
            recognitionType = recognitionType ?: Functionality.OBJECTS.name,
            returnType = returnType.systemName
        )
        val result = webserviceRepository.secureRequest(
            "validateImage", "1", requestBody, ValidateImageResponseBody::class.java
        )
        // Only a successful request adds a credit, and the credit is added before the result is
        // emitted.
        if (result.isSuccess) userScanDataRepository.addCreditToday()
        emit(result.toResult { response ->
            val recognitions = response.imageRecognitions.orEmpty()
            // With two recognitions in the answer, isRecognised is true and wasteCategories has
            // two entries. With none, or an absent list, isRecognised is false and the list is
            // empty.
            AdviceResult(
                imageUrl = response.imageUrl,
                uniqueId = response.uniqueId.orEmpty(),
                isRecognised = recognitions.isNotEmpty(),
                title = response.title,
                wasteCategories = recognitions.map { it.toWasteCategory() },
                message = response.toastMessage?.message
            )
        })
    }
}
