/*
 * Stores three things in one private preferences file: a random device id created on first use, a
 * per-day credit count and the return type. getDeviceId and addCreditToday are synchronized, so
 * two threads cannot create two ids, and concurrent increments cannot overwrite each other.
 */
package nl.dalsatra.android.ecoscan.core.data.scan

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.model.ReturnType

/**
 * The user's scan data in the app's SharedPreferences. Credits are counted per day: a count stored
 * under an earlier date counts as none.
 */
class PreferenceUserScanDataRepository @Inject constructor(private val context: Context) : UserScanDataRepository {

    companion object {
        private const val PREFERENCES_NAME = "user_scan_data"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_CREDITS_DATE = "credits_date"
        private const val KEY_CREDITS = "credits"
        private const val KEY_RETURN_TYPE = "return_type"
    }

    /**
     * Looked up on each access; Android returns the same SharedPreferences instance for the same
     * name.
     */
    private val preferences get() = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @Synchronized
    override fun getDeviceId(): String =
        preferences.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }

    /**
     * Example: a count of 3 stored under yesterday's date reads as 0 today, and the next
     * addCreditToday stores 1 under today's date.
     */
    override fun getTotalCreditsToday(): Int =
        if (preferences.getString(KEY_CREDITS_DATE, null) == today()) preferences.getInt(KEY_CREDITS, 0) else 0

    @Synchronized
    override fun addCreditToday() {
        preferences.edit()
            .putString(KEY_CREDITS_DATE, today())
            .putInt(KEY_CREDITS, getTotalCreditsToday() + 1)
            .apply()
    }

    /**
     * A missing or unknown stored name falls back to ADVICE.
     */
    override fun getReturnType(): ReturnType =
        ReturnType.values().find { it.systemName == preferences.getString(KEY_RETURN_TYPE, null) } ?: ReturnType.ADVICE

    /**
     * The date uses the device's default time zone, so the count resets at local midnight;
     * Locale.US keeps the digits ASCII for the string comparison.
     */
    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
