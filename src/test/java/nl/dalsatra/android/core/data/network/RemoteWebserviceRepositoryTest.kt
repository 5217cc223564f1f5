/*
 * Exercises RemoteWebserviceRepository.secureRequest over Retrofit and OkHttp built from the app's
 * DalsaTraCoreModule, against a StandInWebservice or a MockWebServer. Session state sits in the
 * NetworkSessionData singleton. setUp clears that state so each test starts without a session, and
 * gives the default network an internet capability. The tests cover a validated barcode, reopening
 * expired sessions, an error reply without retry, a handshake answer from a server that cannot
 * read the challenge, and a missing connection.
 */
package nl.dalsatra.android.core.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.runBlocking
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.network.api.WebserviceApi
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateBarcodeRequestBody
import nl.dalsatra.android.ecoscan.core.data.scan.models.ValidateBarcodeResponseBody
import nl.dalsatra.hvc.config.dagger.DalsaTraCoreModule
import nl.dalsatra.hvc.config.dagger.EcoScanService
import nl.lanvelin.stubs.webservice.StandInWebservice
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class RemoteWebserviceRepositoryTest {

    private val context = RuntimeEnvironment.getApplication() as Context
    private val coreModule = DalsaTraCoreModule()
    private val moshi = coreModule.provideMoshi()
    private val encryptionService = EncryptionService()
    private val standIn = StandInWebservice()
    private val request = ValidateBarcodeRequestBody("8710000000017", "EAN_13", null, null, "BARCODE", "ADVICE")

    @Before
    fun setUp() {
        // NetworkSessionData is shared across tests in one JVM; a session left by an earlier test
        // would be reused and throw off the sessionsOpened counts.
        NetworkSessionData.cryptoSessionId = null
        NetworkSessionData.encryptionKey = null
        // Robolectric's default network has no capabilities, which the app reads as no connection.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @After
    fun tearDown() = standIn.stop()

    /** The app's own pieces and settings, on the given base URL instead of the fixed dev port. */
    private fun repository(baseUrl: String): RemoteWebserviceRepository {
        // Settings, converter factory and OkHttp client come from the app's own providers, so
        // conversion and connectivity behave as in the app; only the base URL differs.
        val settings = EcoScanService.webserviceSettings(context)
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(coreModule.provideConverterFactory(moshi, settings, encryptionService))
            .client(coreModule.provideOkHttpClient(context))
            .build()
            .create(WebserviceApi::class.java)
        return RemoteWebserviceRepository(api, encryptionService, moshi)
    }

    /**
     * The port returned by start goes into the base URL, so the repository talks to the
     * StandInWebservice started for this test.
     */
    private fun standInRepository() = repository("http://localhost:${standIn.start(0)}/Webservice/")

    /**
     * secureRequest suspends, so runBlocking waits for its result; the identifier defaults to the
     * call the StandInWebservice answers.
     */
    private fun RemoteWebserviceRepository.validate(identifier: String = "validateBarcode") = runBlocking {
        secureRequest(identifier, "1", request, ValidateBarcodeResponseBody::class.java)
    }

    @Test
    fun validatesBarcodeThroughEncryptedSession() {
        // response!! throws if the call ended in an error response instead of a body.
        val response = standInRepository().validate().response!!

        assertTrue(response.barcodeRecognised)
        assertEquals("Mineral water 1.5 l", response.title)
        assertEquals("PMD", response.imageRecognitions.single().productCategory)
    }

    @Test
    fun expiredSessionIsReopenedAndRequestRetried() {
        val repository = standInRepository()
        repository.validate()
        val firstSession = NetworkSessionData.cryptoSessionId!!
        // Each expiry makes the next validate open a fresh session and retry the request; one
        // first session plus seven reopened ones gives the eight counted below.
        repeat(7) {
            standIn.expireSessions()
            assertTrue(repository.validate().isSuccess)
        }

        assertEquals(8, standIn.sessionsOpened.get())
        assertNotEquals(firstSession, NetworkSessionData.cryptoSessionId)
    }

    @Test
    fun errorResponseIsReportedWithoutRetry() {
        // An unknown call name comes back as status 4004 with no body; only the first session is
        // opened, so the error causes no reopen and no retry.
        val result = standInRepository().validate("noSuchCall")

        assertNull(result.response)
        assertEquals(4004, result.errorResponse!!.statusCode)
        assertEquals(1, standIn.sessionsOpened.get())
        // No session id is left behind after this error.
        assertNull(NetworkSessionData.cryptoSessionId)
    }

    @Test
    fun handshakeAnswerFromServerWithoutPrivateKeyOpensNoSession() {
        // Answers in the right form, encrypted with the client's session key, but can't read the challenge;
        // then refuses each request (up to 20) with status 2030.
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Counts the requests that were not handshakes, so the server can stop refusing after
            // a fixed number.
            var refusals = 0
            override fun dispatch(request: RecordedRequest): MockResponse {
                val iv = encryptionService.generateRandomIVCode()
                // Encrypts with the key the client itself put into NetworkSessionData before the
                // handshake, so the client can read the forged answer; newlines are stripped so
                // the ciphertext fits in one JSON string.
                fun encrypted(json: String) = encryptionService.encryptMessageWithAES(json, NetworkSessionData.encryptionKey!!, iv)!!.replace("\n", "")
                if (request.path!!.endsWith("createCryptoSession")) {
                    val body = encrypted("""{"authenticationAnswer":"guess","cryptoSessionId":"forged"}""")
                    return MockResponse().setBody("""{"body":"$body","initializationVector":"$iv","statusCode":"0"}""")
                }
                // The 21st refused request gets a 404 instead, which caps how long a client that
                // keeps retrying can run.
                if (refusals++ == 20) return MockResponse().setResponseCode(404)
                val refusal = encrypted("""{"statusCode":2030}""")
                return MockResponse().setResponseCode(401).setBody("""{"body":"$refusal","initializationVector":"$iv","statusCode":2030}""")
            }
        }
        server.use {
            // The repository gives up and reports the server's 2030.
            assertEquals(2030, repository(it.url("/Webservice/").toString()).validate().errorResponse!!.statusCode)
            // The first recorded request is a handshake; the request that follows it goes out with
            // an empty cryptoSessionId, because the forged answer opened no session.
            it.takeRequest()
            val secureRequest = it.takeRequest()
            assertTrue(secureRequest.path!!.endsWith("secureRequest"))
            assertTrue(secureRequest.body.readUtf8().contains("\"cryptoSessionId\":\"\""))
            // Twelve requests means the client stopped long before the dispatcher's cap of twenty
            // refusals.
            assertEquals("six handshakes, each with its request", 12, it.requestCount)
        }
    }

    @Test
    fun noConnectivityGivesErrorResponse() {
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
        // With the default network inactive, the repository answers "No internet connection"
        // without opening a session.
        shadowOf(connectivityManager).setDefaultNetworkActive(false)

        val result = standInRepository().validate()

        assertEquals("No internet connection", result.errorResponse!!.statusMessage)
        assertEquals(0, standIn.sessionsOpened.get())
    }
}
