/*
 * Serializable holder for one contact sync batch: a nullable list of LordedexMeContact entries
 * with the sync id and sync type.
 */
package com.zalrebex.pinngleme.core

import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact

import java.io.Serializable

class ContactSyncModel : Serializable {
    var contact: List<LordedexMeContact>? = null
    var syncId = ""
    var syncType = 0

    constructor() {}
    constructor(contact: List<LordedexMeContact>?, syncId: String, syncType: Int) {
        this.contact = contact
        this.syncId = syncId
        this.syncType = syncType
    }
}
