/*
 * Lets the user type a promo code and redeem it on the server. The Done menu item starts hidden
 * and appears after the first edit. Tapping it runs doneClickFunctional, which checks connectivity
 * and length before sending the code on a background executor. The result then shows a success,
 * rejection or no-connection message, and success also returns to the previous screen.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;

import java.io.IOException;

public class PromoCodeFragment extends BaseScreen {
    private final String TAG = PromoCodeFragment.class.getCanonicalName();
    private View progressBar;
    private EditText promoCodePlase;

    /**
     * Kept from onCreateOptionsMenu so the text watcher can reveal the Done item later.
     */
    private MenuItem mMenuItem;


    /**
     * This is called only because onCreateView sets setHasOptionsMenu(true). Done starts hidden.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.promo_code_fragment_menu, menu);
        mMenuItem = menu.findItem(R.id.done_button).setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done_button) {
            item.setVisible(true);
            doneClickFunctional();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.promo_code_fragment, container, false);

        // Without this call the fragment's menu callbacks would not be invoked.
        setHasOptionsMenu(true);
        // The cast assumes the host activity is an AbstractLordedexMeActivity; any other host
        // throws ClassCastException here.
        AbstractLordedexMeActivity activity = (AbstractLordedexMeActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.promo_code_fragment_title);
        }
        progressBar = rootView.findViewById(R.id.progress_layout);
        promoCodePlase = rootView.findViewById(R.id.code_place_holder);
        promoCodePlase.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mMenuItem != null) {
                    if (!mMenuItem.isVisible()) {
                        mMenuItem.setVisible(true);
                    }
                }
            }
        });


        return rootView;
    }

    /**
     * The progress view is shown first and hidden again on every path: offline, too short, or
     * after the server replies.
     */
    private void doneClickFunctional() {
        progressBar.setVisibility(View.VISIBLE);
        final String promoCode = promoCodePlase.getText().toString();

        // Connectivity is checked before the length, so an offline user gets the no-internet
        // message even for a short code.
        if (!Engine.getInstance().getNetworkService().isOnline()) {
            progressBar.setVisibility(View.GONE);
            showInfoMessage(R.string.settings_referral_nointernet_alert_text);
            return;
        }

        // Codes need at least 6 characters. "12345" is rejected locally with the same message as a
        // server rejection.
        if (promoCode.length() > 5) {
            new AsyncTask<Void, Void, ServiceResult<Boolean>>() {

                @Override
                protected ServiceResult<Boolean> doInBackground(Void... params) {
                    ServiceResult<Boolean> result = null;
                    try {
                        result = LordedexMeHTTPServices.getInstance().enterPromoCode(promoCode, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ServiceResult<Boolean> result) {
                    super.onPostExecute(result);
                    progressBar.setVisibility(View.GONE);
                    if (result != null) {
                        if (result.isOk()) {
                            PromoCodeFragment.this.back();
                            showInfoMessage(R.string.settings_promo_code_success_alert_title);
                        } else {
                            showInfoMessage(R.string.settings_promo_code_incorrect_server_alert_text);
                        }
                    } else {
                        showInfoMessage(R.string.settings_referral_nointernet_alert_text);
                    }
                }
            }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
        } else {
            progressBar.setVisibility(View.GONE);
            showInfoMessage(R.string.settings_promo_code_incorrect_server_alert_text);
        }
    }

}
