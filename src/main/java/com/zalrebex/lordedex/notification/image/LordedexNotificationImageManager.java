/*
 * Builds the avatar bitmap shown in a message notification, choosing the source from the jid's
 * three-character prefix and the display number. "pid" and "gid" conversations read image files
 * under the group chat directory. Other conversations look for a profile image keyed by the
 * normalized number, or else draw an initials tile for a matching contact. Image files that are
 * found are scaled to 40 dp and clipped to a circle. Missing ones fall back to the app icon or,
 * last of all, the default chat avatar resource.
 */
package com.zalrebex.lordedex.notification.image;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class LordedexNotificationImageManager {

    private static final String TAG = LordedexNotificationImageManager.class.getCanonicalName();

    /**
     * Supplies resources, the content resolver and the initials tile builder.
     */
    private Context context;

    public LordedexNotificationImageManager(Context context) {
        this.context = context;
    }

    public Bitmap getAvatarByMsgNotification(MsgNotification msgNotification) {
        LordedexMeLog.d(TAG, "getAvatarByMsgNotification, ");
        Bitmap bitmapAvatar = null;

        // The jid must be non-null and at least three characters long, or substring throws.
        switch (msgNotification.getJid().substring(0, 3)) {
            case "pid":
                LordedexMeLog.d(TAG, "getAvatarByMsgNotification, pid");
                try {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, try");
                    String orginalfilePath = LordedexMeStorageService.GROUP_CHAT_DIR + msgNotification.getJid() + "/image.png";
                    String smallfilePath = LordedexMeStorageService.GROUP_CHAT_DIR +  msgNotification.getJid() + "/avatar.png";
                    // Here the full image.png is preferred over avatar.png, the reverse of the
                    // number branch below. Both are scaled through scaleImage, whose IOException
                    // is caught and leaves the result null.
                    if (new File(orginalfilePath).exists()) {
                        bitmapAvatar = LordedexMeFileUtils.scaleImage(orginalfilePath, LordedexMeFileUtils.FILE_MAX_DIM);

                    } else if (new File(smallfilePath).exists()){
                        bitmapAvatar = LordedexMeFileUtils.scaleImage(smallfilePath, LordedexMeFileUtils.FILE_MAX_DIM);
                    }
                } catch (IOException e) {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, catch");
                    e.printStackTrace();
                }
                // When neither file exists or scaling failed, the app icon scaled to 40 dp
                // replaces it. This means the end-of-method fallback is not reached for this
                // prefix.
                if(bitmapAvatar != null) {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, bitmapAvatar != null");
                    bitmapAvatar = circleBitmap(bitmapAvatar);
                } else {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, bitmapAvatar == null");
                    bitmapAvatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pinngleme_icon), LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40), true);
                }
                break;
            case "gid":
                LordedexMeLog.d(TAG, "getAvatarByMsgNotification, gid");
                // Groups try only avatar.png, decoded without scaling. decodeFile returns null
                // when the file is missing or cannot be decoded, which leads to the icon branch.
                bitmapAvatar = BitmapFactory.decodeFile(LordedexMeStorageService.GROUP_CHAT_DIR + msgNotification.getJid() + "/avatar.png", new BitmapFactory.Options());

                if(bitmapAvatar != null) {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, bitmapAvatar != null");
                    bitmapAvatar = circleBitmap(bitmapAvatar);
                } else {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, bitmapAvatar == null");
                    bitmapAvatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.pinngleme_icon), LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40), true);
                }
                break;
            default:
                LordedexMeLog.d(TAG, "getAvatarByMsgNotification, Number");
                // One hard-coded display number, compared ignoring case, gets the app icon without
                // any file or contact lookup.
                if (msgNotification.getDisplayNumber() != null && msgNotification.getDisplayNumber().equalsIgnoreCase("15550100199")) {
                    LordedexMeLog.d(TAG, "getAvatarByMsgNotification, system number");
                    bitmapAvatar = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.pinngleme_icon), LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40), true);
                } else {
                    if (msgNotification.getDisplayNumber() != null) {
                        LordedexMeLog.d(TAG, "getAvatarByMsgNotification, user number");
                        // The profile directory is keyed by the number in E.164 form without the
                        // plus, derived using the current zip code.
                        String zipCode = LordedexMeEngineUtils.getZipCode();
                        String number = LordedexMeEngineUtils.getE164WithoutPlus(msgNotification.getDisplayNumber(), zipCode, true);
                        String path = "";
                        String filePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + number
                                + "/" + "avatar.png";
                        String orginalfilePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + number
                                + "/" + "image.png";

                        // Tries avatar.png first, then image.png. An empty path means neither
                        // exists.
                        File file = new File(filePath);
                        if (file.exists()) {
                            path = filePath;
                        } else {
                            File file1 = new File(orginalfilePath);
                            if (file1.exists()) {
                                path = orginalfilePath;
                            }
                        }

                        if (!path.isEmpty()) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // If the file cannot be decoded, bmp is null and circleBitmap returns
                            // null. That leaves the default-avatar fallback at the end.
                            Bitmap bmp = BitmapFactory.decodeFile(path, opts);
                            bitmapAvatar = circleBitmap(bmp);
                        } else {
                            // Without a profile image, a contact looked up by the raw display
                            // number gets an initials tile. With no contact found, the result
                            // stays null.
                            LordedexMeContact contact;
                            contact = Engine.getInstance().getContactService().getContactByNumber(msgNotification.getDisplayNumber());

                            if (contact != null) {
                                Bitmap resourc = loadContactBitmap(contact.getFirstName(), contact.getLastName(), (long) contact.getExtId());

                                // The tile is cropped by getCroppedBitmap and then scaled to 40
                                // dp, skipping circleBitmap.
                                bitmapAvatar = Bitmap.createScaledBitmap(resourc, LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40), true);

                            }
                        }
                    }
                }
                break;
        }

        // Reached for a null display number, for a number with neither profile image nor contact,
        // or when a profile image failed to decode.
        if(bitmapAvatar == null)
        {
            LordedexMeLog.d(TAG, "getAvatarByMsgNotification, result avatar = null");
            bitmapAvatar = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.chat_default_avatar);
        }

        return bitmapAvatar;
    }

    /**
     * Scales the bitmap to a 40 dp square, then paints a filled circle inscribed in it. Next it
     * draws the scaled bitmap with SRC_IN so only pixels inside the circle survive. If dpToPx(40)
     * gives 80 px, the circle is centred at (40, 40) with radius 40. A null input returns null.
     */
    private Bitmap circleBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40), true);

            // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(),
                    scaledBitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            // The colour does not show in the result, because the circle only serves as the mask
            // for SRC_IN.
            paint.setColor(0xff424242);
            canvas.drawCircle(scaledBitmap.getWidth() / 2.0F,
                    scaledBitmap.getHeight() / 2.0F, scaledBitmap.getWidth() / 2.0F,
                    paint);
            // This mode must be set after drawCircle and before drawBitmap. Source pixels are then
            // kept only where the circle made the destination opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(scaledBitmap, rect, rect, paint);

            return output;
        }

        return null;
    }

    /**
     * Queries the contact's photo subdirectory for the PHOTO blob and decodes it. Returns null
     * when there is no cursor, no row, or a null blob.
     */
    private Bitmap openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on every path, including the early return with the
        // decoded bitmap.
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * Builds an initials tile from the names and extId, then crops it with getCroppedBitmap. The
     * caller scales the result to 40 dp afterwards.
     */
    private Bitmap loadContactBitmap(String firstName, String lastName, long extId) {
        InitialsAvatarBitmap initialsAvatarBitmap = new InitialsAvatarBitmap(context, true);
        Bitmap _bitmap = initialsAvatarBitmap.getLetterTile(firstName, lastName, extId);

        return LordedexMeUtils.getCroppedBitmap(_bitmap);
    }
}
