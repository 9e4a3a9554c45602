/*
 * Turns a caller-supplied list of StickerListItem into rows showing a package image, name, price
 * or free label, a status icon and a get-free-stickers button. getView recycles views through a
 * ViewHolder tag, queries the object from getZangiStickerService by package id to pick the image
 * and status icon, and reads two values through a_2.a().u() to decide on the free button. Tapping
 * that button hands the package id to a_2.a().u() and opens StickerMarketActivity.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.MainZangiActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.StickerMarketActivity;
import com.zalrebex.lordedex.a_2;
import com.zalrebex.zangi.core.c.t;
import com.zalrebex.zangi.core.d.i;
import com.zalrebex.zangi.core.d.m;
import com.zalrebex.zangi.core.model.http.StickerListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickersListAdapter extends BaseAdapter {

    private Context mContext;
    private FragmentActivity mActivity;
    private ArrayList<StickerListItem> mStickersList;
    private String screenDensity;

    /**
     * Keeps the caller's list itself, so changes made to it appear after notifyDataSetChanged;
     * screenDensity is the string m.a(context) returns, later appended to package ids.
     */
    public StickersListAdapter(Context context, FragmentActivity fragmentActivity, ArrayList<StickerListItem> stickersList) {
        this.mContext = context;
        this.mActivity = fragmentActivity;
        this.mStickersList = stickersList;
        this.screenDensity = m.a(context);
    }

    @Override
    public int getCount() {
        return mStickersList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStickersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void update(List<StickerListItem> addedItems) {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;

        // Inflates and looks up child views only for a new row; a recycled view already carries
        // its ViewHolder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.stickers_resualt_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.sticker_avatar);
            holder.groupName = (TextView) view.findViewById(R.id.sticker_group_name);
            holder.groupPrice = (TextView) view.findViewById(R.id.sticker_group_priice);
            holder.freeStickers = (TextView) view.findViewById(R.id.get_free_stickers);
            holder.purchasedStatus = (ImageView)view.findViewById(R.id.sticker_group_purchased_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        StickerListItem item = mStickersList.get(position);

        long packageId = item.getStickerPackageId();
        com.zalrebex.zangi.core.model.d.b stickerData = getZangiStickerService().a((int)packageId);
        // Cleared first so a recycled row never keeps the previous package's image when no file is
        // found below.
        holder.avatar.setImageDrawable(null);
        // The file shown depends on the record for this id: when it exists and its e() is true the
        // path from e(id) is used, otherwise the path from g(id).
        if (stickerData != null && stickerData.e()) {
            File file = new File(getZangiStickerService().e(item.getStickerPackageId() + ""));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                holder.avatar.setImageBitmap(bitmap);
            }
        } else {
            File file = new File(getZangiStickerService().g(item.getStickerPackageId() + ""));
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                holder.avatar.setImageBitmap(bitmap);
            } else {
                // Neither file exists, so a request is made with the id followed by screenDensity,
                // e.g. id 12 with "X" gives "12X"; nothing in this method sets the image
                // afterwards, so the row stays blank until bound again.
                String packageImageUrl = item.getStickerPackageId() + screenDensity;
                a_2.a().D().a(packageImageUrl, "avatar.png", "");
            }
        }

        holder.groupName.setText(item.getName());

        // Free items show the free label and the status icon only when a record exists and its e()
        // is true; paid items show their price and also need getPurchased before that same check.
        if (item.getFree()) {
            holder.groupPrice.setText(mContext.getText(R.string.free_title));
            com.zalrebex.zangi.core.model.d.b stickerPackage = getZangiStickerService().a(item.getStickerPackageId());
            if(stickerPackage != null){
                if(stickerPackage.e()){
                    holder.purchasedStatus.setVisibility(View.VISIBLE);
                }else{
                    holder.purchasedStatus.setVisibility(View.GONE);
                }
            }else{
                holder.purchasedStatus.setVisibility(View.GONE);
            }
        } else {
            holder.groupPrice.setText(item.getPrice());
            if(item.getPurchased()){
                com.zalrebex.zangi.core.model.d.b stickerPackage = getZangiStickerService().a(item.getStickerPackageId());
                if(stickerPackage != null){
                    if(stickerPackage.e()){
                        holder.purchasedStatus.setVisibility(View.VISIBLE);
                    }else{
                        holder.purchasedStatus.setVisibility(View.GONE);
                    }
                }else{
                    holder.purchasedStatus.setVisibility(View.GONE);
                }
            }else{
                holder.purchasedStatus.setVisibility(View.GONE);
            }
        }

        // Every branch sets freeStickers visibility because a recycled row keeps its earlier
        // state. The button shows only when i.d is true, the item is neither free nor purchased,
        // and either value from u().b equals 1; it then also hides the status icon.
        if(i.d){
            if(!item.getFree() && !item.getPurchased()){
                int isInvited = a_2.a().u().b(i.bm, 0);
                int getFreeStickers = a_2.a().u().b(i.bl, 0);
                if(isInvited == 1 || getFreeStickers == 1){
                    holder.freeStickers.setVisibility(View.VISIBLE);
                    holder.purchasedStatus.setVisibility(View.GONE);
                }else{
                    holder.freeStickers.setVisibility(View.GONE);
                }
            }else{
                holder.freeStickers.setVisibility(View.GONE);
            }
        }else{
            holder.freeStickers.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so a recycled row acts on its current position; the
        // item is looked up from the list at click time.
        holder.freeStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                a_2.a().u().a(i.Y, mStickersList.get(position).getStickerPackageId());
                Intent intent = new Intent(mContext, StickerMarketActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before startActivity so the value is already in the shared arguments bundle
                // when the new screen opens.
                MainZangiActivity.getArguments().putInt("com.zalrebex.lordedex.STICKERS_SCREEN_STATE", 4);
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    protected static t getZangiStickerService() {
        return a_2.a().D();
    }

    /**
     * Caches the five child views found once at inflation, so rebinding skips findViewById.
     */
    private class ViewHolder {

        public ImageView avatar;
        public TextView groupName;
        public TextView groupPrice;
        public TextView freeStickers;
        public ImageView purchasedStatus;
    }
}
