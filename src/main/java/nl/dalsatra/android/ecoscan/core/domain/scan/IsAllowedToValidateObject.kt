package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject

// SKELETON: to be filled (issue 5)
class IsAllowedToValidateObject @Inject constructor() {
    operator fun invoke(barcode: String?): Boolean = TODO()
}
