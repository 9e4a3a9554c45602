/*
 * Backs a row of tabs for smile and sticker categories, each a 48dp cell with an icon, an optional
 * star and an optional "new" label. The list starts with a MARKET tab and grows through
 * addItem/addItems or is swapped by setListItems; every element must be a SmileItem, since binding
 * casts to it. onBindViewHolder sets the icon (sticker buckets through Glide, other types from
 * fixed drawables), and onViewAttachedToWindow applies the selected background for currentPosition
 * and refreshes the labels. A custom ImageLoader can also build bucket icons from the sticker
 * directory, requesting a missing one first.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.smile.interfaces.ISmileItem;
import com.zalrebex.lordedex.screens.sms.smile.model.SmileItem;
import com.zalrebex.lordedex.screens.sms.smile.model.SmileType;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SmilesTabHostAdapter extends RecyclerView.Adapter<SmilesTabHostAdapter.ViewHolder> {
    private Context context;
    private ImageLoader imageLoader;
    private List<ISmileItem> listItems;
    /**
     * Density name appended to a bucket id to form that bucket's folder name under the sticker
     * directory.
     */
    private String densityName = LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext());
    /**
     * Index of the highlighted tab; 1 by default, so the tab right after MARKET starts selected.
     */
    private int currentPosition = 1;
    private boolean isFirstCreate = true;
    /**
     * One listener shared by the root view of every cell.
     */
    private View.OnClickListener clickListener;

    public SmilesTabHostAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        listItems = new ArrayList<ISmileItem>();
        clickListener = listener;
        imageLoader = new ImageLoader(context, true) {

            @Override
            protected Bitmap processBitmap(Object data) {
                Bucket bucket = (Bucket) data;
                Bitmap bitmap;
                long bucketId = bucket.getKey();
                if (bucket.isForInfoOnly() || !bucket.isDownloaded()) {
                    String resPath = LordedexMeStorageService.STICKERS_DIR + bucketId + densityName + "/icon.png";
                    File file = new File(resPath);
                    if (!file.exists()) {
                        Engine.getInstance().getLordedexMeStickerService().downloadSingleSticker(bucketId + densityName, "icon.png", "");
                    }
                    // Checked again after the download request: if the file exists now it is
                    // decoded, otherwise the icon is null.
                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        bitmap = LordedexMeFileUtils.convertToBlackWhite(bitmap);
                    } else {
                        bitmap = null;
                    }
                } else {
                    if (bucketId == LordedexMeConstants.NATIVE_STICKER_BUCKET_KAY) {
                        bitmap = BitmapFactory.decodeResource(SmilesTabHostAdapter.this.context.getResources(),
                                R.drawable.def_sticker_indikator_image);
                    } else {
                        String resPath = LordedexMeStorageService.STICKERS_DIR + bucketId + densityName + "/other/icon.png";
                        File file = new File(resPath);
                        // BitmapFactory.decodeFile returns null when the file is missing or cannot
                        // be decoded, so this icon can be null.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
                return bitmap;
            }
        };
        // The list starts with the MARKET tab at index 0.
        addItem(new SmileItem(SmileType.MARKET));
    }

    /**
     * Neither add method notifies the adapter, so callers must do so for the row to update.
     */
    public void addItem(ISmileItem item) {
        listItems.add(item);
    }

    public void addItems(List<ISmileItem> items) {
        for (ISmileItem item : items) {
            listItems.add(item);
        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Empties the current list and then adopts the given list object itself, not a copy, so later
     * addItem calls change the caller's list and any list obtained earlier from getItems is left
     * empty.
     */
    public void setListItems(List<ISmileItem> arrayList) {
        listItems.clear();
        listItems = arrayList;
    }

    public ISmileItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public SmilesTabHostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The same listener goes on every cell, and no position is passed to it.
        relativeLayout.setOnClickListener(clickListener);

        return new ViewHolder(relativeLayout);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This cast requires every list element to be a SmileItem.
        final SmileItem smileItem = (SmileItem) listItems.get(position);
        holder.setSmileType(smileItem.getSmileType());
        // Drops any Glide request still tied to this recycled image view, so an icon from an
        // earlier binding cannot overwrite the new one.
        Glide.with(context).clear(holder.getImageView());

        switch (smileItem.getSmileType()) {
            case BUCKET:
                Bucket bucket = smileItem.getBucket();
                RequestManager requestManager = Glide.with(context);
                RequestBuilder<Drawable> builder;
                // The native bucket's icon comes from a bundled drawable; any other bucket loads
                // the file at the avatar path given by the sticker service.
                if (bucket.getKey() == LordedexMeConstants.NATIVE_STICKER_BUCKET_KAY) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_sticker_indikator_image);
                    builder = requestManager.load(bitmap);
                } else {
                    File iconFile = new File(Engine.getInstance().getLordedexMeStickerService().getBucketAvatarPath(bucket.getKey() + ""));
                    builder = requestManager.load(Uri.fromFile(iconFile));
                }
                builder.centerCrop().into(holder.getImageView());
                // The "new" label stays visible until the bucket is marked as seen.
                if (bucket.isStickerSeen()) {
                    holder.setNewStickerTvVivibility(View.GONE);
                } else {
                    holder.setNewStickerTvVivibility(View.VISIBLE);
                }
                boolean starVisible = smileItem.getStarVisible();
                if (starVisible) {
                    holder.setStarIconVisibility(View.VISIBLE);
                } else {
                    holder.setStarIconVisibility(View.GONE);
                }
                break;
            case SETTINGS:
                // Non-bucket tabs get a fixed drawable; their label and star visibility are set in
                // onViewAttachedToWindow.
                holder.setImageViewResource(R.drawable.settings_chat);
                break;
            case MARKET:
                holder.setImageViewResource(R.drawable.add_new_stickers_group);
                break;
            case RECENT:
                holder.setImageViewResource(R.drawable.stickers_recent_icon);
                break;
            case EMOJI:
                holder.setImageViewResource(R.drawable.smile_smile);
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        // The tab at currentPosition gets the selected background and every other tab the
        // unselected one. The background is only set here, not in onBindViewHolder, so a new index
        // from setCurrentPosition shows on a cell when it is next attached.
        final SmileItem smileItem = (SmileItem) listItems.get(holder.getAdapterPosition());
        final Bucket bucket = smileItem.getBucket();
        if (currentPosition == holder.getAdapterPosition()) {
            holder.setBackgroundResource(R.drawable.conversation_tab_selected_background);
        } else {
            holder.setBackgroundResource(R.drawable.conversation_tab_unselected_background);
        }

        // Only BUCKET tabs carry a bucket, so other tabs hide the "new" label.
        if (bucket != null) {
            if (bucket.isStickerSeen()) {
                holder.setNewStickerTvVivibility(View.GONE);
            } else {
                holder.setNewStickerTvVivibility(View.VISIBLE);
            }
        } else {
            holder.setNewStickerTvVivibility(View.GONE);
        }

        // Star visibility follows the item for every tab type, not only for buckets.
        boolean starVisible = smileItem.getStarVisible();
        if (starVisible) {
            holder.setStarIconVisibility(View.VISIBLE);
        } else {
            holder.setStarIconVisibility(View.GONE);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ISmileItem> getItems() {
        return listItems;
    }

    /**
     * Keeps only the first three tabs, copied into a new list; the list must hold at least three
     * items or subList throws IndexOutOfBoundsException. The adapter is not notified here.
     */
    public void refreshListItems() {
        listItems = new ArrayList<>(listItems.subList(0, 3));
    }

    /**
     * Holds one tab cell: the root layout doubles as the background that shows selection, with the
     * icon, star and label inside it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private SmileType smileType;
        private RelativeLayout background;

        public RelativeLayout getBackground() {
            return background;
        }

        private ImageView imageView;
        private ImageView starIcon;
        private TextView newStickerTv;

        public ViewHolder(RelativeLayout relativeLayout) {
            super(relativeLayout);
            // The cell is a 48dp square with 8dp margins around a centred 32dp icon.
            int padding8 = LordedexMeUtils.dpToPx(8);
            background = relativeLayout;
            relativeLayout.setClickable(true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(48), LordedexMeUtils.dpToPx(48));
            layoutParams.setMargins(padding8, padding8, padding8, padding8);
            relativeLayout.setLayoutParams(layoutParams);

            imageView = new ImageView(relativeLayout.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(32), LordedexMeUtils.dpToPx(32));
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(imageLayoutParams);
            // The id lets the star below be aligned to the icon's right edge.
            imageView.setId(R.id.image_view_emoji_item);
            relativeLayout.addView(imageView);

            starIcon = new ImageView(context);
            starIcon.setImageResource(R.drawable.sticker_star);
            starIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            starIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            starParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
            // ALIGN_END exists from API 17; older versions rely on ALIGN_RIGHT alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                starParams.addRule(RelativeLayout.ALIGN_END, imageView.getId());
            }
            starIcon.setLayoutParams(starParams);
            relativeLayout.addView(starIcon);

            // An 8sp green "new" tag at the bottom centre, 2dp above the edge, hidden until a
            // binding shows it.
            newStickerTv = new TextView(context);
            newStickerTv.setText("new");
            newStickerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                newStickerTv.setTextColor(context.getColor(R.color.color_green));
            } else {
                newStickerTv.setTextColor(context.getResources().getColor(R.color.color_green));
            }
            newStickerTv.setBackgroundResource(R.drawable.rectangle_drawable);
            newStickerTv.setIncludeFontPadding(false);
            newStickerTv.setPadding(LordedexMeUtils.dpToPx(2), 0, LordedexMeUtils.dpToPx(2), 0);
            newStickerTv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams newStickerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            newStickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            newStickerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            newStickerParams.bottomMargin = LordedexMeUtils.dpToPx(2);
            newStickerTv.setLayoutParams(newStickerParams);
            relativeLayout.addView(newStickerTv);

            // Replaces the params set above with new 48dp params centred horizontally, so the 8dp
            // margins set earlier no longer apply.
            RelativeLayout.LayoutParams deleteBtnParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(48), LordedexMeUtils.dpToPx(48));
            deleteBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout.setLayoutParams(deleteBtnParams);
        }

        public SmileType getSmileType() {
            return smileType;
        }

        public void setSmileType(SmileType smileType) {
            this.smileType = smileType;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageViewResource(int res) {
            imageView.setImageResource(res);
        }

        public ImageView getStarIcon() {
            return starIcon;
        }

        public void setStarIconVisibility(int vis) {
            starIcon.setVisibility(vis);
        }

        public TextView getNewStickerTv() {
            return newStickerTv;
        }

        public void setNewStickerTvVivibility(int vis) {
            newStickerTv.setVisibility(vis);
        }

        public void setBackgroundResource(int res) {
            background.setBackgroundResource(res);
        }
    }
}
