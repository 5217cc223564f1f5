package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.data.utils.BarcodeUtils

/**
 * An object without a barcode may always be validated; with one, only when it is a product barcode.
 */
class IsAllowedToValidateObject @Inject constructor() {
    operator fun invoke(barcode: String?): Boolean =
        barcode == null || BarcodeUtils.isValidBarcode(barcode) || BarcodeUtils.isHealthCareBarcode(barcode)
}
