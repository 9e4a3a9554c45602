package com.zalrebex.pinngleme.core

import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService
import com.zalrebex.pinngleme.core.utils.LordedexMeLog

internal class SynchronizationManagerSyncUpdateContacts1 internal constructor(private val contacts: List<LordedexMeContact>) :
    Runnable {
    override fun run() {
        try {
            // Any exception from the upload is logged, so this runnable never throws to its
            // thread.
            LordedexMeContactService.getInstance().updateContactsToServer(contacts)
        } catch (e: Exception) {
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "Contact upload to server failed", e)
        }
    }
}
