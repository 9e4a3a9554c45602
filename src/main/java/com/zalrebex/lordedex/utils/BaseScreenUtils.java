/*
 * Screen base class with overlay helpers: it fills an avatar view and name label from the contact
 * found for a given number, and reads the user's own profile from the profile service.
 */
package com.zalrebex.lordedex.utils;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

public class BaseScreenUtils extends BaseScreen {
    /**
     * The avatar argument serves both as the contact lookup key and, after getE164WithoutPlus with
     * the current zip code, as the number passed to callPhoto, whose result is returned, with
     * default_contact_avatar as the fallback image.
     */
    protected boolean setDataToOverlay(String avatar, ImageView avatarView, TextView rectName) {
        Log.d("SystemOverlayButton", "setDataToOverlay: img Id: " + avatarView.getId());
        String jid = avatar;
        LordedexMeContact contact = getContactService().getContactByNumber(jid);

        String number = LordedexMeEngineUtils.getE164WithoutPlus(avatar, LordedexMeEngineUtils.getZipCode(), true);
        Log.d("SystemOverlayButton", "BaseScreenUtils " + avatar);

        return callPhoto(contact, avatarView, rectName, number, R.drawable.default_contact_avatar);
    }

    public Profile getMyProfileData() {
        return getLordedexMeProfileService().getMyProfile();
    }
}
