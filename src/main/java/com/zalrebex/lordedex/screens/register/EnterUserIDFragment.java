/*
 * Lets the user choose a country and enter a phone number, then asks the registration service for
 * a verification call or SMS and tells the host registration activity which screen to show next.
 * The country comes from one of three places: a server location lookup, a country list picked
 * through an activity result, or a lookup run in the background on the typed dialling code. All
 * three go through setCountry. The flags is_country_selected and is_user_id_filled feed
 * setButtonState, which shows or hides the Done menu item. A layout listener records the largest
 * keyboard height seen, and onDestroy saves it to configuration.
 */
package com.zalrebex.lordedex.screens.register;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.utils.ScreenCountryList;
import com.zalrebex.lordedex.screens.webview.WebViewActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.interfaces.IRegistrationRequestsCallBack;
import com.zalrebex.pinngleme.core.model.country.Country;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.List;
import java.util.Map;

public class EnterUserIDFragment extends BaseScreen {

    /**
     * Log tag for every LordedexMeLog call in this fragment.
     */
    private final String TAG = EnterUserIDFragment.class.getCanonicalName();

    /**
     * Server messages that the receiveCallOrSmsFromServer callback compares with equals, so each
     * must match the server text exactly, including case and the "(2)" suffix.
     */
    private static final String NUMBER_INCORRECT = "Number is not correct";
    private static final String TOO_MANY_ATTEMPTS = "Too many attempts";
    private static final String TOO_MANY_ATTEMPTS2 = "Too many attempts (2)";

    private EditText countryCodeEditTxt;
    private EditText userIdEditTxt;
    private TextView countryNameTxtV;
    private TextView exampleText;
    private TextView privacyPolicyTextView;
    private String privacyText;
    private String privicyTextSpannablePart;

    private LinearLayout serverAddresLayout;
    private TextView serverXmppAddress;
    private TextView serverServiceAddress;
    private Button BTN_LOCAL_TEST;
    private Button BTN_PRODUCTION;
    private Button BTN_ODESSA_IP;

    private MenuItem mMenuDoneBtn;
    private Country mCountry;

    private RegistrationManager mScreenManager;

    /**
     * Casts the host activity, so this fragment must be attached to a RegistrationActivity, or the
     * cast throws. Before attach, getActivity() is null and the method returns null, which is why
     * the request callback checks for null.
     */
    public RegistrationManager getScreenManager() {
        return (RegistrationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every listener. The host's title and toolbar are set
        // first, and setHasOptionsMenu makes onCreateOptionsMenu run so the Done item exists.
        View mView = inflater.inflate(R.layout.enter_user_id, container, false);

        RegistrationManager screenManager = getScreenManager();
        screenManager.setTitle(R.string.title_enter_user_id);
        screenManager.setToolbarVisibility(true);
        screenManager.setBackIconVisibility(false);
        setHasOptionsMenu(true);

        countryNameTxtV = (TextView) mView.findViewById(R.id.country_name);
        UIUtils.setUITextDirection(countryNameTxtV);
        countryNameTxtV.setOnClickListener(chooseCountryClickListener);

        exampleText = (TextView) mView.findViewById(R.id.example_text_id);

        // Restores a country name the host already holds. The example suffix is added only when
        // mCountry has been set by an earlier setCountry call.
        if (getScreenManager().getCountryName() != null && !getScreenManager().getCountryName().isEmpty()) {
            countryNameTxtV.setText(getScreenManager().getCountryName());
            if (mCountry != null) {
                exampleText.setText(getString(R.string.number_example_text_in_registration) + " " + mCountry.getDynamicText());
            }
        }

        countryCodeEditTxt = (EditText) mView.findViewById(R.id.country_code);
        // Attaching this watcher starts a country lookup on every edit of the code field;
        // setCountry detaches it while it writes the field itself.
        countryCodeEditTxt.addTextChangedListener(textWatcher);

        userIdEditTxt = (EditText) mView.findViewById(R.id.user_id);
        privacyPolicyTextView = (TextView) mView.findViewById(R.id.privacy_policy_text);
        privacyText = getString(R.string.privacy_policy_text);
        privicyTextSpannablePart = getString(R.string.privacy_policy_text_spann_part);
        // Only the part of the privacy text given by privicyTextSpannablePart becomes clickable,
        // and it opens spanCallback's web page.
        UIUtils.setSpannableTextView(privacyPolicyTextView, privacyText, privicyTextSpannablePart, spanCallback);

        countryCodeEditTxt.setOnEditorActionListener(editorActionListener);
        userIdEditTxt.setOnEditorActionListener(editorActionListener);
        userIdEditTxt.addTextChangedListener(userIdTextWatcher);

        serverAddresLayout = (LinearLayout) mView.findViewById(R.id.server_address_layout);
        serverXmppAddress = (TextView) mView.findViewById(R.id.xmpp_address);
        serverServiceAddress = (TextView)mView.findViewById(R.id.service_address);
        BTN_LOCAL_TEST = (Button) mView.findViewById(R.id.btn_local_test);
        BTN_PRODUCTION = (Button) mView.findViewById(R.id.btn_production);
        BTN_ODESSA_IP = (Button) mView.findViewById(R.id.btn_odessa_ip);

        // Shows the server addresses now in effect, before any switch button is pressed.
        setTextAddresServers();

        // Each server button writes the two static flags, has LordedexMeServicesURI recompute its
        // addresses, refreshes the labels and repeats the location lookup. BTN_PRODUCTION sets
        // both flags false, BTN_LOCAL_TEST sets only the local flag, and BTN_ODESSA_IP sets only
        // the other flag.
        BTN_PRODUCTION.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordedexMeConstants.USE_LOCAL_TEST_SERVER = false;
                LordedexMeConstants.USE_PROD_TEST_SERVER = false;
                LordedexMeServicesURI.reDefineServer();
                setTextAddresServers();

                getLocation();
            }
        });

        BTN_LOCAL_TEST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordedexMeConstants.USE_LOCAL_TEST_SERVER = true;
                LordedexMeConstants.USE_PROD_TEST_SERVER = false;
                LordedexMeServicesURI.reDefineServer();
                setTextAddresServers();

                getLocation();
            }
        });

        BTN_ODESSA_IP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordedexMeConstants.USE_LOCAL_TEST_SERVER = false;
                LordedexMeConstants.USE_PROD_TEST_SERVER = true;
                LordedexMeServicesURI.reDefineServer();
                setTextAddresServers();

                getLocation();
            }
        });

        // The server switch row starts hidden; its buttons change process-wide flags in
        // LordedexMeConstants.
        serverAddresLayout.setVisibility(View.GONE);

        // When the dummy-user flag is set, the stored number is put into the number field once;
        // writing null back afterwards means a later onCreateView will not fill it again.
        Boolean is_dummy_user = getConfigurationService().getBoolean("IS_DUMMY_USER.com.beint.lordedex.core.c.b", false);
        if (is_dummy_user) {
            String userID = MainLordedexMeActivity.getArguments().getString("DUMMY_USER_NUMBER.com.beint.lordedex.core.c.b", null);
            if (userID != null) {
                userIdEditTxt.setText(userID);
                MainLordedexMeActivity.getArguments().putString("DUMMY_USER_NUMBER.com.beint.lordedex.core.c.b", null);
            }
        }


        // The location lookup runs only while autodetection is still allowed, which is until the
        // user types a code, picks from the list, or a first lookup result arrives.
        if (is_autodetection_valid) {
            getLocation();
        }
        // Estimates the soft keyboard height on every layout pass. For example, a root height of
        // 1920, a visible frame from 63 to 1100 and a status bar of 63 give 1920 − 1037 − 63 =
        // 820. Values of 100 or less count as no keyboard, and only a new maximum is kept.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered after the fragment detaches, and getResources()
                // below would throw once it is no longer added.
                if (!isAdded()) {
                    return;
                }
                Rect r = new Rect();
                mView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    keypadHeight -= getResources().getDimensionPixelSize(resourceId);
                }


                if (keypadHeight > 100 && keypadHeight > lastQvazyKeyboardHeight) {
                    lastQvazyKeyboardHeight = keypadHeight;
                    LordedexMeLog.d(TAG, "KEYBOARD HEIGHT = " + keypadHeight);
                }
            }
        });
        // Runs the registration permission check with no callback, so nothing here reacts to its
        // outcome.
        LordedexPermissionUtils.hasPermissionForRegistration(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL, null);
        return mView;
    }

    /**
     * Reads the static host values, so it must run after reDefineServer for the labels to match
     * the active server.
     */
    private void setTextAddresServers() {
        serverXmppAddress.setText("XMPP_HOST : " + LordedexMeConstants.DEFAULT_XMPP_HOST);
        serverServiceAddress.setText("SERVICE_DOMANE : " + LordedexMeServicesURI.SERVICE_DOMANE);
    }

    @Override
    public void onStart() {
        // REGISTRATION_START is logged on every start. The FIRST_OPEN block runs once per install,
        // because the flag is written false inside it; it reports the network country ISO as the
        // user's country.
        super.onStart();
        AnalyticsEvents.getInstance().logEvent("REGISTRATION_START", "REGISTRATION_START", "REGISTRATION_START");
        if (LordedexMeEngine.getInstance().getConfigurationService().getBoolean("FIRST_OPEN", true)) {
            AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 0, "registration_started");
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean("FIRST_OPEN", false, false);
            TelephonyManager telManager = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country_code = telManager.getNetworkCountryIso();
            AnalyticsEventsNew.getInstance().setUserCountryProperty(country_code);
            AnalyticsEventsNew.getInstance().setUserDownloadedFromProperty("play_store");

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The Done item takes the visibility that setButtonState stored while the menu did not
        // exist yet; from then on setButtonState changes the item directly.
        inflater.inflate(R.menu.setup_reg_inifo_page_menu, menu);
        mMenuDoneBtn = menu.findItem(R.id.reg_done_btn).setVisible(isDoneBtnVisible);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike the keyboard Done action, this path does not check for empty fields first.
        // continueButtonFunctional handles empty input itself: Long.valueOf fails, and the user
        // sees a message.
        if (item.getItemId() == R.id.reg_done_btn) {
            continueButtonFunctional(countryCodeEditTxt.getText().toString(), userIdEditTxt.getText().toString(), countryNameTxtV.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getScreenManager().setTitle(R.string.title_enter_user_id);
        UIUtils.setUITextDirection(countryNameTxtV);
        countryNameTxtV.setText(R.string.choose_country);
        countryCodeEditTxt.setHint(getString(R.string.code));
        userIdEditTxt.setHint(getString(R.string.enter_phone_number));
        exampleText.setText(getString(R.string.number_example_text_in_registration));
        privacyText = getString(R.string.privacy_policy_text);
        privicyTextSpannablePart = getString(R.string.privacy_policy_text_spann_part);
        UIUtils.setSpannableTextView(privacyPolicyTextView, privacyText, privicyTextSpannablePart, spanCallback);
        getLocation();
    }

    @Override
    public void onResume() {
        // Reapplies Done visibility in case the flags changed while the fragment was paused.
        super.onResume();
        setButtonState();
    }

    /**
     * The Next action on the code field moves the keypad to the number field; Next from other
     * fields does nothing.
     */
    private void onNextPressed(int id) {
        if (id == R.id.country_code) {
            showKeyPad(userIdEditTxt);
        }
    }

    /**
     * Only the number field's Done action submits, and only when both fields hold text.
     */
    private void onDonePressed(int id) {
        if (id == R.id.user_id) {
            if (countryCodeEditTxt.getText().toString().isEmpty() || userIdEditTxt.getText().toString().isEmpty()) {
                return;
            }
            continueButtonFunctional(countryCodeEditTxt.getText().toString(), userIdEditTxt.getText().toString(), countryNameTxtV.getText().toString());
        }
    }

    /**
     * The result body is read as a map whose "countryCode" entry is an ISO code, resolved through
     * common storage. Autodetection is switched off after the first result whether or not a
     * country was found, so later results are ignored.
     */
    private void getLocation() {
        getRegistrationService().getLocation(new IRegistrationRequestsCallBack() {

            @Override
            public Object onPreExecute() {
                LordedexMeLog.i(TAG, "REGISTRATION getLocation() onPreExecute");
                return null;
            }

            @Override
            public Object onPostExecute(ServiceResult<?> result) {
                LordedexMeLog.i(TAG, "REGISTRATION getLocation() onPostExecute");
                if (is_autodetection_valid) {

                    if (result != null && result.getBody() != null) {

                        // Unchecked cast: a body that is not a Map throws ClassCastException here.
                        Map<String, Object> location = (Map<String, Object>) result.getBody();

                        String countryCode = (String) location.get("countryCode");

                        if (countryCode != null) {
                            Country country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(countryCode);
                            // false makes setCountry write the country's dialling code into the
                            // code field.
                            setCountry(country, false);
                        }
                    }
                    is_autodetection_valid = false;
                }
                return null;
            }
        });
    }

    /**
     * Central update for the chosen country. isFromTyp is true when the call comes from the
     * typed-code lookup; then the code field is left as the user typed it. When false, the code
     * field is rewritten from the country.
     */
    private void setCountry(Country country, boolean isFromTyp) {
        mCountry = country;

        if (countryCodeEditTxt != null) {

            // The watcher must be off while this method writes the code field. Otherwise setText
            // would start a new lookup that calls back here, and beforeTextChanged would switch
            // off autodetection.
            if (textWatcher != null) {
                countryCodeEditTxt.removeTextChangedListener(textWatcher);
            }

            if (country != null) {
                String countryName = country.getTitle();
                countryNameTxtV.setText(country.getTitle());

                countryNameTxtV.setText(countryName);
                // getString needs an attached fragment, so the example text is skipped when a late
                // async result arrives after detach.
                if (isAdded()) {
                    String xmlText = country.getDynamicText();
                    if (exampleText != null && xmlText != null) {
                        exampleText.setText(String.format("%s %s", getString(R.string.number_example_text_in_registration), country.getDynamicText()));
                    }
                }
                if (!isFromTyp) {
                    // For a country whose code is 374, "374" is formatted by localeFormatNumber
                    // and written to the field, and the keypad moves to the number field.
                    String code = LordedexMeUtils.localeFormatNumber(String.valueOf(country.getCode()));
                    countryCodeEditTxt.setText(String.format("%s", code));
                    showKeyPad(userIdEditTxt);
                }
            } else {// when country code is not detected
                countryNameTxtV.setText(R.string.choose_country);
                if (!isFromTyp) {
                    countryCodeEditTxt.setText("");
                }
            }
            if (textWatcher != null) {
                countryCodeEditTxt.addTextChangedListener(textWatcher);
            }
            // An unresolved code clears the selection, which hides Done until a valid country is
            // chosen.
            is_country_selected = country != null;
            setButtonState();
        }
    }

    View.OnClickListener chooseCountryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Request code 1915 is the value onActivityResult checks to accept the picked country.
            Intent intent = new Intent(LordedexMeConstants.COUNTRY_ITEM_CKICK).putExtra(LordedexMeConstants.AFTER_COUNTRY_ITEM_CKICK, 0);
            showCountryListFragment(ScreenCountryList.class, BaseFragmentActivity.class, intent, 1915);
        }
    };

    /**
     * Starts true so the first location result may set the country; any user choice switches it
     * off.
     */
    private boolean is_autodetection_valid = true;
    private boolean is_country_selected = false;
    private boolean is_user_id_filled = false;
    /**
     * Largest keyboard height measured by the layout listener; 0 if no keyboard was ever seen.
     * onDestroy saves it.
     */
    private int lastQvazyKeyboardHeight = 0;
    /**
     * Holds the wanted Done visibility until onCreateOptionsMenu has created the item.
     */
    private boolean isDoneBtnVisible = false;

    /**
     * Done is visible only when both a country is resolved and the number field is not empty.
     */
    private void setButtonState(){
        boolean state = is_country_selected && is_user_id_filled;
        if (mMenuDoneBtn != null) {
            mMenuDoneBtn.setVisible(state);
        } else {
            isDoneBtnVisible = state;
        }
    }

    private TextWatcher userIdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text counts as filled. Digits and length are checked only in
            // continueButtonFunctional.
            is_user_id_filled = s.length() > 0;
            setButtonState();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the most recent lookup. A task cancelled before it finishes does not run
        // onPostExecute, so a slow stale lookup does not overwrite the result for newer input.
        private AsyncTask<Editable, Void, Country> searchAsyncTask;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit, apart from setCountry's own writes with the watcher removed, stops a late
            // location result from replacing what the user typed.
            is_autodetection_valid = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchCountry(s);

        }

        private void searchCountry(Editable s) {
            if (searchAsyncTask != null && !searchAsyncTask.isCancelled()) {
                searchAsyncTask.cancel(false);
            }
            searchAsyncTask = new AsyncTask<Editable, Void, Country>() {
                // Set in doInBackground and read in onPostExecute of the same task. It becomes
                // setCountry's isFromTyp, so when the text did not parse as a number, the null
                // country result clears the field.
                boolean hasCountryCode;

                @Override
                protected Country doInBackground(Editable... params) {
                    Country foundCountry = null;
                    // -1 marks text that did not parse. When several countries share a code, the
                    // first in the returned list is used.
                    int code = LordedexMeStringUtils.parseInt(params[0].toString(), -1);
                    if (params[0].length() > 0 && code != -1) {
                        List<Country> contryList = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountriesByCode(Integer.valueOf(params[0].toString()));
                        if (contryList != null && !contryList.isEmpty()) {
                            foundCountry = contryList.get(0);
                        }
                        hasCountryCode = true;
                    } else {
                        hasCountryCode = false;
                    }
                    return foundCountry;
                }

                @Override
                protected void onPostExecute(Country aCountry) {
                    super.onPostExecute(aCountry);
                    setCountry(aCountry, hasCountryCode);
                }
            };
            // The current Editable is passed to the task, which reads it on the application's
            // executor.
            searchAsyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor(), s);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new  TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Done and Next are consumed here; any other action returns false so the default
            // handling still applies.
            switch(actionId){
                case EditorInfo.IME_ACTION_DONE:
                    onDonePressed(view.getId());
                    return true;
                case EditorInfo.IME_ACTION_NEXT:
                    onNextPressed(view.getId());
                    return true;
                default:
                    return false;
            }
        }
    };

    ClickableSpan spanCallback = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            // Opens the privacy policy link from resources in WebViewActivity with an empty title;
            // requireActivity throws if the fragment is detached.
            Intent intent = new Intent(requireActivity(), WebViewActivity.class);
            String url = getString(R.string.privacy_policy_link);
            intent.putExtra("WEB_VIEW_TITLE", "");
            intent.putExtra("WEB_VIEW_LINK", url);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Keeps the link color from the base span but removes the underline.
            ds.setUnderlineText(false);
        }
    };

    private void confirmPhoneNumberAlertDialog(final String countryCode, final String userID, final boolean isPasswordEnable) {

        // The code and number are joined with no separator in the confirmation text, for example
        // "374" and "77123456" give "37477123456".
        String message = String.format(getResources().getString(R.string.send_pin_code), countryCode + userID);

        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming goes to password creation or generation, depending on
                // isPasswordEnable; choosing edit reopens the keypad on the number field.
                endWork(isPasswordEnable ? RegistrationActivity.StackEnum.CREATE_PASSWORD_SCREEN : RegistrationActivity.StackEnum.GENERATE_PASSWORD, countryCode, userID);
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showKeyPad(userIdEditTxt);
            }
        };

        AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.approve_number, message, R.string.confirm, R.string.edit_number, positiveListener, negativeListener, false);
    }

    private void endWork(RegistrationActivity.StackEnum stateCode, String countryCode, String userNumbeWithoutCountryCode) {
        // The code and number are stored on the host before show, so the next screen can read them
        // from there.
        getScreenManager().setCountryCode(countryCode);
        getScreenManager().setUserNumber(userNumbeWithoutCountryCode);
        getScreenManager().show(stateCode);
    }

    /**
     * Normalizes both inputs with Long.valueOf, which removes leading zeros: "0093" becomes "93"
     * and "077123456" becomes "77123456". Empty text, spaces, or values too large for a long throw
     * NumberFormatException. If the code fails first, countryCode stays null and the
     * choose-country message shows; if only the number fails, useID is null and the invalid-number
     * message shows.
     */
    private void continueButtonFunctional(String countryCodeO, String useIDO, String countryName) {
        String countryCode = null;
        String useID = null;
        try {
            countryCode = Long.valueOf(countryCodeO).toString();
            useID = Long.valueOf(useIDO).toString();
        } catch (NumberFormatException e) {
            // A failure in the country part leaves countryCode null and ends in the
            // choose-country message; a failure in the number part leaves useID null.
            useID = null;
        }

        if (countryCode == null || countryCode.isEmpty()) {
            showInfoMessage(R.string.choose_country_to_join);
            return;
        }

        if ((useID == null) || (useID.isEmpty())) {
            showInfoMessage(R.string.invalid_number_new);
            return;
        }
        if (!LordedexMeUtils.isNumeric(useID)) {
            showInfoMessage(R.string.invalid_number_new);
            return;
        }
        if (isOnline()) {
            if ((countryCode.length() == 0)) {
                showInfoMessage(R.string.choose_country_to_join);
            } else {
                // A null E.164 string means the pair was not accepted as a valid number, so no
                // request is sent.
                final String e164 = LordedexMeEngineUtils.getE164WithoutPlus(useID, countryCode, false);
                if (e164 == null) {
                    showInfoMessage(R.string.invalid_number_new);
                    return;
                }
                hideKeyPad(userIdEditTxt);
                TelephonyManager mgr = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The network country ISO is sent as the language value, with "en" when the
                // network reports none.
                String lang = mgr.getNetworkCountryIso();
                if (lang.equals("")) {
                    lang = "en";
                }
                // Final copies of the normalized values, for use inside the anonymous callback.
                final String norm_countryCode = countryCode;
                final String norm_useID = useID;
                getRegistrationService().receiveCallOrSmsFromServer(e164, true, false, false, lang, new IRegistrationRequestsCallBack() {
                    @Override
                    public Object onPreExecute() {
                        String text = "";
                        // getResources() throws IllegalStateException when the fragment is
                        // detached; the progress text then stays empty instead of the call
                        // failing.
                        try {
                            text = getResources().getString(R.string.progress_text_check_number);
                        } catch (Resources.NotFoundException e) {
                            LordedexMeLog.e(TAG, e.getMessage());
                        } catch (IllegalStateException e) {
                            LordedexMeLog.e(TAG, e.getMessage());
                        }
                        AnalyticsEvents.getInstance().logEvent("ASKED_FOR_A_REGISTRATION_CALL", "ASKED_FOR_A_REGISTRATION_CALL", "ASKED_FOR_A_REGISTRATION_CALL");
                        AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 1, "asked_for_a_registration_call");
                        // The request is logged as registration step 1 before the progress dialog
                        // opens; every onPostExecute path dismisses it first.
                        ProgressDialogUtils.showDialog(getActivity(), "", text, true);
                        LordedexMeLog.i(TAG, "receiveCallOrSmsFromServer onPreExecute");
                        return null;
                    }

                    @Override
                    public Object onPostExecute(ServiceResult<?> result) {
                        ProgressDialogUtils.dismissCurrentDialog();
                        // A null result is treated as a failure to reach the server.
                        if (result == null) {
                            showInfoMessage(R.string.not_connected_server_error);
                            return null;
                        }
                        // Success needs both isOk and a message of exactly "OK". The next screen
                        // then depends on the host's sign-in-with-password setting: password
                        // creation, otherwise PIN entry.
                        if (result.isOk() && result.getMessage().equals("OK")) {
                            if (getScreenManager() != null) {
                                endWork(getScreenManager().getSignInWithPassword() ? RegistrationActivity.StackEnum.CREATE_PASSWORD_SCREEN : RegistrationActivity.StackEnum.PIN_CODE, norm_countryCode, norm_useID);
                            }
                            AnalyticsEvents.getInstance().logEvent("SUCCESSFULLY_ASKED_FOR_A_REGISTRATION_CALL", "SUCCESSFULLY_ASKED_FOR_A_REGISTRATION_CALL", "SUCCESSFULLY_ASKED_FOR_A_REGISTRATION_CALL");
                            AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 2, "successfully_asked_for_a_registration_call");
                        } else {
                            // Both too-many-attempts texts open the limit dialog and log step 6.
                            // An incorrect number shows the invalid-number message. Any other
                            // failure message shows nothing.
                            if (result.getMessage().equals(TOO_MANY_ATTEMPTS) || result.getMessage().equals(TOO_MANY_ATTEMPTS2)) {
                                AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 6, "too_many_attempts");
                                AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.audio_pin_limit_title, R.string.audio_pin_limit_message, R.string.close, null, false);
                            }
                            if (result.getMessage().equals(NUMBER_INCORRECT)) {
                                showInfoMessage(R.string.invalid_number_new);
                            }
                        }
                        return null;
                    }
                });
            }
        } else {
            showInfoMessage(R.string.not_connected);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LordedexMeLog.d(TAG, "onActivityResult");
        // Only a successful return from the country list with request code 1915 is handled. If the
        // intent has no country extra, the stored ACTIVE_COUNTRY_ISO is looked up instead.
        // Autodetection is switched off so a pending location result cannot replace the choice.
        if (requestCode == 1915 && resultCode == Activity.RESULT_OK) {
            is_autodetection_valid = false;
            Country country = (Country) intent.getSerializableExtra("com.zalrebex.lordedex.active_country_new");
            if (country == null) {
                String countryISO = getConfigurationService().getString("ACTIVE_COUNTRY_ISO", "");
                country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(countryISO);
            }
            setCountry(country, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the largest measured keyboard height under KEYBOARD_HEIGHT, or 0 if the keyboard
        // never passed the 100-pixel threshold.
        getConfigurationService().putInt(LordedexMeConstants.KEYBOARD_HEIGHT, lastQvazyKeyboardHeight);

    }
}
