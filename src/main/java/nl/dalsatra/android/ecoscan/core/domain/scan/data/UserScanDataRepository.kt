package nl.dalsatra.android.ecoscan.core.domain.scan.data

import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType

interface UserScanDataRepository {
    /** An id for this device, kept across starts. */
    fun getDeviceId(): String

    fun getTotalCreditsToday(): Int

    /** Called after a successful validation. */
    fun addCreditToday()

    fun getReturnType(): ReturnType
}
