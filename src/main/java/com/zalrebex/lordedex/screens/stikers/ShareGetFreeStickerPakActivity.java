/*
 * Hosts the share-for-a-free-sticker flow in a portrait, toolbar-based screen. onCreate builds the
 * toolbar and reads the sharing sticker id from the launching intent. Each onStart fetches share
 * texts for the device language on a background task and stores them in fields. afterPost reports
 * a completed share with a Facebook id to the server while a progress overlay is shown. On success
 * it logs an analytics event, shows a toast and updates configuration so the share option is
 * hidden; on failure it shows a toast and closes the activity. The back key and the toolbar home
 * button both finish the activity.
 */
package com.zalrebex.lordedex.screens.stikers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.model.http.ListItem;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ShareGetFreeStickerPakActivity extends AppModeNotifierActivity {

    private static final String URL_PREFIX_FRIENDS = "https://graph.facebook.com/me/friends";
    public final String URL_PREFIX_USER = "https://graph.facebook.com/me";

    private boolean canPresentShareDialog;
    /**
     * Starts as NONE.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private ListItem userInfoItem = new ListItem();
    private JSONObject jsonArray = null;
    private RelativeLayout buttonLoginLogout;
    private String facebookId;
    private TextView countyCountText;
    private RelativeLayout dialog;
    /**
     * The four share fields stay null until getShareLinkText's onPostExecute fills them.
     */
    private String shareLink;
    private String shareCaption;
    private String logoLink;
    private String sharedescription;
    /**
     * Null when the launching intent has no SHARING_STICKER_ID extra.
     */
    private String sharingStickerId;

	/**
	 * Casts the application object so the analytics tracker can be reached.
	 */
	protected LordedexMeMainApplication getAppLordedexMeMain() {
		return (LordedexMeMainApplication) getApplication();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_get_free_stickers_pac);
        // findViewById returns null when the layout has no such view, hence the check before
        // hiding the shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbarShadow = findViewById(R.id.toolbar_shadow);
            if (toolbarShadow != null) {
                toolbarShadow.setVisibility(View.GONE);
            }
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Safe to dereference only because setSupportActionBar was called on the line above.
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.share_get_free_title);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        countyCountText = (TextView) findViewById(R.id.text_id);
        dialog = (RelativeLayout) findViewById(R.id.progressBar);
        buttonLoginLogout = (RelativeLayout) findViewById(R.id.layout_id);
        sharingStickerId = getIntent().getStringExtra(LordedexMeConstants.SHARING_STICKER_ID);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {      
        // Finishes directly and returns true so the key is consumed rather than passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
        
    private enum PendingAction {
        NONE
        ,POST_STATUS_UPDATE
    }

    /**
     * Runs the fetch on an AsyncTask; doInBackground does the network call and onPostExecute
     * writes the fields on the main thread.
     */
    public void getShareLinkText(){
		AsyncTask<Void, Void, ServiceResult<Map<String,String>>> getShareTask = new AsyncTask<Void, Void, ServiceResult<Map<String,String>>>() {
			
			protected ServiceResult<Map<String,String>> doInBackground(Void... arg0) {
				ServiceResult<Map<String,String>> result = null;
                try {
                    // Two-letter language code of the default locale, for example "en", sent so
                    // the server can return texts in that language.
                    String curentLang = Locale.getDefault().getLanguage();
                    result = LordedexMeHTTPServices.getInstance().getFBShareTextLin("fb.share", curentLang, false);
                } catch (IOException e) {
                    // The error is logged and result stays null, so onPostExecute leaves the
                    // fields unchanged.
                    LordedexMeLog.e("", e.getMessage(), e);
                }
                return result;
			}
			
			@Override
			protected void onPostExecute(ServiceResult<Map<String,String>> result) {
				super.onPostExecute(result);
                // Copies four entries of the body map; a key absent from the map sets its field to
                // null.
                if (result != null) {
                    shareLink = result.getBody().get("fb.share.link");
                    shareCaption = result.getBody().get("fb.share.caption");
                    logoLink = result.getBody().get("fb.share.logo.link");
                    sharedescription = result.getBody().get("fb.share.desc");
                }
			}
		};
		
		getShareTask.execute();

	}
	
	/**
	 * The continue button has no action beyond the dialog's default dismissal; only the close
	 * button records an analytics "Canceled" event.
	 */
	private void getFreeMinutesAlert(){
		AlertDialogUtils.getAlertDialog(this).setTitle(R.string.titel_pinngleme)
		.setMessage(R.string.free_minutes_alert_text)
		.setPositiveButton(R.string.continue_txt, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
			
			@Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker t = getAppLordedexMeMain().getTracker(LordedexMeMainApplication.TrackerName.APP_TRACKER);
                t.setScreenName("UserPromotionsDescription");
                t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Canceled (Get Free Minutes)")
                        .setLabel("Facebook").build());
            }
		}).show();
	}
	
	/**
	 * Uses the same AsyncTask split as getShareLinkText, with the overlay shown first and hidden
	 * in both result branches.
	 */
	private void afterPost(final String facebookId) {
		dialog.setVisibility(View.VISIBLE);
		AsyncTask<Void, Void, ServiceResult<Boolean>> afterPostTask = new AsyncTask<Void, Void, ServiceResult<Boolean>>() {
            @Override
            protected ServiceResult<Boolean> doInBackground(Void... arg0) {
                ServiceResult<Boolean> res = null;
                try {
                    // Sends the stored username (empty if unset), the action "add", the sticker id
                    // from the intent and the Facebook id.
                    res = LordedexMeHTTPServices.getInstance().shareAndGetFreeSticker(getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", ""), "add", sharingStickerId, facebookId, false);
                } catch (IOException e) {
                    LordedexMeLog.e("", e.getMessage(), e);
                }
                return res;
            }

            @Override
            protected void onPostExecute(ServiceResult<Boolean> result) {
                super.onPostExecute(result);
                // Success needs a non-null result with isOk; an IOException leaves the result null
                // and takes the failure branch.
                if (result != null && result.isOk()) {
                    Tracker t = getAppLordedexMeMain().getTracker(LordedexMeMainApplication.TrackerName.APP_TRACKER);
                    t.setScreenName("UserPromotionsDescription");
                    t.send(new HitBuilders.EventBuilder().setCategory("Social").setAction("Get Free Minutes")
                    .setLabel("Facebook").build());
                    BaseScreen.showCustomToast(ShareGetFreeStickerPakActivity.this, R.string.sticker_share_complite);
                    dialog.setVisibility(View.GONE);
                    // Setting the flag to 0 makes ShareAndInviteToGetFreeStickersFragment hide its
                    // share option on its next onResume.
                    getConfigurationService().putInt(LordedexMeConstants.STICKER_SHARE_AVAILABLE, 0);
                    getConfigurationService().putBoolean(LordedexMeConstants.IS_FACEBOOK_SHARE_COMPLET_FOR_STICKER, true, true);
                } else {
                    BaseScreen.showCustomToast(ShareGetFreeStickerPakActivity.this, R.string.sticker_buy_text_sms_balance);
                    dialog.setVisibility(View.GONE);
                    // Only the failure branch closes the screen; after success the activity stays
                    // open.
                    finish();
                }
            }
        };

        afterPostTask.execute();
	}
	
	/**
	 * The home button finishes the activity, then falls through to super like every other item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
	
    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so the share texts are fetched
		// again after returning to it.
		getShareLinkText();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
