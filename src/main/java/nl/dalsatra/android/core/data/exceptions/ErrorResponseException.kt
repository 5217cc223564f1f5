/*
 * Carries the webservice's error answer as an IOException, using its status message as the
 * exception message.
 */
package nl.dalsatra.android.core.data.exceptions

import java.io.IOException
import nl.dalsatra.android.core.data.network.models.ErrorResponse

class ErrorResponseException(val errorResponse: ErrorResponse) : IOException(errorResponse.statusMessage)
