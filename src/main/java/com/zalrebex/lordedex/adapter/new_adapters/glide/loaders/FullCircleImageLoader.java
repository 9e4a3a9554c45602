/*
 * Singleton variant of FullImageLoader that keeps all its loading methods but shows results as a
 * circle, with the default avatar as placeholder and error image.
 */
package com.zalrebex.lordedex.adapter.new_adapters.glide.loaders;

import com.zalrebex.lordedex.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class FullCircleImageLoader extends FullImageLoader {
    private String TAG = FullCircleImageLoader.class.getName();
    private static FullCircleImageLoader instance;

    public static FullCircleImageLoader getInstance() {
        if (instance == null) {
            instance = new FullCircleImageLoader();
        }

        return instance;
    }

    /**
     * The package-private FullImageLoader constructor runs first, and its options are replaced
     * here. This instance is separate from FullImageLoader's own singleton.
     */
    private FullCircleImageLoader() {
        options = new RequestOptions()
                .placeholder(R.drawable.chat_default_avatar)
                .error(R.drawable.chat_default_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(size);
        options = options.transform(new CircleCrop(), new CenterCrop());
    }
}
