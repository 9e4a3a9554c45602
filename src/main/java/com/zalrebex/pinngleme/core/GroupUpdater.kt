package com.zalrebex.pinngleme.core

interface GroupUpdater {
    /**
     * The default body does nothing, so implementers need override it only to react.
     */
    fun updateGroupByGid(gids: Set<String>) {}
}
