package nl.dalsatra.android.ecoscan.core.domain.scan.model

// SKELETON: values to be settled (issue 5)
enum class ReturnType(val systemName: String) {
    ADVICE("ADVICE")
}
