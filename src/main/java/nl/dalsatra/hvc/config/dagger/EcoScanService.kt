/*
 * Each inject builds a screen module around the activity, creates the screen's use cases and
 * stores the presenter from the module's factory in the activity. Whichever screen injects first
 * creates the image repository, and destroyScanActivity drops it. So the scan screen must inject
 * before the validation screen for both to see the same picture. The first validation injection
 * creates the webservice repository, and nothing here resets it.
 */
package nl.dalsatra.hvc.config.dagger

import android.content.Context
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.network.RemoteWebserviceRepository
import nl.dalsatra.android.core.data.network.WebserviceRepository
import nl.dalsatra.android.ecoscan.core.data.scan.MemoryImageDataRepository
import nl.dalsatra.android.ecoscan.core.data.scan.PreferenceUserScanDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.GetImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.GetTotalCreditsToday
import nl.dalsatra.android.ecoscan.core.domain.scan.ImproveProduct
import nl.dalsatra.android.ecoscan.core.domain.scan.IsAllowedToValidateObject
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateBarcode
import nl.dalsatra.android.ecoscan.core.domain.scan.ValidateImage
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository
import nl.dalsatra.hvc.android.R
import nl.dalsatra.hvc.scan.ScanActivity
import nl.dalsatra.hvc.scan.di.ScanModule
import nl.dalsatra.hvc.scan.di.ScanModule_ProvideScanNavigatorFactory
import nl.dalsatra.hvc.scan.di.ScanModule_ProvideScanPresenterFactory
import nl.dalsatra.hvc.scan.di.ScanValidationModule
import nl.dalsatra.hvc.scan.di.ScanValidationModule_ProvideScanPresenterFactory
import nl.dalsatra.hvc.scan.validation.ScanValidationActivity

/**
 * The object graph of the scan screens, built by hand from the modules and their factories (no
 * Dagger compiler runs). One ImageDataRepository is shared by the scan and validation screens for
 * as long as the scan screen lives; one webservice repository (and so one crypto session) serves
 * the whole app.
 */
object EcoScanService {

    private val coreModule = DalsaTraCoreModule()
    private var webserviceRepository: WebserviceRepository? = null
    /**
     * Null before the first injection and after destroyScanActivity.
     */
    private var imageDataRepository: ImageDataRepository? = null

    /**
     * The scan presenter gets SaveImageData over the module's image repository and
     * GetTotalCreditsToday over a fresh user data repository. It needs no webservice.
     */
    fun inject(activity: ScanActivity) {
        val context = activity.applicationContext
        val module = ScanModule(activity, activity, imageDataRepository())
        val userScanDataRepository = PreferenceUserScanDataRepository(context)
        activity.presenter = ScanModule_ProvideScanPresenterFactory.provideScanPresenter(
            module,
            module.provideScanView(),
            ScanModule_ProvideScanNavigatorFactory.provideScanNavigator(module, module.provideActivity()),
            GetTotalCreditsToday(userScanDataRepository),
            SaveImageData(module.getImageDataRepository())
        )
    }

    /**
     * Clears the picture before dropping the reference. A validation presenter still holding the
     * same repository then reads null, and the next injection starts with an empty one.
     */
    fun destroyScanActivity() {
        imageDataRepository?.clear()
        imageDataRepository = null
    }

    /**
     * All three webservice use cases share the one webservice repository, while GetImageData reads
     * the image repository passed to the module.
     */
    fun inject(activity: ScanValidationActivity) {
        val context = activity.applicationContext
        val module = ScanValidationModule(activity, activity, imageDataRepository())
        // A new instance on each injection, as for the scan screen.
        val userScanDataRepository = PreferenceUserScanDataRepository(context)
        val webserviceRepository = webserviceRepository(context)
        activity.presenter = ScanValidationModule_ProvideScanPresenterFactory.provideScanPresenter(
            module,
            module.provideScanView(),
            module.provideScanNavigator(),
            GetImageData(module.getImageDataRepository()),
            ImproveProduct(webserviceRepository, userScanDataRepository),
            IsAllowedToValidateObject(),
            userScanDataRepository,
            ValidateBarcode(webserviceRepository, userScanDataRepository),
            ValidateImage(webserviceRepository, userScanDataRepository)
        )
    }

    fun destroyScanValidationActivity() {
        // The validation screen holds nothing of its own beyond its presenter.
    }

    /**
     * For example, the scan screen injects and creates repository A, and the validation screen
     * then gets A. After destroyScanActivity, the next injection creates B.
     */
    private fun imageDataRepository(): ImageDataRepository =
        imageDataRepository ?: MemoryImageDataRepository().also { imageDataRepository = it }

    /**
     * Synchronized, so two threads calling this at once before the first build still get one
     * instance.
     */
    @Synchronized
    private fun webserviceRepository(context: Context): WebserviceRepository =
        webserviceRepository ?: run {
            val settings = webserviceSettings(context)
            val moshi = coreModule.provideMoshi()
            val encryptionService = EncryptionService()
            // The converter factory and the repository get the same EncryptionService and Moshi
            // instances.
            val webserviceApi = DalsaTraCoreModule_ProvideWebserviceApiFactory.provideWebserviceApi(
                coreModule,
                coreModule.provideOkHttpClient(context),
                settings,
                coreModule.provideConverterFactory(moshi, settings, encryptionService)
            )
            // Stored by the also below, so every later call returns this instance.
            RemoteWebserviceRepository(webserviceApi, encryptionService, moshi)
        }.also { webserviceRepository = it }

    /** The app's webservice settings, from res/values/webservice_settings.xml. */
    fun webserviceSettings(context: Context) = context.resources.let {
        // Read from resources on every call, with no caching; a missing resource throws
        // Resources.NotFoundException.
        WebserviceSettings(
            appVersionCode = it.getInteger(R.integer.webservice_app_version_code),
            clientId = it.getString(R.string.webservice_client_id),
            environment = it.getString(R.string.webservice_environment),
            environmentUri = it.getString(R.string.webservice_environment_uri),
            networkProtocolVersion = it.getString(R.string.webservice_network_protocol_version),
            publicKey = it.getString(R.string.webservice_public_key)
        )
    }
}
