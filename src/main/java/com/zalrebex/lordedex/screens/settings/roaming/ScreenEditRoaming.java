/*
 * Lets the user edit one saved roaming number. onResume fills the country label, dial code and
 * local number from the configuration keys "putCountry", "putZipCode" and "putNumber", which
 * ScreenMyRoamings writes before opening this screen. Continue checks the input, builds an E.164
 * number without the plus, and sends it with the saved country ISO to the HTTP service on a
 * background AsyncTask. An "OK" reply takes the user back; any other outcome shows an alert whose
 * button also goes back. A TextWatcher keeps the continue button enabled only while the number
 * field has text.
 */
package com.zalrebex.lordedex.screens.settings.roaming;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;

public class ScreenEditRoaming extends BaseScreen {

    /**
     * Used both as the screen id given to BaseScreen and as the log tag for request failures.
     */
    private static final String TAG = ScreenEditRoaming.class.getCanonicalName();

    private EditText userIdEditTxt;
    private TextView countryNameTxtV;
    private AppCompatButton continueBtn;
    private EditText countryCodeEditTxt;


    public ScreenEditRoaming() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.EDITROAMING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.screen_edit_roaming, container,
                false);

        countryNameTxtV = (TextView) result.findViewById(R.id.country_name);
        countryCodeEditTxt = result.findViewById(R.id.country_code);
        UIUtils.setUITextDirection(countryNameTxtV);
        userIdEditTxt = result.findViewById(R.id.user_id);

        userIdEditTxt.addTextChangedListener(textChangeListener);

        continueBtn = result.findViewById(R.id.continue_btn);

        UIUtils.setButtonTint(continueBtn, getActivity(), R.color.app_main_color, R.color.app_gray_2);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButtonFunctional();
            }
        });

        userIdEditTxt.addTextChangedListener(textChangeListener);

        // Posting defers showKeyPad until the field is attached and laid out, so the keyboard has
        // a view to target.
        userIdEditTxt.post(new Runnable() {

            @Override
            public void run() {
                showKeyPad(userIdEditTxt);
            }
        });

        // ADJUST_PAN pans the window so the focused field stays above the keyboard instead of
        // resizing the layout; it applies to the whole activity window, not only this screen.
        Window window = getActivity().getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return result;
    }

    private void continueButtonFunctional() {
        // The keyboard is closed first so it does not cover the alert or linger after navigation.
        hideKeyBoard();

        if (userIdEditTxt.getText().length() == 0) {
            showAlertWithMessage(R.string.enter_phone_number);
        } else {

            String phoneNumber = userIdEditTxt.getText().toString();
            String countryCode = countryCodeEditTxt.getText().toString();
            // The ISO comes from configuration, not from the edited dial code, so the request
            // keeps the country of the entry picked in the list.
            String countryIso = getConfigurationService().getString("putCountry", "222222");

            // The engine gets the full "+" form plus the dial code and returns null when it cannot
            // normalize the number.
            String e164 = LordedexMeEngineUtils.getE164WithoutPlus("+" + countryCode + phoneNumber, countryCode, false);

            // Three checks reject input: non-digits in the local part, a failed normalization, or
            // nine or fewer combined digits. For example, "374" + "123456" gives 9 characters and
            // is rejected, while "374" + "91234567" gives 11 and passes. The null screen type
            // keeps the user here after OK.
            if (LordedexMeUtils.isNumeric(phoneNumber) == false || e164 == null || (countryCode + phoneNumber).length() <= 9) {
                showAlertWithMessageRoaming(R.string.invalid_number, null);
            } else {
                // Stored without "+", as the normalized E.164 number, for example "37491234567".
                final String number = e164;

                final LordedexMeRoamingNumber rNumber = new LordedexMeRoamingNumber();
                rNumber.setRoamingNumber(number);
                rNumber.setCountryName(countryIso);

                // The request runs on THREAD_POOL_EXECUTOR so the UI thread is not blocked;
                // onPostExecute runs back on the UI thread.
                new AsyncTask<Void, Void, ServiceResult<String>>() {
                    @Override
                    protected ServiceResult<String> doInBackground(Void... params) {
                        ServiceResult<String> result = null;
                        try {
                            result = LordedexMeHTTPServices.getInstance().editRoamingNumberByIso(rNumber, false);
                        } catch (IOException ex) {
                            // The IOException is only logged and result stays null, which
                            // onPostExecute reports like a non-OK reply.
                            LordedexMeLog.e(TAG, ex.getMessage(), ex);
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(ServiceResult<String> result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            // Success is only a body equal to "OK" ignoring case; a passed screen
                            // type makes the failure alert's button go back as well.
                            if ("OK".equalsIgnoreCase(result.getBody())) {
                                back();
                            } else {
                                showAlertWithMessageRoaming(R.string.wrong_adding_roaming, ScreenMyRoamings.class);
                            }
                        } else {
                            showAlertWithMessageRoaming(R.string.wrong_adding_roaming, ScreenMyRoamings.class);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * screenType is only tested for null: when non-null, pressing OK calls back(); when null, the
     * dialog just closes. Because the dialog is not cancelable, that button is the only way out.
     */
    protected void showAlertWithMessageRoaming(int resId, final Class<?> screenType) {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(R.string.titel_pinngleme);
        alertDialog.setMessage(resId);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (screenType != null) {
                    back();
                }
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the field itself instead of s; setText in onResume also fires it, so a prefilled
     * number enables the button.
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String text = userIdEditTxt.getText().toString();
            if (text.length() >= 1) {
                continueBtn.setEnabled(true);
            } else {
                continueBtn.setEnabled(false);
            }
        }

        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The defaults apply only when the keys were never written.
        final String savedNumber = getConfigurationService().getString("putNumber", "11111");
        final String savedCountry = getConfigurationService().getString("putCountry", "222222");
        final String savedZipCode = getConfigurationService().getString("putZipCode", "333333");

        // The country looked up from the saved ISO is used directly for the title.
        Country country = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(savedCountry);
        String title = country.getTitle();
        countryNameTxtV.setText(title);
        // The dial code is locale-formatted before display, and continueButtonFunctional later
        // reads back that formatted text.
        String formatNumber = LordedexMeUtils.localeFormatNumber(savedZipCode);
        countryCodeEditTxt.setText(formatNumber);
        userIdEditTxt.setText(savedNumber);
    }

    /**
     * Uses the number field's window token, so the field must still be attached when this runs.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.isFullscreenMode();
        imm.hideSoftInputFromWindow(userIdEditTxt.getWindowToken(), 0);
        imm.isFullscreenMode();
    }
}
