/*
 * Status values for ServiceResult; each result string matches its constant name.
 */
package me.lordedex.core_utils.arch

enum class ServiceResultEnum(val result: String) {
    SUCCESS("SUCCESS"),
    FAILED("FAILED")
}
