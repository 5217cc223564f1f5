/*
 * Builds feedback on an advice into ImproveAdviceRequestBody with the stored device id. It sends
 * the body as the improveAdvice call, version 1, on the IO dispatcher. The returned LiveData first
 * emits loading and then the mapped outcome. A success carries the answer's success flag, which
 * reads false when absent, and an error carries the webservice's status code.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.data.scan.models.ImproveAdviceRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ImproveAdviceResponseBody
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

/**
 * Sends the user's feedback on the advice with the given id; the result tells whether the
 * webservice accepted it.
 */
class ImproveProduct @Inject constructor(
    private val webserviceRepository: WebserviceRepository,
    private val userScanDataRepository: UserScanDataRepository
) {
    operator fun invoke(
        functionality: Functionality,
        uniqueId: String,
        email: String,
        message: String
    ): LiveData<Result<Boolean>> = liveData(Dispatchers.IO) {
        // Loading comes first so observers can show progress while the request runs.
        emit(Result.loading())
        // For barcode scans, uniqueId is the barcode itself, as set by ValidateBarcode.
        val requestBody = ImproveAdviceRequestBody(
            functionality = functionality.name,
            deviceId = userScanDataRepository.getDeviceId(),
            uniqueId = uniqueId,
            email = email,
            message = message
        )
        emit(webserviceRepository.secureRequest(
            "improveAdvice", "1", requestBody, ImproveAdviceResponseBody::class.java
        ).toResult { it.success })
    }
}
