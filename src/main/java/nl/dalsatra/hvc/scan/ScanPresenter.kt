package nl.dalsatra.hvc.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData
import nl.dalsatra.android.ecoscan.core.presentation.scan.BaseScanPresenter
import nl.dalsatra.android.ecoscan.core.presentation.scan.ScanContract

class ScanPresenter @Inject constructor(
    view: ScanContract.View,
    navigator: ScanContract.Navigator,
    getTotalCreditsToday: GetTotalCreditsToday,
    saveImageData: SaveImageData
) : BaseScanPresenter(view, navigator, getTotalCreditsToday, saveImageData) {

    /**
     * This app asks nothing about push notifications (ScanActivity.showPushNotificationDialog shows
     * no dialog), so no answer ever comes here and there is nothing to act on.
     */
    override fun onPushNotificationDialogClicked(confirmed: Boolean) {
    }
}
