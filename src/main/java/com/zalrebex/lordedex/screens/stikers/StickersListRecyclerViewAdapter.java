/*
 * Binds sticker pack items to rows: each bind looks up the pack's Bucket in the sticker service to
 * pick the avatar file, the check mark and the get-free button, and asks the service to download
 * the avatar when no local file exists. The list is held by reference from the caller, so the
 * caller changes it and calls a notify method; updateItemByBucketId rebinds only the rows of one
 * pack. Row and button clicks store the pack id in configuration and open StickerMarketActivity
 * with screen state 3 or 4.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.pinngleme.core.model.http.StickerListItem;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * stickers list prosesing
 */
public class StickersListRecyclerViewAdapter extends RecyclerView.Adapter<StickersListRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Caller-owned list, not copied; positions passed to bind and clicks index into it.
     */
    private List<StickerListItem> mStickersList;
    /**
     * Computed once per adapter and appended to the pack id to form the avatar download name.
     */
    private String screenDensity;

    public StickersListRecyclerViewAdapter(Context context, List<StickerListItem> stickersList) {
        this.mContext = context;
        this.mStickersList = stickersList;
        screenDensity = LordedexMeFileUtils.getDensityName(context);
    }


    @Override
    public StickersListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.stickers_resualt_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Bucket state is read from the sticker service on every bind, so a notify after a download or
     * purchase is enough to update the row.
     */
    @Override
    public void onBindViewHolder(StickersListRecyclerViewAdapter.ViewHolder holder, final int position) {

        final StickerListItem stickerListItem = mStickersList.get(position);
        Bucket mBucket = getLordedexMeStickerService().getBucketByKey(stickerListItem.getStickerPackageId());

        // Cleared first so a recycled holder does not keep the previous pack's avatar when no file
        // exists.
        holder.stickerAvatar.setImageDrawable(null);
        // A downloaded bucket uses its downloaded avatar path; otherwise the preview avatar path
        // is tried.
        if (mBucket != null && mBucket.isDownloaded()) {
            File file = new File(getLordedexMeStickerService().getDownloadedBucketAvatarPath("" + stickerListItem.getStickerPackageId()));
            if (file.exists()) {
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                holder.stickerAvatar.setImageBitmap(b);
            }
        } else {
            File file = new File(getLordedexMeStickerService().getBucketAvatarPath("" + stickerListItem.getStickerPackageId()));
            if (file.exists()) {
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                holder.stickerAvatar.setImageBitmap(b);
            } else {
                // The name is the pack id followed directly by the density name with no separator;
                // this bind leaves the image empty, and a later rebind shows the file once it
                // exists.
                String fileName = stickerListItem.getStickerPackageId() + screenDensity;
                Engine.getInstance().getLordedexMeStickerService().downloadSingleSticker(fileName, "avatar.png", "");
            }
        }

        holder.groupName.setText(stickerListItem.getName());

        // Free packs show the free label; the check mark appears only when the bucket exists and
        // is downloaded.
        if (stickerListItem.getFree()) {
            holder.groupPrice.setText(mContext.getText(R.string.free_title));
            Bucket bucket = getLordedexMeStickerService().getBucketByKey(stickerListItem.getStickerPackageId());
            if (bucket != null) {
                if (bucket.isDownloaded()) {
                    holder.groupPurchaseStatus.setVisibility(View.VISIBLE);
                } else {
                    holder.groupPurchaseStatus.setVisibility(View.GONE);
                }
            } else {
                holder.groupPurchaseStatus.setVisibility(View.GONE);
            }
        } else {
            // Paid packs show the price text; for purchased ones the same downloaded rule sets the
            // check mark.
            holder.groupPrice.setText(stickerListItem.getPrice());
            if (stickerListItem.getPurchased()) {
                Bucket bucket = getLordedexMeStickerService().getBucketByKey(stickerListItem.getStickerPackageId());
                if (bucket != null) {
                    if (bucket.isDownloaded()) {
                        holder.groupPurchaseStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.groupPurchaseStatus.setVisibility(View.GONE);
                    }
                } else {
                    holder.groupPurchaseStatus.setVisibility(View.GONE);
                }
            }
        }
        // The get-free button shows only when the feature flag is on, the pack is neither free nor
        // purchased, and the invite or share availability setting equals 1; showing it hides the
        // check mark.
        if (LordedexMeConstants.IS_GET_FREE_STICKERS) {
            if (!stickerListItem.getFree() && !stickerListItem.getPurchased()) {
                int availabel1 = Engine.getInstance().getConfigurationService().getInt(LordedexMeConstants.STICKER_INVITE_AVAILABLE, 0);
                int availabel2 = Engine.getInstance().getConfigurationService().getInt(LordedexMeConstants.STICKER_SHARE_AVAILABLE, 0);
                if ((availabel1 == 1) || (availabel2 == 1)) {
                    holder.getFreeStickers.setVisibility(View.VISIBLE);
                    holder.groupPurchaseStatus.setVisibility(View.GONE);
                } else {
                    holder.getFreeStickers.setVisibility(View.GONE);
                }
            } else {
                holder.getFreeStickers.setVisibility(View.GONE);
            }
        } else {
            holder.getFreeStickers.setVisibility(View.GONE);
        }

        // Both listeners capture the bind-time position. The button sets state 4 and the row state
        // 3. FLAG_ACTIVITY_NEW_TASK lets startActivity work even if mContext is not an Activity.
        holder.getFreeStickers.setOnClickListener((view) -> {
            Engine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKERS_GROUP_ID, mStickersList.get(position).getStickerPackageId());
            Intent intent = new Intent(mContext, StickerMarketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 4);
            mContext.startActivity(intent);
        });

        holder.itemView.setOnClickListener((view) -> {
            Engine.getInstance().getConfigurationService().putInt(LordedexMeConstants.STICKERS_GROUP_ID, mStickersList.get(position).getStickerPackageId());
            Intent intent = new Intent(mContext, StickerMarketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 3);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mStickersList.size();
    }

    /**
     * Only triggers a full rebind; the argument is not read, so the adapter keeps showing its own
     * list.
     */
    public void update(ArrayList<StickerListItem> stickerListItemArrayList) {
        notifyDataSetChanged();
    }

    /**
     * Compares the id's string form, so a null id matches nothing. Removing and re-inserting the
     * same item at index i leaves the order unchanged; notifyItemChanged(i) then rebinds just that
     * row. Every matching row is refreshed if a pack appears more than once.
     */
    public void updateItemByBucketId(String id) {
        for (int i = 0; i < mStickersList.size(); i++) {
            if (("" + mStickersList.get(i).getStickerPackageId()).equals(id)) {
                StickerListItem stickerListItem = mStickersList.get(i);
                mStickersList.remove(i);
                mStickersList.add(i, stickerListItem);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the row's child views once so binds avoid findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView stickerAvatar;
        private final TextView groupName;
        private final TextView groupPrice;
        private final TextView getFreeStickers;
        private final ImageView groupPurchaseStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerAvatar = itemView.findViewById(R.id.sticker_avatar);
            groupName = itemView.findViewById(R.id.sticker_group_name);
            groupPrice = itemView.findViewById(R.id.sticker_group_priice);
            getFreeStickers = itemView.findViewById(R.id.get_free_stickers);
            groupPurchaseStatus = itemView.findViewById(R.id.sticker_group_purchased_status);
        }

    }

    /**
     * Static shortcut to the engine's sticker service, used for every Bucket lookup in bind.
     */
    protected static LordedexMeStickerService getLordedexMeStickerService() {
        return Engine.getInstance().getLordedexMeStickerService();
    }
}
