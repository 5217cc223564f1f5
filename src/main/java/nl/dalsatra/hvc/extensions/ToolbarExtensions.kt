/*
 * Walks the toolbar's direct child views and, on API 26 and up, sets every TextView among them to
 * one line of text that shrinks uniformly to fit.
 */
package nl.dalsatra.hvc.extensions

import android.os.Build
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

/**
 * Function that forces the size to shrink if no space is available.
 */
fun Toolbar.setToolbarTextAutoSize() {
    for (i in 0 until childCount) {
        val view = getChildAt(i)
        // Below API 26 the loop still visits every child but changes nothing, because the uniform
        // autosize call used next exists only from that release.
        if (view is TextView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            view.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            view.maxLines = 1
            view.setSingleLine(true)
            view.setHorizontallyScrolling(false)
            view.includeFontPadding = false
            view.textAlignment = TextView.TEXT_ALIGNMENT_VIEW_START
        }
    }
}
