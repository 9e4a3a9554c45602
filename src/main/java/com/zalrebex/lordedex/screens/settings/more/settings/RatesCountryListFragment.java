/*
 * Lists call rates by country. onCreateView reads the stored currency code and, if it is
 * non-empty, downloads the rate list in the background. When the download finishes, its result
 * fills the screen manager's country list. It also finds the user's own country by dial code to
 * fill the current-country panel, and adds one clickable row for each top destination. Tapping the
 * panel or a row asks the RatesManager to show COUNTRY_INFO for that item. The screen manager must
 * be set before onCreateView, because it is used without a null check. The bonus rate must be set
 * before the download finishes. The back-press callback hides the list, clears search and the top
 * rows, and downloads again.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.CountryPricesListAdapter;
import com.zalrebex.lordedex.adapter.RateCountryAdapter;
import com.zalrebex.lordedex.interfaces.OnBackPress;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.RatesManager;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.RateRequestItem;
import com.zalrebex.pinngleme.core.model.http.RatesListItem;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RatesCountryListFragment extends BaseScreen {
    private static final String TAG = RatesCountryListFragment.class.getCanonicalName();
    private RateCountryAdapter rateCountryAdapter;
    private boolean isLoaded = false;
    private TextView localCountryName;
    private TextView localLelinePrice;
    private TextView localMobilePrice;
    private ImageView localCountryFlag;
    private CountryPricesListAdapter countryPricesListAdapter;
    protected FrameLayout progressLayout;
    private LinearLayout topDestinationLayout;
    private RatesManager mScreenManager;
    MenuItem searchItem;
    SearchView searchView;
    /**
     * Starts as an empty item, so the panel click is ignored (its description is null) until a
     * match replaces it.
     */
    private RatesListItem currentCountryItem = new RatesListItem();
    /**
     * Kept so onDetach can cancel a pending download.
     */
    private AsyncTask asyncTask;
    private double callBonusRate;
    /**
     * Set to false when each download starts and again after its result is handled; the back-press
     * callback reports this value.
     */
    private boolean canGoBack = false;
    public String currenciesCode;

    /**
     * Default back handler; setBackPressListener can replace it.
     */
    private OnBackPress backPressCallback = new OnBackPress() {
        @Override
        public void backPress() {
            getScreenManager().getCountryListView().setVisibility(View.GONE);
            if (searchView != null ) {
                searchView.setQuery("",false);
                hideKeyPad(searchView);
            }
            // The old top-destination rows are cleared first, because the reload appends new ones
            // and would otherwise duplicate them.
            topDestinationLayout.removeAllViewsInLayout();
            downloadCountryList(currenciesCode);
        }

        @Override
        public boolean canGoBack() {
            return canGoBack;
        }
    };

    public RatesCountryListFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.RATES_FRAGMENT);
    }

    public void setBackPressListener(OnBackPress backPressCallback) {
        this.backPressCallback = backPressCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.rates_fragment, container, false);

        progressLayout = view.findViewById(R.id.progress_bar_layout);
        topDestinationLayout = view.findViewById(R.id.top_destination_layout);

        localCountryName = view.findViewById(R.id.country_name);
        localLelinePrice = view.findViewById(R.id.landline_price);
        localMobilePrice = view.findViewById(R.id.mobile_price);
        localCountryFlag = view.findViewById(R.id.flag_image_view);

        View curentCountryView = view.findViewById(R.id.curent_country);

        // Empty by default. With no stored code, nothing is downloaded and the screen stays
        // unfilled.
        currenciesCode = getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE,"");
        if (currenciesCode.length() > 0) {
            downloadCountryList(currenciesCode);
        }

        curentCountryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until the own-country item has been found in the downloaded list.
                if (currentCountryItem != null && currentCountryItem.getDescription() != null) {
                    choosenCountryClickFunctional(currentCountryItem,currenciesCode);
                }
            }
        });

        // Tells the manager it cannot go back from this screen; the country-info fragment sets
        // true.
        if (getScreenManager() != null) {
            getScreenManager().setCanGoBack(false);
        }

        return view;
    }

    /**
     * Opens the COUNTRY_INFO screen through the manager, passing the chosen item.
     */
    private void choosenCountryClickFunctional(RatesListItem countryFileds,String currencyCode) {
        getScreenManager().show(RatesFragmentActivity.StackEnum.COUNTRY_INFO, countryFileds);
    }

    private void downloadCountryList(final String currencyCoge) {
        progressLayout.setVisibility(View.VISIBLE);
        canGoBack = false;

        // Stored in asyncTask so onDetach can cancel it.
        asyncTask = new AsyncTask<Void, Void, ServiceResult<RateRequestItem>>() {
            @Override
            protected ServiceResult<RateRequestItem> doInBackground(Void... voids) {
                ServiceResult<RateRequestItem> response = null;
                try {
                    response = LordedexMeHTTPServices.getInstance().getCountrysList(currencyCoge, false);
                } catch (IOException e) {
                    // An IOException leaves response null, which leads to the error path in
                    // onPostExecute.
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ServiceResult<RateRequestItem> result) {
                super.onPostExecute(result);
                // Empty defaults, replaced only when the body is present.
                List<RatesListItem> countryRate = new ArrayList<>();
                List<String> top = new ArrayList<>();
                progressLayout.setVisibility(View.GONE);
                if (result != null) {
                    if (result.getBody() != null) {
                        isLoaded = true;
                        countryRate = result.getBody().getCountries();
                        top = result.getBody().getTop();

                        rateCountryAdapter = new RateCountryAdapter(countryRate, LordedexMeMainApplication.getContext());
                        getScreenManager().getCountryListView().setAdapter(rateCountryAdapter);
                        List<Country> tempCountryList = new ArrayList<>();
                        // The user's dial code, for example "1" or "374". Integer.parseInt throws
                        // NumberFormatException if it is not numeric.
                        String zipCode = LordedexMeEngineUtils.getZipCode();
                        tempCountryList = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountriesByCode(Integer.parseInt(zipCode));

                        String countryTitle = "";

                        // If no stored country has this dial code, the method returns early. The
                        // panel and top rows are then left unfilled, and the final canGoBack reset
                        // is skipped.
                        if (tempCountryList == null || tempCountryList.size() <= 0) {
                            return;
                        }

                        // Several countries can share one dial code, so libphonenumber picks the
                        // main region for it (for code 1 that is "US"). The loop keeps the title
                        // of the last country whose ISO equals that region.
                        String cCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(zipCode));
                        for (int i = 0; i < tempCountryList.size(); i++) {
                            if (tempCountryList.get(i).getIso().equals(cCode)) {
                                countryTitle = tempCountryList.get(i).getTitle();
                            }
                        }

                        // Finds the own country in the rate list by exact description match and
                        // stops at the first match.
                        for (int j = 0; j < countryRate.size(); j++) {
                            if (countryTitle.equals(countryRate.get(j).getDescription())) {

                                String code = CountryCodes.getInstance().getCode(countryRate.get(j).getDescription());
                                Bitmap flagImage = LordedexMeUtils.getFlagFromAssets(code);

                                currentCountryItem = countryRate.get(j);
                                if(getResources() != null) {
                                    if (localCountryName != null || localLelinePrice != null || localMobilePrice != null || localCountryFlag != null) {
                                        // The panel is filled the same way as a top-destination
                                        // row: three-decimal prices, plus credits as price times
                                        // bonus rate rounded to a whole number.
                                        String landLine = String.format(Locale.getDefault(), "%.3f",countryRate.get(j).getLendline());
                                        String mobile = String.format(Locale.getDefault(), "%.3f",countryRate.get(j).getMobile());
                                        localCountryName.setText(countryTitle);

                                        double landLineString = countryRate.get(j).getLendline() * callBonusRate;
                                        double mobileCount = countryRate.get(j).getMobile() * callBonusRate;
                                        String landLinePrice = String.format("%.0f", landLineString);
                                        String mobilePrice = String.format("%.0f", mobileCount);


                                        // Uses the currency code returned by the server, not the
                                        // stored one, unless the language is Farsi.
                                        String rate = result.getBody().getCurrenciesCode();
                                        String minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute);
                                        String credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates);

                                        if (LordedexMeUtils.isFarsiCurrentLanguage()) {
                                            rate = LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi);
                                            minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute_farsi);
                                            credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates_farsi);
                                        }

                                        localLelinePrice.setText(landLine + " " + rate + minute + "\n" + landLinePrice + " " + credit + minute);
                                        localMobilePrice.setText(mobile + " " + rate + minute + "\n" + mobilePrice + " " + credit + minute);
                                        localCountryFlag.setImageBitmap(flagImage);
                                    }
                                }
                                break;
                            }
                        }

                        // Checks every country against every top name. Rows are added in rate-list
                        // order, not top-list order, and a name listed twice in top adds two rows.
                        for (int i = 0; i < countryRate.size(); i++) {
                            for (int j = 0; j < top.size(); j++) {
                                if (countryRate.get(i).getDescription().equals(top.get(j))) {
                                    RatesListItem filds = countryRate.get(i);

                                    String code = CountryCodes.getInstance().getCode(filds.getDescription());

                                    // Skipped when the fragment has no activity, because
                                    // createLayoutForTopDestination uses the activity's inflater.
                                    if (getActivity() != null) {
                                        View topDestinationView = createLayoutForTopDestination(code, (filds.getDescription()), filds.getLendline(), filds.getMobile(), result.getBody().getCurrenciesCode(),filds);
                                        topDestinationLayout.addView(topDestinationView);
                                    }
                                }
                            }
                        }
                    } else {
                        // A present result with no body: the activity is closed and a server error
                        // message is shown.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        showInfoMessage(R.string.not_connected_server_error);
                    }
                } else {
                    // A null result, from an IOException or no response: the same handling as a
                    // missing body.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }

                    showInfoMessage(R.string.not_connected_server_error);
                }

                canGoBack = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public RateCountryAdapter getRateCountryAdapter() {
        return rateCountryAdapter;
    }

    /**
     * Builds one top-destination row. The country_name parameter holds the flag code from
     * CountryCodes, not the country's name.
     */
    private View createLayoutForTopDestination(String country_name, String description, double lendline, double mobile, String currencyName,final RatesListItem filds) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.top_destination_view, null);
        final String currencyCode = currencyName;
        final RatesListItem topCountry = filds;

        TextView topCountryName = view.findViewById(R.id.country_name);
        TextView topLandLine = view.findViewById(R.id.landline_price);
        TextView topMobile = view.findViewById(R.id.mobile_price);
        ImageView topFlag = view.findViewById(R.id.flag_image_view);

        // The flag is loaded from assets using the code passed in as country_name.
        Bitmap flagImage = LordedexMeUtils.getFlagFromAssets(country_name);

        topCountryName.setText(description);

        String landLine = String.format(Locale.getDefault(), "%.3f",lendline);
        String mobile1 = String.format(Locale.getDefault(), "%.3f",mobile);

        // Landline and mobile credits use the same bonus rate. For example, a landline price of
        // 0.02 × 150 gives 3.0, shown as "3".
        double landLineCall = callBonusRate;
        double mobileCall = callBonusRate;

        double landLineString = lendline * landLineCall;
        double mobileString = mobile * mobileCall;

        String landLineCallFormated = String.format("%.0f", landLineString);
        String mobileCallFormated = String.format("%.0f", mobileString);

        String rate = currencyCode;
        String minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute);
        String credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates);

        // For Farsi, the currency code and both suffixes are replaced, matching the panel above.
        if (LordedexMeUtils.isFarsiCurrentLanguage()) {
            rate = LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi);
            minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute_farsi);
            credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates_farsi);
        }

        topLandLine.setText(landLine + " " + rate + minute + "\n" + landLineCallFormated + " " + credit + minute);
        topMobile.setText(mobile1 + " " + rate + minute + "\n"+ mobileCallFormated + " " + credit + minute);

        topFlag.setImageBitmap(flagImage);

        // Tapping the row opens COUNTRY_INFO for this row's item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosenCountryClickFunctional(topCountry,currencyCode);
            }
        });
        return view;
    }

    public RatesManager getScreenManager() {
        return mScreenManager;
    }

    public void setScreenManager(RatesManager screenManager) {
        this.mScreenManager = screenManager;
    }

    public OnBackPress getBackPressCallback() {
        return backPressCallback;
    }

    public void setCallBonusRate(double callBonusRate) {
        this.callBonusRate = callBonusRate;
    }

    /**
     * True once any download has returned a body; it is never reset to false.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onDetach() {

        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so views are not updated after the fragment detaches.
        if(asyncTask != null) {
            asyncTask.cancel(true);
        }
        super.onDetach();
    }
}
