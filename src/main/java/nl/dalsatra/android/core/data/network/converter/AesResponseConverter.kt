/*
 * Decrypts and checks the server's reply, producing either a response body or an
 * ErrorResponseException. The outer JSON supplies the ciphertext, IV and status code, and the
 * ciphertext is decrypted with the session key from NetworkSessionData. Only a status of 0 with
 * non-empty plaintext counts as success. Every failure path throws, and the response body is
 * closed in all cases.
 */
package nl.dalsatra.android.core.data.network.converter

import com.squareup.moshi.JsonAdapter
import nl.dalsatra.android.core.data.config.NetworkConfig
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.exceptions.ErrorResponseException
import nl.dalsatra.android.core.data.network.models.ErrorResponse
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceResponseBody
import nl.dalsatra.android.core.data.network.models.wrapper.SecureResponse
import okhttp3.ResponseBody
import retrofit2.Converter

class AesResponseConverter(
    private val dataAdapter: JsonAdapter<SecureResponse>,
    private val errorResponseAdapter: JsonAdapter<ErrorResponse>,
    private val encryptionService: EncryptionService
) : Converter<ResponseBody, WebserviceResponseBody?> {

    override fun convert(value: ResponseBody): WebserviceResponseBody? {
        try {
            val secureResponse = dataAdapter.fromJson(value.source())

            // Ciphertext, session key and IV are all needed to decrypt; if the outer JSON parsed
            // to null, the network IO error code is used because no status code is available.
            if (secureResponse?.body == null || NetworkSessionData.encryptionKey == null || secureResponse.initializationVector == null) {
                /** Invalid secure response received. */
                throw ErrorResponseException(
                    ErrorResponse(
                        secureResponse?.statusCode
                            ?: NetworkConfig.ERROR_CODE_NETWORK_IO_EXCEPTION,
                        "error_message_unknown_network_error", true
                    )
                )
            }

            val decryptedBody = encryptionService.decryptMessageWithAES(
                secureResponse.body,
                NetworkSessionData.encryptionKey!!,
                secureResponse.initializationVector
            )

            // For example, status 0 with plaintext "" still fails, and status 5 is an error
            // whatever the plaintext holds.
            if (secureResponse.statusCode != 0 || decryptedBody == null || decryptedBody.isEmpty()) {
                /** Error or invalid body received */
                if (decryptedBody == null || decryptedBody.isEmpty()) {
                    // Empty plaintext carries no detail, so the server's status code is kept
                    // together with the generic message key.
                    throw ErrorResponseException(
                        ErrorResponse(
                            secureResponse.statusCode,
                            "error_message_unknown_network_error", true
                        )
                    )
                } else {
                    // With a non-zero status, the plaintext is read as ErrorResponse JSON; the
                    // fallback covers only a JSON null, so text that does not parse raises Moshi's
                    // exception instead.
                    val errorResponse = errorResponseAdapter.fromJson(decryptedBody)
                        ?: ErrorResponse(
                            NetworkConfig.ERROR_CODE_NETWORK_IO_EXCEPTION,
                            "error_message_unknown_network_error", true
                        )

                    throw ErrorResponseException(errorResponse)
                }
            }

            // Successful secure response
            return WebserviceResponseBody(
                secureResponse.statusCode,
                decryptedBody
            )
        } finally {
            // Runs after success or after any throw, releasing the response stream.
            value.close()
        }
    }
}
