package com.zalrebex.lordedex.adapter.new_adapters.glide.helpers;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options {@link GlideRequests} keeps: every plain {@link RequestOptions} it is given is
 * applied onto a new GlideOptions.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
