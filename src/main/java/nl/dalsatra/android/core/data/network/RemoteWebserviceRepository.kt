/*
 * Sends a request body to the webservice over an encrypted session and turns the reply into a
 * NetworkResult. secureRequest serialises the body with Moshi and wraps it with the call
 * identifier and version before sending it. Before sending, it calls resetCryptoSession when
 * NetworkSessionData reports no valid session. That runs createCryptoSession, which stores a fresh
 * encryption key and, after a verified handshake, the session id in NetworkSessionData. Error
 * bodies are decrypted with that stored key, so a handshake must come before any request whose
 * error is read.
 */
package nl.dalsatra.android.core.data.network

import com.squareup.moshi.Moshi
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import nl.dalsatra.android.core.data.config.NetworkConfig
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.exceptions.ErrorResponseException
import nl.dalsatra.android.core.data.exceptions.NetworkException
import nl.dalsatra.android.core.data.exceptions.NoConnectivityException
import nl.dalsatra.android.core.data.network.api.WebserviceApi
import nl.dalsatra.android.core.data.network.models.BaseRequestBody
import nl.dalsatra.android.core.data.network.models.BaseResponseBody
import nl.dalsatra.android.core.data.network.models.ErrorResponse
import nl.dalsatra.android.core.data.network.models.NetworkResult
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceRequestBody
import nl.dalsatra.android.core.data.network.models.wrapper.SecureResponse
import timber.log.Timber

class RemoteWebserviceRepository @Inject constructor(
    private val webserviceApi: WebserviceApi,
    private val encryptionService: EncryptionService,
    private val moshi: Moshi
) : WebserviceRepository {

    /**
     * Instance state shared by a request, its recursive retries and resetCryptoSession, rather
     * than a per-call local.
     */
    private var totalRetries = 0

    /**
     * On an unsuccessful response the session id is cleared and the encrypted error body is read;
     * status 2030 reruns this same request recursively while the handshake budget lasts, any other
     * status is thrown as ErrorResponseException and returned as the result's errorResponse.
     */
    override suspend fun <T : BaseResponseBody> secureRequest(
        callIdentifier: String,
        callVersion: String,
        requestBody: BaseRequestBody,
        responseBody: Class<T>
    ): NetworkResult<T> {
        Timber.d("secureRequest")
        return try {
            // A failed handshake is swallowed inside resetCryptoSession, so the request below is
            // still sent either way.
            if (!NetworkSessionData.hasValidCryptoSession()) {
                resetCryptoSession()
            }

            val requestBodyAsString = moshi.adapter(requestBody.javaClass).toJson(requestBody)
            val apiRequestBody = WebserviceRequestBody(callIdentifier, callVersion, requestBodyAsString)
            val dataServiceResponse = webserviceApi.secureRequest(apiRequestBody)
            if (dataServiceResponse.isSuccessful) {
                val bodyResponse = dataServiceResponse.body()
                val adapter = moshi.adapter(responseBody)
                // A successful response without a body makes the !! throw. That lands in the
                // generic catch and yields an empty NetworkResult.
                val result = adapter.fromJson(bodyResponse!!.body)
                return NetworkResult(response = result)
            }

            // Cleared on every unsuccessful response, before the error body is read, whatever
            // status it turns out to carry.
            NetworkSessionData.cryptoSessionId = null
            val errorBody = dataServiceResponse.errorBody()
            if (errorBody == null) {
                // A missing error body gets the invalid-session code with an empty message. It is
                // thrown straight to the catch below, so unlike the decrypted case it starts no
                // retry.
                throw ErrorResponseException(ErrorResponse(NetworkConfig.ERROR_CODE_INVALID_CRYPTO_SESSION, "", false))
            } else {
                val secureResponse = moshi.adapter(SecureResponse::class.java).fromJson(errorBody.string())
                if (secureResponse?.body == null) {
                    throw ErrorResponseException(ErrorResponse(NetworkConfig.ERROR_CODE_INVALID_CRYPTO_SESSION, "", false))
                } else {
                    val key = NetworkSessionData.encryptionKey
                    // Decrypts with the key stored by the last handshake and the IV sent in the
                    // response. If either is missing, or decryption or parsing gives null, the
                    // result is an empty NetworkResult.
                    if (secureResponse.initializationVector != null && key != null) {
                        val responseAsString = encryptionService.decryptMessageWithAES(
                            secureResponse.body,
                            key,
                            secureResponse.initializationVector)
                        val responseData = responseAsString?.let { moshi.adapter(ErrorResponse::class.java).fromJson(it) }
                        if (responseData != null) {
                            when (responseData.statusCode) {
                                // A retry passes through the session check at the top again, and
                                // its result becomes this call's result.
                                NetworkConfig.ERROR_CODE_INVALID_CRYPTO_SESSION -> if (totalRetries > 5) throw ErrorResponseException(responseData)
                                    else secureRequest(callIdentifier, callVersion, requestBody, responseBody) // Just try again, this should work
                                else -> {
                                    throw ErrorResponseException(responseData)
                                }
                            }
                        } else {
                            NetworkResult()
                        }
                    } else {
                        NetworkResult()
                    }
                }
            }
        } catch (e: ErrorResponseException) {
            NetworkResult(errorResponse = e.errorResponse)
        } catch (e: NoConnectivityException) {
            // Connectivity loss becomes status 401 with the exception's message, separate from
            // errors sent by the server.
            NetworkResult(errorResponse = ErrorResponse(401, e.message, true))
        } catch (e: Exception) {
            // Any other failure, such as a JSON parse error or the !! above, is logged and
            // returned with neither response nor errorResponse set.
            Timber.e(e, "Receive a network error")
            NetworkResult()
        } finally {
            // The request and its retries are done: the next request gets the whole budget again.
            totalRetries = 0
        }
    }

    private suspend fun resetCryptoSession() {
        // Counts the resets of one request and its retries; values 0 to 5 pass, so at most six
        // handshakes are attempted per request.
        if (totalRetries > 5) return

        totalRetries++
        NetworkSessionData.cryptoSessionId = null
        // These failures leave the session id null. The Boolean from createCryptoSession is
        // ignored, and other exceptions reach secureRequest's catches.
        try {
            createCryptoSession()
        } catch (e: SocketTimeoutException) {
        } catch (e: NetworkException) {
        } catch (e: IOException) {
        }
    }

    /**
     * The encryption key is stored before the server answers. The session id is set only when the
     * server echoes the authentication key back as authenticationAnswer. An unsuccessful response,
     * a null body or a mismatch returns false and leaves it unset.
     */
    private suspend fun createCryptoSession(): Boolean {
        val encryptionKey = encryptionService.generateRandomKey()
            ?: throw NetworkException(NetworkConfig.ERROR_CODE_INVALID_CRYPTO_SESSION, "error_message_invalid_crypto_session", false)
        NetworkSessionData.encryptionKey = encryptionKey
        val authenticationKey = encryptionService.generateRandomKey()
            ?: throw NetworkException(NetworkConfig.ERROR_CODE_INVALID_CRYPTO_SESSION, "error_message_invalid_crypto_session", false)
        val cryptoSessionRequestBody = CryptoSessionRequestBody(encryptionKey, authenticationKey)
        val createCryptoSessionResponseBaseDetails =
            webserviceApi.createCryptoSession(cryptoSessionRequestBody)
        if (createCryptoSessionResponseBaseDetails.isSuccessful) {
            val createCryptoSessionResponseBody = createCryptoSessionResponseBaseDetails.body()
            if (createCryptoSessionResponseBody != null && authenticationKey == createCryptoSessionResponseBody.authenticationAnswer) {
                NetworkSessionData.cryptoSessionId = createCryptoSessionResponseBody.cryptoSessionId
                return true
            }
        }
        return false
    }
}
