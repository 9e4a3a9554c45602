/*
 * Supplies a RecyclerView with one padded, centred ImageView per entry of a SmileItemList, showing
 * the drawable resource id held in each item's first field. Taps are passed on by adapter position
 * to the listener given to setOnClick, so that listener has to be set before any bound image is
 * tapped. Item ids are built from each item's hash.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.SmileItemList;

@Deprecated
public class SmileImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private SmileItemList smileList;
    private OnItemClicked onClick;

    public SmileImageAdapter(Context context, SmileItemList smiles) {
        mContext = context;
        this.smileList = smiles;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ImageView im = new ImageView(mContext);
        // Five dp converted to pixels and applied as padding on all four sides of the image.
        int pading = LordedexMeUtils.dpToPx(5);
        // -1 is the value of MATCH_PARENT, so each image spans the full width of its parent.
        int width = -1;
    
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        im.setPadding(pading, pading, pading, pading);
        im.setLayoutParams(param);
        RecordHolder rh = new RecordHolder(im);
        return rh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        final RecordHolder holder = (RecordHolder) viewHolder;
        // Each bind replaces the listener with one that captures this bind's position, so a
        // recycled holder reports the item it now shows.
        holder.getSmailImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onItemClick(i);
            }
        });
        holder.getSmailImage().setImageResource(smileList.getItem(i).first);
    }

    @Override
    public long getItemId(int i) {
        // The id is the item's hashCode widened to long, so two equal items share one id.
        return (long) smileList.getItem(i).hashCode();
    }

    @Override
    public int getItemCount() {
        return smileList.getSize();
    }

    public Object getItem(int position) {
        return smileList.getItem(position);
    }

    /**
     * The holder's root view is the ImageView itself; the cast in its constructor depends on
     * onCreateViewHolder passing in an ImageView.
     */
    private class RecordHolder extends RecyclerView.ViewHolder{

        private ImageView smailImage;

        public RecordHolder(View view) {
            super(view);
            smailImage = (ImageView)view;
        }

        public ImageView getSmailImage() {
            return smailImage;
        }
    }

    /**
     * Callback that receives the adapter position of the tapped image.
     */
    public interface OnItemClicked{
        void onItemClick(int position);
    }

    public void setOnClick(OnItemClicked onClick) {
        this.onClick = onClick;
    }
}
