/*
 * Holds a camera frame's width, height and rotation as one value.
 */
package nl.dalsatra.android.ecoscan.core.ui.camera.models

data class FrameMetadata(
    val width: Int,
    val height: Int,
    val rotation: Int
)
