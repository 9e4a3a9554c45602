package com.zalrebex.pinngleme.core

interface ChannelUpdater {
    /**
     * The default body does nothing, so implementers override it only if they react.
     */
    fun updateChannelByPid(pids: Set<String>) {}
}
