/*
 * An activity with no behaviour of its own. It only declares a flag, two endpoint URL strings and
 * a static id field.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import androidx.fragment.app.FragmentActivity;

public class SendInviteShareFacebook extends FragmentActivity {
	private boolean canPresentShareDialog;
	public final String URL_PREFIX_USER = "https://graph.facebook.com/me";
	private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends";
	public static String fbId;

}
