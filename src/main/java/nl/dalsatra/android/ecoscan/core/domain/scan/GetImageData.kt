package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

// SKELETON: to be filled (issue 5)
class GetImageData @Inject constructor(private val imageDataRepository: ImageDataRepository) {
    operator fun invoke(): ByteArray? = TODO()
}
