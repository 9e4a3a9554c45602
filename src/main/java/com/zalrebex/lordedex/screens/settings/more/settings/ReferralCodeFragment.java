/*
 * Shows a settings screen where the user enters or removes a referral code, with the stored code
 * deciding which controls appear. On creation, the saved setting picks between a locked field
 * (with a delete control only if a constant allows it) and an editable field with a confirm
 * control. Confirming checks connectivity and code length, then sends the code to the HTTP service
 * in a background task. On success it saves the code, goes back and shows a message built from the
 * response body. Deleting sends an empty code the same way and, on success, clears the setting and
 * resets the views to the editable state.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.io.IOException;

public class ReferralCodeFragment extends BaseScreen {

    private final String TAG = ReferralCodeFragment.class.getCanonicalName();
    private EditText referralCodePleace;
    private View progressBar;
    private ImageView doneButton;
    private TextView referralCodeTextView;
    /**
     * Fixed from a constant when the fragment is built; decides whether a stored code can be
     * removed from this screen.
     */
    private final boolean canDeleteReferral = LordedexMeConstants.CAN_DELETE_REFERRAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.referral_code_fragment, container, false);
        referralCodePleace = (EditText) rootView.findViewById(R.id.code_place_holder);
        progressBar = rootView.findViewById(R.id.progress_layout);
        doneButton = (ImageView) rootView.findViewById(R.id.done_button);
        ImageView delteImg = (ImageView) rootView.findViewById(R.id.delete_button);
        referralCodeTextView = (TextView) rootView.findViewById(R.id.referral_code_text_view);

        // The empty default sends a missing setting into the editable branch. Lengths of two or
        // less also count as no code: a stored "AB" leaves the field editable, while "ABC" locks
        // it.
        String s = getStorageService().getStringSetting(LordedexMeConstants.REFERRAL_CODE, "");
        if (s.length() > 2) {
            referralCodePleace.setText(s);
            // A stored code is read-only here; it can only be cleared through the delete control,
            // when that control is allowed.
            referralCodePleace.setEnabled(false);
            doneButton.setVisibility(View.GONE);
            if (canDeleteReferral) {
                delteImg.setVisibility(View.VISIBLE);
                referralCodeTextView.setText(R.string.settings_referral_code_delete_text);
            } else {
                delteImg.setVisibility(View.GONE);
                referralCodeTextView.setText("");
            }
        } else {
            // This editable state matches what a successful removal restores in
            // removeReferralCode.
            referralCodePleace.setEnabled(true);
            delteImg.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            referralCodeTextView.setText(R.string.settings_referral_incorrect_alert_text);
        }
        // Both listeners are field initializers, so they already exist when onCreateView runs.
        doneButton.setOnClickListener(doneButtonClickListener);
        delteImg.setOnClickListener(deleteButtonClickListener);
        return rootView;
    }

    private View.OnClickListener doneButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The typed text is sent as is, with no trimming.
            String code = referralCodePleace.getText().toString();
            addReferralCode(code, progressBar);
        }
    };

    private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view is the delete image, passed along so the result callback can hide
            // it after a successful removal.
            removeReferralCode(v, progressBar);
        }
    };

    /**
     * Progress is shown first, and each local rejection hides it again. The online check runs
     * before the length check, so an offline user with a short code sees the no-internet message.
     */
    private void addReferralCode(final String referralCode, final View progress) {
        progress.setVisibility(View.VISIBLE);
        if (Engine.getInstance().getNetworkService().isOnline()) {
            // Only codes longer than five characters are sent: "ABCDE" is rejected locally, while
            // "ABCDEF" goes to the server.
            if (referralCode.length() > 5) {
                new AsyncTask<Void, Void, ServiceResult<String>>() {

                    @Override
                    protected ServiceResult<String> doInBackground(Void... params) {
                        // An IOException is printed and becomes a null result, which onPostExecute
                        // reports with the server error message.
                        try {
                            return LordedexMeHTTPServices.getInstance().enterReferralCode(referralCode, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(ServiceResult<String> result) {
                        super.onPostExecute(result);
                        progress.setVisibility(View.GONE);
                        if (result != null) {
                            if (result.isOk()) {
                                // The code is saved before leaving, so the next onCreateView finds
                                // it and shows the locked state.
                                getStorageService().setSettings(LordedexMeConstants.REFERRAL_CODE, referralCode);
                                back();
                                String successFormat = getResources().getString(R.string.settings_referral_success_alert_text);
                                // The success string is a format pattern, and the response body
                                // fills its placeholder.
                                showInfoMessage(String.format(successFormat, result.getBody()));
                            } else {
                                showInfoMessage(R.string.settings_referral_incorrect_server_alert_text);
                            }
                        } else {
                            showInfoMessage(R.string.settings_referral_incorrect_server_alert_text);
                        }
                    }
                }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
            } else {
                progress.setVisibility(View.GONE);
                showInfoMessage(R.string.settings_referral_incorrect_alert_text);
            }
        } else {
            progress.setVisibility(View.GONE);
            showInfoMessage(R.string.settings_referral_nointernet_alert_text);
        }
    }

    /**
     * Unlike addReferralCode, progress is shown only after the online check passes.
     */
    private void removeReferralCode(final View deleteButton, final View progress) {
        if (Engine.getInstance().getNetworkService().isOnline()) {
            progress.setVisibility(View.VISIBLE);
            new AsyncTask<Void, Void, ServiceResult<String>>() {

                @Override
                protected ServiceResult<String> doInBackground(Void... params) {
                    try {
                        // The same call used for adding is made with an empty code; this is how
                        // removal is requested.
                        return LordedexMeHTTPServices.getInstance().enterReferralCode("", true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ServiceResult<String> result) {
                    super.onPostExecute(result);
                    progress.setVisibility(View.GONE);
                    if (result != null) {
                        if (result.isOk()) {
                            // Storing "" makes a later onCreateView treat the code as absent,
                            // because its length is not above two.
                            getStorageService().setSettings(LordedexMeConstants.REFERRAL_CODE, "");
                            // The views are reset to the state onCreateView builds when no code is
                            // stored, so a new code can be entered without reopening the screen.
                            referralCodePleace.setEnabled(true);
                            referralCodePleace.setText("");
                            deleteButton.setVisibility(View.GONE);
                            doneButton.setVisibility(View.VISIBLE);
                            referralCodeTextView.setText(R.string.settings_referral_incorrect_alert_text);
                            showInfoMessage(R.string.settings_referral_success_alert_title);
                        } else {
                            showInfoMessage(R.string.settings_referral_nointernet_alert_title);
                        }
                    } else {
                        // A null result means doInBackground caught an IOException.
                        showInfoMessage(R.string.settings_referral_incorrect_server_alert_text);
                    }
                }
            }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
        } else {
            progress.setVisibility(View.GONE);
            showInfoMessage(R.string.settings_referral_nointernet_alert_text);
        }
    }
}
