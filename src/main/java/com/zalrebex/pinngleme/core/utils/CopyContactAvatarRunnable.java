/*
 * Produces a contact's avatar file for one phone number, meant to run off the main thread as a
 * Runnable. run queries the contact's photo by extId and decides between copying the blob and
 * drawing initials. attemptCreateAvatar picks the names, createAndSaveLetterAvatar writes the
 * file, and getCroppedBitmap clips the tile to a circle. A one-element flag array shared with
 * callbacks records whether the initials path failed, and only that outcome is logged.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes avatar.png for a number under PROFILE_IMAGE_DIR. The contact's photo blob is copied when
 * a photo row has one. An initials avatar is drawn when there is no blob or the query returns null.
 */
public class CopyContactAvatarRunnable implements Runnable {

    private final static String TAG = CopyContactAvatarRunnable.class.getCanonicalName();

    private final Context context;
    /**
     * This is the contacts provider id used to build the photo URI. It also feeds the initials
     * tile when no stored contact matches the number.
     */
    private final long extId;
    private final String number;

    interface OnSaveFileError {
        void error();
    }

    public CopyContactAvatarRunnable(Context context, long extId, String number) {
        this.context = context;
        this.extId = extId;
        this.number = number;
    }

    @Override
    public void run() {
        Log.i(TAG, "Start");

        // A null number ends the run with nothing written or logged.
        if (number == null) {
            return;
        }

        // An empty number is only logged. The run continues with a path ending in "/avatar.png"
        // directly under PROFILE_IMAGE_DIR.
        if (number.equals("")) {
            LordedexMeLog.e(TAG, "Result.failure() number == null", new NullPointerException());
        }

        // An array is used because the lambdas below cannot reassign a captured local, but they
        // can change an array element.
        final boolean success[] = new boolean[]{true};

        final String completePath = LordedexMeStorageService.PROFILE_IMAGE_DIR +
                number + "/avatar.png";

        final File myFile = new File(completePath);
        // This builds the Contacts/<extId>/photo sub-URI, whose PHOTO column holds the thumbnail
        // blob.
        Uri displayPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, extId),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = LordedexMeApplication.getContext().getContentResolver().query(displayPhotoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor != null) {
            try {
                // The directory and an empty file are created before the photo row is read. The
                // branches below delete that file before drawing initials.
                if (!myFile.getParentFile().exists()) {
                    myFile.getParentFile().mkdirs();
                }

                if (!myFile.exists()) {
                    try {
                        myFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                }

                // A row with a null blob gets the initials avatar, as a missing row does.
                if (cursor.moveToFirst()) {
                    // Column 0 is PHOTO, the only column requested in the projection.
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        // try-with-resources closes the stream even if the write throws. That
                        // IOException reaches the outer catch, which deletes the partial file.
                        try (BufferedOutputStream buf = new BufferedOutputStream(new FileOutputStream(myFile))) {
                            buf.write(data);
                            buf.flush();
                        }
                    } else {
                        myFile.delete();
                        attemptCreateAvatar(completePath, () -> success[0] = false);
                    }
                } else {
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    attemptCreateAvatar(completePath, () -> success[0] = false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                myFile.delete();
            } finally {
                // The cursor is closed on every path through the try, including failures.
                cursor.close();
            }
        } else {
            // If the query returns null, the initials path runs without the directory set-up
            // above. createAndSaveLetterAvatar creates the directory itself.
            attemptCreateAvatar(completePath, () -> success[0] = false);
        }

        if (success[0]) {
            LordedexMeLog.i(TAG, "success create and save avatar by first letters");
        } else {
            LordedexMeLog.i(TAG, "failure create and save avatar by first letters");
        }

    }

    /**
     * The first name plus the last name is preferred, then the first name alone, then the display
     * name. If a contact is found but all three are empty, nothing is written and the error
     * callback is not called. If no contact matches, the raw number is used as the name together
     * with this.extId.
     */
    private void attemptCreateAvatar(String completePath, CopyContactAvatarWorker.OnSaveFileError onSaveFileError) {
        LordedexMeContact contact = LordedexMeContactService.getInstance().getContactByE164Number(number);

        if (contact != null) {
            String firstName = contact.getFirstName();
            String secondName = contact.getLastName();
            if (!firstName.isEmpty() && !secondName.isEmpty()) {
                createAndSaveLetterAvatar(firstName, secondName, completePath, contact.getExtId(), onSaveFileError);
            } else if (!firstName.isEmpty()) {
                createAndSaveLetterAvatar(firstName, "", completePath, contact.getExtId(), onSaveFileError);
            } else if (!contact.getName().isEmpty()) {
                createAndSaveLetterAvatar(contact.getName(), "", completePath, contact.getExtId(), onSaveFileError);
            }

        } else {
            createAndSaveLetterAvatar(number, "", completePath, this.extId, onSaveFileError);
        }
    }

    /**
     * Any exception from drawing or writing the bitmap triggers the error callback, which clears
     * the run's success flag.
     */
    private void createAndSaveLetterAvatar(String firstName, String secondName, String completePath, long extId, CopyContactAvatarWorker.OnSaveFileError onSaveFileError) {
        try {
            Bitmap bitmap = loadContactInitialsBitmap(firstName, secondName, extId);
            // This strips the file name to get the directory. For example, ".../123/avatar.png"
            // becomes ".../123".
            final File myFile = new File(completePath.substring(0, completePath.lastIndexOf("/")));
            if (!myFile.exists()) {
                myFile.mkdirs();
            }
            if (!myFile.exists()) {
                try {
                    myFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            LordedexMeFileUtils.writeBitmapToFile(completePath, bitmap);
        } catch (Exception e) {
            onSaveFileError.error();
            LordedexMeLog.i(TAG, "Failure create and save avatar by first letters");
        }
    }

    private Bitmap loadContactInitialsBitmap(String firstName, String secondName, long extId) {
        InitialsAvatarBitmap test = new InitialsAvatarBitmap(LordedexMeApplication.getContext(), false);
        return getCroppedBitmap(test.getLetterTile(firstName, secondName, extId));
    }

    /**
     * A filled circle is drawn first, centred with a radius of half the width. SRC_IN then keeps
     * the tile's pixels only where that circle is opaque, which leaves the corners transparent.
     * For a 200×200 tile, the circle sits at (100,100) with radius 100.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The grey is never visible. SRC_IN uses only the circle's alpha, so any opaque color
        // gives the same result.
        final int color = 0xff424242;
        final Paint bitmapPaint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        bitmapPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        bitmapPaint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmapPaint);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, bitmapPaint);
        return output;
    }
}
