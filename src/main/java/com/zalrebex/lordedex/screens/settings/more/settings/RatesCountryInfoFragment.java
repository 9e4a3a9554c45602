/*
 * Shows the rates for one chosen country: its name, flag, dial code, landline and mobile
 * per-minute prices, and what those prices are worth in credits. It also loads a per-number price
 * list in the background, which the user can filter by typing. The caller must call setTopCountry,
 * setCallBonusRate and setScreenManager before onCreateView, because onCreateView reads all three.
 * With no country set, nothing is filled in; with no bonus rate, credits show as 0. onCreateView
 * calls setChoosenCountryInformation, which starts downloadCountryInfoList. That download's
 * onPostExecute builds the list adapter and sets isLoaded, and the search watcher does nothing
 * until isLoaded is set.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.CountryPricesListAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.RatesManager;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.CountryPriceItem;
import com.zalrebex.pinngleme.core.model.http.RatesListItem;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.io.IOException;
import java.util.Locale;

public class RatesCountryInfoFragment  extends BaseScreen {
    private static final String TAG = RatesCountryInfoFragment.class.getCanonicalName();
    private TextView choosenCountryName;
    private TextView choosenCountryLandLinePrice;
    private TextView choosenCountryMobilePrice;
    private TextView choosenCountryGeoCode;
    private ListView choosenCountryInfoList;
    private EditText choosenCountrySearchPlace;
    private ImageView choosenCountryFlag;
    private FrameLayout progressLayout;
    private CountryPricesListAdapter countryPricesListAdapter;
    private boolean isLoaded = false;
    private RatesManager mScreenManager;
    private RatesListItem topCountry;
    /**
     * Length of the previous query seen by the watcher. The watcher compares it with the new
     * length to tell typing from deleting.
     */
    private int priceStringLenght;
    /**
     * Multiplier that turns a per-minute price into credits. It stays 0 unless setCallBonusRate is
     * called before the view is created.
     */
    private double callBonusRate;
    private String currencyCode;

    public RatesCountryInfoFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.RATES_FRAGMENT);
        // Read once, at construction, with an empty default. The same value goes into the price
        // request and the price labels.
        currencyCode = getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE,"");
    }

    public void setTopCountry(RatesListItem topCountry) {
        this.topCountry = topCountry;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public RatesManager getScreenManager() {
        return mScreenManager;
    }

    public void setScreenManager(RatesManager screenManager) {
        this.mScreenManager = screenManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_country_info, container, false);
        progressLayout = view.findViewById(R.id.progress_bar_layout);

        this.choosenCountryName = view.findViewById(R.id.choose_country_name);
        this.choosenCountryFlag = view.findViewById(R.id.choose_country_flag_image_view);
        this.choosenCountryLandLinePrice = view.findViewById(R.id.choose_country_landline_price);
        this.choosenCountryMobilePrice = view.findViewById(R.id.choose_country_mobile_price);
        this.choosenCountrySearchPlace = view.findViewById(R.id.number_search_et);
        this.choosenCountryGeoCode = view.findViewById(R.id.geo_code_text);
        this.choosenCountryInfoList = view.findViewById(R.id.choosen_country_number_info);

        this.choosenCountrySearchPlace.addTextChangedListener(priceSearchTextChangeListener);

        // Relies on topCountry having been set before the view is created; with null, the method
        // returns and the labels stay empty.
        setChoosenCountryInformation(topCountry,currencyCode,progressLayout);

        if (getScreenManager() != null) {
            getScreenManager().setCanGoBack(true);
        }

        return view;
    }

    private void setChoosenCountryInformation(RatesListItem countryInformation,String currencyCode,FrameLayout progressLayout) {
        if (countryInformation == null) {
            return;
        }

        String countryName = countryInformation.getDescription();
        if (countryName == null) {
            return;
        }

        // The download starts before the labels are filled. The country description is sent as the
        // country name in the request.
        downloadCountryInfoList(countryName, currencyCode, progressLayout);

        this.choosenCountryName.setText(countryName);
        // Three decimals in the default locale, so 0.045 shows as "0.045" and 0.1 as "0.100".
        String landLine = String.format(Locale.getDefault(), "%.3f",countryInformation.getLendline());
        String mobile = String.format(Locale.getDefault(), "%.3f",countryInformation.getMobile());
        String phoneCode = "+" + LordedexMeUtils.localeFormatNumber(countryInformation.getPhoneCode());

        // Credits per minute are the price times the bonus rate. For example, 0.045 × 200 = 9.0,
        // and the "%.0f" format below prints it as "9".
        double landLineString = countryInformation.getLendline() * callBonusRate;
        double mobileString = countryInformation.getMobile() * callBonusRate;

        String landLinePrice = String.format("%.0f", landLineString);
        String mobilePrice = String.format("%.0f", mobileString);

        String rate = currencyCode;
        String minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute);
        String credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates);

        // For Farsi, all three suffixes are swapped, and the stored currency code is replaced by a
        // fixed Farsi string.
        if (LordedexMeUtils.isFarsiCurrentLanguage()) {
            rate = LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi);
            minute = LordedexMeMainApplication.getContext().getString(R.string.value_minute_farsi);
            credit = LordedexMeMainApplication.getContext().getString(R.string.credit_rates_farsi);
        }

        // The first line is the price in currency per minute; the second line is the same price in
        // credits per minute.
        this.choosenCountryLandLinePrice.setText(landLine + " " + rate + minute + " \n" + landLinePrice + " " + credit + minute);
        this.choosenCountryMobilePrice.setText(mobile + " " + rate + minute +"\n" + mobilePrice + " " + credit + minute);
        this.choosenCountryGeoCode.setText(phoneCode);
        // Saves the dial code under a fixed key in the configuration service.
        getConfigurationService().putString("CHOOSEN_COUNRTY_ZIP_CODEcom.beint.lordedex.core.c.b", countryInformation.getPhoneCode());

        // The flag is found by mapping the country description to a code, then loading that code's
        // image from assets.
        String code = CountryCodes.getInstance().getCode(countryName);

        Bitmap flagImage = LordedexMeUtils.getFlagFromAssets(code);
        this.choosenCountryFlag.setImageBitmap(flagImage);
    }

    /**
     * The countryCode parameter actually carries the country description, which is passed on as
     * countryName.
     */
    private void downloadCountryInfoList(final String countryCode, final String currencyCode, final FrameLayout progressLayout) {
        final String countryName = countryCode;

        progressLayout.setVisibility(View.VISIBLE);

        // Search is disabled during the load, so the user can't filter before an adapter exists.
        // It is enabled again in onPostExecute whether or not the load succeeded.
        choosenCountrySearchPlace.setEnabled(false);

        new AsyncTask<Void, Void, ServiceResult<CountryPriceItem>>() {
            @Override
            protected ServiceResult<CountryPriceItem> doInBackground(Void... voids) {
                ServiceResult<CountryPriceItem> response = null;
                try {
                    String currenciesRate = currencyCode;
                    response = LordedexMeHTTPServices.getInstance().getChooseCountryInfo(countryName, currenciesRate, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ServiceResult<CountryPriceItem> result) {
                super.onPostExecute(result);
                progressLayout.setVisibility(View.GONE);

                choosenCountrySearchPlace.setEnabled(true);

                // With a null result or body, isLoaded stays false, the list stays empty and no
                // message is shown.
                if (result != null) {
                    if (result.getBody() != null) {
                        isLoaded = true;
                        // The adapter gets the price entries, the server's currency rate, the
                        // stored currency code and the bonus rate.
                        countryPricesListAdapter = new CountryPricesListAdapter(result.getBody().getPrice(), LordedexMeMainApplication.getContext(), result.getBody().getCurrenciesRate(), currencyCode, callBonusRate);
                        choosenCountryInfoList.setAdapter(countryPricesListAdapter);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Filters the price list on every text change. Plus signs are removed first, so "+374" filters
     * as "374".
     */
    private TextWatcher priceSearchTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String query = choosenCountrySearchPlace.getText().toString();

            // Changes made before the list loads are ignored, and they do not update
            // priceStringLenght either.
            if (!isLoaded) {
                return;
            }
            // When the query grew (for example "3" to "37"), the list is filtered only if the
            // adapter currently has more than one row. When it shrank or kept its length (for
            // example "37" to "3"), the list is always filtered again.
            if (priceStringLenght < query.length()) {
                priceStringLenght = query.length();
                if (countryPricesListAdapter != null && countryPricesListAdapter.getCount() > 1) {
                    String q= query.replace("+","");
                    countryPricesListAdapter.getFilter().filter(q);
                }
            } else if (countryPricesListAdapter != null) {
                priceStringLenght = query.length();
                String q= query.replace("+","");
                countryPricesListAdapter.getFilter().filter(q);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Must be called before onCreateView, because both the labels and the adapter read this rate.
     */
    public void setCallBonusRate(double callBonusRate) {
        this.callBonusRate = callBonusRate;
    }
}
