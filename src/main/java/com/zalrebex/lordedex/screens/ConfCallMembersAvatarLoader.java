/*
 * Produces avatar bitmaps for the image loader from a key that may be a number String, a Long
 * phone contact id, a contact object or a file Uri. A Uri is decoded directly. The other keys
 * resolve to a contact, whose avatar comes from its image Uri, then the address-book photo, then a
 * stored profile image file, and finally a generated initials tile. Without a contact, a String
 * key is tried as a user profile, and any other key gets an initials tile built from its text.
 * Exceptions are logged and the method returns null.
 */
package com.zalrebex.lordedex.screens;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class ConfCallMembersAvatarLoader extends ImageLoader {
    String zipCode;
    private final String TAG = ConfCallMembersAvatarLoader.class.getSimpleName();

    /**
     * While a bitmap loads the given drawable is shown, and loaded bitmaps fade in.
     */
    public ConfCallMembersAvatarLoader(Context context, int defaultProfileImage) {
        super(context, true);
        this.setImageFadeIn(true);
        this.setLoadingImage(defaultProfileImage);
        zipCode = LordedexMeEngineUtils.getZipCode();
    }

    @Override
    protected Bitmap processBitmap(Object o) {
        Bitmap bitmap = null;
        try {
            LordedexMeContact lordedexMeContact = null;
            // The key type selects the lookup: a String by number, a Long by phone contact id, and
            // a contact object is used as is.
            if (o instanceof String) {
                lordedexMeContact = Engine.getInstance().getContactService().getContactByNumber((String) o);
            } else if (o instanceof Long) {
                lordedexMeContact = Engine.getInstance().getContactService().getContactFromPhone((Long) o);
            } else if (o instanceof LordedexMeContact) {
                lordedexMeContact = (LordedexMeContact) o;
            } else if (o instanceof Uri) {
                // A Uri is read as a local file path and decoded with no contact lookup or
                // initials fallback, so an unreadable file yields null.
                Uri uri = (Uri) o;
                return BitmapFactory.decodeFile(uri.getPath(), new BitmapFactory.Options());
            }
            if (lordedexMeContact != null) {
                // First choice is the contact's own image Uri, then the address-book photo.
                bitmap = getContactPhoto(lordedexMeContact);
                if (bitmap != null) {
                    return bitmap;
                }
                // Next comes a stored profile image at PROFILE_IMAGE_DIR + suffix + "/avatar.png";
                // for example, suffix "abc" reads "abc/avatar.png" under that directory.
                String imageName = lordedexMeContact.getPpUriSuffix();
                if (imageName != null && !imageName.isEmpty()) {
                    bitmap = BitmapFactory.decodeFile(LordedexMeStorageService.PROFILE_IMAGE_DIR + imageName + "/avatar.png", new BitmapFactory.Options());
                }
                if (bitmap != null) {
                    return bitmap;
                } else {
                    // Last resort is an initials tile from first and last name, keyed by the
                    // contact's external id.
                    return loadContactInitialsBitmap( lordedexMeContact.getFirstName(), lordedexMeContact.getLastName(), lordedexMeContact.getExtId());
                }
            } else {
                Profile profile = null;
                // Only String keys get a profile lookup; other key types with no contact get an
                // initials tile built from their text form.
                if (o instanceof String) {
                    profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile((String) o);
                }
                if (profile != null) {
                    // A profile with an image reads the file named by the profile's number, not by
                    // the key. If that file fails to decode, null is returned without falling back
                    // to initials.
                    if (profile.getImg() != null && !profile.getImg().isEmpty()) {
                        bitmap = BitmapFactory.decodeFile(LordedexMeStorageService.PROFILE_IMAGE_DIR + profile.getNumber() + "/avatar.png", new BitmapFactory.Options());
                    } else {
                        // The key string serves as both name and number, with 100 passed as the
                        // id.
                        bitmap = loadContactInitialsBitmap((String) o, (String) o, 100L);
                    }
                } else {
                    // String.valueOf covers Long keys and any other type; a null key becomes the
                    // text "null".
                    bitmap = loadContactInitialsBitmap(String.valueOf(o), String.valueOf(o), 100L);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return bitmap;
    }

    /**
     * A fresh InitialsAvatarBitmap is built with the loader's context on each call.
     */
    private Bitmap loadContactInitialsBitmap(String name, String numb, long id) {
        InitialsAvatarBitmap initialsAvatarBitmap = new InitialsAvatarBitmap(mContext, false);
        return initialsAvatarBitmap.getLetterTile(name, numb, id);
    }

    /**
     * Tries the contact's image Uri through MediaStore. If it is absent or fails, it opens the
     * address-book photo for the contact's external id, asking for the thumbnail rather than the
     * high-resolution photo, since false is passed.
     */
    private Bitmap getContactPhoto(LordedexMeContact lordedexMeContact) {
        Bitmap photo = null;
        if (lordedexMeContact.getImageUri() != null) {
            try {
                photo = MediaStore.Images.Media.getBitmap(LordedexMeApplication.getContext().getContentResolver(), lordedexMeContact.getImageUri());
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage());
                photo = null;
            }
        }
        if (photo == null) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lordedexMeContact.getExtId());
            // Null when the contact has no address-book photo, which leaves photo null.
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(LordedexMeApplication.getContext().getContentResolver(), uri, false);
            if (input != null) {
                photo = BitmapFactory.decodeStream(input);
                // The stream is closed after decoding; a failure on close is only logged and the
                // decoded photo is still returned.
                try {
                    input.close();
                } catch (IOException e) {
                    LordedexMeLog.i(TAG, e.getMessage(), e);
                }
            }
        }
        return photo;
    }
}
