package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

// SKELETON: to be filled (issue 4)
class SaveImageData @Inject constructor(private val imageDataRepository: ImageDataRepository) {
    operator fun invoke(data: ByteArray, orientation: Int): Unit = TODO()
}
