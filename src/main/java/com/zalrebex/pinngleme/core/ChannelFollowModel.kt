/*
 * Mutable holder for one channel follow change: the channel's id, whether it is followed, the sync
 * type and the sync id.
 */
package com.zalrebex.pinngleme.core

class ChannelFollowModel {
    var syncType = 0
    var follow = false
    var channelId = ""
    var syncId = ""

    constructor() {}
    constructor(syncType: Int, follow: Boolean, channelId: String, syncId: String) {
        this.syncType = syncType
        this.follow = follow
        this.channelId = channelId
        this.syncId = syncId
    }
}
