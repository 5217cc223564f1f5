package nl.dalsatra.android.ecoscan.core.domain.scan

import androidx.lifecycle.LiveData
import javax.inject.Inject
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.presentation.scan.models.Functionality

// SKELETON: to be filled (issue 5)
class ImproveProduct @Inject constructor(
    private val webserviceRepository: WebserviceRepository,
    private val userScanDataRepository: UserScanDataRepository
) {
    operator fun invoke(
        functionality: Functionality,
        uniqueId: String,
        email: String,
        message: String
    ): LiveData<Result<Boolean>> = TODO()
}
