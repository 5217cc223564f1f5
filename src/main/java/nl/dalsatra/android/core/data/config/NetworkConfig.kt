package nl.dalsatra.android.core.data.config

object NetworkConfig {
    /** The webservice's status for a crypto session it does not know (any more). */
    const val ERROR_CODE_INVALID_CRYPTO_SESSION = 2030
    const val ERROR_CODE_NETWORK_IO_EXCEPTION = 2000
}
