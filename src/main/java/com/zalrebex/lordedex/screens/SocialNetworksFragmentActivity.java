/*
 * Lets a user link a channel, identified by the PID extra, to a Facebook group or page they
 * manage, and shows the channel's current Facebook setting. On start it asks the messaging service
 * for the stored setting. The reply comes back through a NotificationCenter observer that fills
 * the group, page and status labels. Tapping the group row, or a successful Facebook login, runs
 * HttpRequestTask, which reads the user's administered groups and pages from the Graph API and
 * opens a single-choice dialog over the shared adapter list. Choosing a row sends a save request;
 * if the save reply is not "true", an observer turns the status off and shows a toast.
 */
package com.zalrebex.lordedex.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.SocialNetworkAdapter;
import com.zalrebex.lordedex.items.SocialNetworkItem;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;

public class SocialNetworksFragmentActivity extends AppModeNotifierActivity {

	private final String TAG = SocialNetworksFragmentActivity.class.getCanonicalName();

	/**
	 * Set in onCreate and cleared in onDestroy; the task and observers pass it to
	 * BaseScreen.showCustomToast as the context.
	 */
	public static SocialNetworksFragmentActivity sInstance;

	ObjectMapper mapper = new ObjectMapper();

	/**
	 * Holds GROUP_DIALOG or PAGE_DIALOG from the last row tap; it is passed to HttpRequestTask as
	 * the second parameter, also from the login success callback.
	 */
	private String dialogOpen = "";
	private BroadcastReceiver socialNetworkGetReveiver;
	private BroadcastReceiver socialNetworkSaveReceiver;

	private CallbackManager callbackManager;

	private TextView facebookStatus;
	private TextView facebookGroup;
	private TextView facebookPage;

	private Spinner facebookSpinner;
	private SocialNetworkAdapter socialNetworkAdapter;
	/**
	 * Backing list of socialNetworkAdapter, which both the spinner and the dialog use;
	 * HttpRequestTask replaces its contents, and the dialog click reads rows from the adapter by
	 * position.
	 */
	private ArrayList<SocialNetworkItem> socialNetworkItems;

	/**
	 * Page id of the placeholder row; a stored id equal to it means nothing is chosen, which is
	 * why both current ids start as "0".
	 */
	private final String NOT_SELECTED = "0";
	private final String GROUP_DIALOG = "GROUP_DIALOG";
	private final String PAGE_DIALOG = "PAGE_DIALOG";
	private String currentFacebookGroupId = "0";
	private String currentFacebookPageId = "0";
	private String currentFacebookGroupName = "";
	private String currentFacebookPageName = "";
	private Boolean facebookEnabled = false;
	AlertDialog.Builder builderSingle;

	private LoginButton loginButton;

	/**
	 * Maps id to name for every group and page loaded by the last HttpRequestTask run, in Graph
	 * API order because LinkedHashMap keeps insertion order; it is cleared at the start of each
	 * run.
	 */
	Map<String, String> dialogRows = new LinkedHashMap<>();
	private String roomNameJid;
	private String username;
	private boolean userIsInteracting;


    @Override protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    sInstance = this;
        setContentView(R.layout.social_networks_activity);
	    RelativeLayout socialNetworksFacebookLayout = findViewById(R.id.social_networks_facebook_layout);
	    facebookStatus =  findViewById(R.id.facebook_status);
	    facebookGroup = findViewById(R.id.facebook_group);
	    facebookPage = findViewById(R.id.facebook_page);
	    facebookSpinner = findViewById(R.id.facebook_spinner);

	    RelativeLayout facebook_group_name_layout = findViewById(R.id.facebook_group_name_layout);
	    RelativeLayout facebook_page_name_layout = findViewById(R.id.facebook_page_name_layout);

	    Toolbar toolbar = findViewById(R.id.toolbar);

	    // Channel identifier sent with every get and save request; it comes only from the
	    // launching intent.
	    roomNameJid = getIntent().getStringExtra("com.zalrebex.lordedex.CHANNEL_PID");
	    // Sender name for save requests: the stored display name prefixed with "pn", or just "pn"
	    // when none is stored.
	    username = "pn"+Engine.getInstance().getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");

	    currentFacebookGroupName = getResources().getString(R.string.social_networks_not_selected);

	    socialNetworkGetReveiver = createSocialNetworkGetReceiver();
	    socialNetworkSaveReceiver = createSocialNetworkSaveReceiver();


		// One builder is kept and shown again after every successful load, so its cancel button
		// and adapter are set only once here.
		builderSingle = new AlertDialog.Builder(this);
		socialNetworkItems = new ArrayList<>();
		// The list holds only the placeholder row until the Graph API rows arrive.
		socialNetworkItems.add(new SocialNetworkItem(NOT_SELECTED, getApplicationContext().getString(R.string.not_selected), false, ""));
		socialNetworkAdapter = new SocialNetworkAdapter(getApplicationContext(), R.layout.socialnetwork_list_item, socialNetworkItems);
		facebookSpinner.setAdapter(socialNetworkAdapter);
		builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Dialog rows come from the same adapter as the spinner, so the which index is a position
		// in the adapter's current list.
		builderSingle.setAdapter(
				socialNetworkAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SocialNetworkItem socialNetworkItem = socialNetworkAdapter.getItem(which);

						// Section header rows ("Groups :", "Pages :") are dividers and do nothing
						// when tapped.
						if (!socialNetworkItem.isDivider()) {
							LordedexMeLog.d(TAG, "onItemSelected : " + socialNetworkItem.getPageId() + " | " + socialNetworkItem.getPageName() + " | " + socialNetworkItem.isDivider());

						String id = "";
						String name = "";
						boolean isSelect = false;
							// The placeholder clears the choice and is saved with id "0", name "0"
							// and selected false; any other row is saved with its own values, e.g.
							// a group "11" named "Club" sends ("11", "Club", "true").
							if (socialNetworkItem.getPageId().equalsIgnoreCase(NOT_SELECTED)) {
								isSelect = false;
								id = "0";
								name = "0";
						} else {
								isSelect = true;
								id = socialNetworkItem.getPageId();
								name = socialNetworkItem.getPageName();
						}

								if (LordedexMeConstants.IS_FB) {
									// A missing or expired token starts the Facebook login
									// instead; the tapped row is not saved then, because the login
									// success callback reloads the list and shows the dialog
									// again.
									if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
										LordedexMeLog.d(TAG, "callOnClick : " + id + " | " + name + " | " + roomNameJid);
										getMessagingService().sendSaveSocialNetworkGroup(roomNameJid, username, AccessToken.getCurrentAccessToken().getToken(), id, name, String.valueOf(isSelect), "FACEBOOK");

										// A name of "0" only comes from the placeholder, so the
										// label shows the "not selected" text.
										if (!name.equalsIgnoreCase("0")) {
											facebookGroup.setText(name);
										} else {
											facebookGroup.setText(getResources().getString(R.string.not_selected));
										}
									} else {
										loginButton.callOnClick();
									}
								} else {
									// When IS_FB is false, the whole Facebook section is hidden.
									socialNetworksFacebookLayout.setVisibility(View.GONE);
								}

						}
					}
				});

		// Registered before the get request at the end of onCreate, so an observer is in place
		// when its reply arrives.
		registerRecivers();
     	facebook_group_name_layout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
				// Only the group row receives this listener here, so this sets GROUP_DIALOG.
				dialogOpen = view.getId() == R.id.facebook_group_name_layout ? GROUP_DIALOG : PAGE_DIALOG;
			    // With a valid token the list is loaded directly; otherwise the login button is
			    // clicked and onSuccess loads it with the new token.
			    if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
				    new HttpRequestTask().execute(AccessToken.getCurrentAccessToken().getToken(), dialogOpen);
			    } else {
				    // loginButton is assigned further down in onCreate; this runs only on a later
				    // tap, by which time it is set.
				    loginButton.callOnClick();
			    }
		    }
	    });
	    setSupportActionBar(toolbar);
	    ActionBar actionBar = getSupportActionBar();
	    setupActionBar(actionBar);
	    if (LordedexMeConstants.IS_FB) {
		    socialNetworksFacebookLayout.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    // With a valid token this tap does nothing; only the group row opens the list.
				    if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
					    loginButton.callOnClick();
				    }
			    }
		    });
	    } else {
		    socialNetworksFacebookLayout.setVisibility(View.GONE);
	    }
	    // The callback manager must exist before registerCallback; onActivityResult hands it the
	    // login result so the callback below fires.
	    callbackManager = CallbackManager.Factory.create();
 	    loginButton = findViewById(R.id.login_with_facebook_original_button);
	    loginButton.setPublishPermissions("email");
	    loginButton.setPublishPermissions("manage_pages");
	    // onCancel and onError leave the screen unchanged.
	    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
		            new HttpRequestTask().execute(loginResult.getAccessToken().getToken(), dialogOpen);
            }

            @Override
            public void onCancel() {         }

            @Override
            public void onError(FacebookException exception) {         }
        });

	    // Asks for the channel's stored setting; the answer arrives through the
	    // XMPP_GET_SOCIAL_NETWORK_GROUP observer.
	    getMessagingService().sendGetSocialNetworkGroup(roomNameJid);

    }

	private void sendFacebookMessages(String fbToken) {
		facebookEnabled = !facebookEnabled;
		getMessagingService().sendSaveSocialNetworkGroup(roomNameJid, username, fbToken, currentFacebookGroupId, currentFacebookGroupName, String.valueOf(facebookEnabled), "FACEBOOK");
		getMessagingService().sendSaveSocialNetworkGroup(roomNameJid, username, fbToken, currentFacebookPageId, currentFacebookPageName, String.valueOf(facebookEnabled), "FACEBOOK");
		facebookStatus.setText(facebookEnabled ? getResources().getString(R.string.select_on) : getResources().getString(R.string.select_off));
	}

	private BroadcastReceiver createSocialNetworkGetReceiver() {

		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LordedexMeLog.d(TAG, "createSocialNetworkGetReceiver | onReceive");
				if (intent.getExtras() != null) {
					try {
						JsonNode jsonArray = mapper.readTree(String.valueOf(intent.getExtras().get("json")));
						LordedexMeLog.d(TAG, "jsonArray : " + jsonArray.toString());
						for (JsonNode jsonNode : jsonArray) {
							String socialNetworkType = jsonNode.get("socialNetworkType").asText();
							if ("FACEBOOK_GROUP".equals(socialNetworkType)) {
								currentFacebookGroupName = jsonNode.get("groupName").asText();
								currentFacebookGroupId = jsonNode.get("groupId").asText();
								facebookGroup.setText(currentFacebookGroupName);
							} else if ("FACEBOOK".equals(socialNetworkType)) {
								currentFacebookPageName = jsonNode.get("groupName").asText();
								currentFacebookPageId = jsonNode.get("groupId").asText();
								facebookPage.setText(currentFacebookPageName);
								for (int i= 0; i < socialNetworkAdapter.getItems().size(); i++) {
									LordedexMeLog.d(TAG, "fori : " + socialNetworkItems.get(i).getPageId() + " | " + currentFacebookPageId);
									facebookGroup.setText(currentFacebookPageName);
							}

							}
							facebookEnabled = Boolean.valueOf(jsonNode.get("enabled").asText());
							facebookStatus.setText(facebookEnabled ? getResources().getString(R.string.select_on) : getResources().getString(R.string.select_off));
						}
					} catch (IOException e) {
						LordedexMeLog.e("Error while parse json", "Error while parse json", e);
					}
				}
			}
		};
	}

	private BroadcastReceiver createSocialNetworkSaveReceiver() {

		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LordedexMeLog.d(TAG, "createSocialNetworkSaveReceiver | onReceive");
				if (intent.getExtras() != null) {
					LordedexMeLog.d(TAG, "json : " + intent.getExtras().get("json"));
					if (!"true".equals(intent.getExtras().get("json"))) {
						BaseScreen.showCustomToast(sInstance, R.string.social_network_not_saved);
						facebookEnabled = false;
						facebookStatus.setText(getResources().getString(R.string.select_off));
					}
				}
			}
		};
	}

	/**
	 * Forwards the activity result to the Facebook callback manager so the login flow can finish
	 * and reach the callback registered in onCreate.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {         callbackManager.onActivityResult(requestCode, resultCode, intent);        super.onActivityResult(requestCode, resultCode, intent);    }

	/**
	 * Without an action bar the screen still works but has no title or up arrow.
	 */
	private void setupActionBar(ActionBar actionBar) {
		if (actionBar == null) {
			LordedexMeLog.e(TAG, "ActionBar is NULL");
			return;
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(R.string.social_networks_text);
	}

	private void registerRecivers(){
		// Handles the reply to the get request: the "json" extra holds an array of settings, each
		// with socialNetworkType, groupName, groupId and enabled. FACEBOOK_GROUP entries set the
		// group label and fields, FACEBOOK entries the page ones, and entries of other types only
		// update the status.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.XMPP_GET_SOCIAL_NETWORK_GROUP, data -> {
			// Payloads that are not an Intent are ignored.
			Intent intent = data instanceof Intent ? (Intent) data : null;
			if (intent == null) {
				return Unit.INSTANCE;
			}
			LordedexMeLog.d(TAG, "createSocialNetworkGetReceiver | onReceive");
			if (intent.getExtras() != null) {
				try {
					JsonNode jsonArray = mapper.readTree(String.valueOf(intent.getExtras().get("json")));
					LordedexMeLog.d(TAG, "jsonArray : " + jsonArray.toString());
					for (JsonNode jsonNode : jsonArray) {
						String socialNetworkType = jsonNode.get("socialNetworkType").asText();
						if ("FACEBOOK_GROUP".equals(socialNetworkType)) {
							currentFacebookGroupName = jsonNode.get("groupName").asText();
							currentFacebookGroupId = jsonNode.get("groupId").asText();
							facebookGroup.setText(currentFacebookGroupName);
						} else if ("FACEBOOK".equals(socialNetworkType)) {
							currentFacebookPageName = jsonNode.get("groupName").asText();
							currentFacebookPageId = jsonNode.get("groupId").asText();
							facebookPage.setText(currentFacebookPageName);
							for (int i= 0; i < socialNetworkAdapter.getItems().size(); i++) {
								LordedexMeLog.d(TAG, "fori : " + socialNetworkItems.get(i).getPageId() + " | " + currentFacebookPageId);
								facebookGroup.setText(currentFacebookPageName);
							}

						}
						// Read for every entry, so the last entry in the array decides the on/off
						// status; Boolean.valueOf gives true only for "true" in any letter case.
						facebookEnabled = Boolean.valueOf(jsonNode.get("enabled").asText());
						facebookStatus.setText(facebookEnabled ? getResources().getString(R.string.select_on) : getResources().getString(R.string.select_off));
					}
				} catch (IOException e) {
					LordedexMeLog.e("Error while parse json", "Error while parse json", e);
				}
			}
			return Unit.INSTANCE;
		});
		// Handles the reply to a save request; any "json" extra other than the String "true",
		// including a missing one, counts as a failure.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.XMPP_SAVE_SOCIAL_NETWORK_GROUP, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if (intent == null) {
                return Unit.INSTANCE;
            }
			LordedexMeLog.d(TAG, "createSocialNetworkSaveReceiver | onReceive");
			if (intent.getExtras() != null) {
				LordedexMeLog.d(TAG, "json : " + intent.getExtras().get("json"));
				if (!"true".equals(intent.getExtras().get("json"))) {
					BaseScreen.showCustomToast(sInstance, R.string.social_network_not_saved);
					facebookEnabled = false;
					facebookStatus.setText(getResources().getString(R.string.select_off));
				}
			}
			return Unit.INSTANCE;
		});
	}

	private void unregisterRecivers(){
		// Removes both observers added in registerRecivers, since both were added with this
		// activity as the owner.
		NotificationCenter.INSTANCE.removeObserver(this);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back; super still runs afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		unregisterRecivers();
		// Cleared so the static field no longer refers to the destroyed activity.
		sInstance = null;
	}

	/**
	 * Loads the user's administered groups and their accounts (listed as pages) from the Graph API
	 * on a background thread, then on the UI thread refills the shared list and shows the chooser
	 * dialog. params[0] is the access token.
	 */
	class HttpRequestTask extends AsyncTask<String, Integer, Map<String, String>> {
		// Rows are gathered here off the UI thread and put into the adapter's list in onPostExecute.
		private final ArrayList<SocialNetworkItem> rows = new ArrayList<>();

		@Override
		protected Map<String, String> doInBackground(String... params) {
			try {

				// The token goes into the query string of a single request that returns both
				// groups and accounts.
				String str_url = "https://graph.facebook.com/me?fields=groups{administrator,id,name},accounts{id,name}&access_token=" + params[0];
				// The rows start over on every run so that reopening the dialog does not
				// duplicate them. The "not selected" placeholder is added so it always stays
				// the first row.
				dialogRows.clear();
				rows.add(new SocialNetworkItem(NOT_SELECTED, getApplicationContext().getString(R.string.not_selected), false, ""));
				// readTree on a URL does the HTTP GET and parses the body in one blocking call,
				// which is why this runs in doInBackground.
				JsonNode jsonNode1 = mapper.readTree(new URL(str_url));
				LordedexMeLog.d(TAG, "facebook : " + jsonNode1 );
				if (jsonNode1 != null) {
					LordedexMeLog.d(TAG, "facebook : not null");

					if (jsonNode1.get("groups") != null) {
						// Divider rows use the ids "1" and "2" and carry the section label in the
						// last argument; they are skipped on tap.
						rows.add(new SocialNetworkItem("1", "", true, "Groups :"));

						JsonNode jsonNodegroups = jsonNode1.get("groups");
						for (JsonNode jn : jsonNodegroups.get("data")){
							LordedexMeLog.d(TAG, "jsonNodegroups : " + jn );
							// Only groups where the user is administrator are listed, while every
							// account is listed. Example: group data
							// [{administrator:true,id:"11",name:"Club"},{administrator:false,id:"12"}]
							// gives the rows placeholder, "Groups :", Club.
							if (jn.get("administrator").asBoolean()) {
								rows.add(new SocialNetworkItem(jn.get("id").asText(), jn.get("name").asText(), false, ""));
								dialogRows.put(jn.get("id").asText(), jn.get("name").asText());
							}
						}
					}
					if (jsonNode1.get("accounts") != null) {
						rows.add(new SocialNetworkItem("2", "", true, "Pages :"));

						JsonNode jsonNodeaccounts = jsonNode1.get("accounts");
					for (JsonNode jn : jsonNodeaccounts.get("data")){
						LordedexMeLog.d(TAG, "jsonNodegroups : " + jn );
							rows.add(new SocialNetworkItem(jn.get("id").asText(), jn.get("name").asText(), false, ""));
							dialogRows.put(jn.get("id").asText(), jn.get("name").asText());
						}
					}
				}

				return dialogRows;
			  } catch (UnknownHostException e) {

				// UnknownHostException is an IOException, so it has to be caught first; it returns
				// null, which onPostExecute reports as not connected.
				return  null;
			  } catch (IOException e){
				LordedexMeLog.e("loadGroups", "loadGroups", e);

				// Other I/O failures are logged and return what was gathered so far, so the dialog
				// still opens, perhaps with only the placeholder.
				return  dialogRows;
			 }
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
				// A null result comes only from the UnknownHostException branch.
				if (result == null) {
					BaseScreen.showCustomToast(sInstance, R.string.not_connected);
					LordedexMeLog.d(TAG, "facebook : result null");
				} else if (!isFinishing() && !isDestroyed()) {
					// The shared list is cleared and refilled from this run's rows before the
					// adapter is notified, so the spinner and the dialog show the same rows.
					socialNetworkItems.clear();
					socialNetworkItems.addAll(rows);
					socialNetworkAdapter.notifyDataSetChanged();
					builderSingle.show();
				}
		}
	}

}
