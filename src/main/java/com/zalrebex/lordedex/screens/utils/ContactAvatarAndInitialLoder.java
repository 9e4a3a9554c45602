/*
 * Turns a load key into a round avatar bitmap, as the processBitmap step of ImageLoader. A String
 * is looked up as a contact number, a Long as a phone contact id, a LordedexMeContact is used as
 * is, and a Uri is decoded as a local file path. For a found contact it tries three sources in
 * order: the contact photo (image Uri, then the contacts provider), then the app's stored
 * avatar.png under PROFILE_IMAGE_DIR keyed by the contact's pp suffix, then a generated initials
 * tile. A String with no contact falls back to the user profile's stored avatar, and other
 * unmatched keys and exceptions give null.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.io.InputStream;

public class ContactAvatarAndInitialLoder extends ImageLoader {
    private final String TAG = ContactAvatarAndInitialLoder.class.getSimpleName();
    String zipCode;

    /**
     * Sets fade-in and the placeholder loading image on the base loader.
     */
    public ContactAvatarAndInitialLoder(Context context, int loadingImage) {
        super(context, true);
        setImageFadeIn(true);
        setLoadingImage(loadingImage);
        zipCode = LordedexMeEngineUtils.getZipCode();
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        try {
            LordedexMeContact contact = null;
            // Key types are checked in this order; a key of any other type leaves contact null
            // and, not being a String, ends in the null return below.
            if (data instanceof String) {
                contact = Engine.getInstance().getContactService().getContactByNumber((String) data);
            } else if (data instanceof Long) {
                contact = Engine.getInstance().getContactService().getContactFromPhone((Long) data);
            } else if (data instanceof LordedexMeContact) {
                contact = (LordedexMeContact) data;
            } else if (data instanceof Uri) {
                // A Uri key skips contact lookup entirely; its path is read as a plain file and
                // cropped to a circle.
                Bitmap bitmap = BitmapFactory.decodeFile(((Uri) data).getPath(), new BitmapFactory.Options());
                return LordedexMeFileUtils.CircleBitmap(bitmap, 0);
            }

            if (contact != null) {
                // The contact photo wins over the stored avatar file, so a contact with both shows
                // the contact photo.
                Bitmap contactPhoto = getContactPhoto(contact);
                if (contactPhoto != null) return contactPhoto;
                Bitmap bitmap = null;
                String suffix = contact.getPpUriSuffix();
                // The file path needs a non-empty suffix; for example, suffix "abc" gives
                // PROFILE_IMAGE_DIR + "abc/avatar.png". If decoding fails, bitmap stays null and
                // the initials tile is used.
                if (suffix != null && !suffix.isEmpty()) {
                    String imagePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + suffix + "/avatar.png";
                    bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                }
                if (bitmap != null) {
                    contactPhoto = LordedexMeFileUtils.CircleBitmap(bitmap, 0);
                }
                if (contactPhoto != null) return contactPhoto;
                // Last resort is an initials tile built from the first and last names, with extId
                // passed along to the tile builder.
                return loadContactInitialsBitmap(contact.getFirstName(), contact.getLastName(), contact.getExtId());
            
            } else {
                Profile contactProfile = null;
                if (data instanceof String) {
                    // Only a String key can reach a profile lookup; a Long key whose contact was
                    // not found ends here with null.
                    contactProfile = Engine.getInstance().getLordedexMeProfileService().getUserProfile((String) data);
                }
                // The profile's img value is only checked for presence; the file that is read is
                // keyed by the profile number, not by img.
                if (contactProfile != null && contactProfile.getImg() != null && !contactProfile.getImg().isEmpty()) {
                    String imagePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + contactProfile.getNumber() + "/avatar.png";
                    Bitmap bitmapFromPath = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
                    return LordedexMeFileUtils.CircleBitmap(bitmapFromPath, 0);
                                    }
                return null;
            }
        } catch (Exception e) {
            // Any failure in lookup or decoding is logged and reported as no bitmap.
            LordedexMeLog.e(TAG, e.getMessage());
            return null;
        }
    }

    private Bitmap loadContactInitialsBitmap(String firstname, String lastname, long extId) {
        // Renders the letter tile, then crops it round with the shared cropping helper rather than
        // CircleBitmap.
        InitialsAvatarBitmap manager = new InitialsAvatarBitmap(mContext, false);
        Bitmap bm = manager.getLetterTile(firstname, lastname, extId);
        return LordedexMeUtils.getCroppedBitmap(bm);
    }


    /**
     * Returns a circular contact photo or null; an error reading the image Uri is logged and the
     * contacts provider is tried next.
     */
    private Bitmap getContactPhoto(LordedexMeContact contact) {
        Bitmap result = null;
        Bitmap bitmap = null;
        Uri imageUri = contact.getImageUri();
        if (imageUri != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(LordedexMeApplication.getContext().getContentResolver(), imageUri);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
        }

        if (bitmap == null) {
            // Builds the contacts content Uri from extId; the false flag asks the provider for the
            // thumbnail rather than the high-resolution photo.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getExtId());
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(LordedexMeApplication.getContext().getContentResolver(), contactUri, false);
            if (input != null) {
                bitmap = BitmapFactory.decodeStream(input);
                // The stream is closed after decoding; a close failure is only logged at info
                // level, since the bitmap has already been read.
                try {
                    input.close();
                } catch (IOException e) {
                	LordedexMeLog.i(TAG, e.getMessage(), e);
                }
            }
           
        }
        if (bitmap != null) {
            result = LordedexMeFileUtils.CircleBitmap(bitmap, 0);
        }
        return result;
    }

    /**
     * Decodes a downsampled image from a content Uri, limited by maxWidth and maxHeight, and draws
     * it into a circle of the same size. The descriptor is closed in finally before drawing, after
     * decoding has finished. Any exception, or a null descriptor, gives null.
     */
    protected Bitmap getContactBitmapImage(Uri uri, int maxHeight, int maxWidth) {
        try {
            AssetFileDescriptor afd = LordedexMeApplication.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            if (afd != null) {
                Bitmap avatarBitmap;
                try {
                    avatarBitmap = decodeSampledBitmapFromDescriptor(
                            afd.getFileDescriptor(), maxWidth,
                            maxHeight);
                } finally {
                    afd.close();
                }

                Bitmap circularBitmap = Bitmap.createBitmap(avatarBitmap.getWidth(),
                        avatarBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(avatarBitmap, Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);

                Canvas c = new Canvas(circularBitmap);
                // The circle is centred on the bitmap with a radius of half its width, using
                // integer division; for example, 97x97 gives centre (48,48) and radius 48. The
                // clamp shader paints source pixels inside the circle, and the new ARGB_8888
                // bitmap stays transparent outside it.
                c.drawCircle(avatarBitmap.getWidth() / 2,
                        avatarBitmap.getHeight() / 2, avatarBitmap.getWidth() / 2, paint);
                return circularBitmap;
            }

        } catch (Exception e) {
        }
        return null;
    }

}
