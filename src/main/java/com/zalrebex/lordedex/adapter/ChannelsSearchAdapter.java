/*
 * Drives a RecyclerView of channel search results, showing each channel's subject, a paid marker,
 * an optional follower count and an avatar. Results live in one list: setData replaces its
 * contents, addNewItems appends to it and clear empties it. Avatars come from a bitmap cached on
 * the item, then from a compressed file on disk, then from compressing the original file, and
 * otherwise from a request made through the search fragment. addImg stores a bitmap on an item and
 * rebinds its row.
 */
package com.zalrebex.lordedex.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.channel.chat.ChannelsSearchFragment;
import com.zalrebex.lordedex.utils.ImageCompressorBitmap;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.RecyclerViewClickListener;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopObject;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelsSearchAdapter extends RecyclerView.Adapter<ChannelsSearchAdapter.MainViewHolder> {
    private List<ChannelSearchObject> listElements;
    private RecyclerViewClickListener mListener;
    private ChannelsSearchFragment channelsSearchFragment;
    private boolean showCountFollowers;

    public ChannelsSearchAdapter(RecyclerViewClickListener mListener, ChannelsSearchFragment channelsSearchFragment, boolean showCountFollowers) {
        this.listElements = new ArrayList<>();
        this.mListener = mListener;
        this.channelsSearchFragment = channelsSearchFragment;
        this.showCountFollowers = showCountFollowers;


    }

    /**
     * An empty batch returns early; a non-empty one is appended without any change notification,
     * unlike clear.
     */
    public void addNewItems(ArrayList<ChannelSearchTopObject> results) {
        if (results.size() == 0) {
            return;
        }

        listElements.addAll(results);

    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's getId value rather than from the position.
        return getItem(position).getId();
    }


    @Override
    public int getItemCount() {
        return listElements.size();
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channels_search_list_item, parent, false);
        return new MainViewHolder(view, mListener);
    }


    @Override
    public void onBindViewHolder(MainViewHolder holder, final int position) {
        // Both avatar paths are built from the channel name under the group chat directory; the
        // compressed copy is checked before the original.
        String localAvaImg = LordedexMeStorageService.GROUP_CHAT_DIR + getItem(position).getName() + "/avatar_compressed.jpg";
        String localAvatar = LordedexMeStorageService.GROUP_CHAT_DIR  + getItem(position).getName() + "/avatar.jpg";


        holder.channelName.setText(getItem(position).getSubject());

        if (getItem(position).isPaid()){
            holder.non_free_channel_indicator.setVisibility(View.VISIBLE);
        } else {
            holder.non_free_channel_indicator.setVisibility(View.GONE);

        }

        // A default drawable is set first, so a recycled row does not keep the previous channel's
        // avatar while this one's is resolved below.
        holder.channelAvatar.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),R.drawable.channel_avatar));
        setBigImageView(holder.channelAvatar);

        Log.d("SEARCH_GET", "adapter: " + getItem(position).getJidName());

        if (showCountFollowers){
            int countFollowers = 0;
            // A follower value that is not a whole number is logged and counted as zero, which
            // hides the count below.
            try {
                countFollowers = Integer.parseInt(getItem(position).getFollowers());
            } catch (NumberFormatException e) {
                LordedexMeLog.e("ERROER", e + " | " + getItem(position).getJidName() + " | " + getItem(position).getName() + " | " + getItem(position).getFollowers());
            }
            // Integer division picks the unit: 2500 gives thousands 2 and millions 0, so the text
            // ends in "2 k"; 3400000 gives millions 3 and ends in "3 m"; 640 stays "640". Each
            // form follows the count_follower string.
            int thousands = countFollowers / 1000;
            int millions = countFollowers / 1000000;
            String rs = "";
            Log.d("FOLLOWERS", countFollowers + " | 1000: " + thousands + " | " + millions);
            if (millions > 0) {
                rs = holder.itemView.getContext().getResources().getString(R.string.count_follower).concat(String.valueOf(millions)) + " m";
            } else if (thousands > 0) {
                rs = holder.itemView.getContext().getResources().getString(R.string.count_follower).concat(String.valueOf(thousands)) + " k";
            } else {
                rs = holder.itemView.getContext().getResources().getString(R.string.count_follower).concat(String.valueOf(countFollowers));
            }

            // A count of zero or less hides the view, and the label built above goes unused.
            if(countFollowers <= 0) {
                holder.countFollowers.setVisibility(View.GONE);
            }else {
                holder.countFollowers.setVisibility(View.VISIBLE);
                holder.countFollowers.setText(rs);
            }


        }else {
            holder.countFollowers.setVisibility(View.GONE);

        }


        // The avatar is resolved from cheapest to costliest source: a bitmap already on the item,
        // then the compressed file decoded and cached on the item, then compression of the
        // original, and otherwise a request to the fragment.
        if (getItem(position).getAvatar() != null) {
            holder.channelAvatar.setImageBitmap(getItem(position).getAvatar());
            setBigImageView(holder.channelAvatar);
            Log.d("IMG_CHANNEL", getItem(position).getJidName() + "  from list");

        } else  if ((new File(localAvaImg)).exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(localAvaImg);
                getItem(position).setAvatar(myBitmap);
                holder.channelAvatar.setImageBitmap(myBitmap);
                setBigImageView(holder.channelAvatar);
                Log.d("IMG_CHANNEL", getItem(position).getJidName() + "   from compressed");
            } else if ((new File(localAvatar)).exists()) {
                // Compression is handed off with this position and adapter; for now the row keeps
                // the default drawable set above.
                ImageCompressorBitmap.compressImg(position, getItem(position).getName(), this);
                Log.d("IMG_CHANNEL", getItem(position).getJidName() + "   compressing orig");
            } else {
                Log.d("IMG_CHANNEL", getItem(position).getJidName() + "   load img");

                // Points the fragment's activeAdapter at this adapter before loadAvatar runs for
                // the item.
                channelsSearchFragment.activeAdapter = this;
                channelsSearchFragment.loadAvatar(getItem(position));
            }

        }

    /**
     * Caches the bitmap on the item and rebinds that row, whose next bind takes the first avatar
     * branch. The position must still be valid in the current list, or get throws.
     */
    public void addImg(int position, Bitmap bitmap)
    {
        listElements.get(position).setAvatar(bitmap);
        Log.d("IMAGE_COMPRESSOR_result", "adapter: " + position + " bitmap: " + bitmap + " jid" + listElements.get(position).getName());

        notifyItemChanged(position);
    }

    public int getCount() {
        return listElements == null ? 0 : listElements.size();
    }

    /**
     * Replaces the contents in place rather than swapping the list, and sends no change
     * notification.
     */
    public void setData(List<ChannelSearchObject> results) {
        listElements.clear();
        listElements.addAll(results);
    }

    public void clear() {
        listElements.clear();
        notifyDataSetChanged();
    }

    public ChannelSearchObject getItem(int position) {
        return listElements.get(position);
    }

    class MainViewHolder extends RecyclerView.ViewHolder {
        private TextView channelName;
        private TextView countFollowers;
        private ImageView channelAvatar;
        private ImageView non_free_channel_indicator;
        private RecyclerViewClickListener mListener;

        private MainViewHolder(View v, RecyclerViewClickListener listener) {
            super(v);
            mListener = listener;
            channelName = (TextView) v.findViewById(R.id.channel_name);
            channelAvatar = (ImageView) v.findViewById(R.id.channel_avatar_card_view);
            countFollowers = (TextView) v.findViewById(R.id.channel_count_followers);
            non_free_channel_indicator = (ImageView) v.findViewById(R.id.non_free_channel_indicator);

            // getAdapterPosition is read at click time, so the listener gets the row's current
            // position rather than the one at creation.
            v.setOnClickListener((View) -> {
                mListener.onClick(View, getAdapterPosition());
            });
        }
    }

    /**
     * On tablets only, widens the image to fill its parent and sets its height to 350 dp converted
     * to pixels; on other devices sizes are left alone. It changes the view's existing layout
     * params, so they must already be set.
     */
    private void setBigImageView(ImageView imgView) {
        if (LordedexMeUtils.isTablet(imgView.getContext())) {
            ViewGroup.LayoutParams surfaceViewParams = imgView.getLayoutParams();
            surfaceViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            Log.d("setBigImageView", "tablet");
            surfaceViewParams.height = LordedexMeUtils.dpToPx(350);
            imgView.setLayoutParams(surfaceViewParams);
        }
    }

}
