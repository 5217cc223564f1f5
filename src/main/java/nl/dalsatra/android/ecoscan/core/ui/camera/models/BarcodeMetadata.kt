/*
 * Pairs a scanned barcode's text with its format as one value.
 */
package nl.dalsatra.android.ecoscan.core.ui.camera.models

import nl.dalsatra.android.ecoscan.core.domain.scan.model.BarcodeFormat

data class BarcodeMetadata(val barcode: String, val barcodeFormat: BarcodeFormat)
