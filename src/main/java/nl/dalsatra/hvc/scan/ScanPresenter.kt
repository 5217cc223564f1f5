package nl.dalsatra.hvc.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData
import nl.dalsatra.android.ecoscan.core.presentation.scan.BaseScanPresenter
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract

// SKELETON: to be checked (issue 4)
class ScanPresenter @Inject constructor(
    view: ScanContract.View,
    navigator: ScanContract.Navigator,
    getTotalCreditsToday: GetTotalCreditsToday,
    saveImageData: SaveImageData
) : BaseScanPresenter(view, navigator, getTotalCreditsToday, saveImageData) {

    override fun onPushNotificationDialogClicked(confirmed: Boolean): Unit = TODO()
}
