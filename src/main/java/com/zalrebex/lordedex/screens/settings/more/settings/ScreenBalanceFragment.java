/*
 * Shows the user's balance and sells consumable credit through in-app billing. On each resume a
 * worker thread fetches the balance over HTTP and posts the result to a main-thread handler. It
 * also subscribes to balance-request and registration notifications, which refetch or clear the
 * display, and it removes those observers on pause. Once the view exists, billing setup starts;
 * when it succeeds, the inventory query collects details for four products and sends any
 * unconsumed purchase to validatePurchase. New purchases started by onButtonClick reach the same
 * method, a purchase is consumed only after the server accepts it, and the helper is disposed in
 * onDestroy.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.billing.utils.Base64;
import com.zalrebex.lordedex.billing.utils.IabHelper;
import com.zalrebex.lordedex.billing.utils.IabResult;
import com.zalrebex.lordedex.billing.utils.Inventory;
import com.zalrebex.lordedex.billing.utils.Purchase;
import com.zalrebex.lordedex.billing.utils.SkuDetails;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.settings.free.minutes.ScreenMyFreeMinutes;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.http.LordedexMeUserBalance;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Balance screen. It fetches the balance on a worker thread. Optional entries are switched on or
 * off by LordedexMeConstants flags. It also sells consumable credit through Google Play in-app
 * billing, and each purchase must be validated by the server before it is consumed.
 */
public class ScreenBalanceFragment extends BaseScreen {
    private static final String TAG = ScreenBalanceFragment.class.getCanonicalName();
    /**
     * Bound to the main looper so the balance worker thread can hand view updates back to the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ProgressBar balanceProgress;
    private TextView balanceCount;
    /**
     * Holds -1 until the first successful balance fetch; being static, the last fetched value is
     * shared by every instance of this screen.
     */
    private static double balancePrice = -1;

    /**
     * Both defaults are overwritten by the constructor from LordedexMeConstants.
     */
    private boolean isPromoCode = true;
    private boolean isCallbackEnabled = true;

    /**
     * Passed to the billing helper unchanged on every purchase launch.
     */
    private Integer generalAppsKey = 18766;
    private String userNumber;
    /**
     * Set in initIab from the registered user id and attached to every purchase launch as its
     * extra data.
     */
    private String userNumberBase64;

    private BroadcastReceiver getBalanceReceiver;
    private BroadcastReceiver mSignallingBroadcastReceiver;

    /**
     * Full-screen overlay shown while billing setup, inventory query, purchase or validation is
     * running.
     */
    private RelativeLayout progressBar;

    /**
     * Becomes true only after a successful billing setup; destroyIab disposes the helper only
     * while it is true.
     */
    private boolean iabStarted = false;

    /**
     * Filled by the inventory query in the order of skus, and searched by validatePurchase to find
     * a purchase's price and currency.
     */
    List<SkuDetails> skudLst = new ArrayList<>();
    /**
     * Raw list of product id strings; readers cast each entry back to String.
     */
    List skus = new ArrayList();

    private IabHelper iabHelper;
    /**
     * The three listeners are assigned in initIabListeners, not at construction.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
    IabHelper.OnConsumeFinishedListener consumeFinishedListener;
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener;

    /**
     * Copies feature flags at construction, so later changes to those constants don't affect an
     * existing instance.
     */
    public ScreenBalanceFragment() {
        isPromoCode = LordedexMeConstants.IS_PROMO_CODE;
        isCallbackEnabled = LordedexMeConstants.IS_CALL_BACK_ENABLED;
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.BALANCE_FRAGMENT);
    }

    /**
     * Each optional row is either shown with its click listener or set to GONE, driven by a
     * constant flag; the promo code row also hides its divider.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_balance_fragment, container, false);
        RelativeLayout promoCode = (RelativeLayout) view.findViewById(R.id.promo_code);
        View dividerLine1 = view.findViewById(R.id.divider_line_1);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);

        View seeOurRates = view.findViewById(R.id.see_our_rates);

        balanceProgress = (ProgressBar) view.findViewById(R.id.balance_loader);
        balanceCount = (TextView) view.findViewById(R.id.balance);

        View myFreeMinutes = view.findViewById(R.id.my_free_minutes);
        if (LordedexMeConstants.IS_MY_FREE_MINUTES_ENABLED) {
            myFreeMinutes.setVisibility(View.VISIBLE);
            myFreeMinutes.setOnClickListener(freeMinutesClickListener);
        } else {
            myFreeMinutes.setVisibility(View.GONE);
        }

        View aboutCredit = view.findViewById(R.id.about_credit);
        if (LordedexMeConstants.IS_ABOUT_CREDIT) {
            aboutCredit.setVisibility(View.VISIBLE);
            aboutCredit.setOnClickListener(aboutCreditClickListener);
        } else {
            aboutCredit.setVisibility(View.GONE);
        }

        if (LordedexMeConstants.IS_RATES_INFO) {
            seeOurRates.setVisibility(View.VISIBLE);
            seeOurRates.setOnClickListener(seeOurRatesOnClickListener);
        } else {
            seeOurRates.setVisibility(View.GONE);
        }

        if (isPromoCode) {
            promoCode.setVisibility(View.VISIBLE);
            dividerLine1.setVisibility(View.VISIBLE);
            promoCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The promo screen opens only when the network service reports online;
                    // otherwise a no-internet message is shown.
                    if (Engine.getInstance().getNetworkService().isOnline()) {
                        getScreenService().showFragment(PromoCodeFragment.class);
                    } else {
                        showInfoMessage(R.string.settings_referral_nointernet_alert_text);
                    }
                }
            });
        } else {
            promoCode.setVisibility(View.GONE);
            dividerLine1.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initIab();
        initIabListeners();
    }

    private View.OnClickListener seeOurRatesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Engine.getInstance().getNetworkService().isOnline()) {
                showLordedexMeRates(Locale.getDefault().getLanguage());
            } else {
                showInfoMessage(R.string.settings_referral_nointernet_alert_text);
            }
        }
    };

    private View.OnClickListener freeMinutesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getScreenService().showFragment(ScreenMyFreeMinutes.class);
        }
    };

    private View.OnClickListener aboutCreditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getScreenService().showFragment(AboutCreditFragment.class);
        }
    };

    private void showLordedexMeRates(String countryCode) {
        Intent rates = new Intent(getActivity(), RatesFragmentActivity.class);
        rates.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(rates);
    }


    /**
     * Fetches the balance on a new thread when online. It first posts a step that clears the text
     * and shows the spinner, then calls the HTTP service and posts the formatted result. Views are
     * touched only inside handler posts.
     */
    private void balanceShow(final TextView balanceText, final View progress) {
        if (Engine.getInstance().getNetworkService().isOnline()) {
            new Thread("get balance thread") {
                @Override
                public void run() {
                    super.run();
                    // One-element array so the final reference can be captured by the later
                    // Runnable while the value is filled in on this thread.
                    final String[] ret = new String[1];
                    LordedexMeLog.i(TAG, "Balance request!!!!!!!!!!");

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                balanceText.setText("");
                                if (progress.getVisibility() != View.VISIBLE) {
                                    progress.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    ServiceResult<LordedexMeUserBalance> balanceResult = null;
                    // Any exception from the request leaves balanceResult null, which is handled
                    // like a missing body: nothing is shown.
                    try {
                        balanceResult = LordedexMeHTTPServices.getInstance().getBalance(true);
                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, "Error" + e.getMessage());
                    }
                    if (balanceResult != null) {
                        if (balanceResult.isOk() && balanceResult.getBody() != null) {
                            if (balanceResult.getBody().getBalance() != null) {
                                balancePrice = balanceResult.getBody().getBalance().doubleValue();
                                // The currency code is stored only when no code is saved yet, so
                                // the first successful fetch sets it and later fetches leave it
                                // alone.
                                if (getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE, "").length()<1){
                                    getStorageService().setSettings(LordedexMeConstants.CURRENCY_CODE_VALUE,balanceResult.getBody().getCurrencyCode());
                                }
                                // Example: balance 12.5 with code USD formats as "12.50 USD" in an
                                // English locale, or "12,50 USD" in a German one.
                                ret[0] = String.format(Locale.getDefault(), "%.2f %s", balancePrice, balanceResult.getBody().getCurrencyCode());
                            }
                        }
                    }

                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LordedexMeLog.d(TAG, "BALANCE = " + ret[0]);
                                // On any failure ret[0] stays null, so the text remains empty and
                                // the spinner stays visible.
                                if (ret[0] != null) {
                                    balanceText.setText(ret[0]);
                                    progress.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }

                }
            }.start();
        } else {
            // Offline: no request is made, the text is cleared and the spinner is left as it was.
            balanceText.setText("");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observers are added in onResume, so removing them here keeps them from piling up
        // over repeated resumes.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT);
    }

    public void onResume() {
        super.onResume();
        // Refetches every time the screen comes back to the foreground.
        balanceShow(balanceCount, balanceProgress);

        // The observer callbacks return Unit.INSTANCE because they are Kotlin function types.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST, notification -> {
            balanceShow(balanceCount, balanceProgress);
            return Unit.INSTANCE;
        });
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, notification -> {
            // Payloads that aren't an Intent are ignored.
            Intent intent = notification instanceof Intent ? (Intent) notification : null;
            if (intent == null) {
                return Unit.INSTANCE;
            }
            if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                LordedexMeRegistrationEventArgs e = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                if (e == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                } else {
                    LordedexMeLog.i(TAG, "Home Signal Receive " + e.getEventType() + "!!!!!!!!!!");

                    switch (e.getEventType()) {
                        // Only a successful registration refetches; every other listed state
                        // clears the balance and shows the spinner until a later fetch succeeds.
                        case REGISTRATION_OK:
                            balanceShow(balanceCount, balanceProgress);
                            break;
                        case UNREGISTRATION_OK:
                        case REGISTRATION_INPROGRESS:
                        case UNREGISTRATION_INPROGRESS:
                        case UNREGISTRATION_NOK:
                        case CONNECTION_NOK:
                        case REGISTRATION_NOK:
                            balanceCount.setText("");
                            if (balanceProgress.getVisibility() != View.VISIBLE) {
                                balanceProgress.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return Unit.INSTANCE;
        });
    }


    /**
     * Starts a purchase for the chosen product; null is ignored. The overlay is shown here and
     * hidden by mPurchaseListener. If another billing operation is in progress, the exception is
     * only printed.
     */
    public void onButtonClick(SkuDetails sku) {
        if (sku != null) {
            progressBar.setVisibility(View.VISIBLE);
            try {
                iabHelper.launchPurchaseFlow(getActivity(), sku.getSku(), generalAppsKey, mPurchaseListener, userNumberBase64);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the four product ids, then sets up the billing helper. On success it queries inventory
     * with queryInventoryFinishedListener, reading that field when setup finishes, so
     * initIabListeners must have run by then. On failure it shows a Play Store alert.
     */
    private void initIab() {
        progressBar.setVisibility(View.VISIBLE);
        // Clearing both lists keeps them from holding duplicates when the view is created again.
        skus.clear();
        skudLst.clear();
        skus.add("lordedex.inapp.consumable_0");
        skus.add("lordedex.inapp.consumable_1");
        skus.add("lordedex.inapp.consumable_2");
        skus.add("lordedex.inapp.consumable_3");
        String base64EncodedPublicKey = LordedexMeConstants.G_A_K;
        userNumber = LordedexMeEngineUtils.getCurrentRegisteredUserId(null);
        // With no registered user the host activity is finished and no helper is created, so
        // iabHelper stays null.
        if (userNumber == null) {
            getActivity().finish();
        } else {
            // The user id bytes in the platform default charset are Base64-encoded.
            userNumberBase64 = Base64.encode(userNumber.getBytes());
            iabHelper = new IabHelper(getContext(), base64EncodedPublicKey);

            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // The setup overlay is hidden first; on success it is shown again for the
                    // inventory query.
                    progressBar.setVisibility(View.GONE);
                    if (!result.isSuccess()) {
                        LordedexMeLog.e(TAG, "Problem setting up In-app Billing: " + result);
                        iabStarted = false;
                        showCustomAlert(R.string.iab_play_market);
                    } else {
                        iabStarted = true;
                        progressBar.setVisibility(View.VISIBLE);
                        LordedexMeLog.i(TAG, "Iab setup successful");
                        try {
                            // Asks for details of the products in skus, passing null in the next
                            // list slot.
                            iabHelper.queryInventoryAsync(true, skus, null, queryInventoryFinishedListener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the purchase, consume and inventory callbacks; each one hides the overlay first and
     * only logs or alerts on failure.
     */
    private void initIabListeners() {
        mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                progressBar.setVisibility(View.GONE);
                if (result.isFailure()) {
                    LordedexMeLog.e(TAG, "Purchase error: " + result);
                    return;
                }
                if (purchase != null) {
                    try {
                        // true marks a fresh purchase, so a validation that gets a server reply
                        // finishes the activity.
                        validatePurchase(purchase, true);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    LordedexMeLog.i(TAG, "trying to validate purchased prod");
                }
            }
        };
        consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                progressBar.setVisibility(View.GONE);
                if (result.isFailure()) {
                    LordedexMeLog.e(TAG, "Consume error: " + result);
                    return;
                }
                LordedexMeLog.i(TAG, "consume succesful");
            }
        };
        queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                progressBar.setVisibility(View.GONE);
                if (result.isFailure()) {
                    LordedexMeLog.e(TAG, "Query inventory error: " + result);
                    showCustomAlert(R.string.iab_play_market);
                    return;
                }
                // Walks skus in order, collecting each available SkuDetails and handling any
                // purchase still owned, meaning not yet consumed.
                for (int i = 0; i < skus.size(); i++) {
                    SkuDetails skuDetails = inv.getSkuDetails((String) skus.get(i));
                    if (skuDetails != null) skudLst.add(skuDetails);

                    if (inv.hasPurchase((String) skus.get(i))) {
                        Purchase purchase = inv.getPurchase((String) skus.get(i));
                        try {
                            // false marks a leftover purchase: the activity stays open, and an
                            // accepted purchase shows the earlier-purchase alert.
                            validatePurchase(purchase, false);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                        LordedexMeLog.i(TAG, "has not consumed prods");
                    }

                }
            }
        };
    }


    /**
     * Sends the purchase to the server with its price and currency. The purchase is consumed only
     * if the server replies OK; a non-OK reply and no reply each show their own alert. fff picks
     * the follow-up: finish the activity, or show the earlier-purchase notice. A null purchase
     * does nothing.
     */
    private void validatePurchase(final Purchase purch, final boolean fff) throws IabHelper.IabAsyncInProgressException {
        if (purch != null) {
            ServiceResult<Boolean> validResult = null;
            SkuDetails sku = null;
            // Linear search for the matching product; if none is found, price and currency are
            // sent as null.
            for (int i = 0; i < skudLst.size(); i++) {
                if (purch.getSku().equals(skudLst.get(i).getSku())) {
                    sku = skudLst.get(i);
                    break;
                }
            }
            String priceAmount = null;
            String currency = null;
            if (sku != null) {
                // Micros as a decimal string: a price of 0.99 gives "990000".
                priceAmount = String.valueOf(sku.getPriceAmountMicros());
                currency = sku.getPriceCurrencyCode();
            }
            final String packageName = getContext().getPackageName();
            final String productId = purch.getSku();
            final String purchaseToken = purch.getToken();

            progressBar.setVisibility(View.VISIBLE);
            try {
                validResult = LordedexMeHTTPServices.getInstance().validatePurchase(packageName, productId, purchaseToken, priceAmount, currency);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "Error" + e.getMessage());
            }

            if (validResult != null) {
                if (validResult.isOk()) {
                    iabHelper.consumeAsync(purch, consumeFinishedListener);
                    LordedexMeLog.i(TAG, "purchase validated successfully");
                } else {
                    showCustomAlert(R.string.iab_purchase_something_wrong);
                    LordedexMeLog.i(TAG, "!!!! purchase NOT validated successfully");
                }
            } else {
                showCustomAlert(R.string.not_connected);
                LordedexMeLog.i(TAG, "no connection");
            }
            if (getActivity() != null) {
                progressBar.setVisibility(View.GONE);
                // Example: a fresh purchase (fff true) with any server reply finishes the activity
                // even when the reply is not OK; a leftover purchase (fff false) finishes nothing
                // and shows the earlier-purchase alert only when the reply is OK.
                if (fff && validResult != null) {
                    getActivity().finish();
                } else if (validResult != null && validResult.isOk()) showCustomAlert(R.string.iab_purchase_earlier_purchase);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the helper, which completes the purchase flow and
        // calls mPurchaseListener.
        iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            destroyIab();
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes only a helper whose setup succeeded, and clears the field in every case so it is
     * not reused.
     */
    private void destroyIab() throws IabHelper.IabAsyncInProgressException {
        if (iabHelper != null && iabStarted) {
            iabStarted = false;
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    private void redirectToLordedexMeWab() {

        String accountName = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        String uripassword = getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "");
        String zipCode = LordedexMeEngineUtils.getZipCode();
        // Drops the zip code prefix from the account id: zip "12" and id "12345678" give "345678".
        accountName = accountName.substring(zipCode.length(), accountName.length());

        Uri uriAn = Uri.parse(getActivity().getString(com.zalrebex.lordedex.R.string.application_link) + "/en/home/login?" + "username=" + accountName + "&password=" + uripassword + "&country=" + zipCode + "&uri_string=buy-credit");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriAn);

        startActivity(launchBrowser);
    }
}
