/*
 * Moshi-serializable response envelope with a status, an optional message and a body, which
 * defaults to FAILED with an empty message. isOk decides the outcome: getBodyOrThrow and
 * throwIfError raise ServiceException for any status other than SUCCESS, using the message as its
 * text.
 */
package me.lordedex.core.utils.arch

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import exceptions.ServiceException

@JsonClass(generateAdapter = true)
data class ServiceResult<T>(
    @Json(name = "status") var status: ServiceResultEnum = ServiceResultEnum.FAILED,
    @Json(name = "message") var message: String? = ""
) {

    @Json(name = "body")
    var body: T? = null

    fun getErrorMessage(): String {
        return if (message.isNullOrBlank())
            // A null or blank message falls back to the status name, for example FAILED.
            status.name else message!!
    }

    val exception: ServiceException? get() = if (!isOk) ServiceException(getErrorMessage()) else null
    val isOk get() = (status == ServiceResultEnum.SUCCESS)

    @Throws(ServiceException::class)
    fun getBodyOrThrow(routeTag: String): T {
        if (!isOk) throw ServiceException(getErrorMessage())
        // A SUCCESS result with a null body still throws, as IllegalArgumentException tagged with
        // routeTag.
        return body ?: throw IllegalArgumentException("$routeTag body is NULL from server")
    }

    fun throwIfError() {
        exception?.apply { throw this }
    }

    companion object {
        fun <T> mockResult(status: ServiceResultEnum, body: T, message: String): ServiceResult<T> {
            return ServiceResult<T>(status = status, message = message).also {
                it.body = body
            }
        }
    }

    override fun toString(): String {
        return "ServiceResult(status=$status, body=$body, message=$message)"
    }
}
