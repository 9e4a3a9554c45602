package com.zalrebex.pinngleme.core

fun interface ChannelUpdater {
    /**
     * Called with the pids of the channels the synchronization changed.
     */
    fun updateChannelByPid(pids: Set<String>)
}
