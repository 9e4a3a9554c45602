/*
 * Builds circular contact avatars for an image loader. processBitmap first turns its key into a
 * contact. It then tries each of these in turn: the contact's image Uri, the system Contacts
 * photo, an avatar.png stored under the profile image directory, and finally a cropped initials
 * tile. A phone-number key that matches no contact can still get a stored profile avatar.
 * getContactBitmapImage is a separate path that decodes a content Uri at a bounded size and masks
 * it into a circle.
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

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class ContactAvatarAndInitialLoader extends ImageLoader {

    private final String TAG = ContactAvatarAndInitialLoader.class.getSimpleName();
    String zipCode;

    public ContactAvatarAndInitialLoader(Context context, int loadingImage) {
        super(context, true);
        setImageFadeIn(true);
        setLoadingImage(loadingImage);
        zipCode = LordedexMeEngineUtils.getZipCode();
    }

    /**
     * Accepted keys are a phone number String, a Long contact id, a LordedexMeContact, or a Uri to
     * a local image file. Any exception is logged and yields null.
     */
    @Override
    protected Bitmap processBitmap(Object data) {
        LordedexMeContact contact = null;
        try {
            if (data instanceof String) {
                contact = Engine.getInstance().getContactService().getContactByNumber((String)data);
            } else if (data instanceof Long) {
                contact = Engine.getInstance().getContactService().getContactFromPhone((Long)data);
            } else if (data instanceof LordedexMeContact) {
                contact = (LordedexMeContact)data;
            } else if (data instanceof Uri) {
                // A Uri key skips the contact lookup. Its path is decoded straight from the file
                // system and made circular.
                Bitmap Bitm = BitmapFactory.decodeFile(((Uri)data).getPath(), new BitmapFactory.Options());
                return LordedexMeFileUtils.CircleBitmap(Bitm,0);
            }

            // Only String keys get the profile fallback. A Long key with no matching contact, or a
            // key of any other type, ends here with null.
            if (contact == null) {
                Profile prof = null;
                if (data instanceof String) {
                    prof = Engine.getInstance().getLordedexMeProfileService().getUserProfile((String)data);
                }
                if (prof != null && prof.getImg()!= null && !prof.getImg().isEmpty()) {
                    // The file path is built from the profile's number. The img value only decides
                    // whether a stored avatar is expected.
                    Bitmap Bitm = BitmapFactory.decodeFile(LordedexMeStorageService.PROFILE_IMAGE_DIR + prof.getNumber() + "/avatar.png", new BitmapFactory.Options());
                    return LordedexMeFileUtils.CircleBitmap(Bitm,0);
                }
                return null;
            }
            // The photo takes precedence over the stored avatar file, which takes precedence over
            // the initials tile. A non-null result at any step ends the search.
            Bitmap bitmap = getContactPhoto(contact);

            if (bitmap != null) {
                return bitmap;
            }

            Bitmap avatarBitm = null;
            String uuid = contact.getPpUriSuffix();

            if (uuid != null && !uuid.isEmpty()) {
                // The contact's PpUriSuffix names the subdirectory that holds its avatar.png. When
                // the file is missing or cannot be decoded, avatarBitm stays null and the initials
                // tile is used.
                avatarBitm = BitmapFactory.decodeFile(LordedexMeStorageService.PROFILE_IMAGE_DIR + uuid + "/avatar.png", new BitmapFactory.Options());
            }
            if (avatarBitm != null) {
                bitmap = LordedexMeFileUtils.CircleBitmap(avatarBitm,0);
            }
            if (bitmap != null) {
                return bitmap;
            }
            // The external id is passed to the tile builder along with both name parts.
            return loadContactInitialsBitmap(contact.getFirstName(), contact.getLastName(), contact.getExtId());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Draws the initials tile without a round frame, then crops it with getCroppedBitmap so it
     * matches the circular photos.
     */
    private Bitmap loadContactInitialsBitmap(String firstName, String lastName, long fieldId) {
        Bitmap image = new InitialsAvatarBitmap(mContext, false).getLetterTile(firstName, lastName, fieldId);
        image = LordedexMeUtils.getCroppedBitmap(image);
        return image;
    }

    /**
     * Tries the contact's image Uri through MediaStore. Failures there are only logged, so the
     * Contacts provider photo is still tried.
     */
    private Bitmap getContactPhoto(LordedexMeContact contact) {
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
            // Passing false for preferHighres asks the provider for the thumbnail photo. A contact
            // with a null ext id throws here, and processBitmap's catch turns that into a null
            // result.
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(LordedexMeApplication.getContext().getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getExtId().longValue()), false);
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LordedexMeLog.i(TAG,e.getMessage(), e);
                }
            }
        }
        // Only a decoded bitmap is made circular; when nothing decoded, null is returned.
        return bitmap != null ? LordedexMeFileUtils.CircleBitmap(bitmap,0) : bitmap;
    }

    /**
     * Reads the Uri through a read-only asset descriptor and decodes it sampled to the given
     * bounds. Any exception returns null, and the finally block closes the descriptor on every
     * path.
     */
    protected Bitmap getContactBitmapImage(Uri imageUri, final int maxWidth, final int maxHeight) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = LordedexMeApplication.getContext().getContentResolver().openAssetFileDescriptor(imageUri, "r");
            if (assetFileDescriptor != null) {
                FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
                Bitmap bitmap =  decodeSampledBitmapFromDescriptor(fileDescriptor, maxHeight, maxWidth);
                Bitmap bitmapRounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                Paint paint = new Paint();
                paint.setShader(shader);

                Canvas c = new Canvas(bitmapRounded);
                // The radius is half the width. For a 200x100 bitmap the circle has radius 100 and
                // centre (100,50), so only a band of the height-clipped circle shows, not a full
                // round avatar.
                c.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
                return bitmapRounded;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    LordedexMeLog.i(TAG, e.getMessage(), e);
                }
            }
        }
        return null;
    }

}
