package nl.dalsatra.android.ecoscan.core.domain.scan

import androidx.lifecycle.LiveData
import javax.inject.Inject
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.AdviceResult
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType

// SKELETON: to be filled (issue 5)
class ValidateBarcode @Inject constructor(
    private val webserviceRepository: WebserviceRepository,
    private val userScanDataRepository: UserScanDataRepository
) {
    operator fun invoke(
        barcode: String,
        barcodeFormat: BarcodeFormat,
        recognitionType: String?,
        returnType: ReturnType
    ): LiveData<Result<AdviceResult>> = TODO()
}
