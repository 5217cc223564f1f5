package nl.dalsatra.hvc.scan.validation

import nl.dalsatra.android.ecoscan.core.domain.scan.GetImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.ImproveProduct
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateBarcode
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateImage
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.BaseScanValidationPresenter
import nl.dalsatra.android.ecoscan.core.presentation.scan.validation.ScanValidationContract

/**
 * The validation screen's presenter; the return type its requests carry is the user's.
 */
class ScanValidationPresenter(
    view: ScanValidationContract.View,
    navigator: ScanValidationContract.Navigator,
    getImageData: GetImageData,
    improveProduct: ImproveProduct,
    isAllowedToValidateObject: IsAllowedToValidateObject,
    userScanDataRepository: UserScanDataRepository,
    validateBarcode: ValidateBarcode,
    validateImage: ValidateImage
) : BaseScanValidationPresenter(
    view, navigator, getImageData, improveProduct, isAllowedToValidateObject,
    userScanDataRepository.getReturnType(), validateBarcode, validateImage
)
