package common

/**
 * The answer of a backend request: its data, or the error it failed with.
 */
class ApiResult<T> private constructor(val data: T?, val error: Throwable?) {

    val isError: Boolean get() = error != null

    companion object {
        fun <T> success(data: T?): ApiResult<T> = ApiResult(data, null)

        fun <T> failure(error: Throwable): ApiResult<T> = ApiResult(null, error)
    }
}
