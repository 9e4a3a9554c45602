/*
 * When loading finishes, requests type "0" room info for the stored gids, reporting to
 * gidsLoadListener.
 */
package com.zalrebex.pinngleme.core

class SynchronizationManagerGetRoomInfo2 internal constructor(private val gids: List<String>) :
    OnFinishGroupOrChannelLoadingListener {
    override fun onFinish() {
        super.onFinish()
        SynchronizationManager.getRoomInfoByType("0", gids, SynchronizationManager.gidsLoadListener)
    }
}
