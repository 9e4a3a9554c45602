/*
 * Singleton that shows avatars and message media at full size, with CenterInside and no caching.
 * Avatar requests look for saved avatar files and fall back to getContactPhoto. Message requests
 * take the first existing file among the message's paths or the images and temp folders. Next they
 * try the base64 preview in the message info, and finally a deleted-file drawable. All drawing
 * goes through base class helpers such as loadImageFromPath and loadImageBase64.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.loaders;

import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.BaseGlideImageLoader;
import com.zalrebex.lordedex.interfaces.ImageLoaderCallback;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class FullImageLoader extends BaseGlideImageLoader {
    private String TAG = FullImageLoader.class.getName();
    private static FullImageLoader instance;

    public static FullImageLoader getInstance() {
        if (instance == null) {
            instance = new FullImageLoader();
        }

        return instance;
    }

    /**
     * Package-private so FullCircleImageLoader can extend it and replace these options. Unlike the
     * circle and chat loaders, no override size is set.
     */
    FullImageLoader() {
        options = new RequestOptions()
                .placeholder(R.drawable.ic_image_black_24dp)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        options = options.transform(new CenterInside());
    }

    /**
     * Returns early, leaving the view as it is, when a saved avatar was loaded, when from is a
     * group id, or when extId is null. Past that point strName must be non-null; it is cut after
     * its last '+' before getContactPhoto.
     */
    public void loadImage(String from, ImageView view, String strName, Long extId) {
        if (attemptGetAvatar(from, view)) {
            return;
        }

        if (from != null && (from.startsWith("gid") || from.startsWith("pid"))) {
            return;
        }

        if (extId == null) {
            return;
        }

        String name = strName;
        if (strName.contains("+")) {
            name = strName.substring(name.lastIndexOf("+") + 1);
        }

        getContactPhoto(extId, name, view);
    }

    /**
     * Group ids prefer a custom image.png over avatar.png in the group chat folder. Other
     * addresses use the same normalization as AvatarLoader, so "+0501" becomes "380501", to find
     * PROFILE_IMAGE_DIR + number + "/avatar.png". Returns true only when a file was found and
     * loaded.
     */
    private boolean attemptGetAvatar(String from, ImageView view) {
        if (from == null) {
            return false;
        }

        boolean isAvatarHasCustom;
        String avatarPath;
        String customAvatarPath;
        if (from.startsWith("gid") || from.startsWith("pid")) {
            avatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + from + "/avatar.png";
            customAvatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + from + "/image.png";
            isAvatarHasCustom = new File(customAvatarPath).exists();
            if (!isAvatarHasCustom) {
                customAvatarPath = "";
            }
            if (!isAvatarHasCustom && new File(avatarPath).exists()) {
                customAvatarPath = avatarPath;
                isAvatarHasCustom = true;
            }

            if (isAvatarHasCustom) {
                loadImageFromPath(customAvatarPath, view);
            }
            return isAvatarHasCustom;
        }

        String number = from;
        if (from.startsWith("+")) {
            number = number.substring(number.indexOf("+") + 1);
        }
        if (number.startsWith("0")) {
            number = "38" + number;
        }
        if (number.contains("-")) {
            number = number.substring(number.lastIndexOf("-") + 1);
        }

        if (number.contains("pn")) {
            number = number.substring(number.indexOf("pn") + 2);
        }

        if (number.contains("@")) {
            number = number.substring(0, number.indexOf("@"));
        }

        avatarPath = LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/avatar.png";
        isAvatarHasCustom = new File(avatarPath).exists();

        if (isAvatarHasCustom) {
            loadImageFromPath(avatarPath, view);
        }

        return isAvatarHasCustom;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImageFromPath(url, imageView);
    }

    /**
     * Thumb types use the thumb path. Finished image or video messages take the first existing
     * path among the original file, the file path and the thumb path. While sending, outgoing
     * messages use the file path and incoming ones the thumb path. Other types keep an empty path,
     * which never exists, so they go to the fallbacks.
     */
    public void loadImage(final LordedexMeMessage message, final ImageView imageView, ImageLoaderCallback listener, boolean isVideo) {
        String path = "";
        try {
            switch (message.getMsgType()) {
                case THUMB_IMAGE:
                case THUMB_VIDEO:
                    LordedexMeLog.i(TAG, "is thumb");
                    path = message.getThumbPath();
                    break;
                case IMAGE:
                case VIDEO:
                    LordedexMeLog.i(TAG, "is file");
                    if (!message.isInSendingProcess()) {
                        path = message.getOriginFilePath();
                        if (path == null || !new File(path).exists()) {
                            path = message.getFilePath();
                        }
                        if (path == null || !new File(path).exists()) {
                            path = message.getThumbPath();
                        }
                    } else {
                        if (!message.isIncoming()) {
                            path = message.getFilePath();
                        } else {
                            path = message.getThumbPath();
                        }
                    }
                    break;
                default:
                    break;
            }

            // A null path from the message makes new File throw, and so does a null getFrom below.
            // The catch-all logs the error and leaves the view unchanged.
            if (new File(path).exists()) {
                loadImageFromPath(path, imageView);
            } else {
                String base64;
                if (message.getMsgInfo() != null) {
                    // Messages from the system conversation take their base64 from
                    // getPreviewBase64SystemMessage; all others use the message info itself.
                    if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                        LordedexMeLog.i(TAG, "is system service msg file");
                        base64 = message.getPreviewBase64SystemMessage();
                    } else {
                        base64 = message.getMsgInfo();
                    }

                    loadImageBase64(base64, imageView);
                } else {
                    loadImageFromDrawable(imageView, R.drawable.deletet_file, false);
                }
            }
        } catch (Exception e) {
            LordedexMeLog.i(TAG, "Error Show full image");
        }
    }

    /**
     * Passes false and an empty string as the base overload's last two arguments, whereas the
     * message overload below passes the temp-folder path.
     */
    public void loadImageBase64(String base64, ImageView imageView) {
        LordedexMeLog.i(TAG, "Show preview base64");
        loadImageBase64(imageView, base64,false, "");
    }

    /**
     * Path order is the message's file path if it exists, then IMAGES_DIR + id + ".jpg", then
     * TEMP_DIR + id + ".jpg"; id 42 checks the images folder's 42.jpg before the temp one. When
     * none exists, the message info is shown as base64 without the system-conversation check, and
     * the temp path is passed along.
     */
    public void loadImage(final LordedexMeMessage message, final ImageView imageView) {
        Boolean isImage = false;
        String anotherDir = LordedexMeStorageService.TEMP_DIR + message.getMsgId() + ".jpg";
        String dir = LordedexMeStorageService.IMAGES_DIR + message.getMsgId() + ".jpg";
        String path = "";
        if (message.getFilePath() != null && new File(message.getFilePath()).exists()) {
            path = message.getFilePath();
            isImage = true;
        } else {
            if (!new File(dir).exists()) {
                if (new File(anotherDir).exists()) {
                    path = anotherDir;
                    isImage = true;
                }
            } else {
                path = dir;
                isImage = true;
            }
        }

        if (isImage && !path.isEmpty()) {
            loadImageFromPath(path, imageView);
        } else {
            if (message.getMsgInfo() != null) {
               loadImageBase64(imageView, message.getMsgInfo(), false, anotherDir);
            } else {
                loadImageFromDrawable(imageView, R.drawable.deletet_file, false);
            }
        }
    }
}
