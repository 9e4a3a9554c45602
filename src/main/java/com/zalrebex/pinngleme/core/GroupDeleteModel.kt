/*
 * Mutable holder for one group deletion sync: room id, message id, sync type, sync id and a keep
 * flag defaulting to true.
 */
package com.zalrebex.pinngleme.core

class GroupDeleteModel {
    var syncType = 0
    var msgId = ""
    var roomId = ""
    var syncId = ""
    var keep = true

    constructor() {}
    constructor(roomId: String, syncType: Int, msgId: String, syncId: String, keep: Boolean) {
        this.roomId = roomId
        this.syncType = syncType
        this.msgId = msgId
        this.syncId = syncId
        this.keep = keep
    }
}
