/*
 * Shows a searchable country list and hands the picked country back to the calling activity.
 * onCreateView loads the full list into the adapter and registers a sign-out receiver. The search
 * view built in onCreateOptionsMenu replaces the list with a filtered one on each keystroke. A row
 * tap saves the country's ISO code and, depending on an intent extra, finishes the activity with
 * the country as its result. onDestroyView unregisters the receiver that onCreateView registered.
 */
package com.zalrebex.lordedex.screens.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.CountryItemListAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.util.List;

public class ScreenCountryList extends BaseScreen {

    public static int screen_type = 0;
    private static String TAG = ScreenCountryList.class.getCanonicalName();

    private ListView countrylistView;
    /**
     * Must match the adapter's items, because getSelectedCountry indexes this list by the list
     * view's checked position.
     */
    private List<Country> countryList = null;

    CountryItemListAdapter countryAdapter = null;

    private BroadcastReceiver sipSignOutiReceiver = null;

    public ScreenCountryList() {
        super();
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.COUNTRY_T);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.country_list_menu, menu);

        ImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.05f);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        // Clears the left and right margins of the edit frame and the text padding, so the query
        // text lines up with the action bar edge.
        LinearLayout searchEditFrameLayout = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        if (searchEditFrameLayout != null) {
            LinearLayout.LayoutParams searchEditFrameParams = (LinearLayout.LayoutParams) searchEditFrameLayout.getLayoutParams();
            searchEditFrameParams.setMargins(0, searchEditFrameParams.topMargin, 0, searchEditFrameParams.bottomMargin);
            searchAutoComplete.setLayoutParams(searchEditFrameParams);
        }

        searchAutoComplete.setPadding(0, searchAutoComplete.getPaddingTop(), 0, searchAutoComplete.getPaddingBottom());
        searchAutoComplete.setTextColor(getResources().getColor(R.color.color_white));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));

        searchAutoComplete.setHint(R.string.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                // Swaps both countryList and the adapter items, so positions from later taps index
                // the filtered list; returning false leaves the SearchView's default handling in
                // place.
                countryList = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getFilteredCountryList(s);
                countryAdapter.setItems(countryList);
                countryAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked and the search view never appears.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.screen_country, container, false);

        countrylistView = (ListView) view.findViewById(R.id.countrylistview);
        countrylistView.setItemsCanFocus(false);
        countrylistView.setOnItemClickListener(countrylistItemClickListener);
        countryList = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryList();
        countryAdapter = new CountryItemListAdapter(getActivity(), countryList, countrylistView);
        countrylistView.setAdapter(countryAdapter);
        // Registered once per created view and released in onDestroyView.
        sipSignOutBroadcastReceiver();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Sets this flag on every pause, whether or not a country was picked.
        getConfigurationService().putBoolean("FROM_COUNTRY_LIST", true);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The null check and reset stop a second unregister call for the same receiver.
        if (sipSignOutiReceiver != null) {
            getActivity().unregisterReceiver(sipSignOutiReceiver);
            sipSignOutiReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Returns null after showing a message when no row is checked; otherwise returns the entry of
     * the current, possibly filtered, list at that position.
     */
    public Country getSelectedCountry() {
        int position = countrylistView.getCheckedItemPosition();
        if (position == ListView.INVALID_POSITION) {
            showInfoMessage(R.string.not_selected);
            return null;
        }
        return countryList.get(position);
    }

    /**
     * Stores the picked country and returns it to the calling activity.
     */
    private AdapterView.OnItemClickListener countrylistItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Country country = getSelectedCountry();
            if (country == null) {
                return;
            }
            // Saved before the extra is read, so the ISO code is stored even when the screen stays
            // open.
            getConfigurationService().putString("ACTIVE_COUNTRY_ISO", country.getIso());
            String zipCodePrefix = null;
            // Values 0 to 3 lead to returning the country and finishing; any other value,
            // including -1 when the extra is absent, leaves the screen open.
            int goBackString = getActivity().getIntent().getIntExtra(LordedexMeConstants.AFTER_COUNTRY_ITEM_CKICK, -1);

            switch (goBackString) {
                case 0:
                    zipCodePrefix = "com.zalrebex.lordedex.selectCountryfirstZipCode";
                    break;
                case 1:
                    zipCodePrefix = "com.zalrebex.lordedex.selectRoamingCountryZipCode";
                    break;
                case 2:
                case 3:
                    zipCodePrefix = "com.zalrebex.lordedex.USER_PHONE_NUMBER";
                    break;
                default:
                    break;
            }

            if (zipCodePrefix != null) {
                Intent returnIntent = new Intent();
                // Passing Country through putExtra requires it to be Parcelable or Serializable.
                returnIntent.putExtra("com.zalrebex.lordedex.active_country_new", country);
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
        }
    };

    private void sipSignOutBroadcastReceiver() {
        sipSignOutiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // On a sign-out broadcast, clears the checks on the rows that are checked.
                long checked[] = countrylistView.getCheckItemIds();

                for (long item : checked) {
                    countrylistView.setItemChecked((int) item, false);
                }
            }
        };
        getActivity().registerReceiver(sipSignOutiReceiver, new IntentFilter("com.zalrebex.lordedex.signout"));
    }
}
