package nl.dalsatra.android.core.data.config

/**
 * The crypto session shared by every webservice call of the app.
 */
object NetworkSessionData {
    @Volatile
    var cryptoSessionId: String? = null

    @Volatile
    var encryptionKey: String? = null

    fun hasValidCryptoSession() = !cryptoSessionId.isNullOrEmpty() && !encryptionKey.isNullOrEmpty()
}
