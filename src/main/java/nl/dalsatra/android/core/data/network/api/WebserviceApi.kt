/*
 * Retrofit API with the webservice's two POST endpoints, secureRequest and createCryptoSession.
 * Their body and answer types select the converters in WebserviceConverterFactory, which encrypt
 * each request and decrypt each answer.
 */
package nl.dalsatra.android.core.data.network.api

import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.CryptoSessionResponseBody
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceRequestBody
import nl.dalsatra.android.core.data.network.models.bodies.WebserviceResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface WebserviceApi {
    @POST("secureRequest")
    suspend fun secureRequest(@Body body: WebserviceRequestBody): Response<WebserviceResponseBody>

    @POST("createCryptoSession")
    suspend fun createCryptoSession(@Body body: CryptoSessionRequestBody): Response<CryptoSessionResponseBody>
}
