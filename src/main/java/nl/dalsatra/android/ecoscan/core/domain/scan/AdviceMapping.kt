package nl.dalsatra.android.ecoscan.core.domain.scan

import nl.dalsatra.android.core.data.network.models.BaseResponseBody
import nl.dalsatra.android.core.data.network.models.NetworkResult
import nl.dalsatra.android.core.extensions.Result
import nl.dalsatra.android.ecoscan.core.data.scan.models.ImageRecognition
import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategory
import nl.dalsatra.android.ecoscan.core.domain.scan.model.WasteCategoryDescription

internal fun ImageRecognition.toWasteCategory() = WasteCategory(
    name = name.orEmpty(),
    productCategory = productCategory,
    subTitle = subTitle.orEmpty(),
    images = images.orEmpty(),
    confidence = confidence,
    summary = summary.orEmpty().map { WasteCategoryDescription(it.title.orEmpty(), it.description.orEmpty()) }
)

/**
 * The answer mapped by [map], or an error with the webservice's status (none when the request failed
 * without an answer) and its message when that is to be shown.
 */
internal fun <T : BaseResponseBody, R> NetworkResult<T>.toResult(map: (T) -> R): Result<R> =
    response?.let { Result.success(map(it)) }
        ?: Result.error(errorResponse?.statusCode, errorResponse?.takeIf { it.isShowMessage == true }?.statusMessage)
