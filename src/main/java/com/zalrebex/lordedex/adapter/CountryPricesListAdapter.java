/*
 * Displays calling destinations with their dial codes and per-minute prices, and filters them by
 * dial-code prefix. getView converts each item's price with the currency rate given at
 * construction and adds a second line scaled by the bonus rate, with labels picked by whether
 * Farsi is the current language. The filter scans the unfiltered base list. publishResults then
 * swaps the shown list and calls notifyDataSetChanged, so getCount, getItem and getView all read
 * whatever the last filter pass produced.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.http.CountryPricesListItem;

import java.util.ArrayList;
import java.util.List;

public class CountryPricesListAdapter extends BaseAdapter implements Filterable {
    private List<CountryPricesListItem> countryPricesListItems = new ArrayList<>();
    /**
     * Base list that every filter pass scans, while countryPricesListItems is the list on screen
     * and is replaced by each filter result.
     */
    private List<CountryPricesListItem> mOriginalValues = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Multiplier applied to each item's price before display; bonusRate is applied afterwards to
     * the converted price, not to the raw price.
     */
    private double currencyRate;
    private String currencyCode;
    private double bonusRate;


    public CountryPricesListAdapter(List<CountryPricesListItem> countryPricesListItems, Context context,
                                    double currencyRate, String currencyCode, double bonusRate) {
        // Both fields start as the same list reference, so before any filtering the shown list and
        // the base list are one object.
        this.mOriginalValues = countryPricesListItems;
        this.countryPricesListItems = countryPricesListItems;
        this.inflater = LayoutInflater.from(context);
        mContext = context;
        this.currencyRate = currencyRate;
        this.currencyCode = currencyCode;
        this.bonusRate = bonusRate;

    }

    @Override
    public int getCount() {
        return countryPricesListItems.size();
    }

    @Override
    public CountryPricesListItem getItem(int i) {
        return countryPricesListItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as a tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.country_prices_list, parent, false);
            holder = new ViewHolder();
            holder.countryOperatorName = convertView.findViewById(R.id.country_operator_name);
            holder.countryPhoneCode = convertView.findViewById(R.id.country_phone_code);
            holder.phoneCodePrice = convertView.findViewById(R.id.country_number_prise);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.countryOperatorName.setText(countryPricesListItems.get(position).getDestination());
        holder.countryPhoneCode.setText("+" + countryPricesListItems.get(position).getCode());

        // Example: a price of 0.02 with currencyRate 1.5 gives 0.03, shown as "0.030"; with
        // bonusRate 100 the bonus line shows "3", because the bonus is rounded to a whole number.
        double ratePrice = countryPricesListItems.get(position).getPrice() * currencyRate;
        String ratePriceBonus = String.format("%.0f", ratePrice * bonusRate);

        // String.format uses the default locale here, so the decimal separator follows the
        // device's language setting.
        String ratePriceText = String.format("%.3f", ratePrice);

        String connStr = "";
        String earnStr = "";
        String text_value_per_Minute =  "";
        String USD = currencyCode;

        // In Farsi the currency code passed in is replaced by a fixed string resource, and the
        // per-minute and credit labels use their Farsi resources.
        if(LordedexMeUtils.isFarsiCurrentLanguage()){
            USD = LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi);
            text_value_per_Minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute_farsi);
            earnStr = LordedexMeMainApplication.getContext().getString(R.string.credit_rates_farsi);
        } else {
            text_value_per_Minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute);
            earnStr = LordedexMeMainApplication.getContext().getString(R.string.credit_rates);
        }

        // The result is two lines: the converted price with its currency and the per-minute label,
        // then the bonus amount with the credit and per-minute labels.
        connStr += ratePriceText + " " + USD + text_value_per_Minute;
        connStr += "\n";

        connStr += ratePriceBonus + " " + earnStr + text_value_per_Minute;
        holder.phoneCodePrice.setText(connStr);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter nameFilter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the filter result; mOriginalValues is left
                // untouched, so later queries still search the full list.
                countryPricesListItems = (ArrayList<CountryPricesListItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<CountryPricesListItem> tempList = new ArrayList<CountryPricesListItem>();
                
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<CountryPricesListItem>(countryPricesListItems);
                }
                // Matching is a case-insensitive prefix test on the dial code. For example, the
                // query "37" keeps codes such as "374" and "375" but not "137".
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();
                    for (int x = 0; x < mOriginalValues.size(); x++) {
                        if (mOriginalValues.get(x).getCode().toLowerCase().startsWith(constraint.toString())) {
                            tempList.add(mOriginalValues.get(x));
                        }
                    }
                    // No match: retry with the chosen country's code in front of the query
                    if (tempList.size() == 0) {
                        // The value read under this configuration key is put in front of the query
                        // and the prefix scan runs again. For example, a stored "7" with the query
                        // "9" keeps codes starting with "79".
                        constraint = (Engine.getInstance().getConfigurationService().getString("CHOOSEN_COUNRTY_ZIP_CODEcom.beint.lordedex.core.c.b", "") + constraint).toString().toLowerCase();
                        for (int x = 0; x < mOriginalValues.size(); x++) {
                            if (mOriginalValues.get(x).getCode().toLowerCase().startsWith(constraint.toString())) {
                                tempList.add(mOriginalValues.get(x));
                            }
                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // An empty or null query restores the whole base list.
                    filterResults.count = mOriginalValues.size();
                    filterResults.values = mOriginalValues;
                    tempList.addAll(mOriginalValues);
                }
                return filterResults;
            }
        };

        return nameFilter;
    }

    private class ViewHolder {
        public TextView countryOperatorName;
        public TextView countryPhoneCode;
        public TextView phoneCodePrice;
    }
}
