/*
 * Selects the scan mode: barcode reading or photographing objects.
 */
package nl.dalsatra.android.ecoscan.core.presentation.scan.models

enum class Functionality { BARCODE, OBJECTS }
