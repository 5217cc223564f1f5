package nl.dalsatra.android.ecoscan.core.domain.scan.data

/**
 * Holds the last picture taken on the scan screen for the validation screen.
 */
interface ImageDataRepository {
    fun saveImageData(data: ByteArray)

    fun getImageData(): ByteArray?

    fun clear()
}
