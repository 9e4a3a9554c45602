/*
 * Shows one introduction page chosen by the integer SELECTION_TAB_INFO argument, 0 to 4. That
 * argument picks both the layout to inflate and the web path its learn-more button opens. The
 * constructor tags the screen with its id and the GETTING_STARTED_FRAGMENT type. Every page layout
 * must contain a learn_more_button view.
 */
package com.zalrebex.lordedex.screens.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;

public class WhyLordedexMePagerFragment extends BaseScreen {

    private static String TAG = WhyLordedexMePagerFragment.class.getCanonicalName();
    public static final String SELECTION_TAB_INFO = "SELECTION_TAB_INFO";
    private int state;
    private View view;
    private TextView learnMoreButton;

    public WhyLordedexMePagerFragment() {
        this.setScreenId(TAG);
        this.setScreenType(SCREEN_TYPE.GETTING_STARTED_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the fragment is shown. Because getInt returns 0 for a
        // missing key, a missing SELECTION_TAB_INFO gives the first page.
        state = getArguments().getInt(SELECTION_TAB_INFO);
        switch (state) {
            case 0:
                view = inflater.inflate(R.layout.getting_started_first_page, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.getting_started_second_page, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.getting_started_third_page, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.getting_started_fourth_page, container, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.getting_started_fifth_page, container, false);
                break;
        }
        // The button is looked up in whichever layout was inflated above, so all five layouts need
        // this id.
        learnMoreButton = (TextView) view.findViewById(R.id.learn_more_button);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                // Each link is the application_link string with a path appended. Pages 0 and 1
                // share the "/advantages" path.
                switch (state) {
                    case 0:
                        uri = Uri.parse(getActivity().getString(R.string.application_link) + "/advantages");
                        break;
                    case 1:
                        uri = Uri.parse(getActivity().getString(R.string.application_link) + "/advantages");
                        break;
                    case 2:
                        uri = Uri.parse(getActivity().getString(R.string.application_link) + "/features/bandwidth-usage");
                        break;
                    case 3:
                        uri = Uri.parse(getActivity().getString(R.string.application_link) + "/features/security");
                        break;
                    case 4:
                        uri = Uri.parse(getActivity().getString(R.string.application_link) + "/features/free-voice-and-video-chat");
                        break;
                }

                // ACTION_VIEW lets the system choose the app that opens the link, typically a
                // browser.
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        return view;
    }
}
