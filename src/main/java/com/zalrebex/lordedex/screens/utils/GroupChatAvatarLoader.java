/*
 * Builds group chat avatars for an image loader keyed by chat id. An avatar.png under the chat's
 * group directory is preferred and made circular. Otherwise, if the chat's conversation has a
 * group with a non-empty name, a cropped initials tile is drawn from that name. reloadImage drops
 * the chat's cache entry so the next request decodes the avatar again.
 */
package com.zalrebex.lordedex.screens.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.io.File;

@Deprecated
public class GroupChatAvatarLoader extends ImageLoader {

    private final String TAG = GroupChatAvatarLoader.class.getSimpleName();
    String zipCode;

    public GroupChatAvatarLoader(Context context, int loadingImage) {
        super(context, true);
        setImageFadeIn(true);
        setLoadingImage(loadingImage);
        zipCode = LordedexMeEngineUtils.getZipCode();
    }

    public void reloadImage(String chat) {
        // ImageCache never replaces an existing key, so removing the entry is what lets a new
        // avatar file show up.
        mImageCache.removeFromCache(chat);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap Bitm;

        try {
            // A key that is not a String throws ClassCastException here. The catch below logs it
            // and returns null.
            String chat = (String)data;
            String path = LordedexMeStorageService.GROUP_CHAT_DIR + chat + "/avatar.png";
            File avatar = new File(path);
            if (avatar.exists()) {
                Bitm = LordedexMeFileUtils.newDecodeFile(path);
                return LordedexMeFileUtils.CircleBitmap(Bitm,0);
            }
            // A chat with no stored conversation throws on the next line and also ends in null. A
            // group with a blank name gets no image at all.
            LordedexMeConversation conversation = Engine.getInstance().getStorageService().getConversationItemByChat(chat);
            LordedexMeGroup group = conversation.getLordedexMeGroup();

            if (group != null) {
                if (!LordedexMeStringUtils.isNullOrEmpty(group.getFiledName())) {
                    Bitm = loadContactInitialsBitmap(group.getFiledName(), conversation.getConversationFildId());
                    return Bitm;
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return null;
    }

    private Bitmap loadContactInitialsBitmap(String displayName, long fieldId) {
        // The group name is passed as both name parts, so the tile's letters come from that one
        // string.
        Bitmap image = new InitialsAvatarBitmap(mContext, false).getLetterTile(displayName, displayName, fieldId);
        image = LordedexMeUtils.getCroppedBitmap(image);
        return image;
    }
}
