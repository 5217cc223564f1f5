package nl.dalsatra.android.ecoscan.core.ui.camera

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat

// SKELETON: to be filled (issue 4)
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface ResultListener {
        fun handleError(ex: Exception)

        fun handleImage(data: ByteArray, orientation: Int)

        fun handleResult(barcode: String, barcodeFormat: BarcodeFormat)
    }

    fun startCamera(activity: Activity): Unit = TODO()
    fun stopCamera(): Unit = TODO()
    fun setResultListener(listener: ResultListener): Unit = TODO()
    fun takePhoto(): Unit = TODO()
    fun enableBarcodeScan(): Unit = TODO()
    fun disableBarcodeScan(): Unit = TODO()
}
