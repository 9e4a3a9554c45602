/*
 * Feeds the recent-sticker grid: each row is a centered ImageView bound to one RecentStickersItem
 * from a list shared with the caller. Market stickers are decoded from their image file, others
 * are loaded by file name through StickerLoader, and a tap reports the row position to the
 * OnItemClicked listener.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.utils.StickerLoader;
import com.zalrebex.pinngleme.core.model.sticker.RecentStickersItem;

import java.io.File;
import java.util.ArrayList;

public class RecentStickersGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<RecentStickersItem> data = new ArrayList<RecentStickersItem>();
    ImageLoader stickerMarketLoader;
    StickerLoader stickerLoader;
    private Context context;
    private OnItemClicked listener;

    /**
     * The listener also supplies the Context used for the views and both loaders, so it must have
     * one when the adapter is built.
     */
    public RecentStickersGridAdapter(OnItemClicked listener, ArrayList<RecentStickersItem> data){
        this.context = listener.getContext();
        this.listener = listener;
        this.data = data;
        // processBitmap casts its input to File, so only File values can be loaded through this
        // loader.
        stickerMarketLoader = new ImageLoader(context, true) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return BitmapFactory.decodeFile(((File) data).getAbsolutePath());
            }
        };
        stickerLoader = new StickerLoader(context);
    }

    private void loadSticker(RecentStickersItem item, ImageView imageItem){
        if (item.isMarketSticker()){
            stickerMarketLoader.loadImage(item.getImageFile(), imageItem, 0);
        }else {
            stickerLoader.loadImage(item.getFileName(),imageItem,0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView gridItem = new ImageView(context);
        gridItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams gridItemParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        gridItemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridItem.setLayoutParams(gridItemParams);
        return new RecordHolder(gridItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecordHolder r = ((RecordHolder) holder);
        RecentStickersItem recentStickersItem = data.get(position);
        r.fileName = recentStickersItem.getFileName();
        loadSticker(recentStickersItem, r.imageItem);
        // The listener captures the position passed to this bind, so a click reports that position
        // until the row is bound again.
        r.imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        String fileName;
        ImageView imageItem;

        public RecordHolder(View root) {
            super(root);
            // The cast holds because onCreateViewHolder makes the root view itself an ImageView.
            this.imageItem = (ImageView) root;
        }
    }

    /**
     * Implemented by the host: onItemClick receives the row position, and getContext provides the
     * Context the adapter builds with.
     */
    public interface OnItemClicked{
        void onItemClick(int stickerIndex);
        Context getContext();
    }
}
