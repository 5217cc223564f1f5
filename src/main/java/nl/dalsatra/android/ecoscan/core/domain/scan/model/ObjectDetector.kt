/*
 * Pairs an object id with the Rect that bounds it.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

import android.graphics.Rect

data class ObjectDetector(
    val id: String,
    val bounds: Rect
)
