package nl.dalsatra.android.core.data.network.models

/**
 * Base of every body that is sent to the webservice.
 */
abstract class BaseRequestBody
