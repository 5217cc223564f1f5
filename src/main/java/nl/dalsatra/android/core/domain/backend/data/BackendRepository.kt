/*
 * Loads the backend's maintenance state, wrapped in a Result that can also carry errors.
 */
package nl.dalsatra.android.core.domain.backend.data

import nl.dalsatra.android.core.domain.backend.model.MaintenanceResult
import nl.dalsatra.android.core.extensions.Result

interface BackendRepository {
    suspend fun getMaintanance(): Result<MaintenanceResult>
}
