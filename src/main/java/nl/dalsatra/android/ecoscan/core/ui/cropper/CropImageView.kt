package nl.dalsatra.android.ecoscan.core.ui.cropper

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Shows a picture to crop; the scan screen only hides it.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs)
