/*
 * Sends a request body to the webservice under a call name and version, and reads the answer into
 * the given response class inside a NetworkResult.
 */
package nl.dalsatra.android.core.data.network

import nl.dalsatra.android.core.data.network.models.BaseRequestBody
import nl.dalsatra.android.core.data.network.models.BaseResponseBody
import nl.dalsatra.android.core.data.network.models.NetworkResult

interface WebserviceRepository {
    suspend fun <T : BaseResponseBody> secureRequest(
        callIdentifier: String,
        callVersion: String,
        requestBody: BaseRequestBody,
        responseBody: Class<T>
    ): NetworkResult<T>
}
