/*
 * Supplies Dagger with the network stack. Moshi and the webservice converter factory are
 * singletons, while the OkHttp client is built fresh for each injection with equal read and
 * connect timeouts and a connection interceptor. The webservice Retrofit API chooses its base URL
 * from the settings, while the S3 API uses one fixed host with plain Moshi conversion. The nested
 * Bindings interface maps three repository interfaces to concrete classes. The includes list
 * installs it with this module.
 */
package nl.dalsatra.hvc.config.dagger

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Binds
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.encryption.EncryptionService
import nl.dalsatra.android.core.data.network.S3BackendRepository
import nl.dalsatra.android.core.data.network.api.S3Api
import nl.dalsatra.android.core.data.network.api.WebserviceApi
import nl.dalsatra.android.core.data.network.converter.WebserviceConverterFactory
import nl.dalsatra.android.core.data.network.interceptors.NetworkConnectionInterceptor
import nl.dalsatra.android.core.data.purchases.PreferencePurchaseDataRepository
import nl.dalsatra.android.core.data.pushNotifications.PreferencesPushNotificationDataRepository
import nl.dalsatra.android.core.domain.backend.data.BackendRepository
import nl.dalsatra.android.core.domain.purchases.data.PurchaseDataRepository
import nl.dalsatra.android.core.domain.pushNotifications.data.PushNotificationDataRepository
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@Module(includes = [DalsaTraCoreModule.Bindings::class])
class DalsaTraCoreModule {

    companion object {
        /**
         * Applies to both the read and connect timeouts, in seconds.
         */
        private const val DEFAULT_TIME_OUT_SECONDS = 30L
    }

    /**
     * Adds the reflection-based Kotlin adapter so that Kotlin classes work without generated
     * adapters.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    /**
     * The constructor takes encryption before settings, which is the reverse of this method's
     * parameter order.
     */
    @Provides
    @Singleton
    fun provideConverterFactory(moshi: Moshi, settings: WebserviceSettings, encryptionService: EncryptionService): WebserviceConverterFactory {
        return WebserviceConverterFactory(moshi, encryptionService, settings)
    }

    /**
     * Has no scope, so each consumer gets its own client. The Context goes to the interceptor,
     * which OkHttp runs on every request made through this client.
     */
    @Provides
    fun provideOkHttpClient(
            context: Context) = OkHttpClient().newBuilder()
            .apply {
                readTimeout(DEFAULT_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                connectTimeout(DEFAULT_TIME_OUT_SECONDS, TimeUnit.SECONDS)
                addInterceptor(NetworkConnectionInterceptor(context))
            }
            .build()

    @Provides
    fun provideWebserviceApi(
            okHttpClient: OkHttpClient,
            settings: WebserviceSettings,
            webserviceConverterFactory: WebserviceConverterFactory): WebserviceApi {

        // The production flag wins over the environment string. Otherwise only an exact,
        // case-sensitive match on "acc" selects the acceptance host, and any other value selects
        // the localhost address.
        val baseUrl = if (settings.isProduction()) {
            "https://api.vendor.example/Webservice/"
        } else {
            if (settings.environment == "acc") {
                "https://acc.vendor.example/Webservice/"
            } else {
                "http://localhost:8080/Webservice/"
            }
        }

        // Every base URL above ends in a slash, which Retrofit requires for resolving relative
        // endpoint paths. Responses pass through the custom converter rather than plain Moshi.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(webserviceConverterFactory)
                .client(okHttpClient)
                .build()
                .create(WebserviceApi::class.java)
    }

    /**
     * Uses Retrofit's default Moshi converter rather than the injected Moshi, so the Kotlin
     * adapter factory is not registered for this API.
     */
    @Provides
    fun provideS3Api(
            okHttpClient: OkHttpClient
    ): S3Api =
            Retrofit.Builder()
                    .baseUrl("https://backend-bucket.storage.example")
                    .addConverterFactory(MoshiConverterFactory.create())
                    .client(okHttpClient)
                    .build()
                    .create(S3Api::class.java)

    @Module
    interface Bindings {
        // Any request for the backend interface receives the S3 repository. The two bindings below
        // map to preference-backed repositories in the same way.
        @Binds
        fun bindBackendRepository(backendRepository: S3BackendRepository): BackendRepository

        @Binds
        fun bindPurchaseDataRepository(purchaseDataRepository: PreferencePurchaseDataRepository): PurchaseDataRepository

        @Binds
        fun bindPushNotificationDataRepository(pushNotificationDataRepository: PreferencesPushNotificationDataRepository): PushNotificationDataRepository

    }
}
