/*
 * Three loading states, of which NetworkState.LOADED uses SUCCESS.
 */
package me.lordedex.core.utils.arch.paging

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
