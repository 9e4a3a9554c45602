package com.zalrebex.lordedex;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.stikers.StickersBucketPreviewFragment;

/**
 * Sticker market page of one sticker pack. It hosts StickersBucketPreviewFragment, which shows the
 * pack whose id the caller stored under STICKERS_GROUP_ID.
 */
public class StickerMarketActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("com.zalrebex.lordedex.FragmentName", StickersBucketPreviewFragment.class);
        super.onCreate(savedInstanceState);
    }
}
