/*
 * Builds a screen offering two ways to earn a free sticker pack: sharing, which opens
 * ShareGetFreeStickerPakActivity with the sticker group id, and inviting, which opens
 * StickerMarketActivity. Each option's visibility comes from an integer flag in the configuration
 * service. The flags are read when the view is created and again in onResume, so a flag changed
 * while another screen was in front takes effect on return. onCreateView reads groupId from
 * configuration before getBucketAvatar and the click listeners use it, and it binds the avatar
 * view before getBucketAvatar draws into it.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;

public class ShareAndInviteToGetFreeStickersFragment extends BaseScreen{

    /**
     * Registers this screen's type and id. TAG is static, so it is already set when the
     * constructor runs even though it is declared below.
     */
    public ShareAndInviteToGetFreeStickersFragment() {
        setScreenType(SCREEN_TYPE.STICKER_SHARE);
        setScreenId(TAG);
    }

    private static String TAG = ShareAndInviteToGetFreeStickersFragment.class.getCanonicalName();

    private RelativeLayout shareGetStickersRelLayout;
    private RelativeLayout sendInviteRoGetFreeStickerRelLayout;
    /**
     * Read from STICKERS_GROUP_ID with default 0. It keys the bucket lookup and both avatar paths,
     * and it is sent as the share extra.
     */
    private int groupId;
    private ImageView bucketAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_and_invite_to_get_free_stickers, container, false);
        shareGetStickersRelLayout = (RelativeLayout) view.findViewById(R.id.share_facefook_sticker);
        sendInviteRoGetFreeStickerRelLayout = (RelativeLayout) view.findViewById(R.id.send_invite_get_free);
        bucketAvatar = (ImageView) view.findViewById(R.id.bucket_avatar_image_view);
        // Only the exact value 1 shows an option; a missing key reads as 0 and hides it.
        if (getConfigurationService().getInt(LordedexMeConstants.STICKER_SHARE_AVAILABLE, 0) == 1) {
            shareGetStickersRelLayout.setVisibility(View.VISIBLE);
        } else {
            shareGetStickersRelLayout.setVisibility(View.GONE);
        }
        if (getConfigurationService().getInt(LordedexMeConstants.STICKER_INVITE_AVAILABLE, 0) == 1) {
            sendInviteRoGetFreeStickerRelLayout.setVisibility(View.VISIBLE);
        } else {
            sendInviteRoGetFreeStickerRelLayout.setVisibility(View.GONE);
        }
        shareGetStickersRelLayout.setOnClickListener(shareGetStickersRelLayoutClickListener);
        sendInviteRoGetFreeStickerRelLayout.setOnClickListener(sendInviteRoGetFreeStickerRelLayoutClickListener);

        // The listeners read groupId when clicked, not when attached, so assigning it after
        // attaching them is enough.
        groupId = getConfigurationService().getInt(LordedexMeConstants.STICKERS_GROUP_ID, 0);

        // Must stay after groupId and bucketAvatar are assigned, since it uses both.
        getBucketAvatar();

        return view;
    }

    /**
     * Picks the avatar source: a bucket known to the sticker service uses the downloaded-avatar
     * path, otherwise the plain avatar path; with groupId 12 both paths are built from the key
     * "12".
     */
    private void  getBucketAvatar() {
        if (Engine.getInstance().getLordedexMeStickerService().getBucketByKey(groupId) != null) {
            File file = new File(getStickerService().getDownloadedBucketAvatarPath("" + groupId));
            if (file.exists()) {
                // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the
                // view without an image.
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                bucketAvatar.setImageBitmap(bm);
            }
        } else {
            File file = new File(getStickerService().getBucketAvatarPath("" + groupId));
            if (file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                bucketAvatar.setImageBitmap(bm);
            } else {
                // Only requests "avatar.png" under groupId plus the density name; nothing here
                // shows the image when the download finishes, so it appears on a later call.
                getStickerService().downloadSingleSticker(groupId + LordedexMeFileUtils.getDensityName(getActivity()), "avatar.png", "");
            }
        }
    }
    private View.OnClickListener shareGetStickersRelLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ShareGetFreeStickerPakActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Sent as a string; the share activity keeps it as sharingStickerId and passes it to
            // the server.
            intent.putExtra(LordedexMeConstants.SHARING_STICKER_ID, String.valueOf(groupId));
            getActivity().startActivity(intent);
        }
    };

    private View.OnClickListener sendInviteRoGetFreeStickerRelLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), StickerMarketActivity.class);
            // State 5 is stored in the activity arguments before the start call.
            getActivityArgs().putInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 5);
            getActivity().startActivity(intent);
        }
    };

    /**
     * Re-checks both flags, for example after the share activity clears STICKER_SHARE_AVAILABLE
     * following a successful share.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getConfigurationService().getInt(LordedexMeConstants.STICKER_SHARE_AVAILABLE, 0) == 1) {
            shareGetStickersRelLayout.setVisibility(View.VISIBLE);
        } else {
            shareGetStickersRelLayout.setVisibility(View.GONE);
        }
        if (getConfigurationService().getInt(LordedexMeConstants.STICKER_INVITE_AVAILABLE, 0) == 1) {
            sendInviteRoGetFreeStickerRelLayout.setVisibility(View.VISIBLE);
        } else {
            sendInviteRoGetFreeStickerRelLayout.setVisibility(View.GONE);
        }
    }
}
