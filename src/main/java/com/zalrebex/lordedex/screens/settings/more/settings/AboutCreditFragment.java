/*
 * Inflates the about and credits layout and applies the app's text-direction setting to its three
 * text views, tagging itself with the ABOUT_CREDIT screen type when constructed.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.UIUtils;

public class AboutCreditFragment extends BaseScreen {
    TextView about;
    TextView aboutLordedexMeOut;
    TextView aboutCallback;

    public AboutCreditFragment() {
        setScreenType(SCREEN_TYPE.ABOUT_CREDIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.about_credit_layout, container, false);

        about = convertView.findViewById(R.id.about_credit_text);
        aboutLordedexMeOut = convertView.findViewById(R.id.about_pinngleme_out_text);
        aboutCallback = convertView.findViewById(R.id.about_callback_text);

        // Direction is set only after all three lookups, so each view comes from the freshly
        // inflated layout; an id missing from that layout would leave its field null here.
        UIUtils.setUITextDirection(about);
        UIUtils.setUITextDirection(aboutLordedexMeOut);
        UIUtils.setUITextDirection(aboutCallback);

        return convertView;
    }
}
