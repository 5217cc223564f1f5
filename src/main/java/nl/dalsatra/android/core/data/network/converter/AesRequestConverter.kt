/*
 * Turns a request-body object into an encrypted JSON HTTP body for Retrofit. The raw request
 * string is Base64-encoded and placed in an inner JSON object with the identifier, the protocol
 * and call versions, the client id, the locale, the session id and a timestamp. That JSON is
 * AES-encrypted with the session key and a fresh IV. The ciphertext, session id and IV are then
 * wrapped in an outer JSON object that becomes the body. Session state is read from
 * NetworkSessionData on each call, so a key must be set before any request is converted.
 */
package nl.dalsatra.android.core.data.network.converter

import android.util.Base64
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.nio.charset.Charset
import java.util.Date
import java.util.Locale
import nl.dalsatra.android.core.data.config.NetworkSessionData
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceRequestBody
import nl.dalsatra.android.core.data.network.models.wrapper.EnrichedBody
import nl.dalsatra.android.core.data.network.models.wrapper.SecureRequest
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter

class AesRequestConverter<T : WebserviceRequestBody>(
    private val moshi: Moshi,
    private val dataAdapter: JsonAdapter<SecureRequest>,
    private val encryptionService: EncryptionService,
    private val requestAdapter: JsonAdapter<EnrichedBody>,
    private val settings: WebserviceSettings
) : Converter<T, RequestBody> {

    override fun convert(value: T): RequestBody {
        val requestBody = value.requestBody
        // A new IV is made for every call; it travels unencrypted in the outer envelope so the
        // receiver can decrypt with the shared key.
        val ivCode = encryptionService.generateRandomIVCode()

        // Base64 keeps arbitrary request text as plain ASCII inside the JSON; the DEFAULT flag
        // inserts line breaks into long output.
        val bodyBase64 = String(
            Base64.encode(requestBody.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT)
        )

        val sessionId = NetworkSessionData.cryptoSessionId
        val cryptoKey = NetworkSessionData.encryptionKey

        // The locale string looks like nl_NL and the timestamp is milliseconds since the epoch; a
        // missing session id is sent as an empty string, both here and in the envelope.
        val enrichedBody = EnrichedBody(
            value.identifier,
            settings.networkProtocolVersion,
            value.callVersion,
            settings.clientId,
            Locale.getDefault().toString(),
            bodyBase64,
            sessionId ?: "",
            Date().time
        )

        val enrichedBodyJson = requestAdapter.toJson(enrichedBody)
        // Requires a session key; without one this throws NullPointerException here.
        val encryptedBody = encryptionService.encryptMessageWithAES(
            enrichedBodyJson,
            cryptoKey!!,
            ivCode
        )

        // A null ciphertext is sent as an empty string instead of failing the conversion.
        val secureRequest = SecureRequest(sessionId ?: "", encryptedBody ?: "", ivCode)

        // The outer JSON is written into an okio Buffer and read back as one ByteString, tagged
        // with the UTF-8 JSON media type below.
        val json = Buffer()
        dataAdapter.toJson(json, secureRequest)

        return json.readByteString().toRequestBody(MEDIA_TYPE)
    }

    companion object {
        private val MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

    }
}
