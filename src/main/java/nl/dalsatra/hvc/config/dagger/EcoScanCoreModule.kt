/*
 * Makes Dagger resolve the user-scan repository interface to its preference-backed class, through
 * a nested abstract Bindings module that the outer module includes.
 */
package nl.dalsatra.hvc.config.dagger

import dagger.Binds
import dagger.Module
import nl.dalsatra.android.ecoscan.core.data.scan.PreferenceUserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.data.UserScanDataRepository

@Module(includes = [EcoScanCoreModule.Bindings::class])
class EcoScanCoreModule {

    @Module
    interface Bindings {
        @Binds
        fun bindUserScanDataRepository(userScanDataRepository: PreferenceUserScanDataRepository): UserScanDataRepository
    }
}
