/*
 * A phone dialer screen where keypad buttons edit a number field and a call button acts on it.
 * Each text change refits the font to the field width and starts a background thread that looks
 * for a matching phone contact or stored profile. That thread posts its name to a label and
 * records the match in shared fields that the name-tap listener later reads. The call button
 * either calls a short number directly or opens a bottom sheet of call, chat, call-out and
 * call-back actions. While the sheet is open, an asynchronous check fills mCheckNumberResult,
 * which gates those actions. The last dialed number is kept in the configuration service and
 * restored when the field is empty or the user returns from a call.
 */
package com.zalrebex.lordedex.screens.phone;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.adapter.BottomSheetAdapter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.DialerUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScreenTabDialer extends BaseScreen {
    private final String TAG = ScreenTabDialer.class.getCanonicalName();
    Animation animZoomIn;
    Animation animZoomIn2;
    private boolean isCallBackEnable = LordedexMeConstants.IS_CALL_BACK_ENABLED;
    private EditText mEtNumber;
    private FrameLayout addToContactButton;
    private FrameLayout deleteNumber;
    private TextView findContactNameTextView;
    private LinearLayout toggleButtonsMenuLayout;
    private AudioManager audio;
    private NumbersBottomSheet myBottomSheet;
    private boolean isSelectedChat;
    private FragmentActivity mActivity;
    private LordedexMeContact findedContact;
    private Profile findedProfile;
    /**
     * Null until the number check for the current menu completes; showInfoResult reads it to
     * decide whether an action may go ahead.
     */
    private LordedexMeEngineUtils.NumberCheckCallback.NumberCheckResult mCheckNumberResult;
    private ProgressBar progressBar;
    private RelativeLayout progressLalout;
    private View mainLayout;
    private View mDialerButton;
    private View mProgressCheck;
    /**
     * Number captured when the action menu opens; the bottom sheet listener passes this value, not
     * the live field text, to each action.
     */
    private String dialNumber;
    /**
     * Snapshot of the field text taken at the start of each keypad click, before the click edits
     * it.
     */
    private String number;
    /**
     * Text size in pixels captured once the view is built; setFontSizeByWidth uses it as the
     * ceiling when growing the font back.
     */
    private float textSize = 0;
    /**
     * This flag is set from the latest search's result and read by checkNumberIsLordedexMe.
     */
    boolean foundLordedexMeContact = false;
    /**
     * The most recently started contact search; postIfCurrent compares against it to drop results
     * from superseded searches.
     */
    private Thread searchThread;


    /**
     * Registers the screen's id and type with BaseScreen and starts in numeric input mode.
     */
    public ScreenTabDialer() {
        this.setScreenId(TAG);
        this.setScreenType(SCREEN_TYPE.DIALER_T);
        mInputType = PhoneInputType.Numbers;
    }

    /**
     * In Numbers mode the text watcher turns the field's focusability on or off after every edit.
     */
    enum PhoneInputType {
        Numbers,
        Text
    }

    private PhoneInputType mInputType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tapping the matched-name label copies a number into the field, which in turn fires the text
     * watcher and a fresh search. A contact with several numbers gets a picker dialog whose row
     * index selects the number. A contact with one number is inserted directly. With only a
     * profile matched, its number gets a leading plus, so 12345 becomes +12345.
     */
    View.OnClickListener findedContactOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getFindedContact() != null) {
                final List<LordedexMeNumber> numbers = getFindedContact().getNumbers();
                if (!numbers.isEmpty()) {
                    if (numbers.size() > 1) {
                        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
                        alertDialog.setTitle(R.string.indicator_messages);
                        AledtDialogAdapter adapter = new AledtDialogAdapter(getActivity(), getFindedContact(), AledtDialogAdapter.LOAD_TYPE.ALL);
                        alertDialog.setAdapter(adapter, (dialog, which) -> mEtNumber.setText(numbers.get(which).getNumber()));
                        alertDialog.create().show();
                    } else {
                        mEtNumber.setText(numbers.get(0).getNumber());
                    }
                }
            } else if (getFindedProfile() != null) {
                mEtNumber.setText(String.format("+%s", getFindedProfile().getNumber()));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the keypad and wires every listener; mActivity, textSize and the bottom sheet are
        // set near the end, so nothing in this method may rely on them earlier.
        View view = inflater.inflate(R.layout.screen_tab_dialer, container, false);
        audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        mEtNumber = (EditText) view.findViewById(R.id.screen_tab_dialer_editText_number);
        findContactNameTextView = (TextView) view.findViewById(R.id.find_contact_name);
        findContactNameTextView.setOnClickListener(findedContactOnClickListener);

        toggleButtonsMenuLayout = (LinearLayout) view.findViewById(R.id.buttons_menu);

        if (Build.VERSION.SDK_INT > 15) {
            mEtNumber.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        }

        animZoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        animZoomIn2 = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in2);

        // Each keypad button gets its label, its letters and a code; star takes 10 and hash 11,
        // matching the tag codes mOnDialerClick maps back to '*' and '#'.
        DialerUtils.setDialerTextButton(view, R.id.button0, "0", "+", 0, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button1, "1", "", 1, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button2, "2", "ABC", 2, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button3, "3", "DEF", 3, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button4, "4", "GHI", 4, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button5, "5", "JKL", 5, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button6, "6", "MNO", 6, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button7, "7", "PQRS", 7, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button8, "8", "TUV", 8, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button9, "9", "WXYZ", 9, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button_shape, "#", "", 11, mOnDialerClick);
        DialerUtils.setDialerTextButton(view, R.id.button_star, "*", "", 10, mOnDialerClick);
        DialerUtils.setDialerImageButton(view, R.id.screen_tab_dialer_button_del_layout, 15, mOnDialerClick);
        // The button with code 13 is the call button; it goes to mOnItemListViewClickListener
        // rather than the keypad handler.
        DialerUtils.setDialerImageButton(view, R.id.screen_tab_dialer_button_video, 13, mOnItemListViewClickListener);
        addToContactButton = (FrameLayout) view.findViewById(R.id.screen_tab_dialer_button_add);
        deleteNumber = (FrameLayout) view.findViewById(R.id.screen_tab_dialer_button_del_layout);
        mainLayout = view.findViewById(R.id.main_dialer_layout);
        mDialerButton = view.findViewById(R.id.dialler_button);
        mProgressCheck = view.findViewById(R.id.progress_bar_check_number);

        progressLalout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        progressBar.setProgress(0);
        // The field starts unfocusable so that tapping it does not raise the soft keyboard; the
        // text watcher re-enables focus once an edit inserts characters.
        mEtNumber.setFocusable(false);

        if (Build.VERSION.SDK_INT > 21) {
            // On newer platforms a tap on the field hides any soft keyboard, so digits come only
            // from the on-screen keypad.
            mEtNumber.setOnClickListener(v -> {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }
        mEtNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {
                    addToContactButton.setVisibility(View.VISIBLE);
                    deleteNumber.setVisibility(View.VISIBLE);
                } else {
                    addToContactButton.setVisibility(View.INVISIBLE);
                    deleteNumber.setVisibility(View.INVISIBLE);
                }
                if (mInputType == PhoneInputType.Numbers) {
                    // Focus follows the size of this edit: an insertion (count above zero) makes
                    // the field focusable for cursor placement, and a pure deletion makes it
                    // unfocusable again.
                    mEtNumber.setFocusableInTouchMode(count > 0);
                    mEtNumber.setFocusable(count > 0);
                }
                // The watcher is detached while the font is refitted and reattached before the
                // search starts. The second argument is true when the edit added characters, which
                // selects shrink mode. Typing one digit gives count 1 and before 0, so it is true;
                // deleting one gives 0 and 1, so it is false and the font may grow.
                mEtNumber.removeTextChangedListener(this);
                setFontSizeByWidth(s.toString(), count - before > 0);
                mEtNumber.addTextChangedListener(this);
                onTextChangedAsync(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A long press on 0 inserts a plus at the cursor; returning true consumes the long press
        // so the normal click does not also add a 0.
        view.findViewById(R.id.button0).setOnLongClickListener(v -> {
            String divider = "+";
            appendText(divider);
            return true;
        });

        // A long press on delete clears the whole number at once.
        deleteNumber.setOnLongClickListener(v -> {
            setDisplayNumber("");
            return true;
        });

        addToContactButton.setOnClickListener(v -> {
            if (mEtNumber.length() > 0) {
                AbstractLordedexMeActivity.startNativeContactActivity(getActivity(), mEtNumber.getText().toString());
            }
        });

        // When the screen is rebuilt after a call, the last dialed number stored in configuration
        // is put back into the field.
        if (getConfigurationService().getBoolean("FROM_CALL_ACTIVITY", false)) {
            setDisplayNumber(getConfigurationService().getString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", ""));
        }

        textSize = mEtNumber.getTextSize();

        mActivity = getActivity();

        // The order of these five items defines the positions handled in onBottomSheetClick: 0
        // audio, 1 video, 2 message, 3 call out, 4 call back.
        List<BottomSheetAdapter.BottomSheetAdapterItem> items = new ArrayList<>();

        items.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_from_message));
        items.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.video_call));
        items.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.message_from_message));
        items.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_out));
        items.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_back_from_message));
        BottomSheetAdapter adapter = new BottomSheetAdapter(getContext(), items);
        myBottomSheet = new NumbersBottomSheet();
        myBottomSheet.setTitle(mEtNumber.getText().toString());
        myBottomSheet.setHasTitle(true);
        // dialNumber is read when an item is tapped, so the sheet always acts on the number
        // captured by the latest showMenuDialogAfterPushCallButton.
        myBottomSheet.setOnItemClickListener(position -> {
            onBottomSheetClick(position, dialNumber);
        });
        myBottomSheet.setAdapter(adapter);
        return view;
    }

    /**
     * Replaces the call button with a spinner while a chat request waits for the number check;
     * switchToDialer reverses this from the check callback.
     */
    private void switchToProgress() {
        mDialerButton.setVisibility(View.GONE);
        mProgressCheck.setVisibility(View.VISIBLE);
    }

    private void switchToDialer() {
        mDialerButton.setVisibility(View.VISIBLE);
        mProgressCheck.setVisibility(View.GONE);
    }

    private void callOutFromDialog() {
        String number = mEtNumber.getText().toString();
        if (number.length() > 0) {
            String fullNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), true);
            if (fullNumber != null) {
                getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", number, true);
                String accountE164Number = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), true);
                if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(accountE164Number) == null) {
                    CallHelper.makeCall(getActivity(), number, accountE164Number, true);
                } else {
                    CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), accountE164Number, null);
                }
            } else {
                showInfoMessage(R.string.invalid_number);
            }
        } else {
            if (getConfigurationService().getString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "").length() > 0) {
                setDisplayNumber(getConfigurationService().getString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", ""));
            } else {
                showInfoMessage(R.string.please_enter_calling_number);
            }
        }
    }

    /**
     * Fits the font to the field by stepping the size 2 px at a time and recursing, re-measuring
     * the text at the new size on each call. The usable width is the measured width less an
     * eighth, so an 800 px field allows 700 px. The recursion stops once the size falls under 2 px
     * or rises above the baseline textSize.
     */
    private void setFontSizeByWidth(String input, boolean remove) {
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(mEtNumber.getTextSize());
        textPaint.getTextBounds(input, 0, input.length(), bounds);
        int width = Math.abs(bounds.left + bounds.right);
        int viewWidth = mEtNumber.getMeasuredWidth() - mEtNumber.getMeasuredWidth() / 8;
        if (viewWidth < 0) {
            return;
        }
        float mTextSize = mEtNumber.getTextSize();
        if (mTextSize < 2 || mTextSize > textSize) {
            return;
        }
        // Shrink mode: while the text is wider than the usable width, drop 2 px and retry. For
        // example, with a 60 px baseline the size goes to 58, then 56, until the text fits.
        if (remove) {
            if (width > viewWidth && mTextSize > 2) {
                mEtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize - 2);
                setFontSizeByWidth(input, true);
            }
        } else {
            // Grow mode: while the size is below the baseline and the text still fits, add 2 px
            // and retry, restoring the large font as digits are deleted.
            if (mEtNumber.getTextSize() < textSize && width < viewWidth) {
                mEtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize + 2);
                setFontSizeByWidth(input, false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideKeyPad(mEtNumber);
        // The flag is cleared here, so the number is restored only once per return from the call
        // screen. The restore is posted 10 ms later through a Handler rather than run inline.
        if (getConfigurationService().getBoolean("FROM_CALL_ACTIVITY", false)) {
            getConfigurationService().putBoolean("FROM_CALL_ACTIVITY", false);
            if (mEtNumber.getText().length() > 1) {
                mEtNumber.getText().clear();
            }
            Handler handler = new Handler();
            handler.postDelayed(() -> setDisplayNumber(getConfigurationService().getString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "")), 10);
        }
    }

    @Override
    public void onPause() {
        LordedexMeLog.i(TAG, "!!! onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the digit, star, hash, clear and delete keys by reading the pressed view's tag as an
     * integer code.
     */
    private final View.OnClickListener mOnDialerClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tags: 0-9 digits, 10 '*', 11 '#', 12 clear, 15 delete
            int number = Integer.parseInt(v.getTag().toString());
            ScreenTabDialer.this.number = mEtNumber.getText().toString();
            if (number == 12) {
                // Clearing is ignored while the signaling service is not registered.
                if (getSignalingService().isRegistered() == false) {
                    return;
                }
                if (!LordedexMeStringUtils.isNullOrEmpty(ScreenTabDialer.this.number)) {
                    setDisplayNumber(LordedexMeStringUtils.emptyValue());
                }
            } else if (number == 15) {
                int cursorPosition = mEtNumber.getSelectionStart();
                // With the cursor at position 0 the last character is deleted instead. For
                // example, "123" with the cursor at the start becomes "12", and an empty field
                // stays unchanged because the length is 0.
                if (cursorPosition == 0) {
                    cursorPosition = mEtNumber.length();
                }
                getEngine().getSoundService().initDeleteSound(R.raw.delete);
                getEngine().getSoundService().deleteSound();
                if (cursorPosition > 0) {
                    StringBuffer buff = new StringBuffer(ScreenTabDialer.this.number);
                    buff.delete(cursorPosition - 1, cursorPosition);
                    setDisplayNumber(buff.toString());
                    mEtNumber.setSelection(cursorPosition - 1);
                }
            } else {
                // Plays the DTMF tone for the code, then appends its locale-formatted character,
                // with 10 mapped to '*' and 11 to '#'.
                getEngine().getSoundService().startDTMF(number);
                String digit = LordedexMeUtils.localeFormatNumber(number == 10 ? "*" : number == 11 ? "#" : Integer.toString(number));

                appendText(digit);
            }
        }
    };

    /**
     * Call button. An empty field is refilled with the last dialed number, with the cursor at the
     * end. Short numbers are called at once, after conversion to E.164 without a plus using the
     * local zip code, unless the block list holds them. Any other number opens the action menu.
     */
    private final View.OnClickListener mOnItemListViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String nr = mEtNumber.getText().toString();
            if (nr.length() > 0) {
                if (LordedexMeEngineUtils.isShortNumber(nr)) {
                    String accountE164Number = LordedexMeEngineUtils.getE164WithoutPlus(nr, LordedexMeEngineUtils.getZipCode(), true);
                    if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(accountE164Number) == null) {
                        CallHelper.makeCall(getActivity(), nr, accountE164Number, true);
                    } else {
                        CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), accountE164Number, null);
                    }
                } else {
                    showMenuDialogAfterPushCallButton(nr, getActivity());
                }
            } else {
                setDisplayNumber(getConfigurationService().getString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", ""));
                mEtNumber.setSelection(mEtNumber.length());
            }
        }
    };

    /**
     * The locale-formatted form is computed only for the log line; the field receives phoneNumber
     * unchanged. Setting the text fires the watcher, so every call here also refits the font and
     * starts a new search.
     */
    private void setDisplayNumber(String phoneNumber) {
        String temp_number = LordedexMeUtils.localeFormatNumber(phoneNumber);
        LordedexMeLog.d(TAG, "LOCALE_ number = " + phoneNumber + " temp_number = " + temp_number);
        mEtNumber.setText(phoneNumber);
    }

    /**
     * Inserts at the cursor only while the field holds fewer than 23 characters, so at most 23 are
     * accepted: at 22 an insert gives 23, and at 23 it is ignored. The cursor then moves one place
     * past the insert point.
     */
    private void appendText(String text) {
        int selectionStart = mEtNumber.getSelectionStart();
        StringBuilder sb = new StringBuilder(mEtNumber.getText().toString());
        int length = mEtNumber.length();
        if (length < 23) {
            sb.insert(selectionStart, text);
            setDisplayNumber(sb.toString());
            mEtNumber.setSelection(selectionStart + 1);
        }
    }

    /**
     * Hides the progress overlay and turns the home tab layout and the dialer layout back on.
     */
    protected void hideCallBackProgress() {
        progressLalout.setVisibility(View.GONE);
        HomeActivity.tabLayout.setEnabled(true);
        enableDisableView(mainLayout, true);
    }

    /**
     * Returns true only when it has just shown an error for the check result, meaning the calling
     * action must stop. A null (pending) result or PINNGLEME returns false, so audio and video
     * calls go ahead without waiting for the check.
     */
    private boolean showInfoResult() {
        if (mCheckNumberResult == null) {
            return false;
        }
        switch (mCheckNumberResult) {
            case INVALID:
                showInfoMessage(R.string.invalid_number);
                return true;
            case NOT_CONNECTED:
                showInfoMessage(R.string.not_connected_system_error);
                return true;
            case NOT_PINNGLEME:
                showInfoMessage(R.string.contact_offline_or_not_pinngleme);
                return true;
            case PINNGLEME:
                return false;
            default:
                return false;
        }
    }

    /**
     * Resets the chat flag and the result, captures the field text and starts the number check
     * before showing the sheet. When the background search has already flagged a LordedexMe
     * contact, the callback runs synchronously and the result is set before the sheet appears. If
     * chat was chosen while the check was pending, the callback starts the conversation, provided
     * there is no error, and always restores the dialer button. The isAdded guard keeps the sheet
     * from being shown twice.
     */
    public void showMenuDialogAfterPushCallButton(final String nr, Context context) {
        isSelectedChat = false;
        mCheckNumberResult = null;
        dialNumber = mEtNumber.getText().toString();
        checkNumberIsLordedexMe(dialNumber, new LordedexMeEngineUtils.NumberCheckCallback() {
            @Override
            public void onComplete(NumberCheckResult result) {
                mCheckNumberResult = result;
                if (isSelectedChat && !showInfoResult()) {
                    startConversation(dialNumber, dialNumber, null, false);
                }
                switchToDialer();
            }
        });
        if (myBottomSheet.isAdded()) {
            return;
        }
        myBottomSheet.setTitle(LordedexMeUtils.localeFormatNumber(dialNumber));
        myBottomSheet.show(mActivity.getSupportFragmentManager(), "asd");
    }

    /**
     * If video calling cannot be enabled, nothing is dialed, stored or cleared. Otherwise the
     * number is called, saved as the last dialed number, and the field is emptied.
     */
    private void VideoCall(String dialNumber) {
        if (!CallHelper.callVideo(true)) {
            return;
        }
        CallHelper._makeCall(getActivity(), dialNumber);
        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", dialNumber, true);
        setDisplayNumber("");
    }

    /**
     * Same as VideoCall but with video turned off; the return value of callVideo is not checked
     * here.
     */
    private void AudioCall(String dialNumber) {
        CallHelper.callVideo(false);
        CallHelper._makeCall(getActivity(), dialNumber);
        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", dialNumber, true);
        setDisplayNumber("");
    }

    void checkNumberIsLordedexMe(String nr, LordedexMeEngineUtils.NumberCheckCallback callback) {
        // If the background search already found a LordedexMe contact for the current text, the
        // lookup is skipped and the answer is delivered immediately.
        if (foundLordedexMeContact) {
            callback.onComplete(LordedexMeEngineUtils.NumberCheckCallback.NumberCheckResult.PINNGLEME);
        } else {
            LordedexMeEngineUtils.checkNumbersIsLordedexMe(nr, callback, getActivity());
        }
    }

    /**
     * Positions follow the item order built in onCreateView. Audio and video go ahead unless the
     * known result is an error. Chat either waits for a pending check, showing the spinner and
     * letting the callback start the conversation, or starts at once. Call out and call back share
     * getPriceForCallBackAndCallOut, with true for call out and false for call back.
     */
    public void onBottomSheetClick(int position, String dialNumber) {
        switch (position) {
            case 0:
                if (!showInfoResult()) {
                    AudioCall(dialNumber);
                }
                break;
            case 1:
                if (!showInfoResult()) {
                    VideoCall(dialNumber);
                }
                break;
            case 2:
                isSelectedChat = true;
                if (mCheckNumberResult == null) {
                    switchToProgress();
                } else if (!showInfoResult()) {
                    startConversation(dialNumber, dialNumber, null, false);
                }
                break;
            case 3:
                getPriceForCallBackAndCallOut(progressLalout, mainLayout, progressBar, dialNumber, true, null);
                break;
            case 4:
                getPriceForCallBackAndCallOut(progressLalout, mainLayout, progressBar, dialNumber, false, null);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the action on the UI thread through the label's message queue and skips it when a newer
     * search has replaced this one. For example, if typing "12" and then "123" quickly starts
     * search A and then B, A's posts arrive while searchThread is B and are dropped.
     */
    private void postIfCurrent(Thread search, Runnable action) {
        findContactNameTextView.post(() -> {
            if (searchThread == search) {
                action.run();
            }
        });
    }

    /**
     * An interrupt only sets the flag, and the search body never checks it, so an old thread may
     * run to the end; postIfCurrent is what keeps its results off the screen.
     */
    private void cancelSearchTask() {
        if (searchThread != null && !searchThread.isInterrupted()) {
            searchThread.interrupt();
        }
    }

    /**
     * Each text change starts a new search and resets the LordedexMe flag, so the flag only
     * reflects the latest text. The first phone contact match takes precedence over stored
     * profiles, and setting one clears the other.
     */
    public void onTextChangedAsync(String param) {
        cancelSearchTask();
        // The flag is reset on the UI thread before the new thread starts, so a call check made in
        // between goes to the full lookup.
        foundLordedexMeContact = false;
        searchThread = new Thread(() -> {
            Thread self = Thread.currentThread();
            String displayName = "";
            // For empty text no lookup runs and the label is set to an empty name.
            if (!TextUtils.isEmpty(param)) {
                List<LordedexMeContact> list = LordedexMeContactUtils.searchPhoneContacts(param, true);
                if (list != null && !list.isEmpty()) {
                    LordedexMeContact contact = list.get(0);
                    displayName = contact.getName();
                    postIfCurrent(self, () -> {
                        if (contact.isLordedexMe()) {
                            foundLordedexMeContact = true;
                        }
                        setFindedContact(contact);
                        setFindedProfile(null);
                    });
                } else {
                    // With no phone contact, the first entry of the matching profiles is used and
                    // the contact match is cleared whether or not a profile was found.
                    Map<Long, Profile> profiles = getStorageService().searchProfileExtIds(param, true);
                    if (profiles != null && !profiles.isEmpty()) {
                        Map.Entry<Long, Profile> entry = profiles.entrySet().iterator().next();
                        displayName = LordedexMeProfileServiceImpl.setNameByProfile(entry.getValue(), "");
                        postIfCurrent(self, () -> setFindedProfile(entry.getValue()));
                    }
                    postIfCurrent(self, () -> setFindedContact(null));
                }
            }
            // Whatever name was found, or an empty string, goes to the label in one final post,
            // which postIfCurrent also filters.
            String finalDisplayName = displayName;
            postIfCurrent(self, () -> {
                findContactNameTextView.setText(finalDisplayName);
            });
        });
        searchThread.setPriority(Thread.NORM_PRIORITY);
        searchThread.setName("SearchContactThread");
        searchThread.start();
    }

    private String getProfileDysplayName(String param) {
        List<Profile> profiles = getStorageService().searchProfileByNumber(param);
        return (profiles != null && !profiles.isEmpty()) ? LordedexMeProfileServiceImpl.setNameByProfile(profiles.get(0), "") : "";

    }

    /**
     * The matched contact and profile are written only on the UI thread through postIfCurrent and
     * read by the name-tap listener.
     */
    public LordedexMeContact getFindedContact() {
        return findedContact;
    }

    public void setFindedContact(LordedexMeContact findedContact) {
        this.findedContact = findedContact;
    }

    public Profile getFindedProfile() {
        return findedProfile;
    }

    public void setFindedProfile(Profile findedProfile) {
        this.findedProfile = findedProfile;
    }
}
