package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import com.bumptech.glide.request.RequestOptions;
import com.zalrebex.lordedex.R;

/**
 * The request options {@link GlideRequests} keeps: every plain {@link RequestOptions} it is given is
 * applied onto a new GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    /**
     * A sticker of a pack's list: a sticker that can't be loaded shows the no-sticker picture, as
     * the chat's sticker rows do.
     */
    public static final RequestOptions stickerOptions = new RequestOptions().error(R.drawable.no_sticker1);
}
