/*
 * The two response statuses; result holds each name as a string.
 */
package me.lordedex.core.utils.arch

enum class ServiceResultEnum(val result: String) {
    SUCCESS("SUCCESS"), FAILED("FAILED")
}
