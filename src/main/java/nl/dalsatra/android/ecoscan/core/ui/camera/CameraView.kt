package nl.dalsatra.android.ecoscan.core.ui.camera

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat
import nl.dalsatra.android.ecoscan.core.ui.camera.models.BarcodeMetadata
import nl.dalsatra.android.ecoscan.core.ui.camera.models.FrameMetadata

/**
 * Shows the back camera's preview, reads barcodes from its frames (unless barcode scanning is
 * disabled) and takes pictures. Results and failures reach the [ResultListener] on the main thread.
 */
@Suppress("DEPRECATION")
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {

    interface ResultListener {
        fun handleError(ex: Exception)

        fun handleImage(data: ByteArray, orientation: Int)

        fun handleResult(barcode: String, barcodeFormat: BarcodeFormat)
    }

    private val preview = SurfaceView(context).also {
        addView(it)
        it.holder.addCallback(this)
    }
    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: ResultListener? = null
    private var camera: Camera? = null
    private var orientation = 0
    private var frame = FrameMetadata(0, 0, 0)
    private var service: ExecutorService? = null
    private var executor: ScopedExecutor? = null

    @Volatile
    private var barcodeScan = true

    /**
     * Set while a frame is being decoded, and kept set once a barcode is found, so that one scan
     * gives one result. Starting the camera again or enabling barcode scanning clears it.
     */
    private val decoding = AtomicBoolean()

    /**
     * Opens the back camera; called again while started it only resumes the preview and scanning.
     * After a failure the camera stays closed until it is stopped and started again.
     */
    fun startCamera(activity: Activity) {
        decoding.set(false)
        if (executor == null) {
            service = Executors.newSingleThreadExecutor().also { executor = ScopedExecutor(it) }
            try {
                open(activity)
            } catch (ex: Exception) {
                return fail(ex)
            }
        }
        if (preview.holder.surface?.isValid == true) showPreview()
    }

    private fun open(activity: Activity) {
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).first {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        }
        val displayRotation = activity.windowManager.defaultDisplay.rotation * 90
        val rotation = (info.orientation - displayRotation + 360) % 360
        val camera = Camera.open(id)
        this.camera = camera
        camera.setDisplayOrientation(rotation)
        val size = camera.parameters.previewSize
        frame = FrameMetadata(size.width, size.height, rotation)
        orientation = info.orientation
        camera.setPreviewCallback(this)
    }

    private fun showPreview() {
        try {
            camera?.run {
                setPreviewDisplay(preview.holder)
                startPreview()
            }
        } catch (ex: Exception) {
            fail(ex)
        }
    }

    private fun fail(ex: Exception) {
        camera?.release()
        camera = null
        mainHandler.post { listener?.handleError(ex) }
    }

    fun stopCamera() {
        executor?.shutdown()
        service?.shutdown()
        executor = null
        service = null
        camera?.run {
            setPreviewCallback(null)
            release()
        }
        camera = null
    }

    fun setResultListener(listener: ResultListener) {
        this.listener = listener
    }

    /**
     * Takes one JPEG and hands it over with the camera's orientation, the clockwise rotation that
     * turns it upright.
     */
    fun takePhoto() {
        try {
            camera!!.takePicture(null, null) { data, _ -> listener?.handleImage(data, orientation) }
        } catch (ex: Exception) {
            mainHandler.post { listener?.handleError(ex) }
        }
    }

    fun enableBarcodeScan() {
        barcodeScan = true
        decoding.set(false)
    }

    fun disableBarcodeScan() {
        barcodeScan = false
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        if (!barcodeScan || !decoding.compareAndSet(false, true)) return
        val frame = frame
        executor?.execute {
            val result = decode(data, frame)
            if (result == null) decoding.set(false)
            else mainHandler.post { listener?.handleResult(result.barcode, result.barcodeFormat) }
        }
    }

    /**
     * Reads the frame's luma plane, turned a quarter when the frame lies across the display so
     * that a barcode held level is read across its bars (ZXing reads either way round).
     */
    private fun decode(data: ByteArray, frame: FrameMetadata): BarcodeMetadata? {
        val (width, height) = frame
        val across = frame.rotation % 180 != 0
        val luma = if (across) ByteArray(width * height).also {
            for (y in 0 until height) for (x in 0 until width) it[x * height + height - 1 - y] = data[y * width + x]
        } else data
        val (w, h) = if (across) height to width else width to height
        val source = PlanarYUVLuminanceSource(luma, w, h, 0, 0, w, h, false)
        return try {
            val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
            BarcodeMetadata(result.text, format(result.barcodeFormat))
        } catch (ex: ReaderException) {
            null
        }
    }

    private fun format(format: com.google.zxing.BarcodeFormat) = when (format) {
        com.google.zxing.BarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
        com.google.zxing.BarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
        com.google.zxing.BarcodeFormat.QR_CODE -> BarcodeFormat.QR
        com.google.zxing.BarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
        else -> BarcodeFormat.UNKNOWN
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        showPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }
}
