package nl.dalsatra.android.ecoscan.core.data.scan

import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

/**
 * Keeps the picture in memory only, for as long as the scan screen lives.
 */
class MemoryImageDataRepository : ImageDataRepository {
    private var data: ByteArray? = null

    override fun saveImageData(data: ByteArray) {
        this.data = data
    }

    override fun getImageData(): ByteArray? = data

    override fun clear() {
        data = null
    }
}
