/*
 * Lists the barcode formats, each with the text name it is matched by.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

enum class BarcodeFormat(
    val systemName: String
) {
    DATA_MATRIX("DATA_MATRIX"),
    EAN_8("EAN_8"),
    EAN_13("EAN_13"),
    QR("QR"),
    UNKNOWN("UNKNKOWN")
    ;
    companion object {
        /**
         * A null or unmatched name falls back to UNKNOWN.
         */
        fun findItemBySystemName(systemName: String?) =
            values().find { it.systemName == systemName } ?: UNKNOWN
    }
}
