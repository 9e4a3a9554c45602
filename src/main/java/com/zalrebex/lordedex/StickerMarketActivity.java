package com.zalrebex.lordedex;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.stikers.SendInviteForGetFreeStickersFragment;
import com.zalrebex.lordedex.screens.stikers.ShareAndInviteToGetFreeStickersFragment;
import com.zalrebex.lordedex.screens.stikers.StickersBucketPreviewFragment;

/**
 * Sticker market page of one sticker pack, whose id the caller stored under STICKERS_GROUP_ID. The
 * screen state the caller put in the activity arguments picks the page: 4 (a pack's "get free")
 * the ways to get it free, 5 (invite from there) the contacts to invite, else (3, a pack's row)
 * StickersBucketPreviewFragment, the pack itself.
 */
public class StickerMarketActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switch (MainLordedexMeActivity.getArguments().getInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 3)) {
            case 4:
                getIntent().putExtra("com.zalrebex.lordedex.FragmentName", ShareAndInviteToGetFreeStickersFragment.class);
                break;
            case 5:
                getIntent().putExtra("com.zalrebex.lordedex.FragmentName", SendInviteForGetFreeStickersFragment.class);
                break;
            default:
                getIntent().putExtra("com.zalrebex.lordedex.FragmentName", StickersBucketPreviewFragment.class);
        }
        super.onCreate(savedInstanceState);
    }
}
