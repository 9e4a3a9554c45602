/*
 * Record of one conversation mute: user, an integer mute value, ids and sync type. The no-arg
 * constructor leaves empty strings and zeros.
 */
package com.zalrebex.pinngleme.core

class SingleMuteModel {
    var userId = ""
    var mute: Int = 0
    var sid: Int = 0
    var syncType: Int = 0
    var pid = ""
    var syncId = ""

    constructor() {}

    constructor(userId: String, mute: Int, sid: Int, syncType: Int, pid: String, syncId: String) {
        this.userId = userId
        this.mute = mute
        this.sid = sid
        this.syncType = syncType
        this.pid = pid
        this.syncId = syncId
    }
}
