/*
 * Picks Retrofit converters by exact body type. WebserviceRequestBody and WebserviceResponseBody
 * go through the AES converters, while the crypto session handshake is handled here. The handshake
 * request serializes its body with Moshi and RSA-encrypts that JSON with the configured public
 * key. It wraps the result with the client id and protocol version. Its answer is decrypted with
 * the key held in NetworkSessionData, so that key must be stored there before the answer arrives.
 * Any other type returns null, which lets Retrofit ask the next factory.
 */
package nl.dalsatra.android.core.data.network.converter

import com.squareup.moshi.Moshi
import java.lang.reflect.Type
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.network.models.ErrorResponse
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionResponseBody
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceResponseBody
import nl.dalsatra.android.core.data.network.models.wrapper.CryptoSessionRequest
import nl.dalsatra.android.core.data.network.models.wrapper.CryptoSessionResponse
import nl.dalsatra.android.core.data.network.models.wrapper.EnrichedBody
import nl.dalsatra.android.core.data.network.models.wrapper.SecureRequest
import nl.dalsatra.android.core.data.network.models.wrapper.SecureResponse
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Webservice calls go through the AES converters. The session handshake sends its body RSA
 * encrypted with the webservice's public key, and reads the answer with the session key it sent.
 */
class WebserviceConverterFactory(
    private val moshi: Moshi,
    private val encryptionService: EncryptionService,
    private val settings: WebserviceSettings
) : Converter.Factory() {

    /**
     * The match is on the exact declared type, so a subclass of a body type is not matched here.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? = when (type) {
        // Each body of this type is encrypted by AesRequestConverter, which gets the SecureRequest
        // and EnrichedBody adapters and the settings.
        WebserviceRequestBody::class.java -> AesRequestConverter<WebserviceRequestBody>(
            moshi,
            moshi.adapter(SecureRequest::class.java),
            encryptionService,
            moshi.adapter(EnrichedBody::class.java),
            settings
        )
        // Only the CryptoSessionRequestBody JSON is encrypted; the wrapper that carries it, with
        // the client id and protocol version, is sent as plain JSON.
        CryptoSessionRequestBody::class.java -> Converter<CryptoSessionRequestBody, RequestBody> { value ->
            val bodyJson = moshi.adapter(CryptoSessionRequestBody::class.java).toJson(value)
            // Like the AES requests, a body that could not be encrypted is sent empty.
            val encryptedBody = encryptionService.encryptMessageWithRSA(bodyJson, settings.publicKey)
            val request = CryptoSessionRequest(encryptedBody ?: "", settings.clientId, settings.networkProtocolVersion)
            // The wrapper is sent as JSON with the UTF-8 media type defined below.
            moshi.adapter(CryptoSessionRequest::class.java).toJson(request).toRequestBody(MEDIA_TYPE)
        }
        else -> null
    }

    /**
     * As on the request side, only the exact types listed are matched; other types return null.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = when (type) {
        WebserviceResponseBody::class.java -> AesResponseConverter(
            moshi.adapter(SecureResponse::class.java),
            moshi.adapter(ErrorResponse::class.java),
            encryptionService
        )
        // The handshake answer is a CryptoSessionResponse wrapper holding the encrypted body and
        // its initialization vector.
        CryptoSessionResponseBody::class.java -> Converter<ResponseBody, CryptoSessionResponseBody> { value ->
            value.use {
                // The !! throws when the body is the JSON literal null, and a malformed body makes
                // Moshi throw; either fails the call, and use still closes the response body.
                val response = moshi.adapter(CryptoSessionResponse::class.java).fromJson(it.source())!!
                // An answer that does not decrypt with this session's key gives an empty body,
                // which the handshake's answer check refuses.
                encryptionService.decryptMessageWithAES(
                    response.body,
                    NetworkSessionData.encryptionKey ?: "",
                    response.initializationVector
                )?.let { json -> moshi.adapter(CryptoSessionResponseBody::class.java).fromJson(json) }
                    ?: CryptoSessionResponseBody()
            }
        }
        else -> null
    }

    companion object {
        /**
         * Media type of the handshake request built above.
         */
        private val MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()
    }
}
