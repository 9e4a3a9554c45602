/*
 * Runs the registration step in which a four-digit PIN is typed in or picked up automatically,
 * then sent to the server to be checked. When the view is created a 90-second SMS countdown
 * starts, and setPinInfoState decides which texts, timer and button show in each Waiting state.
 * When the countdown ends, the screen offers a button that asks the server to contact the number
 * again. PINs reach checkPin from the text watcher, from NotificationCenter observers for calls
 * and SMS, and from a call-log poll. checkPin first stops those automatic sources, and applyPin
 * then submits the code. A successful reply stores the returned password and switches the host
 * activity to the success screen.
 */
package com.zalrebex.lordedex.screens.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeCountDownTimerVerifyPage;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.interfaces.IRegistrationRequestsCallBack;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Must be hosted by RegistrationActivity, because getScreenManager casts the host activity on
 * every call. Any other host would throw ClassCastException, and a detached fragment yields null,
 * which several callbacks test before touching views.
 */
public class EnterPinFragment extends BaseScreen {

    private final static String TAG = EnterPinFragment.class.getCanonicalName();

    /**
     * Set once by registerCallReceiver, whose null check on this field makes any later call return
     * early.
     */
    private BroadcastReceiver audioCallPinReceiver = null;
    /**
     * Set once by registerSmsReceiver and used there as the guard against adding the SMS observer
     * twice.
     */
    private BroadcastReceiver incomingSmsListener = null;
    /**
     * Non-null only while the call-log poll exists; stopCallLogReader cancels it and resets it to
     * null so startCallLogReader can create a new one.
     */
    private CountDownTimer callLogReaderTimer = null;
    private EditText enterPincode;
    private TextView timerText;
    private TextView infoText;
    private TextView getAudioPinBtn;
    /**
     * Display strings built in onCreateView and rebuilt in onConfigurationChanged. The
     * WithoutChangeNumber variants are shown in manual password mode. The time texts are format
     * patterns whose placeholder receives an mm:ss string.
     */
    private String infoTextSMS;
    private String infoTextSMSWithoutChangeNumber;
    private String infoTimeTextSMS;
    private String infoTextAUDIO;
    private String infoTextAUDIOWithoutChangeNumber;
    private String infoTimeTextAUDIO;
    /**
     * Exact server body that marks a wrong PIN; the same value is also passed as all three
     * analytics arguments.
     */
    private String PIN_CODE_IS_WRONG = "PIN_CODE_IS_WRONG";
    private String infoTextSpanPart;
    private String ATTEMPTS_TO_ENTER_PIN_ENDED = "ATTEMPTS_TO_ENTER_PIN_ENDED";
    /**
     * Countdown for the current Waiting state. stopVerifyTimer cancels it before startTimer
     * replaces it and while a new PIN is being requested.
     */
    private CountDownTimer verifyCountDownTimer;
    /**
     * Last state applied by setPinInfoState, used to redraw the screen after a configuration
     * change.
     */
    private Waiting currentPinInfoState = Waiting.PIN_SMS;

    private RegistrationManager mScreenManager;

    /**
     * Returns null once the fragment is detached; checkPin, applyPin, setPinInfoState and the
     * timer callback test for this before using it.
     */
    public RegistrationManager getScreenManager() {
        return (RegistrationActivity) getActivity();
    }

    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_pin, container, false);
        getScreenManager().setTitle(R.string.title_enter_pin);
        getScreenManager().setToolbarVisibility(true);
        getScreenManager().setBackIconVisibility(true);

        // Each info text embeds the user ID through String.format. The SMS strings are read from
        // the application's resources, while the audio info strings are read from the fragment's
        // own resources.
        infoTextSMS = String.format(LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code), getScreenManager().getUserID());
        infoTextSMSWithoutChangeNumber = String.format(LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code_without_change_phone), getScreenManager().getUserID());
        // Passed, together with spanCallback, to UIUtils.setSpannableTextView whenever the screen
        // is not in manual password mode.
        infoTextSpanPart = LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code_spannable_part);
        infoTimeTextSMS = LordedexMeApplication.getInstance().getResources().getString(R.string.pin_code_waiting_info_sms);

        infoTextAUDIO = String.format(getResources().getString(R.string.audio_pin_info_text), getScreenManager().getUserID());
        infoTextAUDIOWithoutChangeNumber = String.format(getResources().getString(R.string.audio_pin_info_text_without_change_phone), getScreenManager().getUserID());
        infoTimeTextAUDIO = LordedexMeApplication.getInstance().getResources().getString(R.string.pin_code_waiting_info);

        // The watcher submits the code as soon as the field holds exactly four characters.
        enterPincode = (EditText) view.findViewById(R.id.pin_code);
        enterPincode.addTextChangedListener(textWatcher);

        // setLetterSpacing exists only from API 21, so newer devices spread the characters apart
        // with a dash hint, and older ones fall back to the string resource hint.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterPincode.setLetterSpacing(0.5f);
            enterPincode.setHint("----");
        } else
            enterPincode.setHint(R.string.audio_pin_hint);

        infoText = (TextView) view.findViewById(R.id.info_text);
        timerText = (TextView) view.findViewById(R.id.timer_text);

        // A tap first shows a confirmation alert, and only its positive listener sends the request
        // to the server.
        getAudioPinBtn = (TextView) view.findViewById(R.id.get_audio_pin_text_view);
        getAudioPinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The country ISO of the current mobile network is sent along with the
                        // user ID.
                        String userCountryCode = ((TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
                        getRegistrationService().receiveCallOrSmsFromServer(getScreenManager().getUserID(), true, true, false, userCountryCode, new IRegistrationRequestsCallBack() {
                            @Override
                            public Object onPreExecute() {
                                String messageTxt = "";
                                // Fragment.getResources throws IllegalStateException when the
                                // fragment is detached; the progress dialog is then shown with an
                                // empty message instead of crashing.
                                try {
                                    messageTxt = EnterPinFragment.this.getResources().getString(R.string.progress_text_check_number);
                                } catch (IllegalStateException | Resources.NotFoundException e) {
                                    LordedexMeLog.e(TAG, e.getMessage());
                                }
                                ProgressDialogUtils.showDialog(EnterPinFragment.this.getActivity(), "", messageTxt, true);
                                LordedexMeLog.i(TAG, "receiveCallOrSmsFromServer onPreExecute");
                                return null;
                            }

                            @Override
                            public Object onPostExecute(ServiceResult<?> result) {
                                // Only a null reply is reported, as a connection error. Any
                                // non-null result, success or failure, just closes the dialog and
                                // leaves the screen state as it was.
                                ProgressDialogUtils.dismissCurrentDialog();
                                if (result == null) {
                                    showInfoMessage(R.string.not_connected_server_error);
                                    return null;
                                }
                                return null;
                            }
                        });
                    }
                };

                String messageTepm = String.format(getResources().getString(R.string.audio_pin_alert_dialog_message), getScreenManager().getUserID());
                AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.verify_number_txt, messageTepm, R.string.ok, R.string.cancel, positiveListener, null, false);
            }
        });
        // The SMS countdown starts as soon as the view exists, so each view creation restarts the
        // full 90-second wait.
        startTimer(Waiting.PIN_SMS);

        // Checks the storage, contacts and call permissions with a null callback; if call-log
        // access is missing, getLastCallDetails later returns null instead of failing.
        LordedexPermissionUtils.hasPermissionForRegistration(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL, null);
        // The SIM identifier, derived from a stored configuration value, is written back into the
        // configuration service under its own key.
        String userSimId = LordedexMeUtils.getSimId(getActivity(), getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", ""));
        getConfigurationService().putString("com.zalrebex.lordedex.USER_SIM_ID", userSimId);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenManager().setTitle(R.string.title_enter_pin);
        // Strings are rebuilt so they follow the new configuration's resources. The current state
        // is then shown again, while any running countdown keeps going.
        enterPincode.setHint(getString(R.string.audio_pin_hint));
        getAudioPinBtn.setText(getString(R.string.verify_number_txt));

        infoTextSMS = String.format(LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code), getScreenManager().getUserID());
        infoTextSMSWithoutChangeNumber = String.format(LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code_without_change_phone), getScreenManager().getUserID());
        infoTextSpanPart = LordedexMeApplication.getInstance().getResources().getString(R.string.info_sent_pin_code_spannable_part);
        infoTimeTextSMS = LordedexMeApplication.getInstance().getResources().getString(R.string.pin_code_waiting_info_sms);

        infoTextAUDIO = String.format(getResources().getString(R.string.audio_pin_info_text), getScreenManager().getUserID());
        infoTextAUDIOWithoutChangeNumber = String.format(getResources().getString(R.string.audio_pin_info_text_without_change_phone), getScreenManager().getUserID());
        infoTimeTextAUDIO = LordedexMeApplication.getInstance().getResources().getString(R.string.pin_code_waiting_info);
        // Passing 0 ms formats the time as 00:00 in the states that show it. If the current state
        // is PIN_AUDIO_CALL, this call also fires a new getPin request.
        setPinInfoState(currentPinInfoState, 0);
    }

    /**
     * PIN_SMS waits for the SMS code, and PIN_AUDIO_INFO shows the request button. PIN_AUDIO_TIME
     * and PIN_AUDIO_CALL show the audio countdown, with CALL also requesting a PIN.
     * PIN_LIMIT_REACHED hides the info, the timer and the button.
     */
    public enum Waiting {
        PIN_SMS, PIN_AUDIO_INFO, PIN_LIMIT_REACHED, PIN_AUDIO_TIME, PIN_AUDIO_CALL
    }

    /**
     * Applies one state to the views and records it in currentPinInfoState; when the fragment is
     * detached it returns before recording anything.
     */
    private void setPinInfoState(Waiting state, long millisUntilFinished) {
        // Remaining time as zero-padded minutes and seconds. 90000 ms gives "01:30".
        long seconds = (millisUntilFinished / 1000);
        String minutes = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);

        // Checked after formatting but before any view access, so a timer callback that arrives
        // after detach changes nothing.
        if (getScreenManager() == null) return;
        currentPinInfoState = state;

        switch (state) {
            case PIN_SMS:
                // Manual password mode shows plain text without the clickable link back to number
                // entry.
                if (getScreenManager().isPasswordManuallyMode()) {
                    infoText.setText(infoTextSMSWithoutChangeNumber);
                } else {
                    UIUtils.setSpannableTextView(infoText, infoTextSMS, infoTextSpanPart, spanCallback);
                }
                // The pattern's placeholder receives the mm:ss string, e.g. 90000 ms is shown as
                // 01:30.
                timerText.setText(String.format(infoTimeTextSMS, minutes));
                infoText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
                getAudioPinBtn.setVisibility(View.GONE);
                break;
            case PIN_AUDIO_INFO:
                if (getScreenManager().isPasswordManuallyMode()) {
                    infoText.setText(infoTextAUDIOWithoutChangeNumber);
                } else {
                    UIUtils.setSpannableTextView(infoText, infoTextAUDIO, infoTextSpanPart, spanCallback);
                }
                // No countdown runs in this state, so the timer line is cleared and hidden and the
                // request button becomes visible.
                timerText.setText("");
                infoText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                getAudioPinBtn.setVisibility(View.VISIBLE);
                break;
            // infoText keeps its content and is only hidden.
            case PIN_AUDIO_TIME:
                timerText.setText(String.format(infoTimeTextAUDIO, minutes));
                infoText.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                getAudioPinBtn.setVisibility(View.GONE);
                break;
            case PIN_AUDIO_CALL:
                timerText.setText(String.format(infoTimeTextAUDIO, minutes));
                infoText.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);
                // Requests the audio PIN with a progress dialog. On success getPin restarts the
                // countdown as PIN_AUDIO_TIME rather than PIN_AUDIO_CALL, so the request is not
                // repeated.
                getPin(Waiting.PIN_AUDIO_TIME, true);
                break;
            // Hides the info, the timer and the request button, so no further PIN request can be
            // started from this screen.
            case PIN_LIMIT_REACHED:
                infoText.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                getAudioPinBtn.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        LordedexMeLog.i(TAG, "TIMER_TEXT = " + timerText.getText().toString());
    }

    /**
     * Any state other than PIN_SMS asks for an audio PIN. The language sent is the default
     * locale's language code, e.g. "en".
     */
    private void getPin(Waiting state, boolean showNotifyDialog) {
        final boolean isAUDIO = state != Waiting.PIN_SMS;
        getRegistrationService().getVerify(getScreenManager().getUserID(), Locale.getDefault().getLanguage(), isAUDIO, new IRegistrationRequestsCallBack() {
            @Override
            public Object onPreExecute() {
                // The button stays disabled until the reply arrives, and the running countdown is
                // stopped so it cannot switch states while the request is pending.
                getAudioPinBtn.setEnabled(false);

                String getVerify = "";
                try {
                    getVerify = EnterPinFragment.this.getResources().getString(R.string.progress_text_get_verify);
                } catch (IllegalStateException | Resources.NotFoundException e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
                // showNotifyDialog gates both showing and dismissing the progress dialog, so the
                // two stay paired.
                if (showNotifyDialog) {
                    ProgressDialogUtils.showDialog(EnterPinFragment.this.getActivity(), "", getVerify, true);
                }
                stopVerifyTimer();
                LordedexMeLog.i(TAG, "REGISTRATION getVerify() onPreExecute");
                return null;
            }

            @Override
            public Object onPostExecute(ServiceResult<?> result) {
                LordedexMeLog.i(TAG, "REGISTRATION getVerify() onPostExecute");
                getAudioPinBtn.setEnabled(true);

                if (showNotifyDialog) {
                    ProgressDialogUtils.dismissCurrentDialog();
                }
                if (result != null) {
                    if (result.isOk()) {
                        // On success the countdown restarts in the requested state, e.g. 20
                        // seconds for PIN_AUDIO_TIME.
                        startTimer(state);
                    } else {
                        // Only the message "daily limit reached" (in any letter case) is handled.
                        // Other server errors leave the countdown stopped and the state unchanged.
                        if (result.getMessage().equalsIgnoreCase("daily limit reached")) {
                            setPinInfoState(Waiting.PIN_LIMIT_REACHED, 0);
                            AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.audio_pin_limit_title, R.string.audio_pin_limit_message, R.string.close, null, false);
                        }
                    }
                } else {
                    // A null result means no connection. The retry button calls getPin again with
                    // the same state and always shows the progress dialog.
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPin(state, true);
                        }
                    };
                    AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.titel_pinngleme, R.string.not_connected, R.string.button_try_again, positiveListener, true);
                }
                return null;
            }
        });
    }

    /**
     * Runs on every edit and checks only for exactly four characters. Deleting from five
     * characters back to four therefore submits the code again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 4) {
                checkPin(s.toString(), true, false, false);
            }
        }
    };

    /**
     * Common entry point for typed and automatic PINs. When automatic verification is enabled, it
     * stops the call, SMS and call-log sources first, so later automatic codes are ignored; since
     * they start only in onCreate, even a wrong typed PIN ends automatic detection for this
     * fragment.
     */
    private void checkPin(String code, boolean userEntered_, boolean isCallOrSms, boolean isCall) {
        stopAutoVerifySystem();
        LordedexMeLog.i(TAG, "Checking pin isAutoPin " + isCallOrSms + " isAutoAudio " + isCall);

        if (getScreenManager() == null) return;

        applyPin(code, isCallOrSms, isCall);
    }

    /**
     * The server reply picks the next step: a wrong PIN shows a retry alert, any other failure
     * returns to number entry, and success stores the password and shows the success screen.
     */
    private void applyPin(String code, final boolean isCallOrSms, final boolean isCall) {
        if ((getScreenManager() == null)) return;

        getRegistrationService().sendPinCodeToServer(getScreenManager().getUserID(), code, new IRegistrationRequestsCallBack() {
            @Override
            public Object onPreExecute() {
                String setVerify = "";
                try {
                    setVerify = EnterPinFragment.this.getResources().getString(R.string.progress_text_set_verify);
                } catch (IllegalStateException | Resources.NotFoundException e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
                ProgressDialogUtils.showDialog(EnterPinFragment.this.getActivity(), "", setVerify, true);
                return null;
            }

            @Override
            public Object onPostExecute(ServiceResult<?> result) {
                // When the fragment is no longer attached, all UI work is skipped, including
                // dismissing the progress dialog.
                if (EnterPinFragment.this.getContext() == null) {
                    return null;
                }
                ProgressDialogUtils.dismissCurrentDialog();
                if (result == null) {
                    // A null result is treated as a connection failure.
                    showAlertWithMessage(R.string.not_connected_server_error);
                    return null;
                }

                if (!result.isOk()) {
                    // The body is cast to String and compared exactly with the marker. Any other
                    // failure, including one with a null body, sends the user back to enter the
                    // number again.
                    if (result.getBody() != null && ((String) result.getBody()).equals(PIN_CODE_IS_WRONG)) {
                        AnalyticsEvents.getInstance().logEvent(PIN_CODE_IS_WRONG, PIN_CODE_IS_WRONG, PIN_CODE_IS_WRONG);
                        AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 5, "pin_code_is_wrong");

                        AlertDialogUtils.showAlertWithMessage(EnterPinFragment.this.getActivity(),
                                R.string.verification_failed_title, R.string.verification_failed_message, R.string.button_try_again, null, true);
                    } else {
                        getScreenManager().show(RegistrationActivity.StackEnum.ENTER_USER_ID);
                    }
                } else {
                    Object body = result.getBody();
                    // A successful reply without a body leaves the screen as it is, with the
                    // progress dialog already closed.
                    if (body == null) return null;

                    String responsePassword = (String) body;
                    // The body is the account password; it is stored on the activity before
                    // switching to the success screen.
                    getScreenManager().setPassword(responsePassword);
                    getScreenManager().show(RegistrationActivity.StackEnum.AUTO_PIN_SUCCESS_SCREEN);
                    AnalyticsEvents.getInstance().logEvent("SUCCESSFULLY_REGISTERED", "SUCCESSFULLY_REGISTERED", "SUCCESSFULLY_REGISTERED");
                    AnalyticsEventsNew.getInstance().logEvent("_REGISTRATION_EVENT", 3, "successfully_registered");
                }
                return null;
            }
        });
    }

    /**
     * PIN_SMS waits 90 s and every other state waits 20 s. The time pattern is set only for
     * PIN_SMS and the two audio countdown states and stays empty otherwise.
     */
    private void startTimer(Waiting state) {
        stopVerifyTimer();
        String infoTimeText = "";

        long durationMillis = 20000;
        switch (state) {
            case PIN_SMS:
                durationMillis = 90000;
                infoTimeText = infoTimeTextSMS;
                break;
            case PIN_AUDIO_CALL:
            case PIN_AUDIO_TIME:
                infoTimeText = infoTimeTextAUDIO;
                break;
            default:
                break;
        }
        // Shows the full duration right away, e.g. "01:30", before the first tick arrives.
        setPinInfoState(state, durationMillis);
        // finalDialog is called with data; when it is a Waiting value, PIN_SMS and all audio
        // states move to PIN_AUDIO_INFO, while PIN_LIMIT_REACHED or non-Waiting data change
        // nothing.
        verifyCountDownTimer = new LordedexMeCountDownTimerVerifyPage(state, durationMillis, 1000, timerText, infoTimeText) {
            @Override
            public void finalDialog(Object data) {
                cancel();
                if (data instanceof Waiting) {
                    if (getScreenManager() == null) return;

                    Waiting state = (Waiting) data;
                    switch (state) {
                        case PIN_SMS:
                            setPinInfoState(Waiting.PIN_AUDIO_INFO, 0);
                            break;
                        case PIN_AUDIO_CALL:
                        case PIN_AUDIO_INFO:
                        case PIN_AUDIO_TIME:
                            setPinInfoState(Waiting.PIN_AUDIO_INFO, 0);
                            break;
                        default:
                            break;
                    }
                }
                LordedexMeLog.i(TAG, "REGISTRATION verifyCountDownTimer finalDialog()");
            }
        };
        verifyCountDownTimer.start();
        // The keyboard is opened on the PIN field each time a countdown starts.
        showKeyPad(enterPincode);
    }

    /**
     * Cancels without clearing the reference; startTimer later overwrites it.
     */
    private void stopVerifyTimer() {
        if (verifyCountDownTimer != null) {
            verifyCountDownTimer.cancel();
        }
    }

    /**
     * The clickable part of the info text returns to number entry. updateDrawState keeps the
     * inherited link styling but removes the underline.
     */
    ClickableSpan spanCallback = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            LordedexMeLog.i(TAG, "REGISTRATION spanCallback onClick()");
            getScreenManager().goBackTo(RegistrationActivity.StackEnum.ENTER_USER_ID);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The automatic sources start here, before any view exists, and stop in onDestroy or at the
     * first checkPin, so they outlive view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAutoVerifySystem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAutoVerifySystem();
    }

    /**
     * Everything is gated on one constant, so when it is false neither starting nor stopping does
     * anything.
     */
    private void startAutoVerifySystem() {
        if (LordedexMeConstants.IS_AUTO_CALL_VERIFICATION_ENABLED) {
            registerCallReceiver();
            registerSmsReceiver();
            startCallLogReader();
        }
    }

    private void stopAutoVerifySystem() {
        if (LordedexMeConstants.IS_AUTO_CALL_VERIFICATION_ENABLED) {
            unregisterCallReceiver();
            unregisterSmsReceiver();
            stopCallLogReader();
        }
    }

    /**
     * Synchronized on the fragment, like the other register and unregister methods. The observer
     * is added only while an activity is attached.
     */
    private synchronized void registerCallReceiver() {
        if (audioCallPinReceiver != null) return;

        audioCallPinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String incomingNumber = intent.getStringExtra("com.zalrebex.lordedex.PHONE_NUMBER_FOR_LOGIN");
                LordedexMeLog.i("CALL_RECEIVER", "INCOMING_CALL_NUMBER_FROM_RECEIVER ==== " + incomingNumber);
                if (incomingNumber != null && incomingNumber.length() > 4) {
                    checkPin(incomingNumber, false, true, true);
                    AnalyticsEvents.getInstance().logEvent("RECEIVED_CALL", "RECEIVED_CALL", "RECEIVED_CALL");
                }
            }
        };
        if (getActivity() != null) {
            // The observer is keyed by this fragment and notification type, which matches the
            // removeObserver call in unregisterCallReceiver.
            NotificationCenter.INSTANCE.addObserver(
                    this,
                    NotificationCenter.NotificationType.CALLING_PHONE_NUMBER_FOR_LOGIN,
                    (data) -> {
                        // A payload that is not an Intent is ignored.
                        Intent intent = null;
                        if (data instanceof Intent) {
                            intent = (Intent) data;
                        }

                        if (intent == null) {
                            return Unit.INSTANCE;
                        }
                        String incomingNumber = intent.getStringExtra("com.zalrebex.lordedex.PHONE_NUMBER_FOR_LOGIN");
                        LordedexMeLog.i("CALL_RECEIVER", "INCOMING_CALL_NUMBER_FROM_RECEIVER ==== " + incomingNumber);
                        // Any number longer than four characters is submitted whole as the PIN,
                        // e.g. a nine-digit caller number is sent as it is.
                        if (incomingNumber != null && incomingNumber.length() > 4) {
                            checkPin(incomingNumber, false, true, true);
                        }
                        return Unit.INSTANCE;
                    }
            );
            LordedexMeLog.i(TAG, "CALL Receiver registered");
        }

    }

    /**
     * Follows the same pattern as the call observer, but parses the PIN out of the SMS text.
     */
    private synchronized void registerSmsReceiver() {
        if (incomingSmsListener != null) return;

        incomingSmsListener = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String smsText = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");

                // The PIN is whatever follows the first colon in the SMS text
                if (smsText != null) {
                    if (smsText.toLowerCase().contains(":") && !smsText.endsWith(":")) {
                        // For "Your code: 1234" this yields "1234"; text ending in a colon is
                        // skipped.
                        String password = smsText.substring(smsText.indexOf(":") + 1).trim();
                        checkPin(password, false, true, false);
                        AnalyticsEvents.getInstance().logEvent("RECEIVED_SMS", "RECEIVED_SMS", "RECEIVED_SMS");
                    }
                }
            }
        };
        if (getActivity() != null) {
            NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER, (data) -> {
                        Intent intent = null;
                        if (data instanceof Intent) {
                            intent = (Intent) data;
                        }
                        if (intent == null) return Unit.INSTANCE;

                        String smsText = intent.getStringExtra("com.zalrebex.lordedex.generic_sms_text");

                        if (smsText != null) {
                            // Parses the same way as the receiver, splitting only at the first
                            // colon, so "A:12:34" yields "12:34".
                            if (smsText.toLowerCase().contains(":") && !smsText.endsWith(":")) {
                                String password = smsText.substring(smsText.indexOf(":") + 1).trim();
                                checkPin(password, false, true, false);
                            }
                        }
                        return Unit.INSTANCE;
                    }
            );
        }
        LordedexMeLog.i(TAG, "SMS Receiver registered");
    }

    /**
     * Removes the call observer registered for this fragment, keyed by the fragment and
     * notification type.
     */
    private synchronized void unregisterCallReceiver() {
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.CALLING_PHONE_NUMBER_FOR_LOGIN);
    }

    private synchronized void unregisterSmsReceiver() {
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GENERIC_SMS_RECEIVER);
    }

    /**
     * The fixed 90 s total is used to work out the time elapsed since the poll started.
     */
    private final long callLogReaderTimerDurF = 90000L;
    /**
     * Starts at 90 s and is overwritten with the remaining time on each tick, so a restarted
     * reader runs only for whatever time was left.
     */
    private long callLogReaderTimerDur = 90000L;
    /**
     * Poll period: about 18 checks over 90 seconds.
     */
    private int callLogReaderTimerDeltMils = 5000;
    /**
     * The call-log poll does not submit any number held in this list.
     */
    private List<String> checkedNumbers = new ArrayList<>();

    private synchronized void startCallLogReader() {

        if (callLogReaderTimer != null) return;

        callLogReaderTimer = new CountDownTimer(callLogReaderTimerDur, callLogReaderTimerDeltMils) {
            @Override
            public void onTick(long millisUntilFinished) {
                LordedexMeLog.i(TAG, "Read phone number timer tick " + millisUntilFinished / 1000);

                callLogReaderTimerDur = millisUntilFinished;
                // The allowed call age is the time elapsed since the poll started. With 60000 ms
                // left, 90000 − 60000 = 30000, so only a call logged in the last 30 s counts.
                String phoneNumber = getLastCallDetails(getContext(), callLogReaderTimerDurF - millisUntilFinished);
                if (phoneNumber != null && !checkedNumbers.contains(phoneNumber)) {
                    // Submits the caller's number as the PIN, in the same way as the call
                    // observer.
                    checkPin(phoneNumber, false, true, true);
                }
            }

            @Override
            public void onFinish() {
                LordedexMeLog.i(TAG, "Read phone number timer Finish");
            }
        }.start();
    }

    private synchronized void stopCallLogReader() {
        if (callLogReaderTimer == null) return;

        callLogReaderTimer.cancel();
        callLogReaderTimer = null;
    }

    // Returns the number of the latest non-outgoing call if it arrived within timerDue milliseconds, otherwise null
    private static String getLastCallDetails(Context context, long timerDue) {
        // Every failure, including a SecurityException when call-log access is denied or a null
        // cursor from the query, ends in a catch block that returns null.
        try {
            String[] projection = new String[]{
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NORMALIZED_NUMBER,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.DATE
            };
            // Appending LIMIT 1 to the newest-first sort order returns at most the latest call-log
            // entry.
            Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC LIMIT 1");

            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            String phoneNumber = null;
            String callType;
            String callDate;

            if (cursor.moveToNext()) {
                phoneNumber = cursor.getString(number);
                callType = cursor.getString(type);
                callDate = cursor.getString(date);
                // TYPE is read as a string and parsed. Outgoing calls are discarded, and every
                // other type goes on to the age check.
                int dircode = Integer.parseInt(callType);
                switch (dircode) {
                    case CallLog.Calls.OUTGOING_TYPE:
                        phoneNumber = null;
                        break;
                    default:
                        // DATE is in epoch milliseconds. A call 4000 ms old is kept when timerDue
                        // is 5000 and dropped when timerDue is 3000.
                        Long delta = System.currentTimeMillis() - Long.valueOf(callDate);
                        LordedexMeLog.i(TAG, "Read phone number last number delta " + delta + " timerDue " + timerDue);
                        if (delta > timerDue) {
                            phoneNumber = null;
                        }
                }
            }
            cursor.close();
            return phoneNumber;
        } catch (SecurityException e) {
            LordedexMeLog.e(TAG, e.getMessage());
            return null;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
            return null;
        }
    }
}
