/*
 * Shows one page of a five-page getting-started sequence. The page index in the arguments bundle
 * under SELECTION_TAB_INFO picks which layout is inflated, and every page hides its learn-more
 * button.
 */
package com.zalrebex.lordedex.screens.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;

public class GettingStartedFragment extends BaseScreen {
    /**
     * Argument key for the zero-based page index, read in onCreateView; the handled values are 0
     * to 4.
     */
    public static final String SELECTION_TAB_INFO = "SELECTION_TAB_INFO";
    private static String TAG = GettingStartedFragment.class.getCanonicalName();

    private int state;
    private View view;
    private TextView learnMoreButton;

    /**
     * Registers the canonical class name as the screen id, and the getting-started fragment type,
     * with the base screen.
     */
    public GettingStartedFragment() {
        this.setScreenId(TAG);
        this.setScreenType(SCREEN_TYPE.GETTING_STARTED_FRAGMENT);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate layout
        this.state = this.getArguments().getInt(SELECTION_TAB_INFO);
        // getArguments() must be non-null. Bundle.getInt yields 0 when the key is absent, so a
        // missing index shows the first page. Any value outside 0 to 4 inflates nothing and
        // returns whatever view was stored before, which is null on a fresh instance.
        switch (state) {
            case 0:
                this.view = inflater.inflate(R.layout.getting_started_first_page, container, false);
                this.learnMoreButton = this.view.findViewById(R.id.learn_more_button);
                // The same hide step repeats for every page, so this fragment never shows the
                // learn-more button.
                this.learnMoreButton.setVisibility(View.GONE);
                break;

            case 1:
                this.view = inflater.inflate(R.layout.getting_started_second_page, container, false);
                this.learnMoreButton = this.view.findViewById(R.id.learn_more_button);
                this.learnMoreButton.setVisibility(View.GONE);
                break;
            case 2:
                this.view = inflater.inflate(R.layout.getting_started_third_page, container, false);
                this.learnMoreButton = this.view.findViewById(R.id.learn_more_button);
                this.learnMoreButton.setVisibility(View.GONE);
                break;

            case 3:
                this.view = inflater.inflate(R.layout.getting_started_fourth_page, container, false);
                this.learnMoreButton = this.view.findViewById(R.id.learn_more_button);
                this.learnMoreButton.setVisibility(View.GONE);
                break;

            case 4:
                this.view = inflater.inflate(R.layout.getting_started_fifth_page, container, false);
                this.learnMoreButton = this.view.findViewById(R.id.learn_more_button);
                this.learnMoreButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return this.view;
    }


}
