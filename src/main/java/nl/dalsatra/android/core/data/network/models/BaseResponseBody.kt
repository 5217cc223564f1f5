package nl.dalsatra.android.core.data.network.models

/**
 * Base of every body that the webservice answers with.
 */
abstract class BaseResponseBody
