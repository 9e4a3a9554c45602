/*
 * Builds, once in the constructor, the list of phone numbers a contact bottom sheet offers, and
 * draws each as a formatted number with an optional icon. The source list and the filter are fixed
 * at construction, and no method of the adapter changes the list afterwards. getLordedexMeNumbers
 * hands the built list to the caller, who can read the chosen entry by the same position the list
 * view reports.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet list of one contact's numbers, filtered by LOAD_TYPE. An icon marks numbers where
 * isLordedexMe is true.
 */
public class NumbersBottomSheetAdapter extends BaseAdapter {
    /**
     * ALL keeps every number, PINNGLEME_CONTACTS keeps numbers with isLordedexMe, and NO_FAVORITES
     * keeps numbers that are not favorites.
     */
    public enum LOAD_TYPE {
        ALL, PINNGLEME_CONTACTS, NO_FAVORITES
    }
    /**
     * Starts as an empty ArrayList so the PINNGLEME_CONTACTS and NO_FAVORITES branches have a list
     * to add into; if no number passes the filter the sheet shows no rows.
     */
    private List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context mContext;

    public NumbersBottomSheetAdapter(Context mContext, LordedexMeContact item , LOAD_TYPE type, boolean isOnlyMe) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);

        // isOnlyMe picks the source, getOnlyLordedexMeNumbersList instead of getNumbers. The type
        // then filters that source.
        switch (type) {
            case ALL:
                if (isOnlyMe) {
                    // For ALL the contact's own list is kept, so getLordedexMeNumbers returns that
                    // same list. The other types add into the adapter's ArrayList instead.
                    lordedexMeNumbers = item.getOnlyLordedexMeNumbersList();
                } else {
                    lordedexMeNumbers = item.getNumbers();
                }
                break;
            case PINNGLEME_CONTACTS:
                // Example: numbers A with isLordedexMe and B without give a one-row list holding
                // A, whichever source isOnlyMe picks.
                if (isOnlyMe) {
                    for (LordedexMeNumber number : item.getOnlyLordedexMeNumbersList()) {
                        if (number.isLordedexMe())lordedexMeNumbers.add(number);
                    }
                } else {
                    for (LordedexMeNumber number : item.getNumbers()) {
                        if (number.isLordedexMe())lordedexMeNumbers.add(number);
                    }
                }
                break;
            case NO_FAVORITES:
                // Favorites are dropped regardless of isLordedexMe, so the icon can still appear
                // on rows in this mode.
                if (isOnlyMe) {
                    for (LordedexMeNumber number : item.getOnlyLordedexMeNumbersList()) {
                        if (!number.isFavorite())lordedexMeNumbers.add(number);
                    }
                } else {
                    for (LordedexMeNumber number : item.getNumbers()) {
                        if (!number.isFavorite())lordedexMeNumbers.add(number);
                    }
                }
                break;
        }
    }

    @Override
    public int getCount() {
        return lordedexMeNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return lordedexMeNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it does not identify a number across different
        // adapters.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BottomSheetHolder holder;
        if (view == null) {
            // Passing parent with attachToRoot false lets the row take the list's layout params
            // while the list itself attaches the view.
            view = inflater.inflate(R.layout.numbers_bottom_sheet_item, parent, false);
            holder = new BottomSheetHolder();

            holder.sheetItemText = (TextView) view.findViewById(R.id.sheet_item_text);
            holder.icon = (ImageView) view.findViewById(R.id.sheet_item_icon);

            view.setTag(holder);

        } else {
            holder = (BottomSheetHolder) view.getTag();
        }

        // The icon is set in both branches because a recycled row may still show it from another
        // number.
        if (lordedexMeNumbers.get(position).isLordedexMe()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Formatting is done on each bind from the raw getNumber value.
        String number = LordedexMeUtils.localeFormatNumber(lordedexMeNumbers.get(position).getNumber());
        holder.sheetItemText.setText(number);

        return view;
    }

    /**
     * Returns the list itself rather than a copy, so positions from the sheet index straight into
     * it.
     */
    public List<LordedexMeNumber> getLordedexMeNumbers() {
        return lordedexMeNumbers;
    }

    class BottomSheetHolder {
        TextView sheetItemText;
        ImageView icon;
    }
}
