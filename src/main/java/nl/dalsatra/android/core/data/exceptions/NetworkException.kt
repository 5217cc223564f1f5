/*
 * Failure with a numeric code, a message and whether to show that message.
 */
package nl.dalsatra.android.core.data.exceptions

class NetworkException(val code: Int, message: String?, val showMessage: Boolean) : Exception(message)
