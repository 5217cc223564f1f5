package nl.dalsatra.android.ecoscan.core.data.scan

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType

// SKELETON: to be filled (issue 5)
class PreferenceUserScanDataRepository @Inject constructor(private val context: Context) : UserScanDataRepository {
    override fun getDeviceId(): String = TODO()
    override fun getTotalCreditsToday(): Int =
        context.getSharedPreferences("user_scan_data", Context.MODE_PRIVATE)
            .getInt("credits_" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), 0)
    override fun addCreditToday(): Unit = TODO()
    override fun getReturnType(): ReturnType = TODO()
}
