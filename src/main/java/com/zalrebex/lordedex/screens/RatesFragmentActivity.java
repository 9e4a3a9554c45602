package com.zalrebex.lordedex.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.settings.more.settings.RatesCountryInfoFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.RatesCountryListFragment;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.core.model.http.RatesListItem;

/**
 * Call rates: the country list (the user's own country, the top destinations and every country)
 * and, stacked on it, one country's prices. The rates screens switch between the two through this
 * activity as their RatesManager.
 */
public class RatesFragmentActivity extends AppModeNotifierActivity implements RatesManager {

    /** The rates screens: the country list and one country's prices. */
    public enum StackEnum {
        COUNTRY_LIST, COUNTRY_INFO
    }

    private ListView countryListView;
    private boolean canGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rates_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.rates_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        countryListView = findViewById(R.id.rates_country_list);
        countryListView.setOnItemClickListener((parent, view, position, id) ->
                show(StackEnum.COUNTRY_INFO, (RatesListItem) parent.getItemAtPosition(position)));
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                countryListView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        show(StackEnum.COUNTRY_LIST, null);
    }

    @Override
    public void show(StackEnum stack, RatesListItem ratesListItem) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (stack == StackEnum.COUNTRY_INFO) {
            RatesCountryInfoFragment info = new RatesCountryInfoFragment();
            info.setScreenManager(this);
            info.setTopCountry(ratesListItem);
            fragmentManager.beginTransaction().replace(R.id.rates_container, info).addToBackStack(stack.name()).commit();
        } else {
            RatesCountryListFragment list = new RatesCountryListFragment();
            list.setScreenManager(this);
            fragmentManager.beginTransaction().replace(R.id.rates_container, list).commit();
        }
    }

    @Override
    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    @Override
    public boolean canGoBack() {
        return canGoBack;
    }

    @Override
    public ListView getCountryListView() {
        return countryListView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (canGoBack() && getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
