/*
 * Lists call-rate countries, each with a flag, a name and a phone code prefixed with "+", and
 * filters them by prefix. Two references hold the data: ratesListItemArrayList is what the list
 * shows, and mOriginalValues is the full set. Both start as the list passed to the constructor.
 * The filter builds its result from mOriginalValues on the Filter's worker call, and
 * publishResults swaps the displayed list and redraws. An empty query therefore brings back the
 * full set.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.RatesListItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RateCountryAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private LayoutInflater inflater;
    private List<RatesListItem> ratesListItemArrayList = new ArrayList<RatesListItem>();
    private List<RatesListItem> mOriginalValues = new ArrayList<RatesListItem>();

    public RateCountryAdapter(List<RatesListItem> ratesListItemArrayList, Context context) {
        this.ratesListItemArrayList = ratesListItemArrayList;
        this.mOriginalValues = ratesListItemArrayList;
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return ratesListItemArrayList.size();
    }

    @Override
    public RatesListItem getItem(int i) {
        return ratesListItemArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // A new row gets its three views looked up once. A recycled row returns them from the
            // tag.
            convertView = inflater.inflate(R.layout.country_rate_lint_item, parent, false);
            vh = new ViewHolder();
            vh.countryFlag = (ImageView)convertView.findViewById(R.id.flag_image);
            vh.countryName = (TextView)convertView.findViewById(R.id.country_name);
            vh.countryGeoCode = (TextView)convertView.findViewById(R.id.geo_code_text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder)convertView.getTag();
        }


        // The flag asset name is the country code looked up by the item's description, in lower
        // case. For example, a code of "FR" reads "flags/fr.png" from the app assets.
        String shortCode = CountryCodes.getInstance().getCode(ratesListItemArrayList.get(position).getDescription());

        Bitmap country = null;

        Context context = LordedexMeMainApplication.getContext();
        // get input stream
        InputStream ims = null;
        AssetManager assetManager = context.getAssets();
        try {
            // A missing asset is only logged. ims stays null, so no flag bitmap is decoded and the
            // row shows no flag.
            ims = assetManager.open("flags/" + shortCode.toLowerCase() + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Decode failures are swallowed and leave country null. The finally block closes the
            // stream whether or not decoding worked.
            country = BitmapFactory.decodeStream(ims);
        } catch (Exception e) {
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        vh.countryFlag.setImageBitmap(country);
        vh.countryName.setText(ratesListItemArrayList.get(position).getDescription());
        String geo = "+" + LordedexMeUtils.localeFormatNumber(ratesListItemArrayList.get(position).getPhoneCode());
        vh.countryGeoCode.setText(geo);

        return convertView;
    }

    private class ViewHolder {
        public ImageView countryFlag;
        public TextView countryName;
        public TextView countryGeoCode;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed list is replaced, not edited, so mOriginalValues stays the full
                // set for the next query.
                ratesListItemArrayList = (ArrayList<RatesListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();
                ArrayList<RatesListItem> filteredArrList = new ArrayList<>();

                // The full set is rebuilt from the shown list only if it was never set. The
                // constructor normally sets it.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<>(ratesListItemArrayList);
                }

                if (constraint == null || constraint.length() == 0) {
                    oReturn.count = mOriginalValues.size();
                    oReturn.values = mOriginalValues;
                } else {
                    // Matching is a case-insensitive prefix test on the description first, then on
                    // the phone code, and an item matching both is added once. For example, "ge"
                    // keeps "Germany", and "4" keeps any item whose phone code starts with 4.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        final String data = mOriginalValues.get(i).getDescription();
                        final String phoneCode = mOriginalValues.get(i).getPhoneCode();
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            filteredArrList.add(mOriginalValues.get(i));
                        } else if (phoneCode.toLowerCase().startsWith(constraint.toString())) {
                            filteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    oReturn.count = filteredArrList.size();
                    oReturn.values = filteredArrList;
                }
                return oReturn;
            }
        };
    }
}
