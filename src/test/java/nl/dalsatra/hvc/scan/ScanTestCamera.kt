/*
 * Shadows android.hardware.Camera so tests decide what the scan screen sees. setPreviewCallback
 * records the camera in the shared companion, and push feeds frames through that camera's preview
 * callback. takePicture only stores the JPEG callback, which the test invokes when it chooses.
 * frame renders text with ZXing in the layout a sensor turned 90 degrees delivers, and await runs
 * the main looper until a condition holds.
 */
package nl.dalsatra.hvc.scan

import android.app.Activity
import android.graphics.Bitmap
import android.hardware.Camera
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.io.ByteArrayOutputStream
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

/** The simulated camera, with the last one opened and pictures that arrive when the test says. */
@Implements(Camera::class)
class ScanTestCamera : ShadowCamera() {
    @RealObject
    lateinit var real: Camera

    companion object {
        var last: Camera? = null
        val pictures = mutableListOf<Camera.PictureCallback>()

        /** A back camera turned 90 degrees, as on most phones. */
        fun install() {
            addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
            pictures.clear()
        }

        fun frame(text: String, format: BarcodeFormat = BarcodeFormat.EAN_13): ByteArray {
            // A 300x150 matrix with a margin of 4 modules fits the 480x640 upright picture.
            val m = MultiFormatWriter().encode(text, format, 300, 150, mapOf(EncodeHintType.MARGIN to 4))
            return frame { x, y -> x < m.width && y < m.height && m[x, y] }
        }

        /**
         * A 640x480 NV21 frame as the turned sensor sees a code held level in the middle of the
         * upright 480x640 picture.
         */
        fun frame(dark: (Int, Int) -> Boolean): ByteArray = ByteArray(640 * 480 * 3 / 2) { i ->
            if (i >= 640 * 480) return@ByteArray 128.toByte()
            // Sensor row r becomes upright column 479 - r, and the 90 shifts the 300-wide code to
            // columns 90 to 389, centred in 480. Sensor column c becomes upright row c - 245,
            // putting the 150 rows at 245 to 394, centred in 640.
            val x = 479 - i / 640 - 90
            val y = i % 640 - 245
            if (x >= 0 && y >= 0 && dark(x, y)) 16 else 220.toByte()
        }

        fun jpeg(picture: Bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)): ByteArray =
            ByteArrayOutputStream().also { picture.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()

        fun push(frame: ByteArray) = shadowOf(last).invokePreviewCallback(frame)

        fun await(done: () -> Boolean) {
            // 300 passes with 10 ms sleeps give about three seconds before the test fails.
            repeat(300) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(10)
            }
            fail("timed out")
        }

        /**
         * Peeks without consuming, so nextStartedActivityForResult still returns the same intent
         * afterwards.
         */
        fun startedValidation(activity: Activity) = shadowOf(activity).peekNextStartedActivityForResult()
    }

    @Implementation
    override fun setPreviewCallback(cb: Camera.PreviewCallback?) {
        super.setPreviewCallback(cb)
        last = real
    }

    @Implementation
    override fun takePicture(s: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback) {
        // Nothing is delivered until the test calls onPictureTaken on the stored callback.
        pictures += jpeg
    }
}
