package nl.dalsatra.android.ecoscan.core.domain.scan

import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

/**
 * The picture saved by the scan screen, or null when none was taken.
 */
class GetImageData @Inject constructor(private val imageDataRepository: ImageDataRepository) {
    operator fun invoke(): ByteArray? = imageDataRepository.getImageData()
}
