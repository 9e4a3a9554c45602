/*
 * Feeds a RecyclerView with cards, one per channel item, each showing the item's name as its
 * title. Tapping a card shows a short toast with the title text currently in that card.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.ChannelISingleItemModel;

import java.util.ArrayList;

public class ChannelSectionListDataAdapter extends RecyclerView.Adapter<ChannelSectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<ChannelISingleItemModel> itemsList;
    private Context mContext;

    public ChannelSectionListDataAdapter(Context context, ArrayList<ChannelISingleItemModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The card is inflated with a null parent, so its root layout params are not resolved
        // against the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_list_single_card, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        ChannelISingleItemModel singleItem = itemsList.get(i);

        holder.tvTitle.setText(singleItem.getName());

    }

    @Override
    public int getItemCount() {
        // A null item list is treated as empty, giving zero items instead of a
        // NullPointerException.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {


        protected TextView tvTitle;
        protected ImageView itemImage;

        public SingleItemRowHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.itemImage = (ImageView) view.findViewById(R.id.itemImage);

            // The click handler reads the title from the view at click time, so it reflects
            // whichever item was last bound to this recycled holder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(v.getContext(), tvTitle.getText(), Toast.LENGTH_SHORT).show();

                }
            });


        }

    }
}
