/*
 * Keeps profile records and profile pictures for the registered user and for contacts. It combines
 * an in-memory map, persistent storage through the storage service, server calls through the HTTP
 * services, and picture transfers through a profile transfer service. A new own picture goes
 * through these steps: it is written as a PNG into a temp folder, reduced to a 250-pixel avatar,
 * uploaded at full size and then as the avatar, and finally the name and image are sent to the
 * server as a profile edit. Each step stores an integer state on the profile, and start() reads
 * stored profiles once and resumes unfinished work by that state. Results reach the UI through
 * NotificationCenter notifications and app broadcasts.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.http.UserProfileObject;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.services.aws.LordedexMeFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.ProfileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton created lazily by the InstanceHolder class the first time getInstance() runs, so every
 * caller shares the map, the in-progress lists and the transfer service.
 */
public class LordedexMeProfileServiceImpl extends LordedexMeBaseService implements ILordedexMeProfileService{

    private final String TAG = LordedexMeProfileServiceImpl.class.getCanonicalName();
    /**
     * Plain HashMap guarded by synchronizing on the map itself in the four map methods; it is
     * separate from persistent storage and nothing in this class copies between them.
     */
    private final Map<String, Profile> profileMap;

    /**
     * Volatile because start() and stop() write it from caller threads while the monitor thread
     * reads it during its pass.
     */
    private volatile boolean isStarted = false;

    /**
     * The size names double as remote object names (number/avatar, number/image) and as local file
     * names with ".png" appended, e.g. avatar.png and image.png.
     */
    public static final String TEMP_DIR = "temp";
    public static final String BIG_SIZE = "image";
    public static final String SMALL_SIZE = "avatar";
    /**
     * Edge length in pixels of the square avatar produced from any source picture.
     */
    private final int PP_SMALL_SIZE = 250;

    private LordedexMeFileTransferServiceImpl<Profile, String> fileTransferService;

    /**
     * The collections are concurrent because executor tasks and transfer callbacks reach them from
     * different threads.
     */
    public LordedexMeProfileServiceImpl() {
        downloadingItems = new CopyOnWriteArrayList<>();
        uploadingItems = new ConcurrentHashMap<>();
        servergetlist = new CopyOnWriteArrayList<>();
        profileMap  = new HashMap<>();
        fileTransferService = new ProfileTransferServiceImpl();
    }

    public static LordedexMeProfileServiceImpl getInstance() {
        return LordedexMeProfileServiceImpl.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final LordedexMeProfileServiceImpl instance = new LordedexMeProfileServiceImpl();
    }

    @Override
    public void putProfileInMap(String contExtid, Profile contact) {
        synchronized (profileMap) {
            profileMap.put(contExtid, contact);
        }
    }

    /**
     * Returns null both for an absent key and for a key stored with a null profile.
     */
    @Override
    public Profile getProfileFromMap(String contExtid) {
        synchronized (profileMap) {
            if (profileMap.containsKey(contExtid)) {
                return profileMap.get(contExtid);
            }
            return null;
        }
    }

    @Override
    public void removeProfileFromMap(String contId) {
        synchronized (profileMap) {
            if (profileMap.containsKey(contId)) {
                profileMap.remove(contId);
            }
        }
    }

    /**
     * Logs only when something is actually cleared; an empty map is left untouched.
     */
    @Override
    public void clearProfileMap() {
        synchronized (profileMap) {
            if (profileMap.size() > 0) {
                LordedexMeLog.d(TAG, "PROF_ILE clearContactMap");
                profileMap.clear();
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into the temp folder and returns the bitmap's hashCode as a
     * string, which callers use as a change marker (downloadImageFromFB stores it as the profile's
     * img). Returns null for a null bitmap or when writing fails before the hash is taken.
     */
    public String saveImageToStorage(Bitmap bitmap, String fileName) {
        String hash = null;
        FileOutputStream out;
        if(bitmap == null) {
            return null;
        }
        try {
            File folder = new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + "/"+TEMP_DIR);
            if(!folder.exists()){
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            // An existing file of the same name is replaced rather than appended to.
            if(file.exists()){
                file.delete();
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            // For PNG, which is lossless, the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            hash = String.valueOf(bitmap.hashCode());
            // Only the avatar file triggers a picture notification, and it is always for the
            // current registered user with the file's absolute path and the hash.
            if (fileName.equals("avatar.png")) {
                sendBroadcast(LordedexMeEngineUtils.getCurrentRegisteredUserId(), file.getAbsolutePath(), hash);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Same write as saveImageToStorage but without hash or notification; used for the full-size
     * picture, and logs how long the write took.
     */
    private void saveLargeImageToStorage(Bitmap bitmap, String fileName) {
        LordedexMeLog.d(TAG, "saveLargeImageToStorage");
        long start = System.currentTimeMillis();
        FileOutputStream out;
        if(bitmap == null) {
            return;
        }
        try {
            File folder = new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + "/"+TEMP_DIR);
            if(!folder.exists()){
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            if(file.exists()){
                file.delete();
                file.createNewFile();
            }

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LordedexMeLog.d(TAG, "saveLargeImageToStorage DURATION = " + (System.currentTimeMillis() - start));
    }

    /**
     * Sends the name and image edit on a background thread, then on the main thread stores a fresh
     * Profile for the current user with a state chosen from the result. No result or body gives 4
     * (edit) or 6 (delete) with offline. A body whose text is "true" in any case gives 5 or 7 with
     * result_ok. Anything else gives 4 or 6 with result_nok. Because start() resumes states 4 and
     * 6, failed edits are sent again on the next start.
     */
    @Override
    public void editOrAddProfile(final String fName, final String lName,final String img,final boolean isdelete) {
        // Runs on the application's links executor instead of the default serial AsyncTask
        // executor.
        new AsyncTask<Void, Void, ServiceResult<Boolean>>() {
            private ServiceResult<Boolean> serviceResult;

            @Override
            protected ServiceResult<Boolean> doInBackground(Void... params) {
                LordedexMeLog.d(TAG, "PROF_ILE editOrAddProfile fName = " + fName + " lName = " + lName + " img = " + img);
                serviceResult = LordedexMeHTTPServices.getInstance().editUserProfile(fName, lName, img, false);
                return serviceResult;
            }

            @Override
            protected void onPostExecute(ServiceResult<Boolean> result) {
                super.onPostExecute(result);
                // The stored own profile is replaced through setMyProfile by this newly built
                // object holding only number, names, image and state.
                final Profile profile = new Profile(LordedexMeEngineUtils.getCurrentRegisteredUserId());
                profile.setFirstName(fName);
                profile.setLastName(lName);
                profile.setImg(img);
                if ( result == null || result.getBody() == null) {
                    if (!isdelete) {
                        profile.setState(4);
                    } else {
                        profile.setState(6);
                    }
                    sendAddOrEditBroadcast(LordedexMeEngineUtils.getCurrentRegisteredUserId(),broadcastenum.offline,isdelete);
                } else {
                    // Comparing the body's text case-insensitively accepts both Boolean.TRUE and a
                    // "TRUE" string.
                    if ( result.getBody().toString().equalsIgnoreCase("true") ) {
                        if (!isdelete) {
                            profile.setState(5);
                        } else {
                            profile.setState(7);
                        }
                        sendAddOrEditBroadcast(LordedexMeEngineUtils.getCurrentRegisteredUserId(),broadcastenum.result_ok,isdelete);
                    } else {
                        if (!isdelete) {
                            profile.setState(4);
                        } else {
                            profile.setState(6);
                        }
                        sendAddOrEditBroadcast(LordedexMeEngineUtils.getCurrentRegisteredUserId(),broadcastenum.result_nok,isdelete);
                    }
                }
                setMyProfile(profile);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks(), new Void[0]);
    }

    /**
     * Posted through NotificationCenter only, not as a system broadcast; the enum value travels as
     * the type extra.
     */
    private void sendAddOrEditBroadcast(String userNumber, broadcastenum type,boolean isDeleted) {
        LordedexMeLog.d(TAG, "PROF_ILE  sendBroadcast " + type);
        Intent intent = new Intent("com.zalrebex.lordedex.PROFILE_PICTURE_INTENT");
        intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER", userNumber);
        intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_TYPE", type);
        intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_IS_DELETEED", isDeleted);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, intent);
    }

    /**
     * Numbers whose server fetch is currently running; the fetch methods check it to skip a second
     * request for the same number.
     */
    private CopyOnWriteArrayList<String> servergetlist;

    /**
     * Fetches a profile from the server only when none is stored locally. The record is saved with
     * state 1 if the server reports a non-empty image, and an avatar download then starts; the
     * completion of that download stores state 2. The number is removed from servergetlist whether
     * or not the server answered.
     */
    @Override
    public void getUserProfileFromServer(final String usernumber) {
        if (!servergetlist.contains(usernumber)) {
            LordedexMeApplication.getInstance().getExecutorLinks().execute(()->{
                Profile localProfile = getUserProfile(usernumber);
                if (localProfile == null) {
                    servergetlist.add(usernumber);
                    LordedexMeLog.d(TAG, "PROF_ILE getUserProfile from Server" + usernumber);
                    ServiceResult<UserProfileObject> serverresult = LordedexMeHTTPServices.getInstance().getUserProfile(usernumber, false);
                    if (serverresult != null && serverresult.getBody() != null) {
                        UserProfileObject userProfileObject = serverresult.getBody();
                        Profile profileForAdd = new Profile(usernumber);
                        profileForAdd.setFirstName(userProfileObject.getFirstName());
                        profileForAdd.setLastName(userProfileObject.getLastName());
                        profileForAdd.setImg(userProfileObject.getImg());
                        // Without an image the state is left as the new Profile has it, and no
                        // download starts.
                        if (userProfileObject.getImg() != null && !userProfileObject.getImg().isEmpty()) {
                            profileForAdd.setState(1);
                        }
                        // The record is stored before the download is started; the download's
                        // completion handler then updates that same number.
                        saveUserProfileValues(profileForAdd,usernumber);
                        if (userProfileObject.getImg() != null && !userProfileObject.getImg().isEmpty()) {
                            loadProfilesBucket(profileForAdd, usernumber, SMALL_SIZE);
                        }
                    }
                    servergetlist.remove(usernumber);
                }
            });
        } else {
            LordedexMeLog.d(TAG, "PROF_ILE servergetlist.contains" + usernumber);
        }
    }

    /**
     * Refreshes the names and image of an already stored profile and downloads the full-size
     * picture when it is needed. An empty local image gives state 1 if the server has one,
     * otherwise 2. A different image, or a missing local image.png, gives 1. Otherwise the state
     * is 2. For example, local "a", server "a" and image.png present give state 2 and no download.
     */
    @Deprecated
    @Override
    public void getUserProfileFullSizeImage(final String usernumber) {
        if (!servergetlist.contains(usernumber)) {
            LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    servergetlist.add(usernumber);
                    LordedexMeLog.d(TAG, "PROF_ILE getUserProfile from Server" + usernumber);
                    ServiceResult<UserProfileObject> serverresult = LordedexMeHTTPServices.getInstance().getUserProfile(usernumber, false);
                    if (serverresult != null && serverresult.getBody() != null) {
                        UserProfileObject userProfileObject = serverresult.getBody();
                        // When no local profile exists, the server data is discarded and nothing
                        // is stored.
                        Profile localProfile = getUserProfile(usernumber);
                        if (localProfile != null) {
                            String localImage = localProfile.getImg();
                            if (localImage==null||localImage.isEmpty()) {
                                localProfile.setState(userProfileObject.getImg() != null && !userProfileObject.getImg().isEmpty() ? 1 : 2);
                            } else if (!localImage.equals(userProfileObject.getImg()) || !isFileExist(usernumber,false)) {
                                localProfile.setState(1);
                            } else {
                                localProfile.setState(2);
                            }
                            localProfile.setFirstName(userProfileObject.getFirstName());
                            localProfile.setLastName(userProfileObject.getLastName());
                            localProfile.setImg(userProfileObject.getImg());
                            updateProfile(localProfile, usernumber);
                            LordedexMeLog.d(TAG, "PROF_ILE  profile.getState() = " + localProfile.getState());
                            if (localProfile.getState() == 1) {
                                loadProfilesBucket(localProfile, usernumber, BIG_SIZE);
                            }
                        }
                    } else {
                        LordedexMeLog.d(TAG, "PROF_ILE serverresult = " + serverresult);
                    }
                    servergetlist.remove(usernumber);
                }
            });
        } else {
            LordedexMeLog.d(TAG, "PROF_ILE servergetlist.contains" + usernumber);
        }
    }

    /**
     * Produces a circular avatar: the source is stretched to size×size, ignoring its aspect ratio,
     * an opaque circle is drawn, and SRC_IN keeps the source pixels only where the circle was
     * drawn. The radius uses integer division, so sizes 250 and 251 both give 125.
     */
    public Bitmap getPPSmallSquareBitmap(Bitmap bitmap, int size) {
        Bitmap bitmapOldScaled = Bitmap.createScaledBitmap(bitmap, size, size, false);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        float radius = size / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapOldScaled, rect, rect, paint);
        // Detaches the output bitmap from the canvas before it is returned.
        canvas.setBitmap(null);
        return output;
    }

    /**
     * Downloads and decodes the remote picture for the given id; try-with-resources closes the
     * stream. decodeStream returns null for undecodable data, which callers must check.
     */
    public Bitmap getDownloadPPFromFB(String facebookId) throws IOException {
        URL pictureURL = new URL("https://graph.facebook.com/" + facebookId + "/picture?type=large&width=9999");
        Bitmap pictureBitmap;
        try (InputStream in = pictureURL.openConnection().getInputStream()) {
            pictureBitmap = BitmapFactory.decodeStream(in);
        }
        return pictureBitmap;
    }

    /**
     * Center-crops to a square whose side is the shorter edge. For example, 400×300 gives x offset
     * 200-150=50 and keeps columns 50 to 349; a 300×400 picture gets a y offset of 50 instead.
     */
    public Bitmap CreateSquareBitmap(Bitmap bitmap) {
        Bitmap squareImage;
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width >= height) {
            int paddingForX = width / 2 - height / 2;
            squareImage = Bitmap.createBitmap(bitmap, paddingForX, 0, height, height);
        } else {
            int paddingForY = height / 2 - width / 2;
            squareImage = Bitmap.createBitmap(bitmap, 0, paddingForY, width, width);
        }
        return squareImage;
    }

    /**
     * Builds the own avatar from a local image file on the main executor. The file is first copied
     * as "image" into the temp area. It is then decoded downsampled toward 250 pixels, turned
     * upright using its EXIF orientation (a missing tag counts as 0, so nothing is rotated),
     * cropped to a 250×250 thumbnail, and saved as avatar.png, which posts the picture
     * notification.
     */
    @Override
    public void downloadImageFromStorage(final String data) {
        LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LordedexMeFileUtils.copyFileToPNG(data, LordedexMeStorageService.PROFILE_IMAGE_DIR + TEMP_DIR, "image");

                Bitmap bitmap = ThumbnailUtils.extractThumbnail(rotateBitmap(LordedexMeFileUtils.decodeSampledBitmapFromResource(data, PP_SMALL_SIZE, PP_SMALL_SIZE), getImageOrientation(data) == null ? 0 : Integer.parseInt(getImageOrientation(data))), PP_SMALL_SIZE, PP_SMALL_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                saveImageToStorage(bitmap, "avatar.png");
            }
        });

    }

    /**
     * Returns the raw EXIF orientation text, or null when the tag is absent or the file cannot be
     * read.
     */
    public static String getImageOrientation (String path) {
        ExifInterface ei = null;
        String photoOrientation = null;
        try {
            ei = new ExifInterface(path);
            photoOrientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoOrientation;
    }

    /**
     * Turns EXIF orientation codes into a matrix and applies it. Orientation 1 and any unknown
     * value, including 0, return the input unchanged. Flipped cases combine a rotation with a
     * horizontal mirror, for example 180° plus a mirror equals a vertical flip. On
     * OutOfMemoryError the unrotated input is returned.
     */
    public static Bitmap rotateBitmap(Bitmap scaleBitmapImage, int photoOrientation) {
        Matrix matrix = new Matrix();
        switch (photoOrientation) {
            case ExifInterface.ORIENTATION_NORMAL: //1
                return scaleBitmapImage;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: //2
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: //3
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: //4
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE: //5
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: //6
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: //7
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: //8
                matrix.setRotate(-90);
                break;
            default:
                return scaleBitmapImage;
        }
        try {
            // Filtering is on so rotated pixels are smoothed; width and height swap automatically
            // for 90° turns.
            Bitmap bmRotated = Bitmap.createBitmap(scaleBitmapImage, 0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight(), matrix, true);
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return scaleBitmapImage;
        }
    }

    /**
     * Side of the largest center square; 800×600 gives 600.
     */
    public int getSquareCropDimensionForBitmap(Bitmap bitmap)
    {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Recycles only a live bitmap, so calling it twice or with null is harmless.
     */
    void clearBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Sets the own picture from a remote picture. synchronized only covers scheduling, since the
     * work runs on the main executor. On download or decode failure the IOException is logged and
     * nothing is stored. Otherwise image.png is saved at full size and the avatar is derived and
     * saved. The own profile is stored with state 3, and the full-size upload is started, which
     * chains the avatar upload and the server edit.
     */
    @Override
    public synchronized void downloadImageFromFB(final String userId, final String firstname, final String lastname) {
        LordedexMeApplication.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap fbPicture = null;
                String imagePath = null;
                try {
                    fbPicture = getDownloadPPFromFB(userId);
                    if (fbPicture == null) {
                        throw new IOException("picture could not be decoded");
                    }

                    int ThumbDimension = getSquareCropDimensionForBitmap(fbPicture);
                    // The full-size PNG must be written before extractThumbnail runs, because
                    // OPTIONS_RECYCLE_INPUT may recycle fbPicture and it would no longer be usable
                    // afterwards.
                    saveLargeImageToStorage(fbPicture, "image.png");

                    // Two steps: a center square of the shorter edge, then a scale to 250, e.g.
                    // 800×600 becomes 600×600 and then 250×250; each step recycles its input.
                    Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(fbPicture, ThumbDimension, ThumbDimension, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(bitmap1, PP_SMALL_SIZE, PP_SMALL_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                    imagePath = saveImageToStorage(bitmap, "avatar.png");

                    final Profile profile = new Profile(LordedexMeEngineUtils.getCurrentRegisteredUserId());
                    profile.setFirstName(firstname);
                    profile.setLastName(lastname);
                    // The hash string from saveImageToStorage becomes img; it is null if the
                    // avatar could not be written.
                    profile.setImg(imagePath);
                    profile.setState(3);
                    setMyProfile(profile);
                    uploadProfileImage(profile, LordedexMeStorageService.PROFILE_IMAGE_DIR + TEMP_DIR + "/image.png", LordedexMeEngineUtils.getCurrentRegisteredUserId(), BIG_SIZE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The hash extra is added only when a hash exists, so receivers must allow it to be missing.
     */
    private void sendBroadcast(String userNumber, String uri, String hash) {
        LordedexMeLog.d(TAG, "PROF_ILE  sendBroadcast " + hash);
        Intent intent = new Intent("com.zalrebex.lordedex.PROFILE_PICTURE_INTENT");
        intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER", userNumber);
        intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_URI", uri);
        if (hash != null) {
            intent.putExtra("com.zalrebex.lordedex.PROFILE_PICTURE_HASH", hash);
        }
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, intent);
    }

    /**
     * Transfer ids of downloads that have started and not completed; onComplete uses the count to
     * limit cache refreshes.
     */
    private CopyOnWriteArrayList<Integer> downloadingItems = new CopyOnWriteArrayList<>();
    /**
     * Number to transfer id of the running upload; a second upload for the same number overwrites
     * the entry, and stopupload reads it to cancel.
     */
    private Map<String, Integer> uploadingItems = new ConcurrentHashMap<>();

    /**
     * Ignores a null profile; otherwise starts the download for the given size name.
     */
    @Override
    public void loadProfilesBucket(Profile _profile, String userNumber, String size) {
        if (_profile == null) {
            return;
        }
        downloadProfileImageFromAmazon(_profile, userNumber, size);
    }

    /**
     * Points the profile at exactly one remote path, number/avatar or number/image, clearing the
     * other, then asks the transfer service to download it. For number "123" and avatar, the local
     * target is PROFILE_IMAGE_DIR + "123/avatar.png"; it is deleted if the transfer reports an
     * error. synchronized covers only this setup, since the callbacks arrive later.
     */
    private synchronized void downloadProfileImageFromAmazon(final Profile _profile, final String userNumber, final String fileName) {

        _profile.setNumber(userNumber);
        if (SMALL_SIZE.equalsIgnoreCase(fileName)) {
            _profile.setSmallImageAwsRemotePath(userNumber+"/"+fileName);
            _profile.setOriginalImageAwsRemotePath(null);
        } else if (BIG_SIZE.equalsIgnoreCase(fileName)) {
            _profile.setOriginalImageAwsRemotePath(userNumber+"/"+fileName);
            _profile.setSmallImageAwsRemotePath(null);
        }

        LordedexMeLog.d(TAG, "PROF_ILE downloadProfileImageFromAmazon " + userNumber);

        final String unZipFilePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + userNumber + "/"+fileName+".png";
        this.fileTransferService.download(_profile, new AwsEventCallback() {
            @Override
            public void onProgress(int id, long current) {

            }

            @Override
            public void onCreateId(int id) {
                LordedexMeProfileServiceImpl.this.downloadingItems.add(id);
            }

            @Override
            public void onFailed(int id) {

            }

            @Override
            public void onComplete(int id, String filePath) {
                // Casting to Object removes the id by value rather than treating it as a list
                // index.
                LordedexMeProfileServiceImpl.this.downloadingItems.remove((Object)id);
                // State 2 is stored once any download finishes, small or full size.
                _profile.setState(2);
                LordedexMeProfileServiceImpl.this.updateProfile(_profile, userNumber);
                boolean isSmall = SMALL_SIZE.equalsIgnoreCase(fileName);
                if (BIG_SIZE.equalsIgnoreCase(fileName)) {
                    refreshProfileFullImage(userNumber);
                }
                if (isSmall) {
                    // The id has already been removed, so this refreshes only when at most one
                    // other download is still tracked, avoiding one refresh per avatar in a large
                    // batch.
                    if (LordedexMeProfileServiceImpl.this.downloadingItems.size() <= 1) {
                        refreshContactsWithCache(userNumber, unZipFilePath);
                    }
                }
                if (isSmall) {
                    // A new avatar removes the local full-size image.png, so
                    // getUserProfileFullSizeImage later finds the file missing and downloads it
                    // again.
                    deleteFileIfExist(userNumber, false);
                }
            }

            @Override
            public void onFetchFailed() {

            }

            @Override
            public void onError(int id, Object object) {
                File file = new File(unZipFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onLowMemory(int id) {

            }
        });
    }

    /**
     * Cancels only an upload whose id was registered in onCreateId; otherwise it only logs.
     */
    @Override
    public void stopupload(String num) {
        LordedexMeLog.d(TAG, "PROF_ILE stopupload num = " + num);
        Integer i = uploadingItems.get(num);
        if (i != null) {
            this.fileTransferService.cancel(i);
        }
    }

    /**
     * Sends the image-cache broadcast and posts the contact-list UI notification.
     */
    private void refreshContactsWithCache(String userNumber, String uri) {
        Intent in = new Intent("com.zalrebex.lordedex.updateImageCache");
        LordedexMeApplication.getContext().sendBroadcast(in);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, new Intent("com.zalrebex.lordedex.updateContactListUI"));
    }

    /**
     * Sends the full-image update both as a system broadcast and through NotificationCenter,
     * carrying the number.
     */
    private void refreshProfileFullImage(String userNumber) {
        Intent intent = new Intent("com.zalrebex.lordedex.UPDATE_PROFILE_FULL_IMAGE");
        intent.putExtra("com.zalrebex.lordedex.PROFILE_FULL_IMAGE_KEY", userNumber);
        LordedexMeApplication.getContext().sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_PROFILE_FULL_IMAGE, intent);
    }

    /**
     * Uploads one size of a profile picture. The call returns silently if the storage folders are
     * missing. If the source file is missing, state 5 is stored as the own profile and the call
     * returns. Otherwise the temp avatar and the source are copied into the number's folder and
     * the transfer starts. Completion of the full-size upload stores state 3 and starts the avatar
     * upload. Completion of the avatar upload stores state 4, refreshes the cache and sends the
     * profile edit, which then stores 5 or 4.
     */
    @Override
    public void uploadProfileImage(final Profile _proflie, final String filePath, final String userNumber, final String fileName) {

        if( !LordedexMeFileUtils.checkFoldersExisting() ) {
            return;
        }
        File _filePath = new File(filePath);
        if (!_filePath.exists()) {
            LordedexMeLog.e(TAG, "file in  _filePath is not exist");
            _proflie.setState(5);
            setMyProfile(_proflie);
            return;
        }

        // The avatar is copied even for a full-size upload, so the number's folder holds both
        // files.
        LordedexMeFileUtils.copyFileToPNG(LordedexMeStorageService.PROFILE_IMAGE_DIR + TEMP_DIR + "/"+SMALL_SIZE+".png", LordedexMeStorageService.PROFILE_IMAGE_DIR + userNumber, SMALL_SIZE);
        LordedexMeFileUtils.copyFileToPNG(filePath, LordedexMeStorageService.PROFILE_IMAGE_DIR + userNumber, fileName);

        LordedexMeLog.d(TAG, "PROF_ILE uploadProfileImage filePath = " + filePath + " userNumber = " + userNumber + " fileName = " + fileName);

        // As in the download, only the local and remote paths of the size being uploaded are kept;
        // the other pair is cleared.
        _proflie.setNumber(userNumber);
        if (SMALL_SIZE.equalsIgnoreCase(fileName)) {
            _proflie.setSmallFilePathInStorage(filePath);
            _proflie.setOriginalFilePathInStorage(null);
            _proflie.setSmallImageAwsRemotePath(_proflie.getNumber()+"/"+fileName);
            _proflie.setOriginalImageAwsRemotePath(null);

        } else if (BIG_SIZE.equalsIgnoreCase(fileName)) {
            _proflie.setOriginalFilePathInStorage(filePath);
            _proflie.setSmallFilePathInStorage(null);
            _proflie.setOriginalImageAwsRemotePath(_proflie.getNumber()+"/"+fileName);
            _proflie.setSmallImageAwsRemotePath(null);
        }

        this.fileTransferService.upload(_proflie, new AwsEventCallback() {
            @Override
            public void onProgress(int id, long current) {

            }

            @Override
            public void onCreateId(int id) {
                // Registered by number so stopupload can cancel with only the number.
                LordedexMeProfileServiceImpl.this.uploadingItems.put(_proflie.getNumber(), id);

            }

            @Override
            public void onFailed(int id) {

            }

            @Override
            public void onComplete(int id, String resultPath) {
                LordedexMeProfileServiceImpl.this.uploadingItems.remove(_proflie.getNumber());
                if (SMALL_SIZE.equalsIgnoreCase(fileName)) {
                    if (_proflie != null) {
                        _proflie.setState(4);
                        LordedexMeProfileServiceImpl.this.updateProfile(_proflie, _proflie.getNumber());
                        if (( fileName+".png").equalsIgnoreCase(SMALL_SIZE + ".png")) {
                            refreshContactsWithCache(_proflie.getNumber(), resultPath);
                            // The server edit is sent only after the avatar is on the remote side.
                            editOrAddProfile(_proflie.getFirstName(), _proflie.getLastName(), _proflie.getImg(),false);
                        }
                    }
                } else if (BIG_SIZE.equalsIgnoreCase(fileName)) {
                    _proflie.setState(3);
                    updateProfile(_proflie, _proflie.getNumber());
                    // the small avatar is uploaded once the full-size image is done
                    uploadProfileImage(_proflie,LordedexMeStorageService.PROFILE_IMAGE_DIR + TEMP_DIR + "/"+SMALL_SIZE+".png",_proflie.getNumber(),SMALL_SIZE);
                }
            }

            @Override
            public void onFetchFailed() {

            }

            @Override
            public void onError(int id, Object object) {
                // Both sizes fall back to state 3, so the next start() restarts from the full-size
                // upload. The profile is inserted or updated under its own number, depending on
                // whether the current user has a stored profile.
                if (SMALL_SIZE.equalsIgnoreCase(fileName)) {

                    _proflie.setState(3);
                    if (LordedexMeProfileServiceImpl.this.getMyProfile() == null) {
                        LordedexMeProfileServiceImpl.this.saveUserProfileValues(_proflie, _proflie.getNumber());
                    } else {
                        updateProfile(_proflie, _proflie.getNumber());
                    }
                    LordedexMeLog.e(TAG, "PROF_ILE error id === "+id);
                    LordedexMeLog.e(TAG, "PROF_ILE onError");
                } else if (BIG_SIZE.equalsIgnoreCase(fileName)) {
                    _proflie.setState(3);
                    if (LordedexMeProfileServiceImpl.this.getMyProfile() == null) {
                        LordedexMeProfileServiceImpl.this.saveUserProfileValues(_proflie, _proflie.getNumber());
                    } else {
                        LordedexMeProfileServiceImpl.this.updateProfile(_proflie, _proflie.getNumber());
                    }
                }

            }

            @Override
            public void onLowMemory(int id) {

            }
        });
    }

    /**
     * Removes the number's local picture folder, sends an edit with no image and the delete flag
     * (stored afterwards as 7 or 6), and deletes the remote object number/fileName from the shown
     * bucket path.
     */
    @Override
    public void deleteProfileImage(Profile profile,final String userNumber, final String fileName) {
        LordedexMeFileUtils.deleteDirectory(new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + userNumber));
        LordedexMeLog.d(TAG, "PROF_ILE deleteProfileImage userNumber = " + userNumber + " fileName = " + fileName);
        editOrAddProfile(profile.getFirstName(), profile.getLastName(), null, true);
        this.fileTransferService.deleteObject("whitel/lordedex/pinngleprofile", userNumber+"/"+fileName);
    }

    /**
     * Storage delegates; this class adds only logging and the current-user lookup.
     */
    @Override
    public Profile getUserProfile(String contactId) {
        return getStorageService().getUserProfile(contactId);
    }

    @Override
    public void updateProfile(Profile profile, String userNumber) {
        LordedexMeLog.i(TAG, "PROF_ILE updateProfile " + userNumber);
        getStorageService().updateProfile(profile, userNumber);
    }

    @Override
    public void saveUserProfileValues(Profile profileToSave, String number) {
        LordedexMeLog.i(TAG, "PROF_ILE saveUserProfileValues " + number);
        getStorageService().saveUserProfileValues(profileToSave, number);
    }

    @Override
    public void deleteAllProfiles() {
        getStorageService().deleteAllProfiles();
    }

    @Override
    public List<Profile> getAllProfiles() {
        return getStorageService().getAllProfiles();
    }

    /**
     * Reads the stored profile of the current registered user, or null if none is stored.
     */
    @Override
    public Profile getMyProfile() {
        return getUserProfile(LordedexMeEngineUtils.getCurrentRegisteredUserId());
    }

    /**
     * Inserts the profile for the current user when none is stored, otherwise updates it; it
     * always returns true.
     */
    @Override
    public boolean setMyProfile(Profile profile) {
        if (getMyProfile() == null) {
            getStorageService().saveUserProfileValues(profile, LordedexMeEngineUtils.getCurrentRegisteredUserId());
        } else {
            getStorageService().updateProfile(profile, LordedexMeEngineUtils.getCurrentRegisteredUserId());
        }
        return true;
    }

    /**
     * Checks PROFILE_IMAGE_DIR + number + "/avatar.png" or "/image.png"; e.g. number "123" with
     * isSmall false checks "123/image.png".
     */
    @Override
    public boolean isFileExist(String number,boolean isSmall) {
        String path = LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/" + (isSmall ?SMALL_SIZE : BIG_SIZE) + ".png";
        File f = new File(path);
        return f.exists();
    }

    /**
     * Returns whether the file existed, not whether the delete succeeded.
     */
    @Override
    public boolean deleteFileIfExist(String number,boolean isSmall) {
        String path = LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/" + (isSmall ?SMALL_SIZE : BIG_SIZE) + ".png";
        File f = new File(path);
        boolean exists = f.exists();
        if (exists) {
            f.delete();
        }
        return exists;
    }

    /**
     * Applies the server profile of every number of every non-null contact, one synchronized call
     * per number, and logs the total time.
     */
    @Override
    public void profileFromServer(List<LordedexMeContact> contactList) {
        LordedexMeLog.d(TAG, "PROF_ILE profileFromServer ");
        long nowTime = System.currentTimeMillis();
        List<Profile> profileList = new ArrayList<>();
        for (LordedexMeContact contact : contactList) {
            if (contact != null) {
                Long contExtId = contact.getExtId();
                for (LordedexMeNumber number : contact.getNumbers()) {
                    profileFromServer(number, contExtId);
                }
            }
        }

        LordedexMeLog.d(TAG, "PROF_ILE " + " TIME = " + (System.currentTimeMillis() - nowTime));
    }

    void multiInsertProfiles(Collection<Profile> profileList) {
        getStorageService().multiInsertProfiles(profileList);
    }

    /**
     * Reconciles one number with the server. With no server profile, the stored profile and the
     * local folder are deleted. For a new number, the profile is saved and the avatar downloaded
     * only if img is non-empty. For a stored number, the local state is kept and the image
     * decides: an equal non-empty image does nothing, a different non-empty one downloads the
     * avatar, and an empty or null server image with a local one deletes the folder and refreshes
     * the cache. E.g. local "x", server "y" triggers a download.
     */
    @Override
    public synchronized void profileFromServer(LordedexMeNumber number, Long contExtId) {
        String realValue = number.getFullNumber();

        // Numbers without a full value or beginning with "87" are left untouched.
        if (realValue == null || realValue.startsWith("87")) {
            return;
        }

        LordedexMeLog.d(TAG, "PROF_ILE  ok = " + realValue);
        Profile serverProfile = number.getProfile();
        boolean needUpdate=false,needDelete=false;

        if (serverProfile != null) {
            serverProfile.setContExtId(contExtId);
            Profile localProfile = getUserProfile(realValue);
            needUpdate=true;
            serverProfile.setState(1);

            if (localProfile == null) {
                needUpdate = (serverProfile.getImg() == null || serverProfile.getImg().isEmpty()) ? false : needUpdate;
                getStorageService().saveUserProfileValues(serverProfile, realValue);
            } else {
                // Keeping the local state prevents the update from resetting work still pending on
                // this profile.
                serverProfile.setState(localProfile.getState());
                String Simg = serverProfile.getImg();
                String oldImg = localProfile.getImg();
                if(  Simg != null) {
                    if (!Simg.isEmpty()) {
                        needUpdate = Simg.equals(oldImg) == true ? false : needUpdate;
                    } else if (oldImg != null && !oldImg.isEmpty()) {
                        needDelete = true;
                        needUpdate = false;
                    } else {
                        needUpdate =false;
                    }
                } else {
                    if (oldImg != null) {
                        needUpdate = false;
                        needDelete = true;
                    } else {
                        needUpdate = false;
                    }
                }
                if (needDelete) {
                    LordedexMeLog.d(TAG, "PROF_ILE  delete = " + " " + needDelete);
                }
                // The merged record is stored before any download or delete is started.
                getStorageService().updateProfile(serverProfile, realValue);
            }
            if (needUpdate) {
                LordedexMeLog.d(TAG, "PROF_ILE  downloading" + " " + " number = " + realValue);
                loadProfilesBucket(serverProfile, realValue, SMALL_SIZE);
            } else {
                if (needDelete) {
                    LordedexMeLog.d(TAG, "PROF_ILE  delete" + " = " + " number = " + realValue);
                    LordedexMeFileUtils.deleteDirectory(new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + realValue));
                    refreshContactsWithCache(realValue, LordedexMeStorageService.PROFILE_IMAGE_DIR + realValue + "/"+SMALL_SIZE+".png");
                }
            }
        } else {
            try {
                int del = getStorageService().deleteProfileById(realValue);
                LordedexMeFileUtils.deleteDirectory(new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + realValue));
                LordedexMeLog.d(TAG, "PROF_ILE  deleteProfileById IF_EXIST = " + realValue + " result = " + del);
            } catch (Exception e) {
                LordedexMeLog.d(TAG, "PROF_ILE " + " profileFromServer ex = " + contExtId.toString());
            }
        }

    }

    /**
     * Falls back to the given name when there is no profile.
     */
    public static String setNameByProfile(Profile profile,String name ) {
        if (profile != null) {
            return getNameByProfileWithoutChecking(profile,name);
        }
        return name;
    }

    /**
     * Joins a non-empty first and last name with one space. If the result is empty or only spaces,
     * the number is returned. E.g. "Ann" with null gives "Ann"; " " with "" gives " ", which is
     * all spaces, so the number is returned.
     */
    public static String getNameByProfileWithoutChecking(Profile profile,String number) {
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String name;
        if (firstName != null && !firstName.isEmpty()) {
            name = firstName;
        } else {
            name = "";
        }
        if (lastName != null && !lastName.isEmpty()) {
            if (!name.isEmpty()) {
                name = name + " ";
            }
            name = name + lastName;
        }
        if (name.replaceAll(" ", "").isEmpty()) {
            return number;
        }
        return name;
    }

    /**
     * Thread of the single resume pass started by start().
     */
    private Thread monitorThread;

    /**
     * Idempotent while started. It runs one low-priority pass after a one-second delay and checks
     * isStarted before and during the pass, so stop() ends the pass early.
     */
    @Override
    public boolean start() {
        if (isStarted) {
            return true;
        }
        LordedexMeLog.i(TAG, "PROF_ILE  !!!!!Start");
        isStarted = true;
        // If a previous thread is still alive, none is created; after a quick stop and start, the
        // old thread sees isStarted true again and continues.
        if (monitorThread == null || !monitorThread.isAlive()) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isStarted) {
                        LordedexMeLog.d(TAG, "PROF_ILE " + " profile service is not started");
                        return;
                    }
                    List<Profile> listProfile = getAllProfiles();
                    if (listProfile == null) {
                        return;
                    }
                    // resume pending work for each stored profile according to its state
                    for (Profile profile : listProfile) {
                        if (!isStarted) {
                            return;
                        }
                        int state = profile.getState();
                        // State 0 fetches from the server, 1 downloads the avatar if img is set, 3
                        // re-uploads temp image.png at full size, 4 resends the edit and 6 resends
                        // the delete edit; 2, 5, 7 and other values are left alone.
                        switch (state) {
                            case 0:
                                getUserProfileFromServer(profile.getNumber());
                                break;
                            case 1:
                                String profImg = profile.getImg();
                                if (profImg != null && !profImg.isEmpty()){
                                    loadProfilesBucket(profile, profile.getNumber(), SMALL_SIZE);
                                }
                                break;
                            case 3:
                                uploadProfileImage(profile, LordedexMeStorageService.PROFILE_IMAGE_DIR + TEMP_DIR + "/"+BIG_SIZE+".png", profile.getNumber(), BIG_SIZE);
                                break;
                            case 4:
                                editOrAddProfile(profile.getFirstName(), profile.getLastName(), profile.getImg(),false);
                                break;
                            case 6:
                                editOrAddProfile(profile.getFirstName(), profile.getLastName(), null,true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            monitorThread.setPriority(Thread.MIN_PRIORITY);
            monitorThread.start();
        }


        return true;
    }

    /**
     * Only clears the flag; running transfers, executor tasks and an already started pass past its
     * checks continue.
     */
    @Override
    public boolean stop() {
        LordedexMeLog.i(TAG, "PROF_ILE  Stop");
        isStarted = false;
        return true;
    }

    /**
     * Result kinds carried as the type extra; sendAddOrEditBroadcast sends offline, result_ok or
     * result_nok.
     */
    public enum broadcastenum {
        offline,
        result_nok,
        result_ok,
        upload_ok,
        upload_nok
    }

}
