/*
 * Groups the detected objects, each with an id and its bounding Rect.
 */
package nl.dalsatra.android.ecoscan.core.domain.scan.model

data class ObjectDetectionInfo(val objects: List<ObjectDetector>)
