package nl.dalsatra.android.core.extensions

/**
 * Outcome of a use case or repository call, as its observers see it.
 */
data class Result<out T>(
    val status: Status,
    val data: T?,
    val errorCode: Int?,
    val message: String?
) {

    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        fun <T> success(data: T?): Result<T> = Result(Status.SUCCESS, data, null, null)

        fun <T> error(errorCode: Int?, message: String?, data: T? = null): Result<T> =
            Result(Status.ERROR, data, errorCode, message)

        fun <T> loading(data: T? = null): Result<T> = Result(Status.LOADING, data, null, null)
    }
}
