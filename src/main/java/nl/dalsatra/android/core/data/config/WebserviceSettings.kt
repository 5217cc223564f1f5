/*
 * Carries webservice connection settings, with most fields reassignable; production means the
 * environment string contains "prod".
 */
package nl.dalsatra.android.core.data.config

data class WebserviceSettings(
    val appVersionCode: Int,
    val clientId: String,
    var environment: String,
    var environmentUri: String,
    var networkProtocolVersion: String,
    var publicKey: String
) {
    fun isProduction() = environment.contains("prod")
}
