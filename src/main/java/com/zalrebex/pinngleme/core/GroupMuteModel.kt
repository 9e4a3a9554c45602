/*
 * Mutable holder for one group mute sync: integer mute value, sid, pid, room id, sync type and
 * sync id, all set by position.
 */
package com.zalrebex.pinngleme.core

class GroupMuteModel {
    var mute = 0
    var sid = 0
    var pid = ""
    var syncType = 0
    var roomId = ""
    var syncId = ""

    constructor() {}
    constructor(mute: Int, sid: Int, syncType: Int, pid: String, roomId: String, syncId: String) {
        this.mute = mute
        this.sid = sid
        this.syncType = syncType
        this.pid = pid
        this.roomId = roomId
        this.syncId = syncId
    }
}
