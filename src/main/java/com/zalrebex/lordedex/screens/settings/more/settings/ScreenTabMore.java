/*
 * Builds the "More" settings tab. onCreateView inflates the layout, shows or hides rows by feature
 * flags, and wires each row to a fragment, an activity or an outside intent. onResume reloads the
 * cached low-bandwidth and VoIP-blocking settings from storage and refreshes the account number
 * and server name. It also starts a background balance fetch and registers observers for balance
 * requests and registration events, which onPause removes. The profile-picture observer lives from
 * onCreateView to onDestroyView. The two bandwidth toggles share cached fields mirrored to storage
 * and are kept mutually exclusive, and balance results reach the views through a main-looper
 * handler.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.BuyCreditActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.WhyLordedexMeFragmentActivity;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CaptureCameraActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.RatesFragmentActivity;
import com.zalrebex.lordedex.screens.settings.roaming.ScreenMyRoamings;
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity;
import com.zalrebex.lordedex.screens.webview.WebViewActivity;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.HTTPServices;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.http.LordedexMeUserBalance;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.NetUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import okhttp3.Cookie;

public class ScreenTabMore extends BaseScreen {
    /**
     * Also passed to setScreenId in the constructor, so the screen id is this class's canonical
     * name.
     */
    private final String TAG = ScreenTabMore.class.getCanonicalName();
    /**
     * Static, so the last fetched balance is shared by every instance; it stays -1 until a fetch
     * succeeds.
     */
    private static double balancePrice = -1;

    /**
     * Set only when the avatar file already exists locally, from the profile image directory path.
     */
    private Uri photoUri;
    private ImageView avatarIcon;

    private TextView userName;
    private TextView serverName;
    private TextView balanceCount;
    private ProgressBar balanceProgress;
    private TextView account;

    /**
     * Bound to the main looper so the balance thread can touch views; the retry path posts through
     * a separate main-looper handler instead.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SwitchCompat checkBoxBypassVoipBlocking;
    private RelativeLayout lowBandwidthModeLayout;
    /**
     * Registered user id with an empty default; it builds the avatar path and is matched against
     * profile-picture events, and onResume reloads it.
     */
    private String owner_number;
    private RelativeLayout bypassVoipBlockingLayout;

    /**
     * Opens the camera capture screen only when online. hasPermission returning true starts it at
     * once; otherwise the callback starts it once the request reports granted.
     */
    private View.OnClickListener webDeskClickListener = view -> {
        if (LordedexMeApplication.isNetworkConnected()) {
            if(LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CAMERA, true, (requestCode, granted) -> {
                if (granted) {
                    startActivity(new Intent(getActivity(), CaptureCameraActivity.class));
                }
            })) {
                startActivity(new Intent(getActivity(), CaptureCameraActivity.class));
            }
        } else {
            showAlertWithMessage(R.string.not_connected);
        }
    };

    /**
     * Routes switch flips through turnOnOffVoipBlocking, which detaches this listener while it
     * sets the switch itself.
     */
    private CompoundButton.OnCheckedChangeListener voipBlockingCheckedListener = (buttonView, isChecked) -> turnOnOffVoipBlocking(isChecked);

    /**
     * Needs the network service online. A set share-complete flag is reset to false before the
     * store opens, and with a null permission callback a missing storage permission means this
     * click opens nothing.
     */
    private View.OnClickListener stickersStoreClickListener = v -> {
        if (Engine.getInstance().getNetworkService().isOnline()) {
            if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                Answers.getInstance().logCustom(new CustomEvent("SETTINGS").putCustomAttribute("STICKER_CLICK", "ON_CLICK"));
            }
            if (Engine.getInstance().getConfigurationService().getBoolean(LordedexMeConstants.IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER, false)) {
                Engine.getInstance().getConfigurationService().putBoolean(LordedexMeConstants.IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER, false, true);
            }
            if(LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)){
                Intent intent = new Intent(getActivity(), StickersTabActivity.class);
                getActivity().startActivity(intent);
            }
        } else {
            showInfoMessage(R.string.not_connected);
        }
    };

    private View.OnClickListener ChatSettingsOnClick = view -> getScreenService().showFragment(ChatSettingsFragment.class);
    View.OnClickListener notificationClickListener = view -> {
        if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
            Answers.getInstance().logCustom(new CustomEvent("SETTINGS").putCustomAttribute("NOTIFICATION", "ON_CLICK"));
        }
        getScreenService().showFragment(NotificationSettingsFragment.class);
    };

    /**
     * Time in ms of the last scheduled balance retry; reads and writes happen under the screen's
     * monitor because balance threads run concurrently.
     */
    private Long lastUpdateTime = 0L;

    private final boolean isWhyAppIsEnable = LordedexMeConstants.IS_WHY_APP_ENABLED;

    private boolean mLowBandwidthSettings;
    private boolean mVoipBlockingSettings;

    /**
     * Assigned again in the constructor with the same constant; when false,
     * UpdateLowBandwidthAndVoipBlock hides the row and forces a stored true setting back to false.
     */
    private boolean isLowBandwidthModeEnable = LordedexMeConstants.IS_LOW_BANDWIDTH_ENABLED;

    private boolean isVoipBlockingEnable = false;

    public ScreenTabMore() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.MORE_T);
        this.owner_number = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        this.isLowBandwidthModeEnable = LordedexMeConstants.IS_LOW_BANDWIDTH_ENABLED;
        this.isVoipBlockingEnable = false;
        // Both settings are read here and again in onResume, so the cached values follow changes
        // made while the screen was paused.
        mVoipBlockingSettings = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_VOIP_BLOCKING, false);
        mLowBandwidthSettings = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_tab_more, container, false);
        this.avatarIcon = (ImageView) view.findViewById(R.id.account_icon_id);
        this.account = (TextView) view.findViewById(R.id.account);
        this.lowBandwidthModeLayout = (RelativeLayout) view.findViewById(R.id.low_bandwidch_container);

        this.bypassVoipBlockingLayout = view.findViewById(R.id.bypass_voip_blocking_container);
        this.checkBoxBypassVoipBlocking = view.findViewById(R.id.bypass_voip_blocking_switch);
        RelativeLayout virtualNumbersLayout = view.findViewById(R.id.virtual_numbers_layout);
        // Must run after the two layouts and the switch are looked up, since it sets their
        // visibility and checked state.
        UpdateLowBandwidthAndVoipBlock();
        // Clicking a row toggles its current cached value, e.g. cached false turns the mode on.
        lowBandwidthModeLayout.setOnClickListener(v -> turnOnOffLowBandwithMode(!getLowBandwidthSettings()));
        bypassVoipBlockingLayout.setOnClickListener(v -> turnOnOffVoipBlocking(!getVoipBlockingSettings()));

        checkBoxBypassVoipBlocking.setOnCheckedChangeListener(voipBlockingCheckedListener);
        view.findViewById(R.id.chat_settings_container).setOnClickListener(ChatSettingsOnClick);
        RelativeLayout serverLayout = (RelativeLayout) view.findViewById(R.id.server_layout);
        RelativeLayout sendLogLayout = (RelativeLayout) view.findViewById(R.id.send_log_layout);
        RelativeLayout notificationLayout = (RelativeLayout) view.findViewById(R.id.notification_container);
        notificationLayout.setOnClickListener(notificationClickListener);
        View fontScale = view.findViewById(R.id.font_scale_size);
        View language = view.findViewById(R.id.change_language);
        this.balanceCount = (TextView) view.findViewById(R.id.balance_count);
        balanceProgress = (ProgressBar) view.findViewById(R.id.balance_loader);
        // Only hides the text; balanceShow also checks this flag and returns early, so no request
        // is made when it is off.
        if (LordedexMeConstants.IS_SCREEN_TAB_MORE_BALANCE_ENABLED) {
            balanceCount.setVisibility(View.VISIBLE);
        } else {
            balanceCount.setVisibility(View.GONE);
        }

        TextView whyAppTextView = (TextView) view.findViewById(R.id.why_app_text_view);

        // These rows are hidden unconditionally; their click listeners are still attached further
        // down.
        serverLayout.setVisibility(View.GONE);
        sendLogLayout.setVisibility(View.GONE);

        if (isWhyAppIsEnable) {
            whyAppTextView.setText(R.string.why_pinngleme_title);
        } else {
            whyAppTextView.setText(R.string.about_pinngleme);
        }

        this.serverName = (TextView) view.findViewById(R.id.server_text_view);
        final RelativeLayout myAccountItem = (RelativeLayout) view.findViewById(R.id.my_accaunt);
        this.userName = (TextView) view.findViewById(R.id.account_id);

        final RelativeLayout wheelOfFortuneItem = (RelativeLayout) view.findViewById(R.id.rl_wheel_of_fortune);
        // The row shows only when the companion package is installed on the device.
        if (LordedexMeApplication.getInstance().isPackageInstalled("com.zalrebex.lordedex.wheeloffortune")) {
            wheelOfFortuneItem.setVisibility(View.VISIBLE);
        } else {
            wheelOfFortuneItem.setVisibility(View.GONE);
        }

        wheelOfFortuneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the stored credentials over to the companion wheel-of-fortune app
                Context context = v.getContext();
                // The credentials are sent only to a package signed with the same certificate as
                // this app; any other signature result logs and stops.
                if (context.getPackageManager().checkSignatures(context.getPackageName(), "com.zalrebex.lordedex.wheeloffortune") != PackageManager.SIGNATURE_MATCH) {
                    LordedexMeLog.e(TAG, "Wheel of fortune package signature does not match");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                // A missing key yields null, and the null extra is still put on the intent.
                String user = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
                String password = LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", null);
                intent.putExtra("WHEEL_USER", user);
                intent.putExtra("WHEEL_USER_PASSWORD", password);
                intent.setClassName("com.zalrebex.lordedex.wheeloffortune", "com.zalrebex.lordedex.wheeloffortune.view.WheelActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        View stickersStore = view.findViewById(R.id.stickers_store);

        if (LordedexMeConstants.IS_STICKER_MARKET_ENABLED) {
            stickersStore.setVisibility(View.VISIBLE);
            stickersStore.setOnClickListener(stickersStoreClickListener);
        } else {
            stickersStore.setVisibility(View.GONE);
        }

        RelativeLayout aboutPinngleme = (RelativeLayout) view.findViewById(R.id.about_pinngleme_fild);
        TextView versionTextView = (TextView) view.findViewById(R.id.version);
        versionTextView.setText(getString(R.string.version_prefix, 468));

        aboutPinngleme.setOnClickListener(v -> {
            if (isWhyAppIsEnable) {
                startActivity(new Intent(getActivity(), WhyLordedexMeFragmentActivity.class));
            } else {
                // Tries an outside viewer first; if no activity can handle ACTION_VIEW, the same
                // link opens in the in-app WebViewActivity with a back-capable title bar.
                try {
                    String link = getContext().getString(R.string.about_pinngleme_link);
                    Uri uri = Uri.parse(link);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    String link = getContext().getString(R.string.about_pinngleme_link);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    String title = getString(R.string.about_pinngleme);
                    intent.putExtra("WEB_VIEW_TITLE", title);
                    intent.putExtra("WEB_VIEW_CAN_GO_BACK", true);
                    intent.putExtra("WEB_VIEW_LINK", link);
                    startActivity(intent);
                }
            }
        });
        View forwarding = view.findViewById(R.id.call_forwarding);

        if (!LordedexMeConstants.IS_CALL_FORWARDING_ENABLED) {
            forwarding.setVisibility(View.GONE);
        } else {
            forwarding.setVisibility(View.VISIBLE);

            forwarding.setOnClickListener(v -> {
                if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                    Answers.getInstance().logCustom(new CustomEvent("SETTINGS").putCustomAttribute("CALL_FORWARDING", "ON_CLICK"));
                }

                // Opens the roamings fragment inside a new BaseFragmentActivity built from the
                // application context.
                getScreenService().showFragment(ScreenMyRoamings.class, new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivity.class), getActivity(), true);

            });
        }

        final RelativeLayout invieToPinngleme = (RelativeLayout) view.findViewById(R.id.invite_to_pinngleme);

        RelativeLayout balanceLayout = (RelativeLayout) view.findViewById(R.id.balance_layout);
        if (LordedexMeConstants.IS_BALANCE_ENABLE) {
            balanceLayout.setVisibility(View.VISIBLE);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }

        balanceLayout.setOnClickListener(v -> {
            final Intent intent = new Intent(getContext(), BuyCreditActivity.class);
            getActivity().startActivity(intent);
        });

        // findServNameByAddr returns -1 for an unknown host, otherwise an index into
        // serverObjectItems; onResume repeats this lookup.
        final String host = getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", "rtmp.example");
        if (LordedexMeConstants.findServNameByAddr(host) == -1) {
            serverName.setText("server name not found");
        } else {
            serverName.setText(LordedexMeConstants.serverObjectItems.get(LordedexMeConstants.findServNameByAddr(host)).getName());
        }

        serverLayout.setOnClickListener(v -> getScreenService().showFragment(ServerFragment.class));

        sendLogLayout.setOnClickListener(v -> {
            String email = "dev@logs.example";
            Intent intentMail = new Intent(Intent.ACTION_SEND);
            intentMail.setType("text/html");
            intentMail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intentMail.putExtra(Intent.EXTRA_SUBJECT, "LORDEDEX LOG_" + Calendar.getInstance().getTime() + " " + LordedexMeApplication.getModelSDKString());
            intentMail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("lordedex log"));

            Uri path = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ?
                    Uri.parse("file://" + LordedexMeLog.getTodayLogName()) :
                    FileProvider.getUriForFile(getActivity(), "com.zalrebex.lordedex.provider", new File(LordedexMeLog.getTodayLogName()));

            intentMail.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(intentMail);
        });

        invieToPinngleme.setOnClickListener(v -> {
            // The drawer is closed only when the host is HomeActivity; the invite runs either way.
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).closeDrawer();
            }
            inviteFriends(getActivity());
        });

        myAccountItem.setOnClickListener(v -> {
            getScreenService().showFragment(ScreenMyAccount.class);

            if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                Answers.getInstance().logCustom(new CustomEvent("SETTINGS").putCustomAttribute("PROFILE", "ON_CLICK"));
            }
        });

        fontScale.setOnClickListener(v -> showFontAlertDialog());

        view.findViewById(R.id.settings).setOnClickListener(v -> {
            getScreenService().showFragment(ScreenMyAccount.class);

            if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
                Answers.getInstance().logCustom(new CustomEvent("SETTINGS").putCustomAttribute("PROFILE", "ON_CLICK"));
            }
        });

        if (LordedexMeConstants.IS_LANGUAGE) {
            language.setVisibility(View.VISIBLE);
            language.setOnClickListener(v -> showLanguageLayout());
        } else {
            language.setVisibility(View.GONE);
        }


        setProfilePicture();

        // Refreshes the avatar only for events about this user. The number extra is compared with
        // owner_number in E.164 form without the plus; non-Intent data or other numbers are
        // ignored.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, data -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            } else {
                intent = null;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }

            final String number = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
            if (number != null && number.equals(LordedexMeEngineUtils.getE164WithoutPlus(this.owner_number, LordedexMeEngineUtils.getZipCode(), false))) {
                setProfilePicture();
            }
            return Unit.INSTANCE;
        });

        RelativeLayout pinnglemeRates = (RelativeLayout) view.findViewById(R.id.our_rates);
        pinnglemeRates.setOnClickListener(v -> {
            if (Engine.getInstance().getNetworkService().isOnline()) {
                showLordedexMeRates();
            } else {
                showInfoMessage(R.string.settings_referral_nointernet_alert_text);
            }
        });



        // This row is always hidden, and no listener is attached to it.
        RelativeLayout birhdayLayout = (RelativeLayout) view.findViewById(R.id.lordedex_bonuse);

        birhdayLayout.setVisibility(View.GONE);

        RelativeLayout chatSettings = (RelativeLayout) view.findViewById(R.id.chat_settings_container);
        chatSettings.setOnClickListener(v -> getScreenService().showFragment(ChatSettingsFragment.class));

        // The URL is built on a background thread by the task, which then opens it in a WebView.
        virtualNumbersLayout.setOnClickListener(v -> new VirtualNumbersTask(ScreenTabMore.this).execute());

        View webDesk = view.findViewById(R.id.web_desc);

        // The listener is attached even when the row is hidden.
        if (!LordedexMeConstants.IS_DESKTOP_WEB_ENABLED) {
            webDesk.setVisibility(View.GONE);
        } else {
            webDesk.setVisibility(View.VISIBLE);
        }

        webDesk.setOnClickListener(webDeskClickListener);

        return view;
    }

    /**
     * Returns null when context is null or no cookie is stored, and uses the first stored cookie's
     * value as the session token. With the language setting "default" the device language is used
     * if it appears in the language_cod array, else "en"; any other stored code is used as is.
     * E.g. device "fr" found in the array gives
     * VIRTUAL_NUMBERS_PAGE?token=JSESSIONID%3D<value>&lang=fr, where %3D is an encoded '='.
     */
    final String generateVirtualNumbersUrl(final Context context) {
        if (context != null) {
            getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
            List<Cookie> cookiesList = HTTPServices.INSTANCE.getCookieFromStorage();
            if (cookiesList != null && !cookiesList.isEmpty()) {
                // The session cookie value is passed to the page as its token
                String token = cookiesList.get(0).value();
                String preferredLang = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
                String defaultLang = Locale.getDefault().getLanguage();
                String[] langCodeList = context.getResources().getStringArray(R.array.language_cod);
                ArrayList<String> languageCodeList = new ArrayList(Arrays.asList(langCodeList));
                String lang = "en";
                if (preferredLang.equals("default")) {
                    if (languageCodeList.contains(defaultLang)) {
                        lang = defaultLang;
                    }
                } else {
                    lang = preferredLang;
                }

                return LordedexMeServicesURI.VIRTUAL_NUMBERS_PAGE + "?" +
                        "token=" + "JSESSIONID%3D" + token +
                        "&lang=" + lang;
            }
        }
        return null;
    }

    private void showLordedexMeRates() {
        // FLAG_ACTIVITY_NEW_TASK starts the rates screen as a new task.
        Intent intent = new Intent(getActivity(), RatesFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Applies the feature flags to the two rows. When a feature is off, its row is hidden and a
     * stored true setting is reset to false, so a hidden mode can't stay active.
     */
    private void UpdateLowBandwidthAndVoipBlock() {

        if (isVoipBlockingEnable) {
            checkBoxBypassVoipBlocking.setChecked(getVoipBlockingSettings());
            bypassVoipBlockingLayout.setVisibility(View.VISIBLE);
        } else {
            if (getVoipBlockingSettings()) {
                setVoipBlockingSettings(false);
            }
            bypassVoipBlockingLayout.setVisibility(View.GONE);
        }

        if(isLowBandwidthModeEnable) {
            lowBandwidthModeLayout.setVisibility(View.VISIBLE);
        } else {
            if (getLowBandwidthSettings()) {
                setLowBandwidthSettings(false);
            }
            lowBandwidthModeLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the display name and avatar from the local profile. A profile image that is present but
     * not yet on disk is downloaded only when the profile state is 1, 2 or 5, and in that case the
     * icon keeps its current image. No profile or an empty image falls back to the default avatar.
     */
    private void setProfilePicture() {
        Profile owner_profile = getLordedexMeProfileService().getMyProfile();

        if (owner_profile != null) {
            userName.setText(LordedexMeProfileServiceImpl.setNameByProfile(owner_profile, getString(R.string.your_name)));
            String profilePictureUrl = LordedexMeStorageService.PROFILE_IMAGE_DIR + owner_number + "/avatar.png";
            if (owner_profile.getImg() != null && !owner_profile.getImg().isEmpty()) {
                if (getLordedexMeProfileService().isFileExist(this.owner_number, true)) {
                    photoUri = Uri.parse(profilePictureUrl);
                    AvatarLoader.getInstance().loadImageFromUrl(photoUri.getPath(), avatarIcon, null);
                } else {
                    if ((owner_profile.getState() == 1) || (owner_profile.getState() == 5) || (owner_profile.getState() == 2)) {
                        getLordedexMeProfileService().loadProfilesBucket(owner_profile, owner_number, "avatar");
                    }
                }
            } else {
                avatarIcon.setImageResource(R.drawable.default_contact_avatar);
            }
        } else {
            avatarIcon.setImageResource(R.drawable.default_contact_avatar);
        }
    }

    /**
     * Called from onResume and removed in onPause. REGISTRATION_OK starts a balance fetch, the six
     * listed connection and registration failure or in-progress states clear the balance and show
     * the spinner, and any other event type or intent action is ignored.
     */
    private void initSignallingReceiver() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT, data -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            } else {
                intent = null;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
           if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(intent.getAction())) {
                LordedexMeRegistrationEventArgs registrationEventArgs = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                if (registrationEventArgs == null) {
                    LordedexMeLog.e(TAG, "Invalid event args");
                    return Unit.INSTANCE;
                }
                LordedexMeLog.i(TAG, "Home Signal Receive " + registrationEventArgs.getEventType() + "!!!!!!!!!!");
                switch (registrationEventArgs.getEventType()) {
                    case REGISTRATION_OK:
                        balanceShow(balanceCount, balanceProgress);
                        break;
                    case CONNECTION_NOK:
                    case REGISTRATION_INPROGRESS:
                    case REGISTRATION_NOK:
                    case UNREGISTRATION_OK:
                    case UNREGISTRATION_INPROGRESS:
                    case UNREGISTRATION_NOK:
                        balanceHide();
                        break;
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Removes the two observers onResume adds, so every resume registers them once more.
     */
    @Override
    public void onPause() {
        LordedexMeLog.i(TAG, "!!! onPause");
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_REGISTRATION_EVENT);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mVoipBlockingSettings = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_VOIP_BLOCKING, false);
        this.mLowBandwidthSettings = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, false);
        UpdateLowBandwidthAndVoipBlock();
        balanceShow(balanceCount, balanceProgress);
        // Reloaded on each resume, so the shown number follows the currently registered user; it
        // is shown with a leading plus.
        owner_number = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        String withPlus = "+" + LordedexMeUtils.localeFormatNumber(owner_number);
        this.account.setText(withPlus);

        final String host = getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", "rtmp.example");
        if (LordedexMeConstants.findServNameByAddr(host) == -1) {
            serverName.setText("server name not found");
        } else {
            serverName.setText(LordedexMeConstants.serverObjectItems.get(LordedexMeConstants.findServNameByAddr(host)).getName());
        }

        // Lets other components ask this screen to refetch the balance while it is resumed.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GET_BALANCE_REQUEST, data -> {
            ScreenTabMore.this.balanceShow(balanceCount, balanceProgress);
            return Unit.INSTANCE;
        });
        initSignallingReceiver();
    }

    /**
     * Does nothing when the balance feature flag is off. Offline, it only clears the text. Online,
     * a new thread clears the text and shows the spinner, then requests the balance. On success
     * the balance is formatted to two decimals with the currency code, e.g. 12.5 and USD becomes
     * "12.50 USD", and the spinner is hidden. On failure both stay as they are.
     */
    private void balanceShow(final TextView textView, final View progress) {
        if (!LordedexMeConstants.IS_SCREEN_TAB_MORE_BALANCE_ENABLED) {
            return;
        }
        
        if (Engine.getInstance().getNetworkService().isOnline()) {
            new Thread("get balance thread") {
                @Override
                public void run() {
                    super.run();
                    LordedexMeLog.i(TAG, "Balance request!!!!!!!!!!");

                    if (handler != null) {
                        handler.post(() -> {
                            textView.setText("");
                            if (progress.getVisibility() != View.VISIBLE) {
                                progress.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    ServiceResult<LordedexMeUserBalance> userBalance = null;
                    String balance = null;

                    try {
                        userBalance = LordedexMeHTTPServices.getInstance().getBalance(true);
                        // On failure, signIn runs before any retry is considered; an exception
                        // from getBalance or signIn skips the retry and leaves the spinner
                        // showing.
                        if (userBalance == null || !userBalance.isOk()) {
                            // Sign in again and retry at most once per 3 seconds
                            String user = LordedexMeConfigurationService.getInstance().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                            String password = LordedexMeConfigurationService.getInstance().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "");
                            LordedexMeHTTPServices.getInstance().signIn(user, password);
                            long currentTime = System.currentTimeMillis();
                            synchronized (ScreenTabMore.this) {
                                // E.g. with the last retry at 0, a failure at 10000 gives 10000 >
                                // 3000, so a retry is scheduled for about 13000 and this thread
                                // returns with the spinner still visible. A second failure within
                                // 3000 ms of a scheduled retry falls through and leaves the text
                                // blank.
                                if (currentTime - lastUpdateTime > 3000) {
                                    lastUpdateTime = currentTime;
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> balanceShow(textView, progress), 3000);
                                    return;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LordedexMeLog.e(TAG, "Error" + ex.getMessage());
                    }

                    if (userBalance != null && userBalance.isOk()) {
                        LordedexMeUserBalance userBalanceBody = userBalance.getBody();
                        if (userBalanceBody != null && userBalanceBody.getBalance() != null) {
                            balancePrice = userBalanceBody.getBalance().doubleValue();
                            // The currency code is stored only when none is saved yet; later
                            // fetches don't overwrite it.
                            if (getStorageService().getStringSetting(LordedexMeConstants.CURRENCY_CODE_VALUE, "").length() < 1) {
                                getStorageService().setSettings(LordedexMeConstants.CURRENCY_CODE_VALUE, userBalanceBody.getCurrencyCode());
                            }
                            // In Farsi the server currency code is replaced by a fixed string
                            // resource.
                            String currencyCode = !LordedexMeUtils.isFarsiCurrentLanguage() ? userBalanceBody.getCurrencyCode() : LordedexMeMainApplication.getContext().getString(R.string.rates_usd_farsi);
                            balance = String.format(Locale.getDefault(), "%.2f %s", balancePrice, currencyCode);
                        }
                    }

                    if (handler != null) {
                        String finalBalance = balance;
                        handler.post(() -> {
                            LordedexMeLog.d(TAG, "BALANCE = " + finalBalance);
                            // A null balance leaves the cleared text and visible spinner from the
                            // first post in place.
                            if (finalBalance != null) {
                                textView.setText(finalBalance);
                                progress.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            }.start();
        } else {
            textView.setText("");
        }
    }

    /**
     * The null check covers calls made before onCreateView has assigned the views.
     */
    private void balanceHide() {
        if (!LordedexMeConstants.IS_SCREEN_TAB_MORE_BALANCE_ENABLED) {
            return;
        }

        if (this.balanceCount != null && this.balanceProgress != null) {
            this.balanceCount.setText("");
            if (balanceProgress.getVisibility() != View.VISIBLE) {
                this.balanceProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the cached value; it doesn't reread storage, so it reflects the last constructor or
     * onResume read or setter call.
     */
    public boolean getVoipBlockingSettings() {
        return mVoipBlockingSettings;
    }

    /**
     * Stores the value as the string "true" or "false" and then updates the cache, so the two stay
     * in step.
     */
    public void setVoipBlockingSettings(boolean isBlock) {
        getStorageService().setSettings(LordedexMeConstants.TURN_ON_VOIP_BLOCKING,String.valueOf(isBlock));
        mVoipBlockingSettings = isBlock;
    }

    public boolean getLowBandwidthSettings() {
        return mLowBandwidthSettings;
    }

    public void setLowBandwidthSettings(boolean isLowBandwidthMode) {
        getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, String.valueOf(isLowBandwidthMode));
        mLowBandwidthSettings = isLowBandwidthMode;
    }

    /**
     * Stores the setting, then calls LordedexMeWrapper.onNetChange with the current network type.
     * Turning the mode on also turns VoIP blocking off; e.g. true with blocking on calls
     * turnOnOffVoipBlocking(false), which stops because its argument is false, so the mutual calls
     * end after one step.
     */
    private void turnOnOffLowBandwithMode(boolean isOn) {
        setLowBandwidthSettings(isOn);
        LordedexMeWrapper.onNetChange(NetUtils.getNetworkType().getValue());
        if (isOn && getVoipBlockingSettings()) {
            turnOnOffVoipBlocking(false);
        }
    }

    /**
     * Mirrors the value to the switch and storage. Turning blocking on also turns low-bandwidth
     * mode off through turnOnOffLowBandwithMode(false), which doesn't call back because its
     * argument is false.
     */
    private void turnOnOffVoipBlocking(boolean isOn) {
        // Detach the listener so setChecked doesn't call back into this method
        checkBoxBypassVoipBlocking.setOnCheckedChangeListener(null);
        checkBoxBypassVoipBlocking.setChecked(isOn);
        checkBoxBypassVoipBlocking.setOnCheckedChangeListener(voipBlockingCheckedListener);
        setVoipBlockingSettings(isOn);
        if (isOn && getLowBandwidthSettings()) {
            turnOnOffLowBandwithMode(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the profile-picture observer added in onCreateView, so it is dropped with the
        // view and not on every pause.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT);
    }

}
