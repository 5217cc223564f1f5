package nl.dalsatra.android.ecoscan.core.domain.scan.model

/**
 * What a validation request asks the webservice to return (its "returnType").
 */
enum class ReturnType(val systemName: String) {
    ADVICE("ADVICE")
}
