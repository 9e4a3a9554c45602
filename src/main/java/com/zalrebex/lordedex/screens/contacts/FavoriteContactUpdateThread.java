/*
 * Unmarks one contact as a favourite on its own thread. It first asks the HTTP service to clear
 * the flag, then clears the local flag and syncs the contact through SynchronizationManager,
 * whatever the server answered. Only an OK result leads to the removal-success broadcast. An
 * IOException from the request is logged under the screen's tag and skips the rest of run,
 * including the local update.
 */
package com.zalrebex.lordedex.screens.contacts;

import android.content.Context;
import android.content.Intent;

import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.ArrayList;

class FavoriteContactUpdateThread extends Thread {

    final ScreenTabContacts screenTabContacts;
    final LordedexMeContact lordedexMeContact;

    FavoriteContactUpdateThread(ScreenTabContacts screenContacts, String name, LordedexMeContact contact) {
        super(name);
        this.screenTabContacts = screenContacts;
        this.lordedexMeContact = contact;
    }

    @Override
    public void run() {
        try {
            ServiceResult<String> res = LordedexMeHTTPServices.getInstance().updateFavoriteContact(lordedexMeContact, false);
            // A null contact is still sent to the server, but the local flag change and sync are
            // skipped.
            if (lordedexMeContact != null) {
                lordedexMeContact.setFavorite(false);
                ArrayList<LordedexMeContact> list = new ArrayList<>();
                list.add(lordedexMeContact);
                SynchronizationManager.INSTANCE.syncUpdateContacts(list);
            }
            if (res != null && res.isOk()) {
                // getActivity is null once the fragment is detached, and the broadcast is then
                // dropped.
                Context context = screenTabContacts.getActivity();
                if (context != null) {
                    context.sendBroadcast(new Intent("com.zalrebex.lordedex.info_contact_delete_favorite_success"));
                }
            }
        } catch (IOException e) {
            LordedexMeLog.e(ScreenTabContacts.TAG, e.getMessage(), e);
        }
    }
}
