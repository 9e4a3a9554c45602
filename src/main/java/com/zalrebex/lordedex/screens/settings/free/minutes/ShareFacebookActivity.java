/*
 * An activity with no code of its own. UserPromotionsFragment starts it from the share button.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import androidx.fragment.app.FragmentActivity;

public class ShareFacebookActivity extends FragmentActivity {

}
