/*
 * Wraps a Status; the private constructor makes LOADED the only instance.
 */
package me.lordedex.core.utils.arch.paging

/**
 * Holds a loading status.
 */
class NetworkState private constructor(val status: Status) {

    companion object {
        val LOADED = NetworkState(Status.SUCCESS)
    }

}
