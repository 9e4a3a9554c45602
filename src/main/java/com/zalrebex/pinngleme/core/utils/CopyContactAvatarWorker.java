/*
 * Background WorkManager job that makes sure an avatar PNG exists for one phone number under the
 * profile image directory. It reads the contact id and number from the job's input data. It stops
 * early when the number is empty or the file already exists. Otherwise it asks the system contacts
 * provider for that contact's photo blob and writes the bytes out unchanged. When there is no
 * provider cursor, no row or a null blob, it draws a circular initials tile from the app's contact
 * record, or from the raw number, and saves that instead. Every return statement in doWork yields
 * success; the fallback's outcome only changes which line is logged.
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

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CopyContactAvatarWorker extends Worker {

    private String TAG = CopyContactAvatarWorker.class.getName();
    private long extId;
    private String number;

    public CopyContactAvatarWorker(@NonNull Context context,
                                   @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // A missing "extId" key gives 0. The value builds the contacts-provider URI, and it is the
        // id passed to the letter tile when the app has no contact for the number.
        extId = this.getInputData().getLong("extId", 0);
        number = this.getInputData().getString("number");
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "Start");
        byte[] imageData;
        // A missing or empty number ends the job without touching disk. The result is still
        // success, so WorkManager treats the work as finished and does not retry it.
        if (number == null || number.equals("")) {
            LordedexMeLog.e(TAG, "Result.failure() number == null", new NullPointerException());
            return Result.success();
        }
        // cleared by the error callback when the letter avatar can't be saved
        boolean[] isSuccess = new boolean[]{true};
        String avatarFolder = LordedexMeStorageService.PROFILE_IMAGE_DIR;
        // The number becomes a folder name, so PROFILE_IMAGE_DIR must end with a separator: for a
        // number "380001112233" the path is PROFILE_IMAGE_DIR + "380001112233/avatar.png".
        String finishedPath = avatarFolder + number + "/avatar.png";
        File imageFile = new File(finishedPath);
        // An existing avatar is never overwritten, so a later photo change in the contacts
        // provider is not picked up while this file exists.
        if (imageFile.exists()) {
            return Result.success();
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, extId);
        // The contact's photo sub-directory exposes a single PHOTO column holding the thumbnail
        // image bytes.
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = LordedexMeApplication.getContext().getContentResolver().query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
            try {
                // An empty placeholder file is created before the code knows whether a photo
                // exists. The fallback branches and the IOException handler delete it again.
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdirs();
                }
                if (!imageFile.exists()) {
                    try {
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (cursor.moveToFirst()) {

                    imageData = cursor.getBlob(0);
                    if (imageData != null) {
                        // FileOutputStream truncates the empty placeholder, and the finally block
                        // closes the stream even when write or flush throws.
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile));
                        try {
                            bos.write(imageData);
                            bos.flush();
                        } finally {
                            bos.close();
                        }
                    } else {
                        // The placeholder is removed before the fallback, which then recreates the
                        // file itself and writes the bitmap into it.
                        imageFile.delete();
                        attemptCreateAvatar(finishedPath, () -> isSuccess[0] = false);
                    }
                } else {
                    if (imageFile.exists()) {
                        imageFile.delete();
                    }
                    attemptCreateAvatar(finishedPath, () -> isSuccess[0] = false);
                }
            } catch (IOException e) {
                e.printStackTrace();
                imageFile.delete();
            } finally {
                cursor.close();
            }
        } else {
            attemptCreateAvatar(finishedPath, () -> isSuccess[0] = false);
        }

        if (isSuccess[0]) {
            LordedexMeLog.i(TAG, "success create and save avatar by first letters");
            return Result.success();
        } else {
            LordedexMeLog.i(TAG, "failure create and save avatar by first letters");
            return Result.success();
        }
    }

    interface OnSaveFileError {
        void error();
    }

    /**
     * Chooses the text for the tile. A contact with both a first and last name uses both; a
     * contact with only a first name uses that name alone; otherwise the contact's display name is
     * used. If all three are empty, nothing is written and failure is not called. With no app
     * contact for the number, the number itself is drawn, using the worker's extId instead of the
     * contact's.
     */
    private void attemptCreateAvatar(String finishedPath, OnSaveFileError failure) {
        LordedexMeContactService contactService = LordedexMeContactService.getInstance();
        LordedexMeContact contact = contactService.getContactByE164Number(number);
        if (contact != null) {
            String firstName = contact.getFirstName();
            String lastName = contact.getLastName();
            if (!firstName.isEmpty() && !lastName.isEmpty()) {
                createAndSaveLetterAvatar(firstName, lastName, finishedPath, contact.getExtId(), failure);
            } else {
                if (!firstName.isEmpty()) {
                    createAndSaveLetterAvatar(firstName, "", finishedPath, contact.getExtId(), failure);
                } else if (!contact.getName().isEmpty()) {
                    createAndSaveLetterAvatar(contact.getName(), "", finishedPath, contact.getExtId(), failure);
                }
            }
        } else {
            createAndSaveLetterAvatar(number, "", finishedPath, extId, failure);
        }
    }

    /**
     * Any exception from building the bitmap or from writeBitmapToFile calls the failure callback.
     * An IOException from createNewFile is caught on its own and only printed.
     */
    private void createAndSaveLetterAvatar(String firstName, String lastName, String finishedPath, long extId, OnSaveFileError failure) {
        try {
            Bitmap bitmap = loadContactInitialsBitmap(firstName, lastName, extId);
            String mDirectory = finishedPath.substring(0, finishedPath.lastIndexOf("/"));
            File file = new File(finishedPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            LordedexMeFileUtils.writeBitmapToFile(finishedPath, bitmap);
        } catch (Exception ex) {
            failure.error();
            LordedexMeLog.i(TAG, "Failure create and save avatar by first letters");
        }

    }

    /**
     * The letter tile comes back square-cornered and is cropped to a circle before it is saved.
     */
    private Bitmap loadContactInitialsBitmap(String firstName, String lastName, long extId) {
        InitialsAvatarBitmap avatarBitmap = new InitialsAvatarBitmap(LordedexMeApplication.getContext(), false);
        Bitmap b = avatarBitmap.getLetterTile(firstName, lastName, extId);
        final Bitmap circularBitmap = getCroppedBitmap(b);
        return circularBitmap;
    }

    /**
     * Produces a same-size ARGB bitmap that keeps only the pixels inside a circle centred on the
     * source. For a 96×96 tile the circle is centred at (48,48) with radius 48. The radius comes
     * from the width alone, so a taller-than-wide tile loses its top and bottom.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // The output starts fully transparent, so the corners outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2, bitmap.getWidth()/2, paint);
        // The grey circle only acts as a mask: with SRC_IN the tile is drawn only where the circle
        // left opaque pixels, and the grey is replaced by the tile's colours.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

}
