/*
 * Collects a country and a user number and registers them as the active roaming number. The
 * country comes from one of three sources: a location lookup on first display, the dial code typed
 * into the code field (matched in a background task), or the country list screen returned through
 * onActivityResult. All three go through setCountry. Two flags, country selected and user id
 * filled, enable the continue button together. Submitting validates the input, saves the number on
 * the server, then activates it by country ISO in a second request; on success it stores the
 * number locally. After those server steps it leaves the screen whether they succeed or fail.
 */
package com.zalrebex.lordedex.screens.settings.roaming;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.register.EnterUserIDFragment;
import com.zalrebex.lordedex.screens.utils.ScreenCountryList;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.interfaces.IRegistrationRequestsCallBack;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ScreenAddRoaming extends BaseScreen {

    private final String TAG = EnterUserIDFragment.class.getCanonicalName();
    private TextView countryNameTxtV;
    private Country mCountry;
    private EditText countryCodeEditTxt;
    private EditText userIdEditTxt;
    private AppCompatButton continueBtn;

    /**
     * Opens the country list with request code 1915, which onActivityResult matches in order to
     * read the chosen country.
     */
    View.OnClickListener chooseCountryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCountryListFragment(ScreenCountryList.class, BaseFragmentActivity.class,
                    new Intent(LordedexMeConstants.COUNTRY_ITEM_CKICK)
                            .putExtra(LordedexMeConstants.AFTER_COUNTRY_ITEM_CKICK, 0), 1915);
        }
    };

    /**
     * Stays true until the user edits the code field, picks a country from the list, or the first
     * location reply is handled. While it is true, a location reply may fill in the country.
     */
    private boolean is_autodetection_valid = true;
    private boolean is_country_selected = false;
    private boolean is_user_id_filled = false;

    private TextWatcher userIdTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text counts as filled; whether the text is numeric is checked only on
            // submit.
            is_user_id_filled = s.length() > 0;
            setButtonState();

        }
    };

    /**
     * Watches the dial-code field. Any edit clears autodetection, so a late location reply cannot
     * overwrite what the user typed, and each new text starts a fresh country lookup.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        // The latest lookup task, kept so that a newer edit can cancel it. An AsyncTask cancelled
        // before it finishes gets onCancelled instead of onPostExecute, so a stale lookup does not
        // update the screen.
        private AsyncTask searchAsyncTask;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            is_autodetection_valid = false;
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
                // Per-task flag written in the background and read in onPostExecute. It tells
                // setCountry whether the field held a usable code that must be left as typed.
                boolean hasCode;

                @Override
                protected Country doInBackground(Editable... editable) {
                    // Text that is empty, or that parseInt maps to the -1 fallback, counts as no
                    // code. For example, "44" gives hasCode true and the first country the storage
                    // returns for code 44, and a code shared by several countries resolves to
                    // whichever comes first. An empty field gives hasCode false and a null
                    // country, so setCountry clears the field and shows the choose-country label.
                    int num = LordedexMeStringUtils.parseInt(editable[0].toString(), -1);
                    Country country = null;
                    if (editable[0].length() > 0 && num != -1) {
                        hasCode = true;
                        List<Country> countryList = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountriesByCode(Integer.valueOf(editable[0].toString()));
                        if (countryList != null && !countryList.isEmpty()) {
                            country = countryList.get(0);
                        }
                    } else {
                        hasCode = false;
                    }
                    return country;
                }

                @Override
                protected void onPostExecute(Country result) {
                    super.onPostExecute(result);
                    setCountry(result, hasCode);
                }
            }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor(), s);
        }
    };

    /**
     * NEXT and DONE are consumed for any field, but act only on the code field and the user id
     * field respectively. Any other action returns false and is left to the default IME handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
            switch (action) {
                case EditorInfo.IME_ACTION_NEXT:
                    onNextPressed(textView.getId());
                    return true;
                case EditorInfo.IME_ACTION_DONE:
                    onDonePressed(textView.getId());
                    return true;
                default:
                    return false;
            }
        }
    };



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_add_roaming, container, false);

        countryNameTxtV = view.findViewById(R.id.country_name);
        UIUtils.setUITextDirection(countryNameTxtV);
        countryNameTxtV.setOnClickListener(chooseCountryClickListener);

        countryCodeEditTxt = view.findViewById(R.id.country_code);
        countryCodeEditTxt.addTextChangedListener(textWatcher);

        userIdEditTxt = view.findViewById(R.id.user_id);

        countryCodeEditTxt.setOnEditorActionListener(editorActionListener);
        userIdEditTxt.setOnEditorActionListener(editorActionListener);

        userIdEditTxt.addTextChangedListener(userIdTextWatcher);

        continueBtn = view.findViewById(R.id.continue_btn);
        UIUtils.setButtonTint(continueBtn, getActivity(), R.color.app_main_color, R.color.app_gray_2);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonFunctional(mCountry, countryCodeEditTxt.getText().toString(), userIdEditTxt.getText().toString());
            }
        });

        // Location is requested only while autodetection is still valid, so a view recreated after
        // the user typed or picked a country does not start another lookup.
        if (is_autodetection_valid) {
            getLocation();
        }

        // Sets pan mode on the host activity's window, so the setting applies to the whole
        // activity and not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    private void onNextPressed(int id) {
        if (id == R.id.country_code) {
            showKeyPad(userIdEditTxt);
        }
    }

    /**
     * DONE reaches continueButtonFunctional even while the continue button is disabled, which is
     * why that method rechecks every input itself.
     */
    private void onDonePressed(int id) {
        if (id == R.id.user_id)
            continueButtonFunctional(mCountry, countryCodeEditTxt.getText().toString(), userIdEditTxt.getText().toString());
    }

    private void getLocation() {
        getRegistrationService().getLocation(new IRegistrationRequestsCallBack() {
            @Override
            public Object onPreExecute() {
                return null;
            }

            @Override
            public Object onPostExecute(ServiceResult<?> result) {
                // The flag is checked when the reply arrives, not when the request was sent. A
                // reply that lands after the user has typed a code or picked a country is
                // therefore ignored.
                if (is_autodetection_valid) {
                    if (result != null && result.getBody() != null) {
                        // The body is read as a Map whose "countryCode" entry is an ISO code. The
                        // code is resolved to a Country and passed with hasCode false, so the dial
                        // code field is filled in.
                        String countryCode = (String) ((Map) result.getBody()).get("countryCode");
                        if (countryCode != null) {
                            Country country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(countryCode);
                            setCountry(country, false);
                        }
                    }

                    // Cleared even when no country was found, so only the first handled reply can
                    // ever set the country.
                    is_autodetection_valid = false;
                }
                return null;
            }
        });
    }

    private void setCountry(Country country, boolean hasCode) {
        // The watcher is detached while the code field is written by code. Otherwise setText would
        // clear autodetection and start another lookup that feeds back into this method.
        countryCodeEditTxt.removeTextChangedListener(textWatcher);
        if (country != null) {
            countryNameTxtV.setText(country.getTitle());
            // hasCode true means the user typed this code, so the field is left untouched.
            // Otherwise the field gets the country's locale-formatted dial code and the keypad
            // moves to the user id field.
            if (!hasCode) {
                String formatNumber = LordedexMeUtils.localeFormatNumber(String.valueOf(country.getCode()));
                countryCodeEditTxt.setText(String.format("%s", formatNumber));

                showKeyPad(userIdEditTxt);

            }
        } else {
            countryNameTxtV.setText(R.string.choose_country);
            // A typed code with no matching country stays in the field so the user can correct it.
            // A null country from the location lookup, the list or an empty field clears the field
            // instead.
            if (!hasCode) {
                countryCodeEditTxt.setText("");
            }
        }

        countryCodeEditTxt.addTextChangedListener(textWatcher);
        // The selected country follows the last setCountry call, so typing a code with no match
        // deselects any earlier choice and disables the button.
        is_country_selected = country != null;
        mCountry = country;
        setButtonState();
    }


    private void setButtonState() {
        // Enabled only when a country is selected and the user id field is non-empty. It is called
        // after each change to either flag.
        boolean state = is_country_selected && is_user_id_filled;
        continueBtn.setEnabled(state);
    }

    private void continueButtonFunctional(Country country, String countryCode, String userId) {
        // Checks run in this order, and each failure shows one message and stops: a non-numeric
        // number, being offline, an empty code, then a number that cannot be converted or no
        // selected country.
        if (!LordedexMeUtils.isNumeric(userId)) {
            showInfoMessage(R.string.invalid_number_new);
            return;
        }

        if (!isOnline()) {
            showInfoMessage(R.string.not_connected);
            return;
        }

        if (countryCode.length() == 0) {
            showInfoMessage(R.string.choose_country);
            return;
        }

        String e164 = LordedexMeEngineUtils.getE164WithoutPlus(userId, countryCode, false);
        // A null conversion result is reported with the same message as a malformed number.
        if (e164 == null || country == null) {
            showInfoMessage(R.string.invalid_number_new);
            return;
        } else {
            hideKeyPad(userIdEditTxt);
        }

        // The normalized E.164 number, without the plus, is what gets saved and activated.
        final String fullNumber = e164;
        final LordedexMeRoamingNumber rNumber = new LordedexMeRoamingNumber();
        rNumber.setRoamingNumber(fullNumber);
        // The country's ISO, not its title, goes into the country-name field, and the activation
        // request below reads it back from there.
        rNumber.setCountryName(country.getIso());
        // The first request saves the number, and only a body equal to "OK", ignoring case, leads
        // to the second request that activates it. A thrown IOException is logged and leaves the
        // result null, which takes the failure path.
        AsyncTask<Void, Void, ServiceResult<String>> asynkTask = new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... voids) {
                ServiceResult<String> res = null;
                try {
                    res = LordedexMeHTTPServices.getInstance().editRoamingNumberByIso(rNumber, false);
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }
                return res;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                if (result != null) {
                    if ("OK".equalsIgnoreCase(result.getBody())) {
                        // Activation runs only after the save succeeded. isOK stays null when the
                        // call throws or returns null, and null is handled the same as false.
                        AsyncTask<Void, Void, Boolean> asynTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                ServiceResult<String> result = null;
                                Boolean isOK = null;
                                try {
                                    result = LordedexMeHTTPServices.getInstance().setActiveRoamingNumberByIso(rNumber.getCountryName(), false);
                                    if (result != null) {
                                        isOK = result.isOk();
                                    }
                                } catch (IOException e) {
                                    LordedexMeLog.e(TAG, e.getMessage(), e);
                                }
                                return isOK;
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);
                                if (aBoolean != null) {
                                    if (aBoolean) {
                                        hideKeyPad(countryCodeEditTxt);
                                        showInfoMessage(getString(R.string.successfully_activated_roaming));
                                        // The activated number is stored locally under
                                        // ACTIV_ROAMING_NUMBER only on full success. Every failure
                                        // path shows the same alert and still returns to the
                                        // previous screen.
                                        getStorageService().setSettings("ACTIV_ROAMING_NUMBER", rNumber.getRoamingNumber());
                                        back();
                                    } else {
                                        hideKeyPad(countryCodeEditTxt);
                                        showAlertWithMessage(R.string.wrong_adding_roaming);
                                        back();
                                    }
                                } else {
                                    hideKeyPad(countryCodeEditTxt);
                                    showAlertWithMessage(R.string.wrong_adding_roaming);
                                    back();
                                }
                            }
                        };
                        asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        hideKeyPad(countryCodeEditTxt);
                        showAlertWithMessage(R.string.wrong_adding_roaming);
                        back();
                    }
                } else {
                    hideKeyPad(countryCodeEditTxt);
                    showAlertWithMessage(R.string.wrong_adding_roaming);
                    back();
                }
            }
        };
        // Both network steps run on the shared thread pool. Their onPostExecute callbacks, which
        // update views and navigate, run on the main thread after each request completes.
        asynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LordedexMeLog.d(TAG, "onActivityResult");
        // 1915 is the request code used by chooseCountryClickListener. Other request codes and
        // non-OK results leave the current country unchanged.
        if (requestCode == 1915) {
            if (resultCode == Activity.RESULT_OK) {
                // Cleared before setCountry so that a location reply still in flight cannot
                // replace the country the user chose.
                is_autodetection_valid = false;
                Country country = (Country) data.getSerializableExtra("com.zalrebex.lordedex.active_country_new");
                // If the result carries no country, the country whose ISO is stored under
                // ACTIVE_COUNTRY_ISO in configuration is used instead. If that lookup also finds
                // nothing, the screen resets to the choose-country state.
                if(country == null){
                    String key = getConfigurationService().getString("ACTIVE_COUNTRY_ISO", "");
                    country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(key);
                }
                setCountry(country, false);

            }
        }
    }

}
