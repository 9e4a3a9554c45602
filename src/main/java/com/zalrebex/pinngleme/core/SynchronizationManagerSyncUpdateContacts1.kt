package com.zalrebex.pinngleme.core

import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService

internal class SynchronizationManagerSyncUpdateContacts1 internal constructor(private val contacts: List<LordedexMeContact>) :
    Runnable {
    override fun run() {
        try {
            // Any exception from the upload is swallowed, so this runnable never throws to its
            // thread.
            LordedexMeContactService.getInstance().updateContactsToServer(contacts)
        } catch (ignored: Exception) {
        }
    }
}
