// Stands in for the secure webservice, which can't be had here: a plain HTTP server on localhost
// that speaks the app's encrypted protocol (RSA session handshake, AES SecureRequest/SecureResponse)
// and answers the validation calls (see WebserviceCalls). It holds the RSA private key that matches
// the app's webservice_public_key.
package nl.lanvelin.stubs.webservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import nl.dalsatra.android.core.data.network.models.ErrorResponse
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionResponseBody
import nl.dalsatra.android.core.data.network.models.wrapper.CryptoSessionRequest
import nl.dalsatra.android.core.data.network.models.wrapper.CryptoSessionResponse
import nl.dalsatra.android.core.data.network.models.wrapper.EnrichedBody
import nl.dalsatra.android.core.data.network.models.wrapper.SecureRequest
import nl.dalsatra.android.core.data.network.models.wrapper.SecureResponse

/**
 * Serves POST {base}/createCryptoSession and POST {base}/secureRequest under
 * http://localhost:{port}/Webservice/. A session lives [sessionLifetimeMillis] after its last use;
 * a request under a session it no longer has is answered with HTTP 401 and status 2030.
 */
class StandInWebservice(private val sessionLifetimeMillis: Long = 30 * 60 * 1000L) {

    private class Session(val key: String, @Volatile var expiresAt: Long)

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val privateKey = KeyFactory.getInstance("RSA")
        .generatePrivate(PKCS8EncodedKeySpec(decode(resource("private_key.pk8.b64"))))
    private val sessions = ConcurrentHashMap<String, Session>()
    private val calls = WebserviceCalls(moshi, resource("products.json"))
    private var server: HttpServer? = null

    /** Sessions opened since this stand-in was made. */
    val sessionsOpened = AtomicInteger()

    /** Listens on localhost:[port] (0: a free port) and returns the port. */
    fun start(port: Int): Int {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext(BASE_PATH) { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
        return httpServer.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Lets every open session run out, as if its lifetime had passed. */
    fun expireSessions() = sessions.values.forEach { it.expiresAt = 0 }

    private fun handle(exchange: HttpExchange) {
        val request = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, answer) = try {
            when (exchange.requestURI.path.removePrefix(BASE_PATH)) {
                "createCryptoSession" -> createCryptoSession(request)
                "secureRequest" -> secureRequest(request)
                else -> 404 to "{}"
            }
        } catch (e: Exception) {
            // Not readable, not decryptable or not this protocol.
            400 to "{}"
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun createCryptoSession(json: String): Pair<Int, String> {
        val request = adapter(CryptoSessionRequest::class.java).fromJson(json)!!
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
        val body = adapter(CryptoSessionRequestBody::class.java)
            .fromJson(String(rsa.doFinal(decode(request.body)), Charsets.UTF_8))!!
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = Session(body.sessionKey, System.currentTimeMillis() + sessionLifetimeMillis)
        sessionsOpened.incrementAndGet()
        // Only the holder of the private key can read the challenge and so answer it.
        val answer = adapter(CryptoSessionResponseBody::class.java).toJson(CryptoSessionResponseBody(body.challenge, sessionId))
        val iv = newIv()
        return 200 to adapter(CryptoSessionResponse::class.java)
            .toJson(CryptoSessionResponse(aes(Cipher.ENCRYPT_MODE, body.sessionKey, iv, answer), iv, "0"))
    }

    private fun secureRequest(json: String): Pair<Int, String> {
        val request = adapter(SecureRequest::class.java).fromJson(json)!!
        val session = sessions[request.cryptoSessionId]
            // Without the session's key the error can't be encrypted for the client.
            ?: return 401 to adapter(SecureResponse::class.java).toJson(SecureResponse(statusCode = INVALID_CRYPTO_SESSION))
        val now = System.currentTimeMillis()
        if (session.expiresAt < now) {
            sessions.remove(request.cryptoSessionId)
            return secureResponse(session.key, 401, INVALID_CRYPTO_SESSION, errorJson(INVALID_CRYPTO_SESSION, "Crypto session expired"))
        }
        session.expiresAt = now + sessionLifetimeMillis
        val enrichedBody = adapter(EnrichedBody::class.java)
            .fromJson(aes(Cipher.DECRYPT_MODE, session.key, request.ivCode, request.body))!!
        val body = String(decode(enrichedBody.body), Charsets.UTF_8)
        return try {
            secureResponse(session.key, 200, 0, calls.answer(enrichedBody.identifier, body))
        } catch (e: WebserviceCalls.CallException) {
            secureResponse(session.key, 400, e.statusCode, errorJson(e.statusCode, e.message))
        }
    }

    private fun secureResponse(key: String, httpStatus: Int, statusCode: Int, json: String): Pair<Int, String> {
        val iv = newIv()
        return httpStatus to adapter(SecureResponse::class.java)
            .toJson(SecureResponse(aes(Cipher.ENCRYPT_MODE, key, iv, json), iv, statusCode))
    }

    private fun errorJson(statusCode: Int, message: String?) =
        adapter(ErrorResponse::class.java).toJson(ErrorResponse(statusCode, message, true))

    /** AES/CBC with the SHA-256 of the session key's text as key, Base64 text on the wire. */
    private fun aes(mode: Int, key: String, iv: String, text: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
        cipher.init(mode, keySpec, IvParameterSpec(decode(iv)))
        return if (mode == Cipher.ENCRYPT_MODE) {
            Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
        } else {
            String(cipher.doFinal(decode(text)), Charsets.UTF_8)
        }
    }

    private fun newIv() = Base64.getEncoder().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })

    private fun <T> adapter(type: Class<T>): JsonAdapter<T> = moshi.adapter(type)

    companion object {
        const val BASE_PATH = "/Webservice/"
        private const val INVALID_CRYPTO_SESSION = 2030

        /** The app's Base64 comes with line breaks. */
        private fun decode(text: String): ByteArray = Base64.getMimeDecoder().decode(text)

        private fun resource(name: String) =
            StandInWebservice::class.java.getResourceAsStream(name)!!.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}

/** Runs the stand-in for a person: `[port]`, 8080 by default, where the app's dev environment looks. */
fun main(args: Array<String>) {
    val port = StandInWebservice().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in webservice listening on http://localhost:$port${StandInWebservice.BASE_PATH}")
}
