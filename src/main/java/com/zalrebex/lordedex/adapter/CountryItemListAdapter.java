/*
 * List adapter for a country picker. Each row shows a flag bitmap built from assets through an
 * ImageLoader, the country code in parentheses, and a title cut at 20 characters. A check mark
 * appears on the country whose ISO matches the stored ACTIVE_COUNTRY_ISO setting. Rows are
 * recycled through a CountryItem holder kept in the view's tag. Count and item lookups read
 * mItems, which setItems can replace, rather than the list held by the ArrayAdapter superclass.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;

import java.util.ArrayList;
import java.util.List;

public class CountryItemListAdapter extends ArrayAdapter<Country> {
    private static final String TAG = CountryItemListAdapter.class.getCanonicalName();
    Activity mActivity;
    List<Country> mItems = new ArrayList<>();
    ImageLoader imageLoader;
    ListView mListView;
    private String activeCountryIso = null;

    public CountryItemListAdapter(Activity context, List<Country> objects, ListView listView) {
        super(context, 0, objects);
        mActivity = context;
        mItems = objects;
        mListView = listView;
        // Read once at construction, so a later change to the active country shows only in a new
        // adapter.
        activeCountryIso = getConfigurationService().getString("ACTIVE_COUNTRY_ISO", "");

        // The loader receives the ISO string as its data and builds the flag from assets; any data
        // that is not a String yields a null bitmap.
        imageLoader = new ImageLoader(context, false) {

            @Override
            protected Bitmap processBitmap(Object data) {
                return data instanceof String ? LordedexMeUtils.getFlagFromAssets((String) data) : null;
            }
        };
    }

    protected ILordedexMeConfigurationService getConfigurationService(){
        return Engine.getInstance().getConfigurationService();
    }

    /**
     * Does not call notifyDataSetChanged, and the superclass keeps the list passed to the
     * constructor.
     */
    public void setItems(List<Country> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Country getItem(int i) {
        return this.mItems.get(i);
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        final Country country = this.getItem(pos);
        CountryItem countryItem;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.country_item, viewGroup, false);
            countryItem = new CountryItem(view);
            view.setTag(countryItem);
        } else {
            countryItem = (CountryItem) view.getTag();
        }

        imageLoader.loadImage(country.getIso(), countryItem.flagimagev, 0);
        // The stored ISO is the receiver, so a Country with a null ISO simply gets no check mark.
        if (activeCountryIso.equals(country.getIso())){
            countryItem.checkimagev.setVisibility(View.VISIBLE);
        } else {
            countryItem.checkimagev.setVisibility(View.GONE);
        }

        // These null checks matter because findViewById returns null when an id is missing from
        // the inflated layout.
        if (countryItem.isoCode != null) {
            String isoText = "(" + LordedexMeUtils.localeFormatNumber(String.valueOf(country.getCode())) + ")";
            countryItem.isoCode.setText(isoText);
        }
        if (countryItem.countryName != null) {
            String countryName = country.getTitle();
            // Example: a 25-character title keeps its first 20 characters plus "...", 23
            // characters in all. Titles of 20 characters or fewer are shown whole.
            if (countryName.length() > 20) {
                countryName = countryName.substring(0, 20) + "...";
            }
            countryItem.countryName.setText(countryName);
        }

        return view;
    }

    /**
     * ArrayAdapter's getItemId returns the position, so these "stable" ids are just positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Used only as a view holder stored in the row's tag. Nothing here passes it to a
     * RecyclerView.
     */
    public class CountryItem extends RecyclerView.ViewHolder {

        public ImageView flagimagev;
        public ImageView checkimagev;
        public TextView countryName;
        public TextView isoCode;

        public CountryItem(View v) {
            super(v);
            this.countryName = (TextView) v.findViewById(R.id.itemCountry);
            this.isoCode = (TextView) v.findViewById(R.id.itemZipCode);
            this.flagimagev = (ImageView) v.findViewById(R.id.flag_image_view);
            this.checkimagev = (ImageView) v.findViewById(R.id.chakc_box);
        }
    }
}
