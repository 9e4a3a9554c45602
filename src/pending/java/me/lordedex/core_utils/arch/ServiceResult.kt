/*
 * Gson-mapped server response with status, message and body. Body sits outside the constructor, so
 * mockResult builds the result first and then sets the body.
 */
package me.lordedex.core_utils.arch

import com.google.gson.annotations.SerializedName

class ServiceResult<T> (
    @SerializedName("status") var status: ServiceResultEnum = ServiceResultEnum.FAILED,
    @SerializedName("message") var message: String? = "",
) {

    companion object {
        // fast way to create mock results
        fun <T> mockResult(status: ServiceResultEnum, body: T, message: String): ServiceResult<T> {
            val result = ServiceResult<T>(status = status, message = message)
            result.body = body
            return result
        }
    }


    @SerializedName("body")
    var body: T? = null

    fun getErrorMessage(): String {
        // A null or blank message falls back to the status name; for example, a default instance
        // (FAILED, "") returns "FAILED".
        return if (message.isNullOrBlank()) { status.name } else { message!! }
    }

    // simple accessor to status of the Response from server
    fun isOk(): Boolean { return status == ServiceResultEnum.SUCCESS }

    override fun toString(): String {
        return "ServiceResult(status=$status, body=$body, message=$message)"
    }

}
