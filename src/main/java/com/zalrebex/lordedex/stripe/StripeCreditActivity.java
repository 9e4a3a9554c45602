/*
 * Takes card details through a Stripe card widget and charges one fixed credit amount picked by
 * the caller. Each time the screen resumes, it fetches the publishable key from the server on a
 * background executor. The pay button stays disabled until the widget holds a valid card and the
 * price extra has mapped to a non-zero cent amount. A click checks the key and signalling
 * registration, turns the card into a Stripe token, then sends the token id and amount to the
 * server, and closes the screen on success. Both background tasks are kept in fields so onPause
 * can cancel them.
 */
package com.zalrebex.lordedex.stripe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.settings.free.minutes.ScreenMyFreeMinutes;
import com.zalrebex.lordedex.screens.settings.more.settings.AboutCreditFragment;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputListener;
import com.stripe.android.view.CardInputWidget;

import java.util.Locale;

public class StripeCreditActivity extends AppModeNotifierActivity {

    private final Integer tempid = 18766;
    private static String TAG = StripeCreditActivity.class.getCanonicalName();
    private RelativeLayout progressBar;

    LinearLayoutManager layoutManager;
    private Toolbar toolbar;

    private Button payButton;

    // Stripe publishable key, fetched from the server
    private String K = null;
    /**
     * Stays 0 unless the "credit" extra matches one of the three known price strings. While it is
     * 0 the pay button stays disabled, and a successful token callback does nothing.
     */
    private long amountCents = 0;
    private static double balancePrice = -1;
    private ScrollView stripeScroll;
    private TextView totalText;
    CardInputWidget ciW;

    /**
     * Held so cancelAsyncTasks can stop them in onPause. checkKeyTask is replaced by a new task on
     * every onResume.
     */
    private AsyncTask checkKeyTask = null;
    private AsyncTask makePaymentTask = null;

    public StripeCreditActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.right_in_short, R.anim.fade_out_short);

        setContentView(R.layout.stripe_credit_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View shadowView = findViewById(R.id.toolbar_shadow);
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.stripe_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A display price such as "$4.99". It is only turned into cents at the end of onCreate,
        // after the listeners are set up.
        String paymentPrice = getIntent().getStringExtra("credit");

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
        payButton = (Button) findViewById(R.id.pay_credit_button);
        stripeScroll = (ScrollView) findViewById(R.id.stripe_scroll);
        totalText = (TextView) findViewById(R.id.total_pay_text);

        // Starts disabled. Only checkCardAndAmountIsValid enables it, once the card and the amount
        // both pass.
        payButton.setEnabled(false);

        ciW = (CardInputWidget) findViewById(R.id.card_input_widget);
        // Each completion event re-runs the validity check so the button follows the card state.
        // Focus changes alone never change it.
        ciW.setCardInputListener(new CardInputListener() {
            @Override
            public void onFocusChange(String focusField) {
            }

            @Override
            public void onCardComplete() {
                checkCardAndAmountIsValid();
            }

            @Override
            public void onExpirationComplete() {
                checkCardAndAmountIsValid();
            }

            @Override
            public void onCvcComplete() {
                checkCardAndAmountIsValid();
            }

            @Override
            public void onPostalCodeComplete() {
                checkCardAndAmountIsValid();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ciW == null) {
                    BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.stripe_invalid_card);
                    return;
                }
                // Refreshes the button state from the current widget contents before the card is
                // read.
                checkCardAndAmountIsValid();
                Card card = ciW.getCard();
                if (card == null || !card.validateCard()) {
                    BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.stripe_invalid_card);
                    return;
                } else {
                    // The key is null until the fetch started in onResume has finished, so a click
                    // in that window, or with signalling not registered, is refused before any
                    // Stripe call.
                    if (LordedexMeStringUtils.isNullOrEmpty(K) || !Engine.getInstance().getSignallingService().isRegistered()) {
                        BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.not_connected_system_error);
                        return;
                    }
                    hideKeyPad(ciW);
                    // Stays visible until an error branch below hides it, or until
                    // makeStripePayment's onPostExecute does.
                    showProgressBar();
                    Stripe stripe = new Stripe(getBaseContext(), K);
                    stripe.createToken(
                            card,
                            new TokenCallback() {
                                public void onSuccess(Token token) {

                                    if (amountCents > 0) {
                                        // Registration is checked again because token creation is
                                        // asynchronous and the connection can drop while it runs.
                                        if (Engine.getInstance().getSignallingService().isRegistered()) {
                                            makeStripePayment(token.getId(), amountCents);
                                        } else {
                                            BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.not_connected_system_error);
                                            hideProgressBar();
                                        }
                                    }

                                }

                                public void onError(Exception error) {
                                    // A CardException gets the invalid-card message. Any other
                                    // failure, such as a network or API error, gets the generic
                                    // message. Both paths hide the progress bar.
                                    if (error instanceof CardException) {
                                        BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.stripe_invalid_card);
                                    } else {
                                        BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.stripe_something_wrong);
                                    }
                                    hideProgressBar();
                                }
                            });
                }
            }
        });

        // For example, "$9.99" sets amountCents to 999 and the total reads as the stripe_total
        // string followed by " $9.99". An unlisted string such as "$2.00" still sets the total
        // text but leaves amountCents at 0.
        if (paymentPrice != null) {
            switch (paymentPrice) {
                case "$1.00":
                    amountCents = 100;
                    break;
                case "$4.99":
                    amountCents = 499;
                    break;
                case "$9.99":
                    amountCents = 999;
                    break;
            }
            String total = getResources().getString(R.string.stripe_total);
            totalText.setText(total + " " + paymentPrice);
        }
    }

    /**
     * Enables the button only when three things hold: the widget exists, getCard returns a
     * non-null card that passes validateCard, and amountCents is non-zero. Every other case
     * disables it.
     */
    private void checkCardAndAmountIsValid() {
        if (ciW != null) {
            Card card = ciW.getCard();
            if (card != null && card.validateCard() && amountCents != 0) {
                payButton.setEnabled(true);

            } else {
                payButton.setEnabled(false);
            }
        } else {
            payButton.setEnabled(false);
        }
    }


    /**
     * Runs the key request on the application's shared executor; onPostExecute then handles the
     * result on the UI thread. A null result and a non-ok result are treated the same: a
     * connection-error toast is shown and the screen is closed, so payment is never tried without
     * a key.
     */
    private void checkPublishKey() {
        checkKeyTask = new AsyncTask<Void, Boolean, ServiceResult<String>>() {

            @Override
            protected ServiceResult<String> doInBackground(Void... voids) {
                return LordedexMeHTTPServices.getInstance().getStripeKey();
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                if (result != null) {
                    if (result.isOk()) {
                        K = result.getBody();
                    } else {
                        BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.not_connected_system_error);
                        finishActivity();
                    }
                } else {
                    BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.not_connected_system_error);
                    finishActivity();
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * Hides the soft keyboard tied to the window of the given view. A null view is ignored.
     */
    protected void hideKeyPad(View etxt) {
        InputMethodManager iim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (etxt != null) {
            iim.hideSoftInputFromWindow(etxt.getWindowToken(), 0);
        }
    }

    /**
     * The amountCents parameter shadows the field and carries the value read when the token
     * succeeded. On success the screen closes. On a server error, the server's message is shown if
     * it is non-empty, otherwise a generic one. A null result is shown as a connection error.
     */
    private void makeStripePayment(final String tok, final long amountCents) {
        makePaymentTask = new AsyncTask<Void, Boolean, ServiceResult<String>>() {

            @Override
            protected ServiceResult<String> doInBackground(Void... voids) {
                return LordedexMeHTTPServices.getInstance().makeStripePayment(tok, amountCents);
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                // Hidden first so the spinner clears in every outcome, including failures that
                // leave the screen open.
                hideProgressBar();
                if (result != null) {
                    if (result.isOk()) {
                        finishActivity();
                    } else {
                        if(!LordedexMeStringUtils.isNullOrEmpty(result.getMessage())) {
                            BaseScreen.showCustomToast(StripeCreditActivity.this, result.getMessage());
                        } else {
                            BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.stripe_something_wrong);
                        }
                    }
                } else {
                    BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.not_connected_system_error);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * cancel(true) may interrupt a running request, and a cancelled AsyncTask does not deliver
     * onPostExecute, so no toast or finish follows a pause. The fields are set to null, so calling
     * this twice does nothing more.
     */
    private void cancelAsyncTasks() {
        if(checkKeyTask != null) {
            checkKeyTask.cancel(true);
            checkKeyTask = null;
        }

        if(makePaymentTask != null) {
            makePaymentTask.cancel(true);
            makePaymentTask = null;
        }

    }

    private void finishActivity (){
        finish();
    }



    /**
     * Starts the rates screen with FLAG_ACTIVITY_NEW_TASK.
     */
    private void showLordedexMeRates(String language) {
        Intent intent = new Intent(StripeCreditActivity.this, RatesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Opens the rates screen only when the network service reports it is online. Otherwise it
     * shows the no-internet toast.
     */
    private View.OnClickListener seeOurRatesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isNetworkOnline = Engine.getInstance().getNetworkService().isOnline();
            if (isNetworkOnline) {
                String language = Locale.getDefault().getLanguage();
                showLordedexMeRates(language);
            } else {
                BaseScreen.showCustomToast(StripeCreditActivity.this, R.string.settings_referral_nointernet_alert_text);
            }
        }
    };

    /**
     * Shows the credit information fragment through the base activity's screen service.
     */
    private View.OnClickListener aboutCreditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getScreenService().showFragment(AboutCreditFragment.class);
        }
    };

    /**
     * Shows the free-minutes fragment through the same screen service.
     */
    private View.OnClickListener freeMinutesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getScreenService().showFragment(ScreenMyFreeMinutes.class);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The key is fetched again on every resume, because onPause cancels any fetch still in
        // flight, and K keeps the last key that was stored.
        checkPublishKey();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation that pairs with the entry animation set in onCreate.
        overridePendingTransition(R.anim.fade_in_short, R.anim.rigth_out_short);
        cancelAsyncTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null-checked so these helpers do nothing if the layout lacks the progress view.
     */
    private void showProgressBar () {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    private void hideProgressBar () {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the URL held in the application_link string resource in whichever app handles
     * ACTION_VIEW for it.
     */
    private void redirectToLordedexMeWab() {
        Uri uri = Uri.parse(getString(R.string.application_link));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
