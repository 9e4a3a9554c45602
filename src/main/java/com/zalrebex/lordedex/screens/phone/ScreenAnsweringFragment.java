/*
 * Screen for a call attempt that did not connect. It shows the dialed party of previousAvSession
 * with avatar, name and number, and offers a close button and a retry button that dials the same
 * number again. Two UI events toggle the retry row and the button text. setPreviousAvSession must
 * be called before the view is created, because onCreateView reads the session without a null
 * check.
 */
package com.zalrebex.lordedex.screens.phone;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

public class ScreenAnsweringFragment extends BaseScreen implements LordedexMeUIEventProcessor {
    private static final String TAG = ScreenAnsweringFragment.class.getCanonicalName();

    private ImageView avatar;
    private TextView displayNameView;
    private TextView displayNumberView;
    private ImageView closeScreen;
    private TextView imagebuttonText;
    private LinearLayout linearRetryCall;
    private ImageView callingScreenBg;
    private ImageView retryCall;

    private View view;
    private Drawable defaultAvatar;


    /**
     * Set through setPreviousAvSession; supplies the dialed number both when building the view and
     * when retrying.
     */
    private LordedexMeAVSessionUI previousAvSession;

    public ScreenAnsweringFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.SCREEN_BUSY);
    }

    public void setPreviousAvSession(LordedexMeAVSessionUI previousAvSession) {
        this.previousAvSession = previousAvSession;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.screen_answering_fragment, container, false);

        displayNameView = (TextView) view.findViewById(R.id.dial_display_name);
        displayNumberView = (TextView) view.findViewById(R.id.dial_display_number);
        avatar = (ImageView) view.findViewById(R.id.view_call_trying_imageView_avatar);
        defaultAvatar = getResources().getDrawable(R.drawable.default_contact_avatar);
        callingScreenBg = (ImageView) view.findViewById(R.id.calling_screen_bg);

        String number = previousAvSession.getDialNumber();
        String zip = LordedexMeEngineUtils.getZipCode();
        LordedexMeContact contact = getContactService().getContactByNumber(number);
        // The locally formatted raw number is displayed, while the E.164 form without a plus is
        // what callPhoto receives.
        displayNumberView.setText(LordedexMeUtils.localeFormatNumber(number));

        number = LordedexMeEngineUtils.getE164WithoutPlus(number, zip, true);

        // When calc is true the number line is hidden below; otherwise it stays visible.
        boolean calc = callPhoto(contact, avatar, callingScreenBg, view.findViewById(R.id.bg_layer_view), displayNameView, number, R.drawable.default_contact_avatar);
        UIUtils.setUITextDirection(displayNameView);
        // Posted so it runs later on the view's message queue; the isAdded check skips resizing
        // when the fragment is no longer attached.
        displayNameView.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
                }
            }
        });
        if (calc) {
            displayNumberView.setVisibility(View.GONE);
        } else {
            displayNumberView.setVisibility(View.VISIBLE);
        }
        closeScreen = (ImageView) view.findViewById(R.id.vie1w_call_trying_imageButton_hang);

        imagebuttonText = (TextView) view.findViewById(R.id.view_call_trying_imageButton_text);
        linearRetryCall = (LinearLayout) view.findViewById(R.id.retry_keypad_button);
        retryCall = (ImageView) view.findViewById(R.id.retry_keypad_button_image);

        closeScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled first so repeated taps cannot start the close path again; it is never
                // re-enabled here.
                closeScreen.setEnabled(false);
                closeCallingActivityBusyCase();
            }
        });

        retryCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Disabled while dialing and re-enabled only when _makeCall returns false, so a
                // successful retry leaves it disabled.
                retryCall.setEnabled(false);
                // Stores false under CALL_OUT_ACTION before the new call is placed.
                getConfigurationService().putBoolean("CALL_OUT_ACTION", false);
                boolean result = CallHelper._makeCall(getActivity(), previousAvSession.getDialNumber());
                if(!result) {
                    retryCall.setEnabled(true);
                }
            }
        });
        return view;
    }

    @Override
    public void processUIEvent(LordedexMeUIEventArgs uiEvent) {
        // The views are set in onCreateView, so events must not arrive before it has run; event
        // types other than these two are ignored.
        switch (uiEvent.getEventType()) {
            case CLOSE_ANSWERING_INCOMING:
                // For incoming calls the retry row is removed from the layout, while the text is
                // hidden with INVISIBLE so it keeps its space.
                linearRetryCall.setVisibility(View.GONE);
                imagebuttonText.setVisibility(View.INVISIBLE);
                break;
            case CLOSE_ANSWERING_OUTGOING:
                imagebuttonText.setVisibility(View.VISIBLE);
                break;
        }
    }
}
