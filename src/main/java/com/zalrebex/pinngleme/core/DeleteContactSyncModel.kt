/*
 * Serializable holder for one contact deletion sync: a nullable list of Long contact ids, sync id
 * and sync type.
 */
package com.zalrebex.pinngleme.core

import java.io.Serializable

class DeleteContactSyncModel : Serializable {
    var contact: List<Long>? = null
    var syncId = ""
    var syncType = 0

    constructor() {}
    constructor(contact: List<Long>?, syncId: String, syncType: Int) {
        this.contact = contact
        this.syncId = syncId
        this.syncType = syncType
    }
}
