package nl.dalsatra.android.ecoscan.core.data.scan

import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

// SKELETON: to be filled (issue 4)
class MemoryImageDataRepository : ImageDataRepository {
    override fun saveImageData(data: ByteArray): Unit = TODO()
    override fun getImageData(): ByteArray? = TODO()
    override fun clear(): Unit = TODO()
}
