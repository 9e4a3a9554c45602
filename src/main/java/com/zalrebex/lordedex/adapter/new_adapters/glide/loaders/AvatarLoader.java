/*
 * Singleton that fills an ImageView with a circular avatar. Each entry point first looks for an
 * avatar.png saved on disk and loads it through the base class: in the group chat folder for ids
 * starting with "gid" or "pid", and in a per-number profile folder otherwise. Without a file it
 * falls back to loadContactInitialsBitmap, the default drawable, a remote profile photo or
 * getContactPhoto.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.loaders;

import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.BaseGlideImageLoader;
import com.zalrebex.pinngleme.core.model.contact.ContactWrapper;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class AvatarLoader extends BaseGlideImageLoader {
    private String TAG = ImageChatLoader.class.getName();
    private static AvatarLoader instance;

    public static AvatarLoader getInstance() {
        if (instance == null) {
            instance = new AvatarLoader();
        }

        return instance;
    }

    /**
     * Caching is off both on disk and in memory, so each bind reads the file again. Images are
     * resized to the base class's size, then circle-cropped and center-cropped.
     */
    private AvatarLoader() {
        options = new RequestOptions()
                .placeholder(R.drawable.chat_default_avatar)
                .error(R.drawable.chat_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(size);
        options = options.transform(new CircleCrop(), new CenterCrop());
    }

    /**
     * Without a local avatar, null or group ids get the loadContactInitialsBitmap result, or the
     * default drawable when there is no name. Other addresses do nothing unless extId is set. In
     * that case the name, or from when name is null, is cut after its last '+' and passed to
     * getContactPhoto; for example "Ann +3805" becomes "3805".
     */
    public void loadAvatar(String from, ImageView view, String strName, Long extId) {
        if (!attemptGetAvatar(from, view)) {
            String name = strName;
            if (from == null || from.startsWith("gid") || from.startsWith("pid")) {
                if (name != null) {
                    view.setImageBitmap(loadContactInitialsBitmap(name, "", name.length()));
                } else {
                    view.setImageResource(R.drawable.chat_default_avatar);
                }
            } else {
                if (extId != null) {
                    if (name == null) {
                        name = from;
                    }
                    if (name.contains("+")) {
                        name = name.substring(name.lastIndexOf("+") + 1);
                    }
                    getContactPhoto(extId, name, view);
                }
            }
        }
    }

    private boolean attemptGetAvatar(String from, ImageView view) {
        if (from == null) {
            return false;
        }

        boolean isAvatarFileExist;
        String path;
        if (from.startsWith("gid") || from.startsWith("pid")) {
            path = LordedexMeStorageService.GROUP_CHAT_DIR + from + "/avatar.png";
            isAvatarFileExist = new File(path).exists();
            if (!isAvatarFileExist) {
                path = "";
            }
            if (isAvatarFileExist) {
                loadImageFromPath(path, view);
            }
            return isAvatarFileExist;
        }

        // The address becomes a folder name in this order: drop a leading '+', prefix "38" to a
        // leading '0', keep the text after the last '-', keep the text after the first "pn", then
        // cut at the first '@'. For example "+0501234567" gives "380501234567", and "x-pn123@h"
        // gives "123".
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

        path = LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/avatar.png";
        isAvatarFileExist = new File(path).exists();

        if (isAvatarFileExist) {
            loadImageFromPath(path, view);
        }

        return isAvatarFileExist;
    }

    /**
     * Tries saved files for any of the contact's numbers first. Next it loads the profile photo
     * hash as a URL, with getContactPhoto passed as the callback. Failing both, it calls
     * getContactPhoto directly. A wrapper without a contact object goes straight to
     * getContactPhoto.
     */
    public void loadAvatarByContactWrapper(ContactWrapper contWrapper, ImageView view) {
        if (contWrapper.getContactObj() != null) {
            if (!fillAvatar(contWrapper.getContactObj(), view)) {
                if (contWrapper.getContactObj().getProfilePhotoHash() != null) {
                    loadImageFromUrl(contWrapper.getContactObj().getProfilePhotoHash(), view,
                            () -> getContactPhoto(contWrapper.getExtId(), contWrapper.getName(), view));
                } else {
                    getContactPhoto(contWrapper.getExtId(), contWrapper.getName(), view);
                }
            }
        } else {
            getContactPhoto(contWrapper.getExtId(), contWrapper.getName(), view);
        }
    }

    /**
     * Loads the first number whose avatar.png exists and returns true. If none exists and the list
     * is non-empty, it starts a loading worker for the first number only and returns false, so the
     * caller still shows a fallback. A null list returns false without starting anything.
     */
    private boolean fillAvatar(LordedexMeContact lordedexMeContact, ImageView view) {
        List<LordedexMeNumber> lordedexMeNumbers = lordedexMeContact.getNumbers();
        if (lordedexMeNumbers != null) {
            boolean isAvatarSet = false;
            for (int index = 0; index < lordedexMeNumbers.size(); index++) {
                String path = LordedexMeStorageService.PROFILE_IMAGE_DIR + lordedexMeNumbers.get(index).getE164Number() + "/avatar.png";
                if (new File(path).exists()) {
                    AvatarLoader.getInstance().loadImageFromPath(path, view);
                    isAvatarSet = true;
                    break;
                }
            }
            if (!isAvatarSet) {
                if (!lordedexMeNumbers.isEmpty()) {
                    LordedexMeContactService.getInstance().initSingleAvatarLoadingWorker(null, lordedexMeNumbers.get(0).getE164Number(), true);
                }
            }
            return isAvatarSet;
        }

        return false;
    }
}
