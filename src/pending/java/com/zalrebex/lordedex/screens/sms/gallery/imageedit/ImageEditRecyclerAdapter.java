/*
 * Shows the activity's PhotoEntry list as thumbnails loaded with Glide, and marks one selected
 * item by showing its mask and remove button. The selection lives in currentPosition. Tapping a
 * thumbnail while the activity is not in draw state moves the activity's ViewPager and calls
 * setSelectedItemPosition, which swaps the overlays between the old and new holders. Recycled
 * holders get their overlay state back from currentPosition in onViewAttachedToWindow.
 * isFirstCreate marks item 0 on its first bind.
 */
package com.zalrebex.lordedex.screens.sms.gallery.imageedit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.MultiSizeImageLoader;
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeImageEditActivity;
import com.zalrebex.lordedex.screens.sms.gallery.model.MultySizeImageObj;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ImageEditRecyclerAdapter extends RecyclerView.Adapter<ImageEditRecyclerAdapter.ViewHolder> {
    private LordedexMeImageEditActivity listener;
    private List<PhotoEntry> listItems;

    private MultiSizeImageLoader mMultiSizeImageLoader;
    private int currentPosition = 0;
    private boolean isFirstCreate = true;

    public ImageEditRecyclerAdapter(LordedexMeImageEditActivity listener, List<PhotoEntry> listItems) {
        this.listener = listener;
        this.listItems = listItems;
        this.mMultiSizeImageLoader = new MultiSizeImageLoader(listener, LordedexMeUtils.dpToPx(100));
    }

    /**
     * This only swaps the reference and calls no notify method, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public void setListItems(List<PhotoEntry> listItems) {
        this.listItems = listItems;
    }

    public PhotoEntry getItem(int posion) {
        return listItems.get(posion);
    }

    /**
     * The old item is hidden before the new one is shown, so reselecting the current item ends
     * visible. For example, going from 0 to 3 hides item 0, shows item 3, and then stores 3.
     */
    public void setSelectedItemPosition(int p) {
        updateItem(currentPosition, View.GONE);
        updateItem(p, View.VISIBLE);
        currentPosition = p;
    }

    /**
     * findViewHolderForAdapterPosition returns null for items that are not laid out. Those are
     * skipped here and corrected by onViewAttachedToWindow when they come back on screen.
     */
    public void updateItem(int p, int visibility) {
        ImageEditRecyclerAdapter.ViewHolder viewHolder = (ImageEditRecyclerAdapter.ViewHolder) listener.getMyRecyclerView().findViewHolderForAdapterPosition(p);
        if (viewHolder != null) {
            viewHolder.thumbnailImageViewMasc.setVisibility(visibility);
            viewHolder.removeBtn.setVisibility(visibility);
        }
    }

    @Override
    public ImageEditRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_edit_recycler_item, parent, false);
        return new ImageEditRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PhotoEntry gridLayoutItem = listItems.get(position);
        int height = LordedexMeFileUtils.IMAGE_EDIT_SMALL_SIZE;
        int width = LordedexMeFileUtils.IMAGE_EDIT_SMALL_SIZE;
        MultySizeImageObj multySizeImageObj = new MultySizeImageObj(gridLayoutItem.path, width, height);
        Glide.with(listener)
                .load(gridLayoutItem.path)
                .centerCrop()
                .into(holder.thumbnailImageView); //imageview where the image should be shown

        // position is captured at bind time, so the tap selects the index this holder was bound
        // with.
        holder.thumbnailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listener.getIsInDrawState()) {
                    listener.getMyViewPager().setCurrentItem(position);
                    listener.getImageEditRecyclerAdapter().setSelectedItemPosition(position);
                }
            }
        });

        // currentPosition starts at 0, so item 0's first bind shows its overlay before any tap.
        // Later binds leave the visibility to onViewAttachedToWindow.
        if (isFirstCreate && position == 0) {
            isFirstCreate = false;
            holder.thumbnailImageViewMasc.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // Each time a holder reattaches, this compares its layout position with the selection, so
        // recycled views never keep another item's overlay.
        if (holder.getLayoutPosition() != currentPosition) {
            holder.thumbnailImageViewMasc.setVisibility(View.GONE);
            holder.removeBtn.setVisibility(View.GONE);
        } else {
            holder.thumbnailImageViewMasc.setVisibility(View.VISIBLE);
            holder.removeBtn.setVisibility(View.VISIBLE);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailImageView;
        private ImageView thumbnailImageViewMasc;
        private ImageView removeBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnailImageView = (ImageView) itemView.findViewById(R.id.thumbnail_imageView);
            thumbnailImageViewMasc = (ImageView) itemView.findViewById(R.id.thumbnail_imageView_mask);
            removeBtn = (ImageView) itemView.findViewById(R.id.remove_btn);
            // The remove button hands its clicks to the activity's shared listener.
            removeBtn.setOnClickListener(listener.mClickListener);
        }
    }
}
