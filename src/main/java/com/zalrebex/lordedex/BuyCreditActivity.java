/*
 * Screen for topping up account credit: it shows the user's balance and bonus and, depending on
 * build flags, offers in-app purchases through a billing helper, a fixed list of card-payment
 * amounts handled by StripeCreditActivity, or only a link to a web payment page. Balance and bonus
 * are fetched on plain background threads and written back through the main-thread handler or
 * runOnUiThread. A purchase list is revealed only after checkPurchaseLimit gets an ok answer from
 * the server, which then calls a CheckLimitCallback on the UI thread. The in-app path runs setup
 * in onStart, then the inventory query, purchase, server validation and consumption, and releases
 * the helper in onStop. Registration events observed between onResume and onPause re-run the
 * balance refresh and the limit check.
 */
package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalrebex.lordedex.adapter.BuyCreditAdapter;
import com.zalrebex.lordedex.adapter.StripeCreditAdapter;
import com.zalrebex.lordedex.billing.utils.Base64;
import com.zalrebex.lordedex.billing.utils.IabHelper;
import com.zalrebex.lordedex.billing.utils.IabResult;
import com.zalrebex.lordedex.billing.utils.Inventory;
import com.zalrebex.lordedex.billing.utils.SkuDetails;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.InAppGooglePayActivity;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.settings.free.minutes.ScreenMyFreeMinutes;
import com.zalrebex.lordedex.screens.settings.more.settings.AboutCreditFragment;
import com.zalrebex.lordedex.screens.settings.more.settings.PromoCodeFragment;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.webview.WebViewActivity;
import com.zalrebex.lordedex.stripe.StripeCreditActivity;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.http.AppBonus;
import com.zalrebex.pinngleme.core.model.http.LordedexMeUserBalance;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

public class BuyCreditActivity extends AppModeNotifierActivity {

	/**
	 * Reasons showIabInfo can show a message instead of a purchase list; each case picks the title
	 * and message text shown in the info layout.
	 */
	public enum PurchRequestCase {
		NO_CONNECTION, NO_SERVER, NO_PLAY_MARKET, LIMIT_REACHED
	}

	private BillingClient billingClient;
	private Activity activity;
	/**
	 * Static, so it is shared by every instance of this screen; it stays -1 until balanceShow gets
	 * a valid balance from the server.
	 */
	private static double balancePrice = -1;
	private TextView balanceCount;
	private ProgressBar balanceProgress;
	private BroadcastReceiver getBalanceReceiver;
	private BroadcastReceiver mSignallingBroadcastReceiver;
	private BaseScreen mBaseScreen;
	private TextView credits;
	private ProgressBar creditProgress;

	protected final String uriRecentAddCredit = "https://did.shop.example/frontPay.php?";

	private static String TAG = BuyCreditActivity.class.getCanonicalName();

	private Button buyCreditViaGooglePay;
	private RecyclerView stripeCreditListView;

	LinearLayoutManager layoutManager;

	/**
	 * checkPurchaseLimit runs this on the UI thread only when the limit request returns an ok
	 * result; when there is no answer or a failed answer it is never called.
	 */
	public interface CheckLimitCallback {
		public void finishedSuccessful();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the entry animation applies to this activity's opening;
		// onPause sets the matching exit pair.
		overridePendingTransition(R.anim.right_in_short, R.anim.fade_out_short);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_credit_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View shadowView = findViewById(R.id.toolbar_shadow);
			if (shadowView != null) {
				shadowView.setVisibility(View.GONE);
			}
		}
		activity = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.learn_how);
		// Read once here; below, it decides whether the promo-code row is shown and clickable.
		isPromoCode = LordedexMeConstants.IS_PROMO_CODE;
		setSupportActionBar(toolbar);
		getSupportActionBar().setShowHideAnimationEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		buyCreditListView = (ListView) findViewById(R.id.buy_credit_list);
		stripeCreditListView = (RecyclerView) findViewById(R.id.stripe_credit_list);
		progressBar = (RelativeLayout) findViewById(R.id.progress_bar);
		balanceProgress = (ProgressBar) findViewById(R.id.balance_loader);
		balanceCount = (TextView) findViewById(R.id.balance);
		creditProgress = (ProgressBar) findViewById(R.id.credit_loader);
		credits = (TextView) findViewById(R.id.credits);
		iabInfoText = (TextView) findViewById(R.id.iab_info_text);
		iabInfoTitle = (TextView) findViewById(R.id.iab_info_title);
		iabInfoLayout = (LinearLayout) findViewById(R.id.iab_info_layout);
		purchaseCreditText = (TextView) findViewById(R.id.purchase_credit_text);
		googlePurschesLayout = (LinearLayout) findViewById(R.id.google_purchess_layout);
		linkPurchesLayout = (LinearLayout) findViewById(R.id.link_purches_layout);
		buyCreditButton = (Button) findViewById(R.id.buy_credit_layout);
		buyCreditViaGooglePay = (Button) findViewById(R.id.btn_buy_credit_layout_google_pay);
		buyCreditViaGooglePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(BuyCreditActivity.this, InAppGooglePayActivity.class);
				startActivity(intent);
			}
		});
		purchaseUnavailableLayout = (LinearLayout) findViewById(R.id.payments_unavailable_layout);
		// The Google Play flag is tested first, so it wins when both payment flags are set; its
		// list is filled later by the inventory query started from onStart. With neither flag set,
		// only the purchase text stays visible.
		if (LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
			googlePurschesLayout.setVisibility(View.VISIBLE);
			linkPurchesLayout.setVisibility(View.GONE);
			purchaseUnavailableLayout.setVisibility(View.GONE);
		} else if (LordedexMeConstants.IS_STRIPE_PURCHASE_ENABLED) {
			googlePurschesLayout.setVisibility(View.VISIBLE);
			linkPurchesLayout.setVisibility(View.GONE);
			purchaseUnavailableLayout.setVisibility(View.GONE);

			// Fixed price labels handed to the adapter; a tapped row comes back to onButtonClick
			// as a String, which selects the StripeCreditActivity path.
			List<String> values = new ArrayList<String>();
			values.add("$4.99");
			values.add("$9.99");
			final StripeCreditAdapter adapter = new StripeCreditAdapter(BuyCreditActivity.this, values);
			stripeCreditListView.setLayoutManager(layoutManager);
			stripeCreditListView.setAdapter(adapter);
			// The amount list stays hidden behind the progress view until the server confirms the
			// purchase limit check.
			checkPurchaseLimit(new CheckLimitCallback() {
				@Override
				public void finishedSuccessful() {
					showStripePurchaseList();
				}
			});
		} else {
			googlePurschesLayout.setVisibility(View.GONE);
			linkPurchesLayout.setVisibility(View.GONE);
			purchaseCreditText.setVisibility(View.VISIBLE);
			purchaseUnavailableLayout.setVisibility(View.GONE);
		}

		// Analytics are logged before the web top-up page opens; the custom Answers event is sent
		// only when IS_FABRIC_EVENT_ON is set.
		buyCreditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
					Answers.getInstance()
							.logCustom(new CustomEvent("SETTINGS").putCustomAttribute("ADD_CREDIT", "ON_CLICK"));
				}
				AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_SETTINGS.ADD_CREDIT);
				redirectToLordedexMeWab(activity);
			}
		});
		RelativeLayout promoCode = (RelativeLayout) findViewById(R.id.promo_code);
		View promoCodeDivider = findViewById(R.id.divider_line_1);
		View aboutCredit = findViewById(R.id.about_credit);
		if (isPromoCode) {
			promoCode.setVisibility(View.VISIBLE);
			promoCodeDivider.setVisibility(View.VISIBLE);
			promoCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When offline, a tap only shows a toast; the fragment opens only with a
					// network connection.
					if (Engine.getInstance().getNetworkService().isOnline()) {
						BaseScreen.getLanguageList();
						getScreenService().showFragment(PromoCodeFragment.class);
					} else {
						BaseScreen.showCustomToast(BuyCreditActivity.this, R.string.settings_referral_nointernet_alert_text);
					}
				}
			});
		} else {
			promoCode.setVisibility(View.GONE);
			promoCodeDivider.setVisibility(View.GONE);
		}
		if (LordedexMeConstants.IS_ABOUT_CREDIT) {
			aboutCredit.setVisibility(View.VISIBLE);
			aboutCredit.setOnClickListener(aboutCreditClickListener);
		} else {
			aboutCredit.setVisibility(View.GONE);
		}
		credits = (TextView) findViewById(R.id.credits);
		// First bonus request; onResume issues another one each time the screen comes to the
		// front.
		bonusShow(credits, creditProgress);
	}

	/**
	 * Builds a Play Billing client that accepts pending purchases, starts its connection and asks
	 * for details of two in-app SKUs; connection results are only logged.
	 */
	private void setUpGooglePayFlow() {
		billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(BillingResult billingResult,
												   List<Purchase> list) {

					}
				}).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.i(TAG, "setup");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.i(TAG, "setup disconnected");
			}
		});
		List<String> skuList = new ArrayList<> ();
		skuList.add("premium_upgrade");
		skuList.add("gas");
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<com.android.billingclient.api.SkuDetails> skuDetailsList) {

					}
				});
	}


	/**
	 * Opens the rates screen in a new task; the rates screen receives no extras from here.
	 */
	private void showLordedexMeRates(String _countryCod) {
		Intent rateIntent;
		rateIntent = new Intent(this, RatesFragmentActivity.class);
		rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(rateIntent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both values are fetched again on every resume, not only on first creation.
		balanceShow(balanceCount, balanceProgress);
		bonusShow(credits, creditProgress);

		// Any broadcast delivered to this receiver just triggers a fresh balance request; the
		// intent's contents are ignored.
		getBalanceReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				
				balanceShow(balanceCount, balanceProgress);
			}
		};

		// Handles the same registration events as the ACTION_REGISTRATION_EVENT observer below;
		// anything other than the registration-changed action, or an intent without event args, is
		// dropped.
		mSignallingBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (!"com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
					return;
				}
				LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
				if (args == null) {
					LordedexMeLog.e(TAG, "Invalid event args");
					return;
				}
				LordedexMeLog.i(TAG, "Home Signal Receive " + args.getEventType() + "!!!!!!!!!!");
                switch (args.getEventType()) {
                    // A completed registration reloads the balance and, after the limit check,
                    // shows the list for whichever payment flag is set, testing the Google Play
                    // flag first.
                    case REGISTRATION_OK:
                        balanceShow(balanceCount, balanceProgress);
                        checkPurchaseLimit(new CheckLimitCallback() {
                            @Override
                            public void finishedSuccessful() {
                                if (LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
                                    queryIab();
                                } else if (LordedexMeConstants.IS_STRIPE_PURCHASE_ENABLED) {
                                    showStripePurchaseList();
                                }
                            }
                        });
                        break;
                    // Any in-progress or failed registration state blanks the balance and shows
                    // its spinner until a later REGISTRATION_OK refreshes it.
                    case CONNECTION_NOK:
                    case REGISTRATION_INPROGRESS:
                    case REGISTRATION_NOK:
                    case UNREGISTRATION_INPROGRESS:
                    case UNREGISTRATION_NOK:
                    case UNREGISTRATION_OK:
                        balanceCount.setText("");
                        if (balanceProgress.getVisibility() != View.VISIBLE) {
                            balanceProgress.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
			}
		};

		// Observers are added on every resume and removed in onPause, so the two calls must stay
		// paired; each lambda returns Unit.INSTANCE because the observer is a Kotlin function
		// returning Unit.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST, o -> {
			balanceShow(balanceCount, balanceProgress);
			return Unit.INSTANCE;
		});

		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, o -> {
			// The payload arrives as Object; anything that is not an Intent is ignored.
			Intent intent = o instanceof Intent ? (Intent) o : null;
			if (intent == null) {
				return Unit.INSTANCE;
			}
			if (!"com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
				return Unit.INSTANCE;
			}
			LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				LordedexMeLog.e(TAG, "Invalid event args");
				return Unit.INSTANCE;
			}
			LordedexMeLog.i(TAG, "Home Signal Receive " + args.getEventType() + "!!!!!!!!!!");
			switch (args.getEventType()) {
				case REGISTRATION_OK:
					balanceShow(balanceCount, balanceProgress);
					checkPurchaseLimit(new CheckLimitCallback() {
						@Override
						public void finishedSuccessful() {
							if (LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
								queryIab();
							} else if (LordedexMeConstants.IS_STRIPE_PURCHASE_ENABLED) {
								showStripePurchaseList();
							}
						}
					});
					break;
				case CONNECTION_NOK:
				case REGISTRATION_INPROGRESS:
				case REGISTRATION_NOK:
				case UNREGISTRATION_INPROGRESS:
				case UNREGISTRATION_NOK:
				case UNREGISTRATION_OK:
					balanceCount.setText("");
					if (balanceProgress.getVisibility() != View.VISIBLE) {
						balanceProgress.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
			return Unit.INSTANCE;
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Exit animation that pairs with the entry animation set in onCreate.
		overridePendingTransition(R.anim.fade_in_short, R.anim.rigth_out_short );
		// Removal must cover both notification types added in onResume, or callbacks would reach a
		// paused activity.
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST);
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT);
	}

	/**
	 * Fetches the user's bonus on a new thread when online and writes it, with the credit title,
	 * in parentheses into the view; when offline nothing is requested and the views keep their
	 * current state.
	 */
	private void bonusShow(final TextView bonusTextView, final ProgressBar creditProgress) {
		Long tsLong = System.currentTimeMillis();
		// Truncates the current epoch time to the start of its UTC day: for 1000000000000 ms the
		// remainder by 86400000 is 6400000, giving 999993600000. Both the day start and the exact
		// time are sent as strings.
		Long currentDay = tsLong - tsLong % (24 * 60 * 60 * 1000);
		if (Engine.getInstance().getNetworkService().isOnline()) {
			new Thread("get user bonus thread") {
				public void run() {
					super.run();
					LordedexMeLog.i(TAG, "bonus request!!!!!!!!!!");
					ServiceResult<AppBonus> serviceResult = null;
					try {
						serviceResult = LordedexMeHTTPServices.getInstance().getUserBonus(String.valueOf(currentDay), String.valueOf(tsLong), false);
					} catch (Exception e) {
						LordedexMeLog.e(TAG, "Error" + e.getMessage());
					}
					// A thrown request or an empty body leaves the views unchanged, so the spinner
					// keeps whatever visibility it had.
					if (serviceResult == null || serviceResult.getBody() == null) {
						return;
					}
					if (serviceResult != null && serviceResult.isOk() && serviceResult.getBody() != null && serviceResult.getBody().getBonus() != null) {
						// Formats with one decimal using the default locale, so a bonus of 2.5
						// becomes "(2.5 " plus the credit title and ")", and the decimal mark
						// follows the device language.
						String allResult = String.format("(%.1f %s)", serviceResult.getBody().getBonus().getBalance(), getText(R.string.credit_title));
						final String finalAllResult = allResult;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bonusTextView.setText(finalAllResult);
								creditProgress.setVisibility(View.INVISIBLE);
							}
						});
					} else {
						// A non-ok answer or a missing bonus clears the text and shows the spinner
						// instead.
						BuyCreditActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								bonusTextView.setText("");
								if (creditProgress.getVisibility() != View.VISIBLE) {
									creditProgress.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Fetches the balance on a new thread when online; when offline it only clears the text and
	 * leaves the spinner as it is.
	 */
	private void balanceShow(final TextView balanceText, final View progress) {
		if (Engine.getInstance().getNetworkService().isOnline()) {
			new Thread("get balance thread") {
				public void run() {
					super.run();
					LordedexMeLog.i(TAG, "Balance request!!!!!!!!!!");
					// The spinner is shown through the main-thread handler before the request, so
					// the old value disappears while loading.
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
					String allResult = null;
					ServiceResult<LordedexMeUserBalance> serviceResult = null;
					try {
						serviceResult = LordedexMeHTTPServices.getInstance().getBalance(true);
					} catch (Exception e) {
						LordedexMeLog.e(TAG, "Error" + e.getMessage());
					}
					if (serviceResult != null && serviceResult.isOk() && serviceResult.getBody() != null && serviceResult.getBody().getBalance() != null) {
						// Stored in the shared static field before formatting.
						balancePrice = serviceResult.getBody().getBalance().doubleValue();
						
						// The server's currency code is saved only when no code is stored yet, so
						// an existing value is never overwritten here.
						if (getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE, "").length() < 1) {
							getStorageService().setSettings(LordedexMeConstants.CURRENCY_CODE_VALUE, serviceResult.getBody().getCurrencyCode());
						}
						// In Farsi the label comes from a string resource; otherwise the server's
						// code is used as given.
						String currencyCode = LordedexMeUtils.isFarsiCurrentLanguage() ? LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi) : serviceResult.getBody().getCurrencyCode();
						// Two decimals in the default locale: 3.5 with code USD gives "3.50 USD".
						allResult = String.format(Locale.getDefault(), "%.2f %s", balancePrice, currencyCode);
					}
					if (handler != null) {
						final String finalAllResult = allResult;
						handler.post(new Runnable() {
							@Override
							public void run() {
								LordedexMeLog.d(TAG, "BALANCE = " + finalAllResult);
								// A failed request leaves allResult null, so the text stays empty
								// and the spinner stays visible.
								if (finalAllResult != null) {
									balanceText.setText(finalAllResult);
									progress.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				}
			}.start();
		} else {
			balanceText.setText("");
		}
	}
	
	private IabHelper iabHelper;
	private String userNumber;
	private LinearLayout iabInfoLayout;
	private TextView iabInfoText;
	private TextView iabInfoTitle;
	private ListView buyCreditListView;
	private RelativeLayout progressBar;
	private Toolbar toolbar;

	private Button buyCreditButton;
	private TextView purchaseCreditText;
	private LinearLayout linkPurchesLayout;
	private LinearLayout purchaseUnavailableLayout;
	private LinearLayout googlePurschesLayout;
	/**
	 * Opens the credit explanation fragment; onCreate attaches it only when IS_ABOUT_CREDIT is
	 * set.
	 */
	private View.OnClickListener aboutCreditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BuyCreditActivity.this.getScreenService().showFragment(AboutCreditFragment.class);
		}
	};
	private String userNumberBase64;

	/**
	 * Opens the rates screen only when online; otherwise it shows the no-internet toast.
	 */
	private View.OnClickListener seeOurRatesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Engine.getInstance().getNetworkService().isOnline()) {
				showLordedexMeRates(Locale.getDefault().getLanguage());
			} else {
				BaseScreen.showCustomToast(BuyCreditActivity.this, R.string.settings_referral_nointernet_alert_text);
			}
		}
	};
	private View.OnClickListener freeMinutesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			BuyCreditActivity.this.getScreenService().showFragment(ScreenMyFreeMinutes.class);
		}
	};
	private boolean isPromoCode;
	/**
	 * Product ids filled by initIab; this is a raw list, so entries are cast to String when read.
	 */
	List skus = new ArrayList<>();
	/**
	 * Details of the products returned by the inventory query, in the order of skus;
	 * validatePurchase looks up prices here.
	 */
	List<SkuDetails> skudLst = new ArrayList<>();
	/**
	 * Passed to launchPurchaseFlow as the request code; the result comes back through
	 * onActivityResult to iabHelper.
	 */
	private final Integer tempid = 18766;
	/**
	 * True only between a successful setup and destroyIab; it guards initIab against a second
	 * setup and queryIab against a helper that is not ready.
	 */
	private boolean iabStarted = false;
	/**
	 * Bound to the main looper, so Runnables posted from the balance thread touch views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Called with the tapped list item, whose type picks the flow: SkuDetails starts an in-app
	 * purchase, and a String opens StripeCreditActivity with that amount under the "credit" extra.
	 * Any other non-null object only hides the progress view once the limit check succeeds.
	 */
	public void onButtonClick(final Object _skud) {
		
		// Null is ignored before the progress view is shown, so no spinner is left visible.
		if (_skud == null) {
			return;
		}
		this.progressBar.setVisibility(View.VISIBLE);
		checkPurchaseLimit(new CheckLimitCallback() {
			@Override
			public void finishedSuccessful() {
				BuyCreditActivity.this.progressBar.setVisibility(View.GONE);
				if (_skud instanceof SkuDetails) {
					showPurchaseList();
					try {
						// The base64 form of the registered user id is passed as the helper's
						// extra string argument.
						iabHelper.launchPurchaseFlow(BuyCreditActivity.this, ((SkuDetails) _skud).getSku(), tempid.intValue(), BuyCreditActivity.this.mPurchaseListener, userNumberBase64);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				} else if (_skud instanceof String) {
					Intent intent = new Intent(BuyCreditActivity.this, StripeCreditActivity.class);
					intent.putExtra("credit", (String)_skud);
					startActivity(intent);
					showStripePurchaseList();
				}

			}
		});
	}
	
	/**
	 * These listeners are created in initIabListeners, which initIab calls before startSetup, so
	 * they are set before any purchase or query can use them.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
	IabHelper.OnConsumeFinishedListener consumeFinishedListener;
	IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener;
	
	private void initIabListeners() {
		// A successful new purchase goes to server validation with finishAct true, which later
		// refreshes the balance.
		mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
			
			@Override
			public void onIabPurchaseFinished(IabResult result, com.zalrebex.lordedex.billing.utils.Purchase info) {
				if (result.isFailure()) {
					LordedexMeLog.e(TAG, "Purchase error: " + result);
					return;
				}
				if (info != null) {
					try {
						validatePurchase(info, true);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
					LordedexMeLog.i(TAG, "trying to validate purchased prod");
				}
			}
		};
		// The consumption outcome is only logged; a successful consume is what lets the same
		// consumable product be bought again.
		consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			
			@Override
			public void onConsumeFinished(com.zalrebex.lordedex.billing.utils.Purchase purchase, IabResult result) {
				if (result.isFailure()) {
					LordedexMeLog.e(TAG, "Consume error: " + result);
					return;
				}
				LordedexMeLog.i(TAG, "consume succesful");
			}
		};
		// On failure, shows the no-store message. On success, rebuilds skudLst in skus order,
		// skipping products without details, and sends every product still owned to
		// validatePurchase with finishAct false before setting a new adapter on the list.
		queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					LordedexMeLog.e(TAG, "Query inventory error: " + result);
					showIabInfo(PurchRequestCase.NO_PLAY_MARKET);
					return;
				}
				showPurchaseList();
				skudLst.clear();
				for (int i = 0; i < skus.size(); i++) {
					SkuDetails skuDetails = inventory.getSkuDetails((String) skus.get(i));
					if (skuDetails != null) {
						skudLst.add(skuDetails);
					}
					if (inventory.hasPurchase((String) skus.get(i))) {
						com.zalrebex.lordedex.billing.utils.Purchase purchase = inventory.getPurchase((String) skus.get(i));
						try {
							validatePurchase(purchase, false);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
						LordedexMeLog.i(TAG, "has not consumed prods");
					}
				}
				BuyCreditAdapter adapter = new BuyCreditAdapter(BuyCreditActivity.this, skudLst);
				buyCreditListView.setAdapter(adapter);
			}
		};
	}
	
	private void initIab() {

		// Setup runs once per start; destroyIab in onStop resets the flag so the next onStart sets
		// up again.
		if (iabStarted) {
			return;
		}
		
		// Cleared first so repeated setups do not duplicate the four product ids.
		skus.clear();
		skus.add("lordedex.inapp.consumable_0");
		skus.add("lordedex.inapp.consumable_1");
		skus.add("lordedex.inapp.consumable_2");
		skus.add("lordedex.inapp.consumable_3");
		
		userNumber = LordedexMeEngineUtils.getCurrentRegisteredUserId(null);
		// Without a registered user id the activity finishes and no billing setup is attempted.
		if (userNumber == null) {
			finish();
			return;
		}
		String base64EncodedPublicKey = LordedexMeConstants.G_A_K;
		initIabListeners();
		// Encodes the id's bytes in the platform default charset; the result is passed to
		// launchPurchaseFlow in onButtonClick.
		userNumberBase64 = Base64.encode(userNumber.getBytes());
		iabHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup is asynchronous; iabStarted is set true before the limit check, so queryIab, run
		// from its callback, does not return early.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					LordedexMeLog.e(TAG, "Problem setting up In-app Billing: " + result);
					iabStarted = false;
					showIabInfo(PurchRequestCase.NO_PLAY_MARKET);
				} else {
					iabStarted = true;
					checkPurchaseLimit(new CheckLimitCallback() {
						@Override
						public void finishedSuccessful() {
							queryIab();
						}
					});

					LordedexMeLog.i(TAG, "Iab setup successful");
				}
			}
		});
	}
	
	final void queryIab() {
		if (!iabStarted) {
			return;
		}
		LordedexMeLog.i(TAG, "Iab querying");
		try {
			// Queries the products in skus; results arrive in queryInventoryFinishedListener.
			iabHelper.queryInventoryAsync(true, skus, null, queryInventoryFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onStop. The helper is disposed only if setup had succeeded, but the reference is
	 * cleared in every case.
	 */
	private void destroyIab() throws IabHelper.IabAsyncInProgressException {
		if (iabHelper != null && iabStarted) {
			iabStarted = false;
			iabHelper.dispose();
		}
		iabHelper = null;
	}
	
	/**
	 * Sends a purchase to the server for validation and consumes it only if the server answers ok.
	 * finishAct does not close the activity: true refreshes the balance after any answer, and
	 * false shows the earlier-purchase toast after an ok answer.
	 */
	private void validatePurchase(final com.zalrebex.lordedex.billing.utils.Purchase _pur, final boolean finishAct) throws IabHelper.IabAsyncInProgressException {
		
		if (_pur == null) {
			return;
		}
		SkuDetails purchaseSkud = null;
		// Linear search for the matching product details; without a match, both price and currency
		// go to the server as null.
		for (int i = 0; i < skudLst.size(); i++) {
			if (_pur.getSku().equals(skudLst.get(i).getSku())) {
				purchaseSkud = skudLst.get(i);
				break;
			}
		}
		String prodPirce = null;
		String currency = null;
		if (purchaseSkud != null) {
			// Price in micros, one millionth of the currency unit: a 4.99 product is sent as
			// 4990000.
			prodPirce = String.valueOf(purchaseSkud.getPriceAmountMicros());
			currency = purchaseSkud.getPriceCurrencyCode();
		}
		final String packName = getPackageName();
		final String prodId = _pur.getSku();
		final String token = _pur.getToken();
		showProgressBar();
		try {
			final String amount = prodPirce;
			final String curr = currency;
			// The network call runs on the application's sticker executor instead of the default
			// serial one, and the result handling runs on the UI thread.
			new AsyncTask<Void, Void, ServiceResult<Boolean>>() {
				@Override
				protected ServiceResult<Boolean> doInBackground(Void... params) {
					ServiceResult<Boolean> result = null;
					try {
						result = LordedexMeHTTPServices.getInstance().validatePurchase(packName, prodId, token, amount, curr);
					} catch (IOException e) {
						e.printStackTrace();
					}
					return result;
				}
				@Override
				protected void onPostExecute(ServiceResult<Boolean> result) {
					super.onPostExecute(result);
					// Null means the request threw and is reported as not connected; a non-ok
					// answer leaves the purchase unconsumed.
					if (result != null) {
						if (result.isOk()) {
							try {
								iabHelper.consumeAsync(_pur, consumeFinishedListener);
							} catch (IabHelper.IabAsyncInProgressException e) {
								e.printStackTrace();
							}
							LordedexMeLog.i(TAG, "purchase validated successfully");
						} else {
							BaseScreen.showCustomToast(BuyCreditActivity.this, R.string.iab_purchase_something_wrong);
							LordedexMeLog.i(TAG, "!!!! purchase NOT validated successfully");
						}
					} else {
						BaseScreen.showCustomToast(BuyCreditActivity.this, R.string.not_connected);
						LordedexMeLog.i(TAG, "no connection");
					}
					if (BuyCreditActivity.this == null) {
						return;
					}
					// Whatever the outcome, the list is shown again after another successful limit
					// check.
					checkPurchaseLimit(new CheckLimitCallback() {
						@Override
						public void finishedSuccessful() {
							showPurchaseList();
						}
					});
					if (finishAct && result != null) {
						balanceShow(balanceCount, balanceProgress);
					} else if (result != null && result.isOk()) {
						BaseScreen.showCustomToast(BuyCreditActivity.this, R.string.iab_purchase_earlier_purchase);
					}
				}
			}.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
		} catch (Exception e) {
			LordedexMeLog.e(TAG, "Error" + e.getMessage());
		}
	}
	
	/**
	 * Hides the info layout and both lists behind the progress view; it does nothing before the
	 * views are bound.
	 */
	private void showProgressBar() {
		if (progressBar != null) {
			this.progressBar.setVisibility(View.VISIBLE);
			this.iabInfoLayout.setVisibility(View.GONE);
			this.buyCreditListView.setVisibility(View.GONE);
			this.stripeCreditListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the list with a message for the given case; the null check covers calls that arrive
	 * before onCreate has bound the views.
	 */
	private void showIabInfo(PurchRequestCase prc) {
		
		if (iabInfoLayout == null || buyCreditListView == null) {
			return;
		}
		switch (prc) {
		case NO_CONNECTION:
			this.iabInfoTitle.setText(getResources().getText(R.string.iab_no_connection));
			this.iabInfoText.setText(getResources().getText(R.string.not_connected));
			break;
		case NO_SERVER:
			this.iabInfoTitle.setText(getResources().getText(R.string.iab_no_connection));
			this.iabInfoText.setText(getResources().getText(R.string.not_connected_server_error));
			break;
		case NO_PLAY_MARKET:
			// The title is hidden for NO_PLAY_MARKET and LIMIT_REACHED; the connection cases set
			// its text without changing its visibility.
			this.iabInfoTitle.setVisibility(View.GONE);
			this.iabInfoText.setText(getResources().getText(R.string.iab_play_market));
			break;
		case LIMIT_REACHED:
			this.iabInfoTitle.setVisibility(View.GONE);
			this.iabInfoText.setText(getResources().getText(R.string.credit_limit_text));
			break;
		}
		this.iabInfoLayout.setVisibility(View.VISIBLE);
		// The in-app list view is made visible along with the message, while the progress view is
		// hidden.
		this.buyCreditListView.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}
	
	private void showPurchaseList() {
		if (iabInfoText == null || buyCreditListView == null) {
			return;
		}
		this.iabInfoLayout.setVisibility(View.GONE);
		this.buyCreditListView.setVisibility(View.VISIBLE);
		this.purchaseCreditText.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the amount list in place of the in-app list, hiding the info layout and the progress
	 * view.
	 */
	final void showStripePurchaseList() {
		if (iabInfoText == null || stripeCreditListView == null) {
			return;
		}
		this.iabInfoLayout.setVisibility(View.GONE);
		this.buyCreditListView.setVisibility(View.GONE);
		this.stripeCreditListView.setVisibility(View.VISIBLE);
		this.purchaseCreditText.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the progress view and asks the server for the purchase limit on a new thread. On the
	 * UI thread it then shows NO_CONNECTION when the request threw, NO_SERVER when the answer is
	 * not ok, or otherwise runs the callback.
	 */
	private void checkPurchaseLimit(final CheckLimitCallback resultCallback) {
		showProgressBar();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				ServiceResult<Boolean> rslt = null;
				
				try {
					rslt = LordedexMeHTTPServices.getInstance().checkPurchasesLimit();
				} catch (IOException e) {
					LordedexMeLog.e(TAG, "unable to make checkPurchases limit request" + e.toString());
				}
				final Activity tmpAct = (Activity) BuyCreditActivity.this;
				if (tmpAct == null) {
					return;
				}
				if (rslt == null) {
					tmpAct.runOnUiThread(new Runnable() {
						public void run() {
							showIabInfo(PurchRequestCase.NO_CONNECTION);
						}
					});
					return;
				}
				if (!rslt.isOk()) {
					((Activity) BuyCreditActivity.this).runOnUiThread(new Runnable() {
						public void run() {
							showIabInfo(PurchRequestCase.NO_SERVER);
						}
					});
					return;
				}
				rslt.getBody().booleanValue();
				final Activity tmpAct1 = (Activity) BuyCreditActivity.this;
				if (tmpAct1 == null) {
					return;
				}
				tmpAct1.runOnUiThread(new Runnable() {
					public void run() {
						resultCallback.finishedSuccessful();
					}
				});
			}
		}).start();
	}
	
	/**
	 * In-app billing is set up on every start when the Google Play flag is set; exceptions from
	 * setup are only printed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
			try {
				initIab();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Paired with onStart: the helper is released here and rebuilt on the next start.
		super.onStop();
		try {
			this.destroyIab();
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is forwarded to the billing helper, including the one from the
		// purchase flow started with tempid.
		iabHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the web top-up page in WebViewActivity with the add-credit title and a fixed link.
	 */
	private void redirectToLordedexMeWab(Activity activity) {
		String macString = Engine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
		// dn is the display-name setting with a prefix removed whose length equals the zip-code
		// setting's length; for example, a 3-character zip and "abcdef" give "def". The zip string
		// must not be longer than the display name, or substring throws.
		int startIndex = Engine.getInstance().getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", "").length();
		int stopIndex = macString.length();
		String dn = macString.substring(startIndex, stopIndex);
		String langs = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
		String[] langArr = getResources().getStringArray(R.array.language_cod);
		ArrayList<String> langList = new ArrayList<>(Arrays.asList(langArr));
		boolean ok = false;
		// Only the default language setting is checked against the language_cod array.
		if (langs.equals("default")) {
			ok = langList.contains(Locale.getDefault().getLanguage());
		}
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("WEB_VIEW_TITLE", getString(R.string.call_out_add_credit));
		// The link is the same for every user and language.
		intent.putExtra("WEB_VIEW_LINK", "https://paycredit.shop.example/services/add-funds.html?lang=ru");
		startActivity(intent);
	}
}
