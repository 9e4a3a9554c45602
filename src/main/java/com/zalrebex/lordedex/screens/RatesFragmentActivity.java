package com.zalrebex.lordedex.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.http.RateRequestItem;
import com.zalrebex.pinngleme.core.model.http.RatesListItem;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.lordedex.core.utils.arch.ServiceResult;

/**
 * Call rates: every country with its phone code and its landline and mobile price per minute, in
 * the user's currency (CURRENCY_CODE_VALUE). Without a stored currency nothing is downloaded.
 */
public class RatesFragmentActivity extends AppModeNotifierActivity {

    private static final String TAG = RatesFragmentActivity.class.getCanonicalName();

    /** The rates screens a RatesManager shows on the country list: one country's prices. */
    public enum StackEnum {
        COUNTRY_INFO
    }

    private ListView countryListView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rates_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rates_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        countryListView = findViewById(R.id.rates_country_list);
        progressView = findViewById(R.id.rates_progress);
        String currencyCode = getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE, "");
        if (currencyCode.length() > 0) {
            downloadCountryList(currencyCode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void downloadCountryList(final String currencyCode) {
        progressView.setVisibility(View.VISIBLE);
        LordedexMeApplication.getInstance().getMainExecutor().submit(() -> {
            ServiceResult<RateRequestItem> result = null;
            try {
                result = getHTTPService().getCountrysList(currencyCode, false);
            } catch (IOException e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
            final List<String> rows = new ArrayList<>();
            if (result != null && result.getBody() != null && result.getBody().getCountries() != null) {
                for (RatesListItem country : result.getBody().getCountries()) {
                    rows.add(getString(R.string.rates_country_row, country.getDescription(), country.getPhoneCode(),
                            country.getLendline(), country.getMobile(), currencyCode));
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                progressView.setVisibility(View.GONE);
                countryListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            });
        });
    }
}
