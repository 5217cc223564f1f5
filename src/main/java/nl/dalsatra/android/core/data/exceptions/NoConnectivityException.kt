/*
 * IOException with a fixed message, thrown when the device has no connection.
 */
package nl.dalsatra.android.core.data.exceptions

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message: String
        get() = "No internet connection"
}
