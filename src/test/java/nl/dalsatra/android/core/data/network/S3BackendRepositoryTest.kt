/*
 * Checks S3BackendRepository.getMaintanance against maintenance JSON served by a MockWebServer,
 * through an S3Api with a plain Moshi converter and the app's OkHttp client. Message language
 * follows the default Locale, which the tests change and tearDown restores. The offline flag, the
 * upgrade entry for the app's client id and connectivity together decide the Result's status,
 * errorCode and MaintenanceResult. The last test checks AndroidDevicePermissionRepository with
 * granted and denied permissions.
 */
package nl.dalsatra.android.core.data.network

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.util.Locale
import kotlinx.coroutines.runBlocking
import nl.dalsatra.android.core.data.devices.AndroidDevicePermissionRepository
import nl.dalsatra.android.core.data.network.api.S3Api
import nl.dalsatra.android.core.domain.backend.model.MaintenanceResult
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.hvc.config.dagger.DalsaTraCoreModule
import nl.dalsatra.hvc.config.dagger.EcoScanService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@RunWith(RobolectricTestRunner::class)
class S3BackendRepositoryTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Kept so tearDown can restore it; a changed default locale would otherwise carry over into
     * later tests in the same JVM.
     */
    private val defaultLocale = Locale.getDefault()

    /** As DalsaTraCoreModule.provideS3Api builds it, on the mock server instead of the bucket. */
    private val repository = S3BackendRepository(
        Retrofit.Builder()
            .baseUrl(server.url("/"))
            .addConverterFactory(MoshiConverterFactory.create())
            .client(DalsaTraCoreModule().provideOkHttpClient(context))
            .build()
            .create(S3Api::class.java),
        EcoScanService.webserviceSettings(context)
    )

    @Before
    fun setUp() {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // As in the network tests, Robolectric's default network needs the internet capability
        // before the app sees a connection.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun tearDown() {
        Locale.setDefault(defaultLocale)
        server.shutdown()
    }

    /**
     * Queues one response per call, with a single upgrade entry for clientId and English and Dutch
     * messages for both maintenance and upgrade.
     */
    private fun maintenance(offline: Boolean, minimalAppCode: Int, clientId: String = "hvc-android"): Result<MaintenanceResult> {
        server.enqueue(MockResponse().setBody("""{"maintenance":{"is_offline":$offline,"messages":[
            {"language":"en","message":"Down for maintenance"},{"language":"nl","message":"Onderhoud"}]},
            "upgrades":[{"client_id":"$clientId","minimal_app_code":$minimalAppCode,"messages":[
            {"language":"en","message":"Please update"},{"language":"nl","message":"Werk de app bij"}]}]}"""))
        // getMaintanance suspends, so runBlocking waits for it; each call consumes the response
        // just queued.
        return runBlocking { repository.getMaintanance() }
    }

    @Test
    fun onlineClientAtSupportedVersionSucceeds() {
        Locale.setDefault(Locale.ENGLISH)
        val result = maintenance(offline = false, minimalAppCode = 0)

        // Not offline and minimal_app_code 0 gives SUCCESS with both flags false; the English
        // messages are still filled in, in the order isOffline, offlineMessage, mustUpdate,
        // updateMessage.
        assertEquals(Result.Status.SUCCESS, result.status)
        assertEquals(MaintenanceResult(false, "Down for maintenance", false, "Please update"), result.data)
        // The maintenance file is fetched from the root of the base URL.
        assertEquals("/maintenance.json", server.takeRequest().path)
    }

    @Test
    fun offlineOutdatedUnknownClientAndNoConnectionAreErrors() {
        // The Dutch locale picks the nl messages; being offline gives error code 123 with
        // isOffline set.
        Locale.setDefault(Locale("nl"))
        maintenance(offline = true, minimalAppCode = 0).let {
            assertEquals(123, it.errorCode)
            assertTrue(it.data!!.isOffline)
            assertEquals("Onderhoud", it.data!!.offlineMessage)
        }

        // The JSON has no French message, and the English one is used; minimal_app_code 2 makes
        // mustUpdate true where 0 did not, and that also gives code 123.
        Locale.setDefault(Locale.FRENCH)
        maintenance(offline = false, minimalAppCode = 2).let {
            assertEquals(123, it.errorCode)
            assertFalse(it.data!!.isOffline)
            assertTrue(it.data!!.mustUpdate)
            assertEquals("Please update", it.data!!.updateMessage)
        }

        // With only another client's upgrade entry, the result is ERROR with code 1337, and it is
        // marked both offline and in need of an update.
        maintenance(offline = false, minimalAppCode = 0, clientId = "other-app").let {
            assertEquals(Result.Status.ERROR, it.status)
            assertEquals(1337, it.errorCode)
            assertTrue(it.data!!.isOffline && it.data!!.mustUpdate)
        }

        // Without a connection, code 700 comes with isOffline true, the no-internet text as
        // offline message and no update message.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        runBlocking { repository.getMaintanance() }.let {
            assertEquals(700, it.errorCode)
            assertEquals(MaintenanceResult(true, "No internet connection", false, null), it.data)
        }
    }

    @Test
    fun grantedAndDeniedPermissionsAreToldApart() {
        val permissions = AndroidDevicePermissionRepository(context)
        // CAMERA is granted and POST_NOTIFICATIONS denied; RECORD_AUDIO is left at the default.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)

        assertTrue(permissions.hasDevicePermission(listOf(Manifest.permission.CAMERA)))
        // Every listed permission must be granted, and RECORD_AUDIO never is, so a list holding it
        // answers false.
        assertFalse(permissions.hasDevicePermission(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)))
        assertFalse(permissions.hasPushNotificationPermission())
        // hasPushNotificationPermission follows the POST_NOTIFICATIONS grant as soon as it
        // changes.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertTrue(permissions.hasPushNotificationPermission())
    }
}
