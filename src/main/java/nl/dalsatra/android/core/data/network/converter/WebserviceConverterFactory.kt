package nl.dalsatra.android.core.data.network.converter

import com.squareup.moshi.Moshi
import nl.dalsatra.android.core.data.config.WebserviceSettings
import nl.dalsatra.android.core.data.encryption.EncryptionService
import retrofit2.Converter

// SKELETON: to be filled (issue 3)
class WebserviceConverterFactory(
    private val moshi: Moshi,
    private val encryptionService: EncryptionService,
    private val settings: WebserviceSettings
) : Converter.Factory()
