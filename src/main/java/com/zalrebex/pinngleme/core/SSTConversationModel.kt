/*
 * Holds a sync type and sync id. The no-arg constructor leaves them at 0 and an empty string.
 */
package com.zalrebex.pinngleme.core

class SSTConversationModel {

    var syncType: Int = 0
    var syncId: String = ""

    constructor() {}

    constructor(syncType: Int, syncId: String) {
        this.syncType = syncType
        this.syncId = syncId
    }
}
