/*
 * Fetches or builds a round avatar image for one phone number and writes it to
 * PROFILE_IMAGE_DIR/<number>/avatar.png. run picks one of two modes: in letters mode it calls
 * attemptCreateAvatar, which tries the device contact's photo and falls back to an initials tile.
 * Otherwise it deletes the old file and downloads fileUrl, and only when the download throws
 * IOException does it reset the stored profile image hash and fall back to attemptCreateAvatar.
 * Failures come back through callbacks that clear a shared flag. In download mode an
 * UPDATE_AVATAR_BY_JID notification is posted while the flag is still set, and all work runs
 * synchronously on the calling thread.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;

import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class SaveImageRunnable implements Runnable {

    private static final String TAG = SaveImageRunnable.class.getName();
    private String fileUrl;
    private String number;
    /**
     * When true, run skips the download and builds the avatar from the device contact instead.
     */
    private boolean isCreateLettersAvatar;

    public SaveImageRunnable(String fileUrl, String number, boolean isCreateLettersAvatar) {
        this.fileUrl = fileUrl;
        this.number = number;
        this.isCreateLettersAvatar = isCreateLettersAvatar;
    }

    public void run() {
        Log.i(TAG, "Start");
        // A null number ends the job before any path is built; an empty one is only logged and the
        // job goes on.
        String number = this.number;
        if(number == null) return;
        if (number.equals("")) {
            LordedexMeLog.e(TAG, "Result.failure() number == null", new NullPointerException());
        }
        // For number "123" the target is PROFILE_IMAGE_DIR + "123/avatar.png"; the download, photo
        // and initials writers all share this one path, so whichever writes last wins.
        String filePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + this.number + "/avatar.png";
        // stays true unless one of the error callbacks clears it
        boolean[] isSuccess = {true};
        // The one-element array lets the error lambdas change a value that run reads afterwards,
        // since lambdas may only capture effectively final locals. The callbacks fire
        // synchronously inside attemptCreateAvatar, so the flag is settled before it is checked.
        // Letters mode still tries the contact photo before drawing initials.
        if (isCreateLettersAvatar) {
            attemptCreateAvatar(filePath, () -> isSuccess[0] = false);
            if (isSuccess[0]) {
                LordedexMeLog.i(TAG, "success create and save avatar by first letters");
            } else {
                LordedexMeLog.i(TAG, "failure create and save avatar by first letters");
            }
        }
        if (!isCreateLettersAvatar) {
            Log.i(TAG, "File fileUrl = " + fileUrl);
            Log.i(TAG, "File filePath = " + filePath);
            File file = new File(filePath);
            // Removing the old avatar first makes the download start from an empty path; a failed
            // delete is only logged, because FileOutputStream truncates the file when it is opened
            // anyway.
            if (file.exists()) {
                if (!file.delete()) {
                    Log.i(TAG, "File is not deleted");
                }
            }
            // The fallback runs only when saveFileViaUrl catches an IOException, and the inner
            // callback is reached only through that fallback. isSuccess therefore goes false only
            // when both the download and the contact-based avatar fail.
            saveFileViaUrl(fileUrl, filePath, () -> attemptCreateAvatar(filePath, () -> isSuccess[0] = false));
            if (isSuccess[0]) {
                // Listeners get the number under the "jid" extra; the notice is also posted when
                // the avatar came from the contact fallback rather than the download.
                Intent userProfileIntent = new Intent("UPDATE_AVATAR_BY_JID");
                userProfileIntent.putExtra("jid", number);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_AVATAR_BY_JID, userProfileIntent);
                LordedexMeLog.i(TAG, "success create and save avatar");
            } else {
                LordedexMeLog.i(TAG, "failure create and save avatar by first letters");
            }
        }
    }

    /**
     * First matches the device contact by E.164 number. It saves that contact's photo if there is
     * one; otherwise it draws initials from first and last name, then first name alone, then
     * display name. If all three are empty, nothing is written and no error is reported. Without
     * an E.164 match, a plain-number lookup is tried, and that path can only supply a photo, with
     * no initials fallback.
     */
    private void attemptCreateAvatar(String filePath, SaveImageWorker.OnSaveFileError onSaveFileError) {
        LordedexMeContact contact = LordedexMeContactService.getInstance().getContactByE164Number(number);
        if (contact != null) {
            // This lambda is the photo step's error callback, so initials are drawn only when the
            // photo is missing or reading it threw; the outer onSaveFileError is handed only to
            // the initials writer.
            getContactPhoto(contact, filePath, () -> {
                String firstname = contact.getFirstName();
                String lastname = contact.getLastName();
                if (!firstname.isEmpty() && !lastname.isEmpty()) {
                    createAndSaveLetterAvatar(firstname, lastname, filePath, contact.getExtId(), onSaveFileError);
                } else if (!firstname.isEmpty()) {
                    createAndSaveLetterAvatar(firstname, "", filePath, contact.getExtId(), onSaveFileError);
                } else if (!contact.getName().isEmpty()) {
                    createAndSaveLetterAvatar(contact.getName(), "", filePath, contact.getExtId(), onSaveFileError);
                }
            });
        } else {
            getContactPhoto(number, filePath, onSaveFileError);
        }
    }

    /**
     * Draws a circular initials tile, makes sure the last folder level of filePath exists, and
     * writes the tile through LordedexMeFileUtils. mkdir creates only that one level, not missing
     * parents. Any exception, including one from drawing, reports failure through onSaveFileError.
     */
    private void createAndSaveLetterAvatar(String firstLetter, String secondLetter, String filePath, long extId, SaveImageWorker.OnSaveFileError onSaveFileError) {
        try {
            Bitmap bitmap = loadContactInitialsBitmap(firstLetter, secondLetter, extId);
            // For ".../123/avatar.png" this gives ".../123".
            String fileFolder = filePath.substring(0, filePath.lastIndexOf("/"));
            final File dir = new File(fileFolder);
            if (!(dir.exists())) {
                boolean isMkdir = dir.mkdir();
                if (!isMkdir) {
                    Log.i(TAG, "File not create isMkdir saveFileByUri");
                }
            }
            LordedexMeFileUtils.writeBitmapToFile(filePath, bitmap);
        } catch (Exception er) {
            onSaveFileError.error();
            Log.i(TAG, "Failure create and save avatar by first letters");
        }
    }

    /**
     * Second lookup by the raw number; when no contact matches, failure is reported at once.
     */
    private void getContactPhoto(String number, String filePath, SaveImageWorker.OnSaveFileError onSaveFileError) {
        LordedexMeContact contact = LordedexMeContactService.getInstance().getContactByNumber(number);
        if (contact != null) {
            getContactPhoto(contact, filePath, onSaveFileError);
        } else {
            onSaveFileError.error();
        }
    }

    /**
     * Only RuntimeException is caught, and a null bitmap from openPhoto also counts as failure.
     * saveFile swallows its own errors, so a photo that decodes but cannot be written still leaves
     * the caller's flag untouched.
     */
    private void getContactPhoto(LordedexMeContact contact, String filePath, SaveImageWorker.OnSaveFileError onSaveFileError) {
        try {
            Bitmap bitmap = openPhoto(LordedexMeApplication.getContext(), contact.getExtId());
            if (bitmap != null) {
                saveFile(bitmap, filePath);
            } else {
                onSaveFileError.error();
                LordedexMeLog.i(TAG, "Error get contact photo");
            }
        } catch (RuntimeException rex) {
            onSaveFileError.error();
            LordedexMeLog.i(TAG, "Error get contact photo");
        }
    }

    /**
     * Reads the photo blob from the Photo sub-directory of the contact's row in the contacts
     * provider. Returns null when the query gives no cursor, no row or a null blob, and
     * BitmapFactory.decodeStream also yields null for bytes it cannot decode. The cursor is closed
     * in finally on every path once it exists.
     */
    private Bitmap openPhoto(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { ContactsContract.Contacts.Photo.PHOTO }, null, null, null);
        if (cursor == null) {
            return null;
        }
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
     * Streams the URL body straight into filePath, creating missing parent folders with mkdirs.
     * Only IOException reaches the catch, and MalformedURLException is one of those, so a bad URL
     * takes the same path as a network or write error.
     */
    private void saveFileViaUrl(String fileUrl, String filePath, SaveImageWorker.OnDownloadError onDownloadError) {
        try {
            Log.i(TAG, "File start save saveFileViaUrl ");
            URL urlObj = new URL(fileUrl);
            try (BufferedInputStream in = new BufferedInputStream(urlObj.openStream())) {
                Log.i(TAG, "File create isMkdir saveFileViaUrl = " + filePath);

                File file = new File(filePath);
                if(!file.exists()) {
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    file.createNewFile();
                }

                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte dataBuffer[] = new byte[1024];
                    int bytesRead;
                    // read may return fewer than 1024 bytes and returns -1 at end of stream, so
                    // each pass writes only bytesRead bytes. For example, a 2500-byte body is
                    // written as 1024 + 1024 + 452.
                    while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                        fileOutputStream.write(dataBuffer, 0, bytesRead);
                    }
                }

                if (!new File(filePath).exists()) {
                    updateProfileAvatarHash();
                }
                Log.i(TAG, "File save complete saveFileViaUrl");
            }
        } catch (IOException e) {
            // The hash reset happens before onDownloadError runs, so it stays in place even when
            // the contact fallback then succeeds.
            updateProfileAvatarHash();
            Log.i(TAG, "File save ERROR saveFileViaUrl");
            onDownloadError.error();
        }
    }

    /**
     * Loads the stored profile for number, sets its image hash to "0" when one exists, and writes
     * it back through the storage service under the same number.
     */
    private void updateProfileAvatarHash() {
        Profile profile = LordedexMeEngine.getInstance().getStorageService().getUserProfile(number);
        if (profile != null) {
            profile.setImageHash("0");
        }
        LordedexMeEngine.getInstance().getStorageService().updateProfile(profile, number);
    }

    /**
     * Writes the bitmap as PNG, where the quality value 100 is ignored because PNG is lossless.
     * Every error is only logged, so callers cannot tell whether the file was written.
     */
    private void saveFile(Bitmap finalBitmap, String filePath) {
        try {
            Log.i(TAG, "File start save");
            String fileFolder = filePath.substring(0, filePath.lastIndexOf("/"));
            final File dir = new File(fileFolder);
            if (!(dir.exists())) {
                boolean isMkdir = dir.mkdir();
                if (!isMkdir) {
                    Log.i(TAG, "File not create isMkdir");
                }
            }

            File file = new File(filePath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            catch (Exception ex)
            {
                Log.i(TAG, "File save error !! saveFile");
            }
            finally {
                try {
                    out.close();
                } catch (IOException er) {
                    Log.i(TAG, "File save ERROR saveFile");
                }
            }

            Log.i(TAG, "File save complete");

        } catch (Exception ex) {
            Log.i(TAG, "File save ERRORsaveFile");
        }
    }

    /**
     * Builds the letter tile from the two name strings and extId with InitialsAvatarBitmap, then
     * masks it into a circle.
     */
    private Bitmap loadContactInitialsBitmap(String firstLetter, String secondLetter, long extId) {
        InitialsAvatarBitmap tiab = new InitialsAvatarBitmap(LordedexMeApplication.getContext(), false);
        return getCroppedBitmap(tiab.getLetterTile(firstLetter, secondLetter, extId));
    }

    /**
     * Clears a same-size ARGB canvas to transparent, paints an opaque disc, then draws the tile
     * with SRC_IN so its pixels survive only inside the disc. A 96x96 tile gets a disc centred at
     * (48,48) with radius 48 and transparent corners. Because of integer division and a width-only
     * radius, a 97-wide tile also gets centre 48 and radius 48.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the disc's opacity matters; under SRC_IN the tile's colours replace this grey
        // wherever the disc was drawn.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    interface OnSaveFileError {
        void error();
    }

    interface OnDownloadError {
        void error();
    }
}
