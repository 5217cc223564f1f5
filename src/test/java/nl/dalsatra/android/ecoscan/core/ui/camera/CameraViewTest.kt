/*
 * Drives CameraView on a Robolectric activity with the ScanTestCamera shadow in place of the
 * device camera. Every listener call is collected into results: barcodes as "format text", picture
 * orientations as Ints and errors as exceptions, so order and count can be checked. Frames are
 * pushed through the shadow, and await waits for the decoder's answer. The tests cover format
 * mapping, one result per enable, disabling, photo and camera-failure paths, and the rotation
 * SaveImageData applies before storing a picture.
 */
package nl.dalsatra.android.ecoscan.core.ui.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat.CODE_128
import com.google.zxing.BarcodeFormat.DATA_MATRIX
import com.google.zxing.BarcodeFormat.EAN_13
import com.google.zxing.BarcodeFormat.EAN_8
import com.google.zxing.BarcodeFormat.QR_CODE
import nl.dalsatra.android.ecoscan.core.data.scan.MemoryImageDataRepository
import nl.dalsatra.android.ecoscan.core.domain.scan.SaveImageData
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.hvc.scan.ScanTestCamera
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.await
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.frame
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.pictures
import nl.dalsatra.hvc.scan.ScanTestCamera.Companion.push
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScanTestCamera::class])
class CameraViewTest {
    private val results = mutableListOf<Any>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val camera = CameraView(activity).apply {
        setResultListener(object : CameraView.ResultListener {
            override fun handleError(ex: Exception) {
                results += ex
            }

            override fun handleImage(data: ByteArray, orientation: Int) {
                results += orientation
            }

            override fun handleResult(barcode: String, barcodeFormat: BarcodeFormat) {
                results += "$barcodeFormat $barcode"
            }
        })
    }

    /**
     * The shadow camera is installed before each test; startCamera is called only inside the
     * tests, after it.
     */
    @Before
    fun setUp() = ScanTestCamera.install()

    @Test
    fun framesAreDecodedIntoTheProjectsFormats() {
        camera.startCamera(activity)
        // The EAN texts lack their check digit, and the expected results carry the full codes;
        // QR_CODE is reported as QR and CODE_128 as UNKNOWN.
        val codes = listOf("590123412345" to EAN_13, "9638507" to EAN_8, "bin 7" to QR_CODE, "bin 8" to DATA_MATRIX, "bin 9" to CODE_128)
        for ((text, format) in codes) {
            // Scanning is enabled again before each frame, because one result turns further
            // results off until the next enable.
            camera.enableBarcodeScan()
            push(frame(text, format))
            // Waits until this frame's result has arrived, so the results stay in the order of
            // codes.
            await { results.size == codes.indexOf(text to format) + 1 }
        }
        assertEquals(listOf("EAN_13 5901234123457", "EAN_8 96385074", "QR bin 7", "DATA_MATRIX bin 8", "UNKNOWN bin 9"), results)
    }

    @Test
    fun oneResultPerScanAndNoneWhileDisabled() {
        camera.startCamera(activity)
        // The EAN-13 frame pushed while disabled must never reach the listener.
        camera.disableBarcodeScan()
        push(frame("590123412345"))
        camera.enableBarcodeScan()
        push(frame { _, _ -> false })
        // Keeps pushing EAN-8 frames until the first result, so more than one may be in flight at
        // once.
        await {
            push(frame("9638507", EAN_8))
            results.isNotEmpty()
        }
        // Gives late decodes 200 ms and drains the main looper, so a second result would show up;
        // exactly one is expected.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>("EAN_8 96385074"), results)
    }

    @Test
    fun picturesAndCameraFailuresReachTheListener() {
        camera.startCamera(activity)
        camera.takePhoto()
        // Completing the picture callback reports orientation 90 as the first result.
        pictures[0].onPictureTaken(byteArrayOf(1), null)
        // Stopping releases the shadow camera.
        camera.stopCamera()
        assertTrue(shadowOf(ScanTestCamera.last).isReleased)
        // takePhoto after stop, and startCamera with no camera info, must end up in handleError as
        // a NullPointerException and a NoSuchElementException, in that order.
        camera.takePhoto()
        ShadowCamera.clearCameraInfo()
        camera.startCamera(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(90, results[0])
        assertTrue(results[1] is NullPointerException && results[2] is NoSuchElementException)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savedPicturesAreUpright() {
        // A 40 by 20 landscape picture, with its left 20 by 20 square red and the rest blue.
        val picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.BLUE)
        for (x in 0 until 20) for (y in 0 until 20) picture.setPixel(x, y, Color.RED)
        val jpeg = ScanTestCamera.jpeg(picture)
        val repository = MemoryImageDataRepository()
        // Orientation 90 turns the picture into 20 by 40 with the red square at the top, so (10,
        // 5) is red and (10, 35) is blue; testing above 200 leaves room for JPEG loss.
        SaveImageData(repository)(jpeg, 90)
        val upright = repository.getImageData()!!.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(20 to 40, upright.width to upright.height)
        assertTrue(Color.red(upright.getPixel(10, 5)) > 200 && Color.blue(upright.getPixel(10, 35)) > 200)
        // Orientation 0 stores the very same array, without decoding or re-encoding it.
        SaveImageData(repository)(jpeg, 0)
        assertSame(jpeg, repository.getImageData())
    }
}
