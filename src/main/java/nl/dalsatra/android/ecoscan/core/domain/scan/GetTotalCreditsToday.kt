/*
 * Use case that reads today's credit count; with PreferenceUserScanDataRepository, an earlier
 * day's count reads as zero.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository

class GetTotalCreditsToday @Inject constructor(private val userScanDataRepository: UserScanDataRepository) {
    operator fun invoke(): Int = userScanDataRepository.getTotalCreditsToday()
}
