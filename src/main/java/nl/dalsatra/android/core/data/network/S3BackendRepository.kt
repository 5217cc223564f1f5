/*
 * Reads the backend's maintenance document and turns it into a MaintenanceResult for this app. The
 * offline flag and its localised text apply to all clients, while the upgrade entry is picked by
 * the configured client id and compared with the app's version code. Blocking outcomes come back
 * as Result.error carrying the full MaintenanceResult, so its messages stay readable.
 */
package nl.dalsatra.android.core.data.network

import java.util.Locale
import javax.inject.Inject
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.exceptions.NoConnectivityException
import nl.dalsatra.android.core.data.network.api.S3Api
import nl.dalsatra.android.core.data.network.models.s3.MaintenanceMessage
import nl.dalsatra.android.core.domain.backend.data.BackendRepository
import nl.dalsatra.android.core.domain.backend.model.MaintenanceResult
import nl.dalsatra.android.core.extensions.Result

class S3BackendRepository @Inject constructor(
    private val s3Api: S3Api,
    private val settings: WebserviceSettings
) : BackendRepository {

    /**
     * An unsuccessful response or a null body falls through to the all-clear success at the end.
     * Exceptions other than NoConnectivityException propagate.
     */
    override suspend fun getMaintanance(): Result<MaintenanceResult> {
        try {
            val response = s3Api.getMaintenance()
            if (response.isSuccessful) {
                val body = response.body()
                body?.let {
                    val isOffline = it.maintenance.isOffline
                    val desciption = getMessage(it.maintenance.messages)
                    // No upgrade entry for this client id rejects the client, whatever the offline
                    // flag says.
                    val clientBody = it.upgrades.firstOrNull { clientBody -> clientBody.clientId == settings.clientId }

                    if (clientBody != null) {
                        // Example: a minimum of 120 against version code 118 gives mustUpdate true
                        // and an error result; equal values pass.
                        val mustUpdate = clientBody.minimalAppCodeAndroid > settings.appVersionCode
                        val updateMessage = getMessage(clientBody.messages)
                        val result = MaintenanceResult(
                            isOffline = isOffline,
                            offlineMessage = desciption,
                            mustUpdate = mustUpdate,
                            updateMessage = updateMessage
                        )
                        return if (result.isOffline || result.mustUpdate) {
                            Result.error(123, "error", result)
                        } else {
                            Result.success(result)
                        }
                    } else {
                        return clientNotAllowed()
                    }
                }
            }
        } catch (e: NoConnectivityException) {
            // Lost connectivity is reported as offline, with the exception's message as the
            // offline text.
            val result = MaintenanceResult(
                isOffline = true,
                offlineMessage = e.message,
                mustUpdate = false,
                updateMessage = null
            )
            return Result.error(700, "offline", result)
        }
        return Result.success(MaintenanceResult(isOffline = false, offlineMessage = null, mustUpdate = false, updateMessage = null))
    }

    /**
     * Sets both offline and mustUpdate, with one fixed text as both messages.
     */
    private fun clientNotAllowed() : Result<MaintenanceResult> {
        val message = "This app has been restricted to use our backend. Please contact Northwind Apps for more information."
        val result = MaintenanceResult(
            isOffline = true,
            offlineMessage = message,
            mustUpdate = true,
            updateMessage = message
        )
        return Result.error(1337, "client not allowed", result)
    }

    /**
     * Prefers the entry matching the device's language code, such as "nl", and otherwise falls
     * back to "en". With no "en" entry, first throws NoSuchElementException, which getMaintanance
     * does not catch.
     */
    private fun getMessage(messages: List<MaintenanceMessage>): String? {
        val deviceLanguage = Locale.getDefault().language
        return messages.firstOrNull { it.language == deviceLanguage }?.message
            ?: messages.first { it.language == "en" }.message
    }
}
