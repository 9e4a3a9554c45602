/*
 * Shows shared-link messages in a RecyclerView, one row per message built from its first
 * MessageLink. Each bind fills the description, the URI host and a thumbnail read from a .jpg path
 * derived from the link's image name. It then starts an asynchronous website fetch whose callback
 * updates the same row. The row's tag records which link it currently shows, so a callback
 * arriving after the row was recycled is ignored. Tapping a row opens the link with an ACTION_VIEW
 * intent, and fetched bitmaps go into the loader cache under the same path key later binds load
 * from.
 */
package com.zalrebex.lordedex.screens.shared.media.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.links.LinkInfoFetcherImpl;
import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;
import com.zalrebex.pinngleme.core.model.sms.links.interfaces.FetchURICallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared links. Each item must be a LordedexMeMessage with at least one link, and only the
 * first link is shown. Items are typed as Object, so the cast happens at bind time.
 */
public class SharedLinkAdapter extends RecyclerView.Adapter<SharedLinkAdapter.SharedLinkHolder> {
    private static final String TAG = SharedLinkAdapter.class.getCanonicalName();
    /**
     * Built with caching on, so addBitmapToCache can store fetched thumbnails.
     */
    private LinkImageLoader linkImageLoader;
    private List<Object> mItems = new ArrayList<>();
    private Context mContext;

    public SharedLinkAdapter(Context context) {
        this.mContext = context;
        linkImageLoader = new LinkImageLoader(mContext, true);
    }

    /**
     * List.remove drops only the first element equal to the argument; notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void RemoveItem(Object message) {
        mItems.remove(message);
        notifyDataSetChanged();
    }

    public void AddItem(LordedexMeMessage message) {
        mItems.add(message);
        notifyDataSetChanged();
    }

    /**
     * A non-null list is kept by reference, not copied, so AddItem and RemoveItem change the
     * caller's list too. Null is replaced by an empty list, so getItemCount returns 0.
     */
    public void SetItems(List mitems) {
        if (mitems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems = mitems;
        }
        notifyDataSetChanged();
    }

    @Override
    public SharedLinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_media_link_item, parent, false);
        return new SharedLinkHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SharedLinkHolder holder, int position) {
        // The item at this position must be a LordedexMeMessage whose getMessageLinks() is
        // non-empty, or the casts and get(0) throw.
        LordedexMeMessage message = (LordedexMeMessage) mItems.get(position);
        final MessageLink messageLink = message.getMessageLinks().get(0);
        // Thumbnail key and file path in one: LINK_IMAGE_DIR + image name + ".jpg", so an image
        // name "abc" gives LINK_IMAGE_DIR + "abc.jpg". The callback rebuilds this exact string and
        // caches under it, so both must stay identical.
        final String IMAGE_PATH = LordedexMeStorageService.LINK_IMAGE_DIR + messageLink.getImageName() + ".jpg";
        linkImageLoader.loadImage(IMAGE_PATH, holder.imageView, R.drawable.def_imade_tumb);

        String description = "";
        if (messageLink.getDescription() != null) {
            description = messageLink.getDescription();
        }

        // Stays empty if the URI does not parse; getHost itself can return null for a URI with no
        // authority part.
        String host = "";

        try {
            URI uri = new URI(messageLink.getUri());
            host = uri.getHost();
        } catch (URISyntaxException e) {
            LordedexMeLog.d(TAG, "Ex = " + e.toString());
        }

        holder.desc.setText(description);
        holder.domain.setText(host);
        // The tag is set before the fetch starts, and the callback compares it by reference. A
        // recycled holder gets a new link as its tag, so late results for the old link are
        // dropped.
        holder.itemView.setTag(messageLink);

        LinkInfoFetcherImpl.getInstance().FetchWebsiteDataFunction(messageLink, new FetchURICallback() {
            @Override
            public void callback(MessageLink link, Bitmap bitmap) {
                if (holder.itemView.getTag() != messageLink) {
                    return;
                }
                if (link.getDescription() != null) {
                    holder.desc.setText(link.getDescription());
                }
                String IMAGE_PATH = LordedexMeStorageService.LINK_IMAGE_DIR + messageLink.getImageName() + ".jpg";
                // With a fetched bitmap, it is cached and shown at once. Without one, the row
                // falls back to the file on disk if present, else to main_logo.
                if (bitmap != null) {
                    linkImageLoader.addBitmapToCache(IMAGE_PATH, bitmap);
                    holder.imageView.setImageBitmap(bitmap);
                } else {
                    LordedexMeLog.d(TAG, "IMAGE_PATH = " + IMAGE_PATH);
                    File imageFile = new File(IMAGE_PATH);
                    if (imageFile.exists()) {
                        linkImageLoader.loadImage(IMAGE_PATH, holder.imageView, R.drawable.def_imade_tumb);
                    } else {
                        holder.imageView.setImageResource(R.drawable.main_logo);
                    }
                }
            }
        });

        // Set again on every bind so the click opens the link of the current binding, not one
        // captured when the holder was first bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(messageLink.getUri()));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Looks up the thumbnail, description and domain views once per inflated
     * shared_media_link_item row, so binds reuse them.
     */
    class SharedLinkHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView mTitle;
        public TextView desc;
        public TextView domain;

        public SharedLinkHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.link_thumb);
            desc = (TextView) itemView.findViewById(R.id.link_description);
            domain = (TextView) itemView.findViewById(R.id.link_domain);
        }
    }

    /**
     * Treats each load key as a file path: processBitmap decodes it with BitmapFactory.decodeFile,
     * which yields null for a missing or undecodable file.
     */
    private class LinkImageLoader extends ImageLoader {

        private boolean mCache = false;

        protected LinkImageLoader(Context context, boolean cacheOn) {
            super(context, cacheOn);
            mCache = cacheOn;
        }

        public void addBitmapToCache(String data, Bitmap bitmap) {
            // Nothing is stored for a null bitmap, when the base loader has no cache, or when
            // caching was turned off at construction.
            if (bitmap != null && mImageCache != null && mCache) {
                mImageCache.addBitmapToCache(data, bitmap);
            }
        }

        @Override
        protected Bitmap processBitmap(Object data) {
            return BitmapFactory.decodeFile((String) data);
        }
    }
}
