/*
 * Pager adapter that turns a list of ISmileItem entries into one fragment per tab: the emoji grid,
 * the recent stickers view, or a sticker view for one bucket. getItemPosition always returns
 * POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild its fragments from the
 * current items. addItem and remove notify the pager. setItems and addItems do not, so the pager
 * keeps its old count until the next notifyDataSetChanged.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalrebex.lordedex.screens.sms.SmileGridFragment;
import com.zalrebex.lordedex.screens.sms.smile.interfaces.ISmileItem;
import com.zalrebex.lordedex.screens.sms.smile.model.SmileItem;
import com.zalrebex.lordedex.screens.stikers.RecentStickersFragment;
import com.zalrebex.lordedex.screens.stikers.StickerExtendedView;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;

import java.util.ArrayList;
import java.util.List;

public class ConversationTabAdapter extends FragmentStatePagerAdapter {
    private List<ISmileItem> items = new ArrayList<>();
    private final Context mContext;

    public Context getContext(){
        return mContext;
    }

    public ConversationTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
    }

    public void addItem(ISmileItem smileItem) {
        items.add(smileItem);
        notifyDataSetChanged();
    }

    public void setItems(List<ISmileItem> items) {
        // Copies the given list, so later changes to the caller's list do not reach the pager.
        this.items = new ArrayList<ISmileItem>(items);
    }

    public void addItems(List<ISmileItem> newItems) {
        this.items.addAll(newItems);
    }

    /**
     * Returns the live list; changes made through it are not announced to the pager.
     */
    public List<ISmileItem> getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for a null entry or for any type the switch does not handle.
     */
    @Override
    public Fragment getItem(int position) {
        ISmileItem smileItem = items.get(position);
        if (smileItem != null) {
            Bucket bucket = null;
            switch (smileItem.getSmileType()) {
                case EMOJI:
                    return Fragment.instantiate(this.getContext(), SmileGridFragment.class.getName());
                case RECENT:
                    return Fragment.instantiate(this.getContext(), RecentStickersFragment.class.getName());
                case BUCKET:
                    // BUCKET entries must be SmileItem instances. The key is unboxed to long and
                    // then narrowed to int, so a null key throws and a key beyond int range wraps
                    // around.
                    bucket = ((SmileItem) smileItem).getBucket();
                    return StickerExtendedView.newInstance((int) (long) bucket.getKey(), bucket);
            }
        }

        return null;
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
