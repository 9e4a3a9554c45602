/*
 * Shows gallery photos and videos in a RecyclerView grid and keeps the user's selection for
 * sending. Each tap toggles an item through addSelectedItem or removeSelectedItem, which enforce
 * the rules: no more than the configured media count, never photos and videos together, and at
 * most one video. Per-type counters mirror the selection list so these checks need no scan, and
 * they drive the image-edit button, shown while at least one photo is selected. After each tap the
 * chat gallery callback receives the selection list and the cell's tick and mask are updated in
 * place; onBindViewHolder restores the same state for recycled cells.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.lordedex.screens.utils.AlbumsThumbnailsLoader;
import com.zalrebex.lordedex.screens.utils.VideoThumbnailsLoader;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for chat gallery.
 */
public class ChatGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "myLogs";
    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int PHOTO_ENTRY_INT = 0;
    private final int VIDEO_ENTRY_INT = 1;
    private List<ObjectType> mItems;
    /**
     * Selection in tap order; getSelectedItems and onSelectionChange hand out this same list
     * object, so holders of it see later changes.
     */
    private List<ObjectType> mSelectedItems;
    private ChatGalleryFragment.ChatGalleryCallback mChatGalleryCallback;
    private ChatGalleryFragment.ImgEditBtnVisChangeCallback imgEditBtnVisChangeCallback;
    private VideoThumbnailsLoader videoThumbnailsLoader;
    private AlbumsThumbnailsLoader albumsThumbnailsLoader;
    private Activity mActivity;
    /**
     * Counts of selected videos and photos; they must match the number of each type in
     * mSelectedItems, which is why every add, remove and clear updates them together with the
     * list.
     */
    private int videoSelectedCount = 0;
    private int imageSelectedCount = 0;

    public ChatGalleryAdapter(Activity activity, ChatGalleryFragment.ChatGalleryCallback chatGalleryListener,
                              ChatGalleryFragment.ImgEditBtnVisChangeCallback imgEditBtnVisChangeCallback) {
        mItems = new ArrayList<>();
        mSelectedItems = new ArrayList<>();
        albumsThumbnailsLoader = new AlbumsThumbnailsLoader(activity, LordedexMeFileUtils.GRID_VIEW_IMAGE_SIZE);
        videoThumbnailsLoader = new VideoThumbnailsLoader(activity);
        mActivity = activity;
        mChatGalleryCallback = chatGalleryListener;
        this.imgEditBtnVisChangeCallback = imgEditBtnVisChangeCallback;
    }

    private ChatGalleryFragment.ChatGalleryCallback getChatGalleryListener() {
        return mChatGalleryCallback;
    }

    /**
     * Selection and counters are left unchanged, so items chosen before the swap stay selected
     * even when absent from the new list.
     */
    public void setItems(List<ObjectType> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public List<ObjectType> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Resets counters and list together, tells the listener the selection is empty, hides the edit
     * button and rebinds every cell so no tick remains.
     */
    public void clearSelectedItems() {
        videoSelectedCount = 0;
        imageSelectedCount = 0;
        mSelectedItems.clear();
        getChatGalleryListener().onSelectionChange(mSelectedItems);
        imgEditBtnVisChangeCallback.imgEditBtnVisChange(View.GONE);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        ObjectType objectType = mItems.get(position);
        switch (objectType.getType()) {
            case PHOTO_ENTRY:
                return PHOTO_ENTRY_INT;
            case VIDEO_ENTRY:
                return VIDEO_ENTRY_INT;
        }
        // Any other type is drawn as a photo cell.
        return PHOTO_ENTRY_INT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case PHOTO_ENTRY_INT:
                return new ChatGalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_gallery_adapter_item, parent, false));
            case VIDEO_ENTRY_INT:
                return new VideoGalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_gallery_adapter_video_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ObjectType item = mItems.get(position);
        // The video holder extends ChatGalleryViewHolder, so this cast holds for both view types.
        final ChatGalleryViewHolder viewHolder = (ChatGalleryViewHolder) holder;
        switch (holder.getItemViewType()) {
            case PHOTO_ENTRY_INT:
                albumsThumbnailsLoader.loadImage(item, viewHolder.getImageView(), R.drawable.def_imade_tumb);
                break;
            // Video cells also show the duration, which requires the item to be a VideoEntry.
            case VIDEO_ENTRY_INT:
                videoThumbnailsLoader.loadImage(item, viewHolder.getImageView(), R.drawable.def_imade_tumb);
                ((VideoGalleryViewHolder) holder).mDurationTv.setText(LordedexMeFileUtils.humanReadableDuration(((VideoEntry) item).getDuration()));
                break;
        }

        // Taken at bind time to restore the tick on a recycled holder; the click handler checks
        // the list again because the selection can change after binding.
        final boolean isActive = mSelectedItems.contains(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here success means "show this cell as selected": a successful removal turns it
                // false, and an add makes it true only for ADDED_SUCCESSFUL.
                boolean success = mSelectedItems.contains(item);
                if (success) {
                    success = !removeSelectedItem(item);
                } else {
                    AddSelectedItemEnum stateEnum = addSelectedItem(item);
                    switch (stateEnum) {
                        case ADDED_SUCCESSFUL:
                            success = true;
                            break;
                        case MAX_COUNT_LIMIT:
                            // The limit message is filled with the current maximum read from
                            // LordedexMeUtils.
                            int maxCountForSendMedia = LordedexMeUtils.getMaxCountForSendMedia();
                            String text = String.format(Locale.getDefault(),
                                    LordedexMeApplication.getContext().getString(R.string.gallery_selected_items_limit),
                                    maxCountForSendMedia);
                            BaseScreen.showCustomToast(LordedexMeApplication.getContext(), text);
                            success = false;
                            break;
                        case VIDEO_WITH_PHOTO_LIMIT:
                            BaseScreen.showCustomToast(LordedexMeApplication.getContext(), R.string.gallery_image_or_video_limit);
                            success = false;
                            break;
                        case VIDEO_WITH_VIDEO_LIMIT:
                            BaseScreen.showCustomToast(LordedexMeApplication.getContext(), R.string.gallery_video_limit);
                            success = false;
                            break;
                        case ADDED_UNSUCCESSFUL:
                        default:
                            success = false;
                            break;
                    }
                }

                // The listener is called even when a tap was refused, receiving the unchanged
                // list.
                if (getChatGalleryListener() != null) {
                    getChatGalleryListener().onSelectionChange(mSelectedItems);
                }

                // Only this cell is redrawn, as one toggle changes no other cell's look.
                if (success) {
                    viewHolder.getCheckBox().setImageResource(R.drawable.check_box_checked);
                    viewHolder.getmImageViewMask().setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getCheckBox().setImageResource(android.R.color.transparent);
                    viewHolder.getmImageViewMask().setVisibility(View.GONE);
                }
            }
        });

        if (isActive) {
            viewHolder.getCheckBox().setImageResource(R.drawable.check_box_checked);
            viewHolder.getmImageViewMask().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getCheckBox().setImageResource(android.R.color.transparent);
            viewHolder.getmImageViewMask().setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Counters change only when the list really removed the item; the edit button hides when the
     * last photo goes, as the count drops from 1 to 0.
     */
    private boolean removeSelectedItem(ObjectType item) {
        boolean success = mSelectedItems.remove(item);
        if (success) {
            switch (item.getType()) {
                case PHOTO_ENTRY:
                    imageSelectedCount--;
                    if (imageSelectedCount == 0) {
                        imgEditBtnVisChangeCallback.imgEditBtnVisChange(View.GONE);
                    }
                    break;
                case VIDEO_ENTRY:
                    videoSelectedCount--;
                    break;
            }
        }
        return success;
    }

    /**
     * Order of checks: the total limit comes first, so with a maximum of 10 and 10 selected any
     * tap returns MAX_COUNT_LIMIT whatever the type. Then a photo is refused while a video is
     * selected, and a video while any photo or another video is selected, so a video is only ever
     * sent alone. Types other than photo and video are refused.
     */
    private AddSelectedItemEnum addSelectedItem(ObjectType item) {
        int maxSelectedItems = LordedexMeUtils.getMaxCountForSendMedia();
        if (mSelectedItems.size() >= maxSelectedItems) {
            return AddSelectedItemEnum.MAX_COUNT_LIMIT;
        }
        switch (item.getType()) {
            case PHOTO_ENTRY:
                if (videoSelectedCount != 0) {
                    return AddSelectedItemEnum.VIDEO_WITH_PHOTO_LIMIT;
                }
                break;
            case VIDEO_ENTRY:
                if (imageSelectedCount != 0) {
                    return AddSelectedItemEnum.VIDEO_WITH_PHOTO_LIMIT;
                } else if (videoSelectedCount != 0) {
                    return AddSelectedItemEnum.VIDEO_WITH_VIDEO_LIMIT;
                }
                break;
            default:
                return AddSelectedItemEnum.VIDEO_WITH_PHOTO_LIMIT;
        }
        boolean success = mSelectedItems.add(item);
        if (success) {
            switch (item.getType()) {
                case PHOTO_ENTRY:
                    // The edit button is shown for the first photo only, when the count goes from
                    // 0 to 1.
                    if (imageSelectedCount == 0) {
                        imgEditBtnVisChangeCallback.imgEditBtnVisChange(View.VISIBLE);
                    }
                    imageSelectedCount++;
                    break;
                case VIDEO_ENTRY:
                    videoSelectedCount++;
                    break;
            }
            return AddSelectedItemEnum.ADDED_SUCCESSFUL;
        } else {
            return AddSelectedItemEnum.ADDED_UNSUCCESSFUL;
        }
    }

    /**
     * Outcome of an add attempt; the click handler maps each limit value to its toast.
     */
    private enum AddSelectedItemEnum {
        MAX_COUNT_LIMIT,
        VIDEO_WITH_PHOTO_LIMIT,
        VIDEO_WITH_VIDEO_LIMIT,
        ADDED_SUCCESSFUL,
        ADDED_UNSUCCESSFUL
    }

    /**
     * Photo cell holding the thumbnail, the selection tick and a mask shown over selected items.
     */
    private class ChatGalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private ImageView mCheckBox;
        private ImageView mImageViewMask;

        ChatGalleryViewHolder(View itemView) {
            super(itemView);
            setImageView((ImageView) itemView.findViewById(R.id.image_view));
            setImageViewMask((ImageView) itemView.findViewById(R.id.image_view_selected_mask));
            setCheckBox((ImageView) itemView.findViewById(R.id.selected_icon));
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public void setImageView(ImageView mImageView) {
            this.mImageView = mImageView;
        }

        public ImageView getCheckBox() {
            return mCheckBox;
        }

        public ImageView getmImageViewMask() {
            return mImageViewMask;
        }

        public void setCheckBox(ImageView checkBox) {
            this.mCheckBox = checkBox;
        }

        public void setImageViewMask(ImageView mImageViewMask) {
            this.mImageViewMask = mImageViewMask;
        }
    }

    /**
     * Video cell adds a duration label to the photo cell's views.
     */
    private class VideoGalleryViewHolder extends ChatGalleryViewHolder {
        private TextView mDurationTv;

        VideoGalleryViewHolder(View itemView) {
            super(itemView);
            mDurationTv = (TextView) itemView.findViewById(R.id.video_duration_tv);
        }
    }
}
