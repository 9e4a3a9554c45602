/*
 * Record of one deleted message: user, message and other ids, plus the sync type. The no-arg
 * constructor leaves empty strings and zeros.
 */
package com.zalrebex.pinngleme.core

class SingleDeleteModel {

    var userId = ""
    var sid: Int = 0
    var syncType: Int = 0
    var msgId = ""
    var pid = ""
    var syncId = ""

    constructor() {}

    constructor(userId: String, sid: Int, syncType: Int, msgId: String, pid: String, syncId: String) {
        this.userId = userId
        this.sid = sid
        this.syncType = syncType
        this.msgId = msgId
        this.pid = pid
        this.syncId = syncId
    }
}
