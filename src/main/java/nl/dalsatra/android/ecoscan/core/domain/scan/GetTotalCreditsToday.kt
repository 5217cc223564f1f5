package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository

// SKELETON: to be filled (issue 4)
class GetTotalCreditsToday @Inject constructor(private val userScanDataRepository: UserScanDataRepository) {
    operator fun invoke(): Int = TODO()
}
