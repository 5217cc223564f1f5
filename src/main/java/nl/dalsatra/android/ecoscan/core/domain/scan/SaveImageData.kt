package nl.dalsatra.android.ecoscan.core.domain.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import nl.dalsatra.android.ecoscan.core.domain.scan.data.ImageDataRepository

/**
 * Keeps a JPEG taken by the camera for the validation screen, turned upright: the camera hands
 * the picture as its sensor sees it, together with the clockwise rotation that makes it upright.
 */
class SaveImageData @Inject constructor(private val imageDataRepository: ImageDataRepository) {
    operator fun invoke(data: ByteArray, orientation: Int) {
        imageDataRepository.saveImageData(if (orientation % 360 == 0) data else rotate(data, orientation))
    }

    private fun rotate(data: ByteArray, orientation: Int): ByteArray {
        val picture = BitmapFactory.decodeByteArray(data, 0, data.size)
        val matrix = Matrix().apply { postRotate(orientation.toFloat()) }
        val upright = Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, matrix, true)
        return ByteArrayOutputStream().use {
            upright.compress(Bitmap.CompressFormat.JPEG, 90, it)
            it.toByteArray()
        }
    }
}
