/*
 * Shows one public channel's details to the current user and lets them act on it, keyed by the
 * room jid passed in the launching intent. onCreate wires every row and button and fills the
 * header from the locally stored group. onStart works out the user's role from the stored member
 * record. onResume adds NotificationCenter observers and asks the server for channel info; when
 * that info arrives, updateUiAfterBroadCast resets the role flags, links, paid-channel rows and
 * owner switches. The role flags isOwner, isAdmin, isFollower and isPaid are shared state read by
 * showFollowState, viewForOwner and the options menu, so what is visible depends on which writer
 * ran last. Avatar editing is a chain: the edit menu item enters edit mode, camera or gallery
 * output goes through a square crop, and confirming writes two resized copies into the group
 * folder and asks the messaging service to upload them.
 */
package com.zalrebex.lordedex.screens.channel.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.MuteListAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.FullImageLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.items.MuteListItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.ProfileImageActivity;
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity;
import com.zalrebex.lordedex.screens.SocialNetworksFragmentActivity;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.ChannelFollowModel;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.ChannelSubscription;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.CallBackCallOutPriceName;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeDateTimeUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicChannelInfoScreen extends AppModeNotifierActivity {
    /**
     * Static, set to this instance at the end of onCreate and set back to null in onDestroy, so
     * with two instances alive the first one destroyed clears it.
     */
    public static PublicChannelInfoScreen sInstance;
    private final String TAG = PublicChannelInfoScreen.class.getCanonicalName();
    /**
     * Request codes for the gallery picker and the camera; onActivityResult switches on them
     * together with the crop result code, so the three values must stay distinct.
     */
    private final int GROUP_AVA_PICKER_REQUEST_CODE = 1946;
    private final int GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA = 1955;

    private TextView channelNameTextView;
    private RelativeLayout  channelLinkLayout;
    private TextView  followersCountTextView;
    private TextView  chanelNameLink;
    private TextView  chanelShortLink;
    private TextView channelDescriptionTextView;
    private FrameLayout progressBarLayout;
    private RelativeLayout notificationLayout;
    private TextView muteStatus;
    private ImageView channelAvatarImage;
    private RelativeLayout adminsLayout;
    private TextView followButtonTextView;
    private TextView unfollowDeleteTextView;
    private RelativeLayout sharedMediaLayout;
    private RelativeLayout callLayout;
    private RelativeLayout sendMessageLayout;
    private TextView  editPhotoTextView;
    private RelativeLayout viewChannelButtonLayout;
    private LinearLayout buy_subscription_layout;
    private RelativeLayout expire_subscription_layout;
    private TextView expires_time_day_text;
    private TextView expires_count_time_text;

    private RelativeLayout allowCallLayout;
    private SwitchCompat allowCallCheckBox;
    private RelativeLayout allowMsgLayout;
    private SwitchCompat allowMsgCheckBox;

    private RelativeLayout channelPidLayout;
    private TextView  channelPidText;
    private RelativeLayout followersLayout;

    private TextView channel_price;
    private LinearLayout channel_price_layout;
    private LinearLayout channel_current_balance_layout;
    private TextView count_of_sub_days;
    private TextView channel_current_balance_text;

    private View allowCallDividerLine;
    private View lastDividerLayout;
    private View channelLinkDivider;
    private View adminsDividerLine;
    private View sharedDividerLine;
    private EditText facebbok_group_id;
    private TextView facebook_text_connect;

    private LinearLayout channelShortLinkLayout;
    private LinearLayout channelNameLinkLayout;
    private LinearLayout follow_layout;
    private RelativeLayout socialNetworksLayout;

    private BroadcastReceiver channelJoinReceiver;
    private BroadcastReceiver channelAvatarReceiver;

    /**
     * Static flag set in onStart and cleared in onStop; showCallOutAlertDialod checks it so that a
     * price lookup finishing after the screen stopped shows no dialog.
     */
    static boolean active;
    private String channelName;
    private String roomNameJid;
    private LordedexMeConversation lordedexMeConversation;
    private boolean canContactWithOwner = false;
    /**
     * Role flags. checkIsOwner, showProperties and the role switch in updateUiAfterBroadCast write
     * them, and showFollowState, viewForOwner, onPrepareOptionsMenu and the delete or unfollow
     * action read them, so the screen reflects whichever writer ran last.
     */
    private boolean isOwner = false;
    private boolean isFollower = false;
    /**
     * Set true only from server channel info; while it is false, showFollowState skips its
     * paid-channel block.
     */
    private boolean isPaid = false;
    private boolean isSocialAvailable = false;
    private boolean isAdmin = false;
    private String  ownerStr;
    private String  followersCount;
    private String  description;
    private String  deleted = "0";
    /**
     * Channel settings kept as text from the server info. In updateUiAfterBroadCast "1" shows the
     * call or message row to followers and admins and checks the owner's switch, "0" hides the row
     * (for messages only for non-owners), and null hides it.
     */
    private String  isDueCall = "0";
    private String  isDueMsg = "0";
    private String  privateLink;
    private String  link;

    /**
     * Paid-channel values written on background threads by the price and balance lookups and shown
     * by the runnables those threads post with runOnUiThread.
     */
    private String priceForChannel;
    private String currentBalance;
    private int expiresInDay;
    /**
     * Subscription period from the price lookup; buyNonFreeChannel sends it as the period to buy,
     * and it stays 0 until a lookup has set it.
     */
    private int countOfSubscribeDay;

    private String command;
    /**
     * Role text from server info, mapped in updateUiAfterBroadCast: "0" no role, "1" owner, "2"
     * admin, "3" follower.
     */
    private String role = "0";
    private String nameSpace;
    private String elementSpace;
    private String adminsStr;

    /**
     * Absolute path of the camera's output file, set by dispatchTakePictureIntent before the
     * camera starts and read back when the camera result arrives.
     */
    private String mCurrentPhotoPath;

    /**
     * Edit menu item captured in onPrepareOptionsMenu so that onOptionsItemSelected can swap its
     * icon between edit and confirm.
     */
    MenuItem editItem;

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.public_channel_screen);
        Toolbar topToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolbar);
        ActionBar menuBar = getSupportActionBar();
        menuBar.setDisplayHomeAsUpEnabled(true);
        menuBar.setDisplayShowHomeEnabled(true);
        menuBar.setTitle(R.string.channel_info_title);
        // The join receiver is created and registered here and unregistered in onDestroy, so it
        // also receives broadcasts while this screen is stopped behind another one.
        initReceivers();
        registerReceivers();

        isPaid = false;
        isSocialAvailable = false;

        // Both extras may be missing; a null roomNameJid leaves the stored conversation null, and
        // the handlers that need it return early.
        roomNameJid = getIntent().getStringExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME");
        channelName = getIntent().getStringExtra("com.zalrebex.lordedex.CHANNEL_INFO_SUBJECT");

        followButtonTextView = (TextView)findViewById(R.id.follow_button);
        follow_layout = (LinearLayout)findViewById(R.id.follow_layout);

        channel_price_layout = (LinearLayout)findViewById(R.id.channel_price_layout);
        channel_price = (TextView) findViewById(R.id.channel_price);
        count_of_sub_days = (TextView) findViewById(R.id.count_of_sub_days);

        unfollowDeleteTextView = (TextView)findViewById(R.id.unfollow_text);
        followersCountTextView = (TextView)findViewById(R.id.followers_count);
        lastDividerLayout = findViewById(R.id.last_divider_line);
        progressBarLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        channelAvatarImage = (ImageView)findViewById(R.id.channel_avatar);
        viewChannelButtonLayout = (RelativeLayout)findViewById(R.id.view_channel_button_layout);
        buy_subscription_layout = (LinearLayout)findViewById(R.id.buy_subscription_layout);
        editPhotoTextView = (TextView) findViewById(R.id.edit_photo);
        editPhotoTextView.setOnClickListener(editPhotoClickListener);

        sharedMediaLayout = (RelativeLayout)findViewById(R.id.shared_media_layout);
        socialNetworksLayout = (RelativeLayout) findViewById(R.id.social_networks_layout);

        allowCallLayout = (RelativeLayout)findViewById(R.id.allow_Call_layout);
        allowCallCheckBox = (SwitchCompat)findViewById(R.id.allow_call_checkbox);
        allowMsgLayout = (RelativeLayout)findViewById(R.id.allow_msg_layout);
        allowMsgCheckBox = (SwitchCompat)findViewById(R.id.allow_msg_checkbox);

        channelNameTextView = (TextView)findViewById(R.id.channel_name);
        channelDescriptionTextView = (TextView)findViewById(R.id.description_text);
        adminsLayout = (RelativeLayout)findViewById(R.id.admins_layout);
        channelNameLinkLayout = (LinearLayout)findViewById(R.id.channel_name_link_layout);
        channelShortLinkLayout = (LinearLayout)findViewById(R.id.channel_short_link_layout);
        channelLinkLayout = (RelativeLayout)findViewById(R.id.channel_link_layout);
        chanelNameLink = (TextView) findViewById(R.id.channel_name_link_text);
        chanelShortLink = (TextView) findViewById(R.id.channel_short_link_text);
        channelLinkDivider = findViewById(R.id.short_link_divider_line);
        followersLayout = (RelativeLayout)findViewById(R.id.followers_layout);
        channel_current_balance_layout = (LinearLayout)findViewById(R.id.channel_current_balance_layout);
        channel_current_balance_text = (TextView)findViewById(R.id.channel_current_balance_text);

        channelPidLayout = (RelativeLayout)findViewById(R.id.channel_pid_layout);
        channelPidText = (TextView)findViewById(R.id.channel_pid_text);
        // The pid row starts hidden; pidClickListener is attached to it further down.
        channelPidLayout.setVisibility(View.GONE);
        adminsDividerLine = findViewById(R.id.admins_divider_line);
        sharedDividerLine = findViewById(R.id.shared_media_divider_line);
        allowCallDividerLine = findViewById(R.id.allow_call_divider_line);
        expire_subscription_layout = (RelativeLayout) findViewById(R.id.expire_subscription_layout);
        expires_count_time_text = (TextView) findViewById(R.id.expires_count_time_text);

        adminsLayout.setOnClickListener(adminsClickListener);
        followersLayout.setOnClickListener(followersClickListener);
        // Placeholder shown until loadAvatar finds a stored image.
        channelAvatarImage.setImageResource(R.drawable.channel_avatar);
        channelAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While edit mode shows the edit-photo text, a tap on the avatar is ignored and
                // does not open the viewer.
                if(editPhotoTextView.isShown()) return;
                if (lordedexMeConversation != null){
                    if (lordedexMeConversation.getLordedexMeGroup() != null){
                        String photoUid = lordedexMeConversation.getLordedexMeGroup().getFiledUid();
                        // The viewer opens only when the small avatar file exists in the group's
                        // folder, and it receives the group's file uid rather than the path.
                        String photoPath = LordedexMeStorageService.GROUP_CHAT_DIR + photoUid + "/avatar.png";
                        LordedexMeLog.d(TAG, "SAVE CHANNEL PATH = " + photoPath);
                        File avatar = new File(photoPath);
                        if(avatar.exists()){
                            Intent intent = new Intent(PublicChannelInfoScreen.this, ProfileImageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("FiledUid", photoUid);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        sharedMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
                    // The media screen takes an array of conversation ids under this key; here it
                    // holds just the channel's jid.
                    String[] array = new String[] { lordedexMeConversation.getConversationJid() };
                    Intent intent = new Intent(PublicChannelInfoScreen.this, SharedMediaFragmentActivity.class);
                    intent.putExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA, array);
                    startActivity(intent);
                }
            }
        });

        socialNetworksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(lordedexMeConversation == null) { return; }
                // Same extra as the shared media row, plus the room jid under the channel pid key.
                String[] array = new String[] { lordedexMeConversation.getConversationJid() };
                Intent intent = new Intent(PublicChannelInfoScreen.this, SocialNetworksFragmentActivity.class);
                intent.putExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA, array);
                intent.putExtra("com.zalrebex.lordedex.CHANNEL_PID", roomNameJid);
                startActivity(intent);
            }
        });

        // Everything in this block needs the room jid: without it the stored conversation stays
        // null and the owner's call and message switches get no listeners.
        if (roomNameJid != null) {
            // Returns null when the channel has no stored conversation; updateUi at the end of
            // onCreate runs only when one is found.
            lordedexMeConversation = getStorageService().getConversationItemByChat(roomNameJid);

            allowCallLayout.setOnClickListener(allowCallListener);
            // The setting key is the room jid followed by the setting name. For example, "room1"
            // gives "room1com.beint.lordedex.CHANNEL_INFO_ISDUE_CALL". The value is stored as
            // "true"/"false" text and read back as a boolean that defaults to false.
            boolean allowCallState = getStorageService().getBooleanSetting(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_CALL", false);
            allowCallCheckBox.setChecked(allowCallState);
            // Fires whenever the checked state changes, whether by a user tap or by setChecked
            // from allowCallListener or updateUiAfterBroadCast; each change is saved under the
            // room key and sent to the server as 1 or 0.
            allowCallCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    getStorageService().setSettings(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_CALL", String.valueOf(isChecked));
                    if (isChecked) {
                        getMessagingService().sendSetDueCall(roomNameJid, 1);
                    } else {
                        getMessagingService().sendSetDueCall(roomNameJid, 0);
                    }
                }
            });

            allowMsgLayout.setOnClickListener(allowMsgListener);
            boolean allowMsgState = getStorageService().getBooleanSetting(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_MSG", false);
            allowMsgCheckBox.setChecked(allowMsgState);
            // The message switch works like the call switch, with its own setting key and
            // sendSetDueMessage.
            allowMsgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    getStorageService().setSettings(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_MSG", String.valueOf(isChecked));
                    if (isChecked) {
                        getMessagingService().sendSetDueMessage(roomNameJid, 1);
                    } else {
                        getMessagingService().sendSetDueMessage(roomNameJid, 0);
                    }
                }
            });
        }

        notificationLayout = (RelativeLayout) findViewById(R.id.notificatin_row);
        notificationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMuteDialogList(lordedexMeConversation);
            }
        });

        muteStatus = (TextView) findViewById(R.id.notifications_status);

        // The status text starts as on when the mute service reports no mute type and as off
        // otherwise; the mute dialogs update it later.
        if (Engine.getInstance().getLordedexMeMuteService().getMutedType(lordedexMeConversation) == null) {
            muteStatus.setText(getString(R.string.mute_unmute_text_on));
        } else {
            muteStatus.setText(getString(R.string.mute_off_text));
        }

        followButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Following needs a connection. The spinner shown next is hidden by
                // channelJoinReceiver when the join broadcast arrives.
                if (!haveConnection()) {
                    showCustomAlert(R.string.not_connected);
                    return;
                }
                progressBarLayout.setVisibility(View.VISIBLE);
                Engine.getInstance().getMessagingService().sendJoinPublicRoom(roomNameJid);
                // Also records a follow sync request with follow set to true; the delete and
                // unfollow actions send the same model with false.
                SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new ChannelFollowModel(3, true, roomNameJid, SynchronizationManager.INSTANCE.generateSyncId())));
                AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.SUBSCRIBE_CHANNEL);
            }
        });

        unfollowDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current isOwner, so which dialog appears depends on the last role
                // update.
                unfollowDeleteFunctionality(isOwner);
            }
        });
        callLayout = (RelativeLayout) findViewById(R.id.free_call_layout);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ownerStr is filled only from server info in updateUiAfterBroadCast, so before
                // that info arrives these two rows do nothing; the owner's pid is turned into a
                // plus number first.
                if(ownerStr != null) {
                    callOutAlertDialo(true, LordedexMeUtils.getPlusNumberFromPid(ownerStr));
                }
            }
        });
        sendMessageLayout = (RelativeLayout) findViewById(R.id.message_layout);
        sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ownerStr != null) {
                    startConversation(LordedexMeUtils.getPlusNumberFromPid(ownerStr));
                }
            }
        });

        buy_subscription_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buys with the current countOfSubscribeDay; see buyNonFreeChannel.
                buyNonFreeChannel(roomNameJid, true);
            }
        });

        viewChannelButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lordedexMeConversation == null) { return; }

                // The spinner goes up first and each early return hides it again; after the
                // message request in the isInfo branch only channelJoinReceiver hides it.
                progressBarLayout.setVisibility(View.VISIBLE);

                // A conversation flagged isInfo has its messages requested from the server;
                // otherwise the stored chat opens directly.
                if (lordedexMeConversation.isInfo()) {
                    if (!haveConnection()) {
                        showCustomAlert(R.string.not_connected);
                        progressBarLayout.setVisibility(View.GONE);
                        return;
                    }

                    if (roomNameJid == null || channelName == null) {
                        progressBarLayout.setVisibility(View.GONE);
                        return;
                    }

                    getMessagingService().getChannelMessages(roomNameJid, false, true);
                } else {
                    progressBarLayout.setVisibility(View.GONE);
                    startConversation(lordedexMeConversation);
                }
            }
        });

        channelLinkLayout.setOnClickListener(linkClickListener);
        channelPidLayout.setOnClickListener(pidClickListener);

        // Fills the header from local data right away; server info later overwrites these fields
        // through updateUiAfterBroadCast.
        if (lordedexMeConversation != null) {
            updateUi(lordedexMeConversation);
        }

        // sInstance is published only after all views and listeners are set.
        sInstance = this;
    }

    private void unfollowDeleteFunctionality(boolean isOwner) {
        // The owner gets the delete confirmation, a follower or admin gets the unfollow one, and a
        // user with none of these roles gets no dialog.
        if (isOwner){
            AlertDialogUtils.showAlertWithMessage(this, R.string.delete, R.string.delete_channel_alert_text,
                    R.string.delete, R.string.cancel, deleteChannelListener, cancelChannelListener,
                    true);
        } else {
            if (isFollower || isAdmin) {
                AlertDialogUtils.showAlertWithMessage(this, R.string.unfollow_channel_alert_title, R.string.unfollow_channel_alert_text,
                        R.string.unfollow_channel_alert_title, R.string.cancel, unfollowChannelListener, cancelChannelListener,
                        true);
            }
        }
    }



    /**
     * finish() only schedules closing the activity. The lines after it still run and still use
     * lordedexMeConversation and roomNameJid.
     */
    DialogInterface.OnClickListener deleteChannelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Order: remove the room on the server, delete local data, then send the unfollow
            // sync, tell the channel list to refresh with FORCE_UPDATE, and leave the group.
            getMessagingService().sendRemoveRoom(roomNameJid);
            getMessagingService().deleteChannelByConversation(lordedexMeConversation);
            finish();
            SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new ChannelFollowModel(3, false, lordedexMeConversation.getConversationJid(), SynchronizationManager.INSTANCE.generateSyncId())));
            Intent intent = new Intent("com.zalrebex.lordedex.SEND_UPDATE_CHANNELS");
            intent.putExtra("jid", lordedexMeConversation.getConversationJid());
            intent.putExtra("FORCE_UPDATE", true);
            LordedexMeApplication.getContext().sendBroadcast(intent);
            LordedexMeEngine.getInstance().getMessagingService().sendLeaveGroup(lordedexMeConversation, true);
            // thisWeak holds a weak reference, so get() returns null when no chat screen is
            // reachable; otherwise that screen is closed as well.
            ConversationActivity conversationActivity = ConversationActivity.thisWeak.get();
            if (conversationActivity != null) {
                conversationActivity.finish();
            }
        }
    };

    DialogInterface.OnClickListener unfollowChannelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Leaves as the current user, sends the badge refresh for this jid both as a system
            // broadcast and through NotificationCenter, leaves the group, then closes the screen
            // and records the unfollow sync.
            getMessagingService().sendMemberLeave(roomNameJid, getUsername());
            Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
            intent.putExtra("jid", roomNameJid);
            sendBroadcast(intent);
            LordedexMeEngine.getInstance().getMessagingService().sendLeaveGroup(lordedexMeConversation, true);

            LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", roomNameJid);
            finish();
            SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new ChannelFollowModel(3, false, lordedexMeConversation.getConversationJid(), SynchronizationManager.INSTANCE.generateSyncId())));
        }
    };

    /**
     * Used as the cancel action of both confirmations; it does nothing, so the dialog just closes.
     */
    DialogInterface.OnClickListener cancelChannelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    };

    View.OnClickListener followersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the followers fragment with only the room jid as argument; the admins row does
            // the same with the admins fragment.
            Bundle bundle = new Bundle();
            bundle.putString("com.zalrebex.lordedex.CHANNEL_PID", roomNameJid);
            getScreenService().showFragment(ChannelAddFollowersFragment.class, bundle);
        }
    };

    View.OnClickListener adminsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("com.zalrebex.lordedex.CHANNEL_PID", roomNameJid);
            getScreenService().showFragment(ChannelAddAdminsFragment.class, bundle);
        }
    };

    private void copyLink(String link) {
        // Puts plain text on the system clipboard, labelled with the channel link string,
        // replacing the previous clip.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.chanel_link_text), link);
        clipboard.setPrimaryClip(clip);
    }

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the text to copy from the row that was tapped. For link "news", the name row
            // copies "@news" and the short-link row copies the deep-link base plus "/news"; the
            // plain link row puts privateLink after the base instead. Any other view id keeps the
            // empty-link toast and copies nothing.
            String toastText = getResources().getString(R.string.chanel_link_empty_text);
            String linkText = null;
            switch (v.getId()){
                case R.id.channel_link_layout:
                    linkText = getResources().getString(R.string.app_deep_link) + "/" + privateLink;
                    break;
                case R.id.channel_name_link_layout:
                    linkText = "@" + link;
                    break;
                case R.id.channel_short_link_layout:
                    linkText = getResources().getString(R.string.app_deep_link) + "/" + link;
                    break;
            }
            if (linkText != null) {
                toastText = getResources().getString(R.string.chanel_link_toast_text);
                copyLink(linkText);
            }

            Toast.makeText(PublicChannelInfoScreen.this, toastText,
                    Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener pidClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the pid row copies anything, and it copies roomNameJid unchanged; any other id
            // shows the empty-link toast.
            String toastText = getResources().getString(R.string.chanel_link_empty_text);
            String channelPidText = null;
            switch (v.getId()){
                case R.id.channel_pid_layout:
                    channelPidText = roomNameJid;
                    break;
            }
            if (channelPidText != null) {
                toastText = getResources().getString(R.string.chanel_link_toast_text);
                copyLink(channelPidText);
            }

            Toast.makeText(PublicChannelInfoScreen.this, toastText,
                    Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener allowCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the whole row flips the switch. That setChecked also runs the switch's
            // change listener from onCreate, which saves the new state under the room key.
            if (allowCallCheckBox.isChecked()) {
                allowCallCheckBox.setChecked(false);
                getMessagingService().sendSetDueCall(roomNameJid, 0);
            } else {
                allowCallCheckBox.setChecked(true);
                getMessagingService().sendSetDueCall(roomNameJid, 1);
            }
        }
    };

    View.OnClickListener allowMsgListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flip for the message row, through the message switch's own listener.
            if (allowMsgCheckBox.isChecked()) {
                allowMsgCheckBox.setChecked(false);
                getMessagingService().sendSetDueMessage(roomNameJid, 0);
            } else {
                allowMsgCheckBox.setChecked(true);
                getMessagingService().sendSetDueMessage(roomNameJid, 1);
            }
        }
    };

    /**
     * Fills the header from the locally stored group. conv.getLordedexMeGroup() must be non-null,
     * because it is dereferenced without a check.
     */
    private void updateUi(LordedexMeConversation conv) {
        LordedexMeLog.d(TAG, "updateUi, change avatar");
        LordedexMeGroup lordedexMeGroup = conv.getLordedexMeGroup();
        // The count is formatted into the followers string; for example, 12 followers fills
        // followers_count_text with "12".
        followersCount = String.valueOf(lordedexMeGroup.getChanelFollowersCount());
        followersCount = getString(R.string.followers_count_text, followersCount);
        channelName = lordedexMeGroup.getFiledName();
        description = lordedexMeGroup.getChanelDescription();
        privateLink = lordedexMeGroup.getChanelWebsite();
        channelNameTextView.setText(channelName);
        channelPidText.setText(roomNameJid);
        getSupportActionBar().setTitle(channelName);
        channelDescriptionTextView.setText(description);
        followersCountTextView.setText(followersCount);
        // checkIsOwner reads the stored member list; loadAvatar then shows the stored image or
        // asks for a download.
        checkIsOwner();
        loadAvatar();
    }

    private void checkIsOwner() {
        // Returns early when the group or its member list is missing, leaving isOwner as it was.
        if (lordedexMeConversation.getLordedexMeGroup() == null || lordedexMeConversation.getLordedexMeGroup().getAllMembers() == null){
            return;
        }
        List<GroupChatMember> list = lordedexMeConversation.getLordedexMeGroup().getAllMembers();
        if (list == null) {
            return;
        }

        // The loop does not stop at a match: every member whose jid contains the username
        // overwrites isOwner, so the last such member decides.
        for (GroupChatMember groupChatMember : list) {
            if (groupChatMember.getMemberJid().contains(getUsername())) {
                isOwner = groupChatMember.getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal();
            }
        }
    }

    private String getUsername() {
        // Reads the registered user name from configuration; it is null when none was stored.
        String username = getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
        return username;
    }

    public void startConversation(String number) {
        // The number is normalized to E.164 without the plus, using the stored zip code. A null
        // result shows the invalid-number alert and the user's own id shows the same-number alert,
        // so no chat is made in either case.
        String pureMsisdn = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeLog.i(TAG, "!!!!!Start conversation with "+ pureMsisdn);
        if (pureMsisdn == null) {
            showCustomAlert(R.string.invalid_number);
            return;
        } else if (pureMsisdn.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
            showCustomAlert(R.string.send_message_same_number);
            return;
        }
        // The private chat jid ties the owner's number to this channel: number 12345 and room
        // room1 give "12345/sid/room1".
        String jid = pureMsisdn + "/sid/" + roomNameJid ;
        LordedexMePrivateConversation privateConversation = new LordedexMePrivateConversation(jid, roomNameJid,
                pureMsisdn, channelName);
        // createOrGetPrivate returns the stored chat for this jid or stores the new one; its
        // display number and name are then set to the number and the channel name.
        LordedexMeConversation item = getStorageService().createOrGetPrivate(jid, privateConversation);
        item.setDisplayNumber(pureMsisdn);
        item.setDisplayName(channelName);

        // The chat is made current before the chat fragment is shown, and its jid also goes into
        // the arguments.
        getMessagingService().setCurrChat(item);
        Bundle arguments = new Bundle();
        arguments.putString("jid", jid);
        getScreenService().showFragment(ScreenChat.class, arguments);
    }

    private View.OnClickListener editPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editPhotoClickFunctional();
        }
    };

    /**
     * Set by handleCrop after a crop; confirmEditGroupAva then deletes the cropped file.
     */
    boolean destroyTakenPhoto = false;

    private void editPhotoClickFunctional() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_photo_alert_titile);

        CharSequence items[] = new CharSequence[]{
                getString(R.string.take_photo),
                getString(R.string.choose_photo)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 is the camera and 1 the gallery, in the order of the items above.
                switch (which) {
                    case 0:
                        // The camera starts only if hasPermission returns true for storage and
                        // camera; otherwise this tap does nothing more here.
                        if (LordedexPermissionUtils.hasPermission(PublicChannelInfoScreen.this, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
                            dispatchTakePictureIntent(GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA);
                        }
                        break;
                    case 1:
                        // The gallery returns the picked file's path in onActivityResult under
                        // GROUP_AVA_PICKER_REQUEST_CODE.
                        getScreenService().openLordedexMeFileGalleryActivityForResult(PublicChannelInfoScreen.this, DestinationType.SELECT_IMAGE_FOR_PROFILE, GROUP_AVA_PICKER_REQUEST_CODE, null);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    protected void startConversation(LordedexMeConversation conversation) {
        // Unlike the number variant, no jid goes into the arguments; the chat is handed over only
        // through setCurrChat.
        getMessagingService().setCurrChat(conversation);
        Bundle arguments = new Bundle();
        getScreenService().showFragment(ScreenChat.class, arguments);
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen: showProperties recomputes the roles from the stored
        // member, then viewForOwner uses the new isOwner. Server info requested in onResume can
        // change both afterwards.
        super.onStart();
        showProperties();
        viewForOwner();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are posted here and removed in onPause; the channel info request is sent each
        // time the screen resumes.
        addObservers();
        getMessagingService().sendGetChannelInfo(roomNameJid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in onCreate and clears sInstance.
        unregisterReceivers();
        sInstance = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.channel_info_screen_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shareMenu = menu.findItem(R.id.share_dutton);
        MenuItem forwardMenu = menu.findItem(R.id.forward_button);
        // editItem is kept for onOptionsItemSelected and is made visible only for the owner.
        editItem = menu.findItem(R.id.edit_profile);

        if(isOwner) {
            shareMenu.setVisible(false);
            forwardMenu.setVisible(false);
            editItem.setVisible(true);
        } else {
            shareMenu.setVisible(true);
            forwardMenu.setVisible(true);
            editItem.setVisible(false);
        }
        shareMenu.setVisible(false);
        forwardMenu.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.forward_button:
                break;
            case R.id.share_dutton:
                break;
            case R.id.edit_profile:
                // The edit item toggles edit mode. Leaving it confirms the cropped photo, hides
                // the edit text and restores the edit icon. Entering it clears newPhotoUri, so an
                // earlier crop is not uploaded, shows the text and switches to the confirm icon.
                if(editPhotoTextView.isShown()) {
                    confirmEditGroupAva(false);
                    editPhotoTextView.setVisibility(View.GONE);
                    editItem.setIcon(R.drawable.edit_button);
                } else {
                    newPhotoUri = null;
                    editPhotoTextView.setVisibility(View.VISIBLE);
                    editItem.setIcon(R.drawable.confirm);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void viewForOwner() {
        // The owner sees the allow-call and allow-message switches, loses the call and message
        // rows shown to followers, and the bottom action reads as remove channel; for everyone
        // else only the switches are hidden.
        if(isOwner) {
            allowCallDividerLine.setVisibility(View.VISIBLE);
            allowCallLayout.setVisibility(View.VISIBLE);
            allowMsgLayout.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);
            unfollowDeleteTextView.setText(getString(R.string.remove_channel_text));
        } else {
            allowCallDividerLine.setVisibility(View.GONE);
            allowCallLayout.setVisibility(View.GONE);
            allowMsgLayout.setVisibility(View.GONE);
        }
    }

    protected void showMuteDialogList(final LordedexMeConversation conv) {
        // Does nothing for a null conversation; a conversation that is already muted gets the
        // unmute confirmation instead of the list.
        if (conv == null) {
            return;
        }

        final List<MuteListItem> muteList = new ArrayList<MuteListItem>();
        String[] items = getResources().getStringArray(R.array.mute_array);

        boolean isMuted = false;
        boolean isNeedMute = true;
        Mute.MuteType mutedType = Engine.getInstance().getLordedexMeMuteService().getMutedType(conv);

        if (mutedType != null && !mutedType.equals(Mute.MuteType.NOT_MUTED)) {
            isMuted = true;
            isNeedMute = false;
        }

        if (isMuted) {
            showUnmuteAlert(conv);
            return;
        }

        // Each array item is paired with Mute.MuteType.fromOrdinal of its index, so the entries in
        // R.array.mute_array must follow the enum's order.
        for (int i = (isNeedMute ? 1 : 0); i < items.length; i++) {
            MuteListItem item = new MuteListItem();
            item.setMuteName(items[i]);
            item.setMuteType(Mute.MuteType.fromOrdinal(i));

            if (isMuted) {
                if (mutedType.equals(Mute.MuteType.fromOrdinal(i))) {
                    item.setActiveMute(true);
                } else {
                    item.setActiveMute(false);
                }
            }
            muteList.add(item);
        }

        muteList.remove(0);

        MuteListAdapter adapter = new MuteListAdapter(muteList, this);

        androidx.appcompat.app.AlertDialog.Builder alert = AlertDialogUtils.getAlertDialog(this) ;
        alert.setTitle(R.string.mute_button);
        alert.setCancelable(true);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Mute.MuteType muteType = muteList.get(which).getMuteType();

                // Every timed mute type and MUTED_FOREVER mute the conversation and set the status
                // to off; NOT_MUTED unmutes and leaves the text as it is.
                switch (muteType) {
                    case MUTED_1_MIN:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case MUTED_15_MIN:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case MUTED_60_MIN:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case MUTED_8_HRS:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case MUTED_24_HRS:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case MUTED_FOREVER:
                        Engine.getInstance().getLordedexMeMuteService().muteConversation(conv, muteType);
                        muteStatus.setText(getString(R.string.mute_off_text));
                        break;
                    case NOT_MUTED:
                        Engine.getInstance().getLordedexMeMuteService().unMuteConversation(conv);
                        break;
                    default:
                        break;
                }
                // The choice is synced after every selection, including NOT_MUTED.
                SynchronizationManager.INSTANCE.sendSyncMuteRequest(conv, muteType);
            }
        });
        androidx.appcompat.app.AlertDialog lAlert  = alert.create();
        lAlert.setCanceledOnTouchOutside(true);
        lAlert.show();
    }

    protected void showUnmuteAlert(final LordedexMeConversation conv) {
        androidx.appcompat.app.AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(this);
        // The dialog is built first so that its buttons can refer to it: cancel only dismisses,
        // while confirm unmutes, sets the status to on and syncs NOT_MUTED.
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(R.string.mute_button);
        alertDialog.setCancelable(true);
        alertDialog.setMessage(getResources().getString(R.string.mute_unmute_text));

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Engine.getInstance().getLordedexMeMuteService().unMuteConversation(conv);
                        muteStatus.setText(getString(R.string.mute_unmute_text_on));
                        SynchronizationManager.INSTANCE.sendSyncMuteRequest(conv, Mute.MuteType.NOT_MUTED);
                    }
                });

        alertDialog.show();
        // The shown dialog is handed to AlertDialogUtils as the current dialog.
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    private void showProperties() {
        // Does nothing without a stored conversation. The notification row is hidden first and
        // shown again only when a role or follower state is found.
        if (lordedexMeConversation == null) {
            return;
        }

        // Members are looked up by the conversation jid and the user name with a fixed domain
        // suffix.
        String userJid = getUsername() + "@chat.example";
        GroupChatMember member = getStorageService().getGroupMembersByJid(lordedexMeConversation.getConversationJid(), userJid);
        notificationLayout.setVisibility(View.GONE);
        if (member == null) {
            isOwner = false;
            isAdmin = false;
            // With no member record, the user counts as a follower only when the conversation is
            // not flagged isInfo; owner and admin are cleared.
            isFollower = lordedexMeConversation.isInfo() ? false : true;
            if(isFollower) notificationLayout.setVisibility(View.VISIBLE);
            showFollowState();
            return;
        } else {
            // The member type is compared with the enum ordinals: owner, admin and user map to
            // isOwner, isAdmin and isFollower. Any other type leaves the flags as they were and
            // the notification row hidden.
            if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_OWNER.ordinal()) {
                isOwner = true;
                isAdmin = false;
                isFollower = false;
                notificationLayout.setVisibility(View.VISIBLE);
            } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()) {
                isOwner = false;
                isAdmin = true;
                isFollower = false;
                notificationLayout.setVisibility(View.VISIBLE);
            } else if (member.getMemberType() == GroupChatMember.GroupMemberType.GROUP_USER.ordinal()) {
                isOwner = false;
                isAdmin = false;
                isFollower = true;
                notificationLayout.setVisibility(View.VISIBLE);
            }
        }
        showFollowState();
    }

    private void showFollowState() {
        // Sets row visibility from the role flags. The first chain handles a follower of a free
        // channel, then the owner, then an admin, then everyone else; for paid channels the second
        // block runs afterwards and overrides what the first set.
        if (isFollower && !isPaid) {
            followButtonTextView.setVisibility(View.GONE);
            followersLayout.setVisibility(View.GONE);
            adminsDividerLine.setVisibility(View.GONE);
            adminsLayout.setVisibility(View.GONE);
            sharedDividerLine.setVisibility(View.VISIBLE);
            unfollowDeleteTextView.setVisibility(View.VISIBLE);
            unfollowDeleteTextView.setText(getString(R.string.unfollow_channel_text));
            buy_subscription_layout.setVisibility(View.GONE);
            channel_price_layout.setVisibility(View.GONE);
            viewChannelButtonLayout.setVisibility(View.VISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
        } else if (isOwner) {
            unfollowDeleteTextView.setText(getString(R.string.remove_channel_text));
            followButtonTextView.setVisibility(View.GONE);
            adminsDividerLine.setVisibility(View.VISIBLE);
            adminsLayout.setVisibility(View.VISIBLE);
            followersLayout.setVisibility(View.VISIBLE);
            sharedDividerLine.setVisibility(View.VISIBLE);
            buy_subscription_layout.setVisibility(View.GONE);
            channel_price_layout.setVisibility(View.GONE);
            viewChannelButtonLayout.setVisibility(View.VISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
        } else if (isAdmin) {
            adminsDividerLine.setVisibility(View.VISIBLE);
            adminsLayout.setVisibility(View.VISIBLE);
            followersLayout.setVisibility(View.VISIBLE);
            sharedDividerLine.setVisibility(View.VISIBLE);
            followButtonTextView.setVisibility(View.GONE);
            unfollowDeleteTextView.setVisibility(View.VISIBLE);
            unfollowDeleteTextView.setText(getString(R.string.unfollow_channel_text));
            buy_subscription_layout.setVisibility(View.GONE);
            channel_price_layout.setVisibility(View.GONE);
            viewChannelButtonLayout.setVisibility(View.VISIBLE);
            follow_layout.setVisibility(View.VISIBLE);
        } else {
            // A user without a role sees the follow and view buttons, while the call, message,
            // followers and admin rows are hidden.
            unfollowDeleteTextView.setVisibility(View.GONE);
            followersLayout.setVisibility(View.GONE);
            adminsDividerLine.setVisibility(View.GONE);
            adminsLayout.setVisibility(View.GONE);
            follow_layout.setVisibility(View.VISIBLE);
            viewChannelButtonLayout.setVisibility(View.VISIBLE);
            followButtonTextView.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.GONE);
            sendMessageLayout.setVisibility(View.GONE);
            sharedDividerLine.setVisibility(View.GONE);
        }

        // Paid channels: owner and admin keep the same rows as for free channels, a follower sees
        // the price and expiry rows with the follow area hidden, and anyone else sees the buy row
        // and price while the view button and all member rows are hidden.
        if (isPaid) {
            if (isOwner) {
                unfollowDeleteTextView.setText(getString(R.string.remove_channel_text));
                followButtonTextView.setVisibility(View.GONE);
                adminsDividerLine.setVisibility(View.VISIBLE);
                adminsLayout.setVisibility(View.VISIBLE);
                followersLayout.setVisibility(View.VISIBLE);
                sharedDividerLine.setVisibility(View.VISIBLE);
                buy_subscription_layout.setVisibility(View.GONE);
                channel_price_layout.setVisibility(View.GONE);
                viewChannelButtonLayout.setVisibility(View.VISIBLE);
                follow_layout.setVisibility(View.VISIBLE);
            } else if (isAdmin) {
                adminsDividerLine.setVisibility(View.VISIBLE);
                adminsLayout.setVisibility(View.VISIBLE);
                followersLayout.setVisibility(View.VISIBLE);
                sharedDividerLine.setVisibility(View.VISIBLE);
                followButtonTextView.setVisibility(View.GONE);
                unfollowDeleteTextView.setVisibility(View.VISIBLE);
                unfollowDeleteTextView.setText(getString(R.string.unfollow_channel_text));
                buy_subscription_layout.setVisibility(View.GONE);
                channel_price_layout.setVisibility(View.GONE);
                viewChannelButtonLayout.setVisibility(View.VISIBLE);
                follow_layout.setVisibility(View.VISIBLE);
            } else if (isFollower || isOwner || isAdmin) {
                followButtonTextView.setVisibility(View.GONE);
                followersLayout.setVisibility(View.GONE);
                adminsDividerLine.setVisibility(View.GONE);
                adminsLayout.setVisibility(View.GONE);
                sharedDividerLine.setVisibility(View.VISIBLE);
                unfollowDeleteTextView.setVisibility(View.VISIBLE);
                unfollowDeleteTextView.setText(getString(R.string.unfollow_channel_text));
                unfollowDeleteTextView.setVisibility(View.VISIBLE);
                channel_price_layout.setVisibility(View.VISIBLE);
                follow_layout.setVisibility(View.GONE);
                expire_subscription_layout.setVisibility(View.VISIBLE);
                viewChannelButtonLayout.setVisibility(View.VISIBLE);
            } else {
                expire_subscription_layout.setVisibility(View.GONE);
                if (!isAdmin && !isOwner)
                    buy_subscription_layout.setVisibility(View.VISIBLE);
                else
                    buy_subscription_layout.setVisibility(View.GONE);
                viewChannelButtonLayout.setVisibility(View.GONE);
                channel_price_layout.setVisibility(View.VISIBLE);
                follow_layout.setVisibility(View.GONE);
                unfollowDeleteTextView.setVisibility(View.GONE);
                followersLayout.setVisibility(View.GONE);
                adminsDividerLine.setVisibility(View.GONE);
                adminsLayout.setVisibility(View.GONE);
                follow_layout.setVisibility(View.GONE);
                viewChannelButtonLayout.setVisibility(View.GONE);
                followButtonTextView.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                sendMessageLayout.setVisibility(View.GONE);
                sharedDividerLine.setVisibility(View.GONE);
            }
        }
    }

    private void confirmEditGroupAva(boolean croppedByCrop) {
        // Runs only when a cropped photo path is pending. It writes the resized copies into the
        // group folder, reloads the shown avatar, re-reads the conversation from storage and asks
        // the messaging service to upload the group avatars.
        if (newPhotoUri != null && !LordedexMeStringUtils.isNullOrEmpty(newPhotoUri)) {
                boolean created = makeGroupThumbnail(newPhotoUri);
            if (created) {
                Log.d("INFO_UPLOAD_CHANNEL", ".getFiledUid: " + lordedexMeConversation.getLordedexMeGroup().getFiledUid());
            }
            loadAvatar();
            lordedexMeConversation.setLordedexMeGroup(lordedexMeConversation.getLordedexMeGroup());
            Log.d("INFO_UPLOAD_CHANNEL", "roomNameJid: " + roomNameJid);
            // The upload gets the conversation freshly read from storage for roomNameJid.
            lordedexMeConversation = getStorageService().getConversationItemByChat(roomNameJid);
            getMessagingService().uploadGroupChatAvatars(lordedexMeConversation, croppedByCrop);
            // The cropped temp file is removed only after the thumbnails have been written from
            // it.
            if (destroyTakenPhoto)
                deleteCroppedFile();
        }
    }

    private void dispatchTakePictureIntent(final int req) {
        // Prepares a fixed temp file, avatar.png in a temp folder under GROUP_CHAT_DIR, as the
        // camera's output; every capture reuses that path.
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        LordedexMeFileUtils.checkFoldersExisting();
        String tempPath = LordedexMeStorageService.GROUP_CHAT_DIR + "temp";
        File albumF = new File(tempPath);
        if (!(albumF.exists())) {
            albumF.mkdirs();
        }
        File mFileTemp = new File(albumF.getPath() + "/avatar.png");
        mCurrentPhotoPath = mFileTemp.getAbsolutePath();

        // Up to API 23 a file Uri is passed. Later versions get a content Uri from the app's
        // FileProvider, because from API 24 handing a file Uri to another app is rejected.
        if (Build.VERSION.SDK_INT <= 23) {
            mFileTemp = new File(mCurrentPhotoPath);
            Uri contentUri = Uri.fromFile(mFileTemp);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            Uri contentUri = FileProvider.getUriForFile(this, "com.zalrebex.lordedex.provider", mFileTemp);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }

        takePhotoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3568813L);
        takePhotoIntent.putExtra("return-data", true);
        startActivityForResult(takePhotoIntent, req);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        LordedexMeLog.d(TAG, "onActivityResult");

        // Results are routed by request code: crop output, camera capture or gallery pick, and
        // other codes are ignored here. Each branch catches any exception, logs it and shows the
        // camera error toast.
        switch (requestCode) {
            // crop result
            case 6709:
                try {
                    LordedexMeLog.d(TAG, "onActivityResult change avatar REQUEST_CROP");
                    handleCrop(resultCode, imageReturnedIntent);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), com.zalrebex.lordedex.R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            case GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA:
                try {
                    LordedexMeLog.d(TAG, "onActivityResult change avatar GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA");

                    // Built before the result check so that the cancel path can delete the same
                    // file.
                    File file = new File(mCurrentPhotoPath);
                    Uri contentUri = Uri.fromFile(file);

                    // On success the captured file goes to the square crop; otherwise the temp
                    // file is deleted.
                    if (resultCode == RESULT_OK) {
                        LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + mCurrentPhotoPath);
                        LordedexMeLog.i(TAG, "!!!!!contentUri.getPath() = " + contentUri.getPath());
                        beginCrop(contentUri);
                    } else {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), com.zalrebex.lordedex.R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            case GROUP_AVA_PICKER_REQUEST_CODE:
                try {
                    LordedexMeLog.d(TAG, "onActivityResult change avatar GROUP_AVA_PICKER_REQUEST_CODE");
                    if (resultCode == RESULT_OK) {
                        // The gallery screen returns a file path string, not a Uri. The file is
                        // cropped only if it exists, and a cancelled pick returns with no action.
                        String ret = imageReturnedIntent.getStringExtra("com.zalrebex.lordedex.PHOTO_URI");
                        LordedexMeLog.d(TAG, "onActivityResult URI = " + ret);
                        File imageFile = new File(ret);
                        boolean exist = imageFile.exists();
                        if(exist) {
                            beginCrop(Uri.fromFile(imageFile));
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), com.zalrebex.lordedex.R.string.camera_error, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
    }

    private void beginCrop(Uri source) {
        // Checks the type from the path first; an unsupported file shows an alert and no crop
        // starts.
        if (!LordedexMeFileUtils.isSupportedImageType(source.getPath())) {
            showCustomAlertText("Not supported image type");
            return;
        }
        // Crops into the fixed cropped file as a square; the result comes back through
        // onActivityResult.
        Crop.of(source, Uri.fromFile(getCroppedFile())).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // On success the output path becomes newPhotoUri and the image, decoded through
        // decodeSampledBitmapFromResource with 1000 by 1000, is shown as a preview; it is uploaded
        // only when the edit item confirms.
        if (resultCode == RESULT_OK) {
            newPhotoUri = Crop.getOutput(result).getPath();
            channelAvatarImage.setImageBitmap(LordedexMeFileUtils.decodeSampledBitmapFromResource(newPhotoUri, 1000, 1000));
            destroyTakenPhoto = true;
        }
    }

    private File getCroppedFile() {
        // Every crop targets the same file named cropped in TEMP_DIR, so a new crop overwrites the
        // last one; the folder is created when it is missing.
        File croppedDir = new File(LordedexMeStorageService.TEMP_DIR);

        if (!croppedDir.exists()) {
            croppedDir.mkdirs();
        }

        return new File(croppedDir.getPath() + "/" + "cropped");
    }

    private void deleteCroppedFile() {
        // Deletes that same file when both the folder and the file exist.
        File croppedDir = new File(LordedexMeStorageService.TEMP_DIR);

        if (croppedDir.exists()) {
            File cropped = new File(croppedDir.getPath() + "/" + "cropped");
            if (cropped.exists()) {
                cropped.delete();
            }
        }
    }

    /**
     * Path of the cropped image waiting to be confirmed; null or empty means there is nothing to
     * upload.
     */
    private String newPhotoUri;


    private boolean makeGroupThumbnail(final String path) {
        // Returns false without writing anything when there is no stored conversation.
        if (lordedexMeConversation != null) {
            return writeGroupAvatarToDisk(lordedexMeConversation.getLordedexMeGroup(), path);
        }

        return false;
    }

    private Bitmap makeGroupAvatar(final String path) {
        // Decodes at the target size, rotates by the orientation read from the file, then
        // center-crops to 250 by 250. The orientation comes back as text and is parsed as an
        // integer, and OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the rotated bitmap.
        int desiredWidth = 250;
        Bitmap photoSource = LordedexMeFileUtils.decodeSampledBitmapFromResource(path, desiredWidth, desiredWidth);
        String angle = LordedexMeProfileServiceImpl.getImageOrientation(path);
        Bitmap resizeBitmap = LordedexMeProfileServiceImpl.rotateBitmap(photoSource, Integer.parseInt(angle));
        Bitmap ava = ThumbnailUtils.extractThumbnail(resizeBitmap, desiredWidth, desiredWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return ava;
    }

    private boolean groupAvatarFolderExists(LordedexMeGroup group, Boolean create) {
        // The folder is GROUP_CHAT_DIR plus the group's file uid. With create set, mkdir is tried
        // and true is returned; mkdir creates only that last level.
        String path = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid();
        File folder = new File(path);
        if (folder.exists()) {
            return true;
        }

        if (create) {
            folder.mkdir();
            return true;
        }

        return false;
    }

    private long getGroupAvatarSize(LordedexMeGroup group) {
        // Size in bytes of the stored small avatar, or 0 when its folder or file is missing.
        long ret = 0;

        if (groupAvatarFolderExists(group, false)) {
            String path = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/avatar.png";
            File avatar = new File(path);

            if (avatar.exists()) {
                ret = avatar.length();
            }
        }

        return ret;
    }

    private boolean writeGroupAvatarToDisk(final LordedexMeGroup group, String path) {
        // Both target files are deleted and recreated empty before writing, so the folder ends up
        // holding only the newly written pair.
        LordedexMeFileUtils.checkFoldersExisting();
        groupAvatarFolderExists(group, true);

        String avatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/avatar.png";
        LordedexMeLog.d(TAG, "SAVE CHANNEL PATH2 = " + avatarPath);
        File avatar = new File(avatarPath);

        if (avatar.exists()) {
            LordedexMeLog.i(TAG, "Avatar overwritten");
            avatar.delete();
        }
        String imagePath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/image.png";
        LordedexMeLog.d(TAG, "SAVE CHANNEL PATH3 = " + imagePath);
        File avImage = new File(imagePath);
        if(avImage.exists()) {
            LordedexMeLog.i(TAG, "Image overwritten");
            avImage.delete();
        }
        try {
            // An IOException while creating the files returns false.
            avatar.createNewFile();
            avImage.createNewFile();

            int desiredWidth2 = 250;
            // avatar.png is the image scaled to 250 and image.png the image scaled to 1024, both
            // written with high compression; loadAvatar prefers image.png.
            LordedexMeFileUtils.writeBitmapToFileHighCompress(avatarPath, LordedexMeFileUtils.scaleImageFromPath(path, desiredWidth2), true);
            LordedexMeFileUtils.writeBitmapToFileHighCompress(imagePath, LordedexMeFileUtils.scaleImageFromPath(path, 1024), true);
            LordedexMeLog.i(TAG, "Avatar created");
            return true;
        } catch (IOException ex) {
            LordedexMeLog.e(TAG, "Couldnt create file");
            return false;
        }
    }

    public void showCustomAlertText(String text) {
        // Shows the text in the app's toast layout for the long duration.
        LayoutInflater inflater = LayoutInflater.from(PublicChannelInfoScreen.this);
        View layouttoast = inflater.inflate(R.layout.toast_layout, null);
        TextView toastLayoutText = (TextView) layouttoast.findViewById(R.id.toast_layout_text);
        toastLayoutText.setText(text);
        Toast toast = new Toast(this);
        toast.setView(layouttoast);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void initReceivers() {
        // Handles the join broadcast sent after following, viewing or buying: it hides the
        // spinner, shows a toast when the channel has no stored conversation, and otherwise hides
        // the follow button and opens the chat.
        channelJoinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String chanid = intent.getStringExtra("com.zalrebex.lordedex.SEND_JOIN_CHANNEL_ID");
                boolean star = intent.getBooleanExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", false);
                boolean finish = intent.getBooleanExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", false);
                LordedexMeConversation conv = getStorageService().getConversationItemByChat(chanid);

                progressBarLayout.setVisibility(View.GONE);

                if (conv == null) {
                    Toast.makeText(getApplicationContext(), getText(R.string.channel_with_no_message),
                            Toast.LENGTH_LONG).show();
                } else {
                    followButtonTextView.setVisibility(View.GONE);

                    if (star) {
                        startConversation(conv);
                        finish();
                    } else if (!finish) {
                        startConversation(conv);
                    }
                }
            }
        };

        // Reloads the stored conversation when it is missing and then refreshes the avatar.
        channelAvatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (lordedexMeConversation == null) {
                    lordedexMeConversation = getStorageService().getConversationItemByChat(roomNameJid);
                }

                if (lordedexMeConversation != null) {
                    loadAvatar();
                }
            }
        };
    }

    private void loadAvatar() {
        LordedexMeLog.d(TAG, "loadAvatar, change avatar");
        // Called at startup, after a confirmed edit, and when the avatar-change action arrives
        // through the GROUP_CHAT observer. When neither stored file exists, a download is
        // requested instead of showing an image.
        if (lordedexMeConversation != null && lordedexMeConversation.getLordedexMeGroup() != null) {
            Log.d("getFiledUid", "loadAvatar: " + lordedexMeConversation.getConversationFildId());
            String imagePath = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/image.png";
            String path = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/avatar.png";
            // prefer the full image, fall back to the small avatar
            boolean isFile = new File(imagePath).exists();
            String finalPath;
            finalPath = isFile ? imagePath : "";
            if (!isFile) {
                isFile = new File(path).exists();
                finalPath = isFile ? path : "";
            }
            if (!isFile) {
                LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(lordedexMeConversation);
            } else if (!finalPath.isEmpty()) {
                FullImageLoader.getInstance().loadImageOriginalSize(finalPath, channelAvatarImage);
            }
        }
    }

    private void updateUiAfterBroadCast(ChannelInfoObject info) {
        // Applies server channel info. Every field is replaced, including roomNameJid, and then
        // the links, header and rows are refreshed.
        this.ownerStr = info.getOwnersStr();
        this.adminsStr = info.getAdminsStr();
        this.channelName = info.getSubject();
        this.description = info.getDescription();
        this.roomNameJid = info.getRoomName();
        this.privateLink = info.getPrivate_link();
        this.link = info.getLink();
        this.isDueCall = info.getIsdue_call();
        this.isDueMsg = info.getIsdue_msg();
        this.command = info.getCommand();
        this.followersCount = info.getCount();
        // The raw count is replaced by the formatted followers string.
        this.followersCount = getString(R.string.followers_count_text, followersCount);
        this.nameSpace = info.getNamespace();
        this.elementSpace = info.getOwnersStr();
        this.deleted = info.getDeleted();
        this.role = info.getRole();
        this.isPaid = info.getIsPaid();
        this.isSocialAvailable = info.isSocialNetworksAccess();
        // The open event is logged through Answers only when IS_FABRIC_EVENT_ON is set, and
        // through AnalyticsEvents every time.
        if (LordedexMeConstants.IS_FABRIC_EVENT_ON) {
            Answers.getInstance().logCustom(new CustomEvent("CHANNELS")
                    .putCustomAttribute("OPEN_INFO_CHANNEL", channelName + " " + roomNameJid));
        }
        AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.OPEN_INFO_CHANNEL, channelName + " " +roomNameJid);
        LordedexMeLog.d("Channel_Info", "paid: " + info.getIsPaid() + " | social: " + isSocialAvailable);

        // With a public link, the name and short-link rows are shown and get the copy listener,
        // and the private link row is hidden; without one, only the private link row is shown.
        if (link != null && !link.isEmpty()) {
            channelNameLinkLayout.setVisibility(View.VISIBLE);
            channelShortLinkLayout.setVisibility(View.VISIBLE);
            channelLinkLayout.setVisibility(View.GONE);
            channelLinkDivider.setVisibility(View.VISIBLE);
            chanelNameLink.setText("@" + link);
            chanelShortLink.setText(getResources().getString(R.string.app_deep_link) + "/" + link);
            channelNameLinkLayout.setOnClickListener(linkClickListener);
            channelShortLinkLayout.setOnClickListener(linkClickListener);
        } else {
            channelNameLinkLayout.setVisibility(View.GONE);
            channelShortLinkLayout.setVisibility(View.GONE);
            channelLinkLayout.setVisibility(View.VISIBLE);
            channelLinkDivider.setVisibility(View.GONE);
        }

        // A null header value keeps what updateUi showed.
        if (channelName != null) {
            channelNameTextView.setText(channelName);
            getSupportActionBar().setTitle(channelName);
        }
        if (description != null) {
            channelDescriptionTextView.setText(description);
        }
        if (followersCount != null) {
            followersCountTextView.setText(followersCount);
        }

        // This call uses the flags from before the switch below; the second call after
        // setFreeNonfreeView applies the new role and overrides the paid and free rows.
        showFollowState();

        // role must be non-null, because a switch on a null String throws NullPointerException.
        // Values other than "0" to "3" leave the flags unchanged.
        switch (role) {

            case "0":
                isOwner = false;
                isFollower = false;
                isAdmin = false;
                break;
            case "1":
                isOwner = true;
                isFollower = false;
                isAdmin = false;
                break;
            case "2":
                isAdmin = true;
                isOwner = false;
                isFollower = false;
                break;
            case "3":
                isFollower = true;
                isOwner = false;
                isAdmin = false;
                break;
        }
        setFreeNonfreeView(isPaid);
        // Only owners and admins of a paid channel fetch the balance.
        if (isPaid && (isAdmin || isOwner)){
            getBalanceNonFreeChannel(roomNameJid, true);
        }
        setSocialNetworksLayoutVisability(isOwner, isAdmin, isSocialAvailable);
        showFollowState();

        // The call and message rows are decided only for a stored conversation not flagged isInfo.
        // For example, isDueCall "1" shows the call row to a follower or admin, while for the
        // owner it stores true and checks the switch; if the switch was unchecked, its change
        // listener then sends the setting.
        if (lordedexMeConversation != null && !lordedexMeConversation.isInfo()) {

            if (isDueCall == null) {
                callLayout.setVisibility(View.GONE);
            } else {
                switch (isDueCall) {
                    case "0":
                        callLayout.setVisibility(View.GONE);
                        break;
                    case "1":
                        if (isFollower || isAdmin) {
                            callLayout.setVisibility(View.VISIBLE);
                        } else if (isOwner) {
                            getStorageService().setSettings(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_CALL", String.valueOf(true));
                            allowCallCheckBox.setChecked(true);
                        } else {
                            callLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

            if (isDueMsg == null) {
                sendMessageLayout.setVisibility(View.GONE);
            } else {
                switch (isDueMsg) {
                    case "0":
                        // For isDueMsg "0" the owner's two switches are set from the info, which
                        // runs their change listeners whenever the state changes.
                        if (!isOwner) {
                            sendMessageLayout.setVisibility(View.GONE);
                        } else {
                            allowMsgCheckBox.setChecked("1".equals(info.getIsdue_msg()));
                            allowCallCheckBox.setChecked("1".equals(info.getIsdue_call()));
                        }
                        break;
                    case "1":
                        if (isFollower || isAdmin) {
                            sendMessageLayout.setVisibility(View.VISIBLE);
                        } else if (isOwner) {
                            getStorageService().setSettings(roomNameJid + "com.zalrebex.lordedex.CHANNEL_INFO_ISDUE_MSG", String.valueOf(true));
                            allowMsgCheckBox.setChecked(true);
                        } else {
                            sendMessageLayout.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Both observer removals pair with addObservers in onResume; the receiver stays registered
        // until onDestroy.
        NotificationCenter.INSTANCE.removeObserver(this);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST);
    }

    private void registerReceivers() {
        registerReceiver(channelJoinReceiver, new IntentFilter("com.zalrebex.lordedex.SEND_JOIN_BROADCAST"));
    }

    private void addObservers() {
        // The observers are added from a posted Runnable. They become active only after the
        // message currently running on the main thread (this onResume) has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.INSTANCE.addObserver(PublicChannelInfoScreen.this, NotificationCenter.NotificationType.GROUP_CHAT, obj -> {
                    // GROUP_CHAT notifications carry an Intent; any other payload, or an action
                    // other than the avatar change, is ignored.
                    Intent intent = obj instanceof Intent ? (Intent) obj : null;
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    if (intent.getAction() == null) {
                        return Unit.INSTANCE;
                    }
                    if (!intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA")){
                        return Unit.INSTANCE;
                    }
                    if (lordedexMeConversation == null) {
                        lordedexMeConversation = getStorageService().getConversationItemByChat(roomNameJid);
                    }
                    if (lordedexMeConversation != null) {
                        loadAvatar();
                    }
                    return Unit.INSTANCE;
                });
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.INSTANCE.addObserver(PublicChannelInfoScreen.this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, obj -> {
                    // The payload is ignored and the info is read from the messaging service. When
                    // both a stored jid and info exist, info for another room is dropped: jid
                    // room1 with info for room2 returns without change.
                    ChannelInfoObject info = getMessagingService().getChannelInfoObject();
                    if (info != null && lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
                        if (!lordedexMeConversation.getConversationJid().equals(info.getRoomName())){
                            return Unit.INSTANCE;
                        }
                    }
                    if (info != null) {
                        LordedexMeLog.d("Channel_Info", " (addObserver test) channelInfoObject: " + info.toString());
                        updateUiAfterBroadCast(info);
                        // The UI is updated first, then the role is stored as a channel
                        // subscription.
                        saveInfoObjectToDb(info);
                    }
                    return Unit.INSTANCE;
                });
            }
        });
    }

    private void saveInfoObjectToDb(final ChannelInfoObject info) {
        // Stores the role from the info under the stored conversation's jid; without that jid it
        // only logs an error.
        if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
            ChannelSubscription subscription = new ChannelSubscription();
            subscription.setChannelJid(lordedexMeConversation.getConversationJid());
            subscription.setRole(info.getRole());
            getStorageService().insertChannelSubscription(subscription);
        } else {
            LordedexMeLog.e(TAG, "Error saveInfoObjectToDb, lordedexMeConversation == null or lordedexMeConversation.getConversationJid()");
        }
    }
    private void unregisterReceivers() {
        // Removes the receiver registered in onCreate and any observers still attached.
        unregisterReceiver(channelJoinReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
    }

    private void callOutAlertDialo(final boolean isCallOut, String number) {
        getPriceForCallBackAndCallOut(number, isCallOut);
    }

    private void getPriceForCallBackAndCallOut(final String number, final boolean isCallOut) {
        // The price lookup runs in doInBackground and onPostExecute runs on the main thread. An
        // IOException leaves the result null, which shows the server error alert.
        new AsyncTask<Void, Void, ServiceResult<CallBackCallOutPriceName>>() {

            @Override
            protected ServiceResult<CallBackCallOutPriceName> doInBackground(Void... params) {
                ServiceResult<CallBackCallOutPriceName> ratesList = null;
                try {
                    String numberForRes = LordedexMeEngineUtils.getE164WithoutPlus(number, getZipCode(), false);
                    ratesList = LordedexMeHTTPServices.getInstance().getNumberPriceForCallOutCallBackNew(numberForRes, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return ratesList;
            }

            @Override
            protected void onPostExecute(ServiceResult<CallBackCallOutPriceName> result) {
                super.onPostExecute(result);

                if (result != null) {
                    if (result.getBody() != null) {
                        CountryCodes cc = CountryCodes.getInstance();
                        String imageName = cc.getCode(result.getBody().getCountryName());
                        // An empty phone code shows nothing. For example, price 0.0124 with rate
                        // "100" gives "0.012 " followed by the currency code and per-minute text,
                        // and "1 " followed by the credit text; String.format uses the default
                        // locale, so the decimal mark can differ.
                        if (result.getBody().getPhoneCode().length() > 0) {
                            String currencyCode = result.getBody().getCurrencyCode();
                            currencyCode = currencyCode + LordedexMeMainApplication.getContext().getString(R.string.value_minute);
                            String creditCurrencyCodeOut = LordedexMeMainApplication.getContext().getString(R.string.credit_rates);
                            creditCurrencyCodeOut = creditCurrencyCodeOut + LordedexMeMainApplication.getContext().getString(R.string.value_minute);
                            if (isCallOut) {
                                double price = result.getBody().getOutCall().getPrice();
                                Log.d("CALL_OUT", "ratesList.getBody().getOutCall().getPrice(): " + result.getBody().getOutCall().getPrice());
                                Log.d("CALL_OUT", "price: " + price);
                                String priceStr1 = String.format("%.3f %s", price, currencyCode);
                                String priceStr2 = String.format("%.0f ", price * Double.valueOf(result.getBody().getRate()));
                                priceStr2 += creditCurrencyCodeOut;
                                showCallOutAlertDialod(number, priceStr1, LordedexMeUtils.getFlagFromAssets(imageName), isCallOut, priceStr2);
                            } else {
                                double price = result.getBody().getCallBack().getPrice();
                                String priceStr1 = String.format("%.3f %s", price, currencyCode);
                                String priceStr2 = String.format("%.0f ", price * Double.valueOf(result.getBody().getRate()));
                                priceStr2 += creditCurrencyCodeOut;
                                showCallOutAlertDialod(number, priceStr1, LordedexMeUtils.getFlagFromAssets(imageName), isCallOut, priceStr2);
                            }
                        }
                    } else {
                        showInfoMessage(R.string.not_connected_server_error);
                    }
                } else {
                    showInfoMessage(R.string.not_connected_server_error);
                }
            }
        }.execute();
    }

    /**
     * The dialog shows the channel name, the money price and the credit price next to the country
     * flag.
     */
    private void showCallOutAlertDialod(final String number, final String priceStr, Bitmap image, final boolean isCallOut, final String creditPrice) {
        androidx.appcompat.app.AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(this);
        builder.setTitle(isCallOut ? R.string.channel_out : R.string.call_back);
        builder.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(this);
        View lay = inflater.inflate(R.layout.number_rate_info_layout, null);
        final TextView title = (TextView) lay.findViewById(R.id.text);
        title.setText(channelName + " \n" + priceStr + " \n" + creditPrice);
        ImageView im = (ImageView) lay.findViewById(R.id.image);
        im.setImageBitmap(image);
        builder.setView(lay);
        builder.setPositiveButton(R.string.titel_call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A call is placed only for call-out; for call-back the positive button just
                // closes the dialog.
                if (isCallOut)
                    callOutFromDialog(number);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // Skipped when the screen is not between onStart and onStop.
        if (active) {
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            AlertDialogUtils.setCurrentDialog(dialog);
        }
    }

    private void callOutFromDialog(String number) {
        // The raw number is stored as the call number only when it normalizes; the call also needs
        // a registered signaling service.
        String username = LordedexMeEngineUtils.getE164WithoutPlus(number, getZipCode(), false);
        if (username != null) {
            getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", number, true);
        } else {
            showInfoMessage(R.string.invalid_number);
            return;
        }
        if (!getSignalingService().isRegistered()) {
            showInfoMessage(R.string.not_connected_system_error);
            return;
        }
        // Sets CALL_OUT_ACTION before starting the call with the channel name, the normalized
        // number and the room jid.
        getConfigurationService().putBoolean("CALL_OUT_ACTION", true);
        CallHelper.makeCallFromChannel(this, channelName,LordedexMeEngineUtils.getE164WithoutPlus(number, getZipCode(), false), true, roomNameJid);
    }

    private String getZipCode() {
        // Stored zip code, or an empty string when none is stored.
        return getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", "");
    }

    protected void showInfoMessage(String message) {
        // Null text is ignored; any other text goes to the custom toast.
        if (message == null) {
            return;
        }
        showCustomAlertText(message);
    }

    public void showInfoMessage(int messageId) {
        showCustomAlert(messageId);
    }

    protected void showAlertWithMessage(int stringId) {
        AlertDialogUtils.showAlertWithMessage(this, stringId, false);
    }

    public void showCustomAlert(int message) {
        // Shows the message through BaseScreen's custom toast.
        BaseScreen.showCustomToast(this, message);
    }

    public static ILordedexMeSignalingService getSignalingService() {
        return Engine.getInstance().getSignallingService();
    }

    private boolean haveConnection() {
        // Asks the engine's network service whether the device is online.
        return Engine.getInstance().getNetworkService().isOnline();
    }

    private void setSocialNetworksLayoutVisability(boolean isOwner, boolean isAdmin, boolean isSocialAvailable){
        // && binds tighter than ||, so the row shows only when the user is owner or admin and
        // social networks are available; for example, an admin with isSocialAvailable false has it
        // hidden.
        if (!isOwner && !isAdmin || !isSocialAvailable){
            socialNetworksLayout.setVisibility(View.GONE);
        } else {
            socialNetworksLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setFreeNonfreeView(boolean isPaid){
        LordedexMeLog.d("Channel_Info", "setFreeNonfreeView: " + isPaid);
        // Paid shows the buy and price rows and hides the view and follow areas; free does the
        // reverse. showFollowState runs after this and refines the rows by role.
        if (isPaid) {
            buy_subscription_layout.setVisibility(View.VISIBLE);
            channel_price_layout.setVisibility(View.VISIBLE);
            viewChannelButtonLayout.setVisibility(View.GONE);
            follow_layout.setVisibility(View.GONE);
        } else {
            buy_subscription_layout.setVisibility(View.GONE);
            channel_price_layout.setVisibility(View.GONE);
            follow_layout.setVisibility(View.VISIBLE);
            viewChannelButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void buyNonFreeChannel(final String roomNameJid, final boolean rtmp){
        // Runs on a new thread. A purchase counts only when the body is "true" and the message is
        // "Subscribed", ignoring case; the room is then joined and the spinner is shown on the
        // main thread, to be hidden by channelJoinReceiver.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!haveConnection()) {
                            showCustomAlert(R.string.not_connected);
                            return;
                        }
                        final ServiceResult result = LordedexMeHTTPServices.getInstance().buyNonfreeChannel(roomNameJid, countOfSubscribeDay, rtmp);
                        if (result != null){
                            LordedexMeLog.d("Buy_CHAN", "result: " + (String) result.getBody() + " | " + result.getMessage());
                            if (((String) result.getBody()).equalsIgnoreCase("true") && result.getMessage().equalsIgnoreCase("Subscribed")){
                                Engine.getInstance().getMessagingService().sendJoinPublicRoom(roomNameJid);
                                runOnUiThread(progressBarInUi);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    private void getPriceNonFreeChannel(final String roomNameJid, final boolean rtmp) {
        // Uses the first array entry only when its channelPid equals the room, ignoring case;
        // price, period and seconds left are stored, the seconds are converted with
        // secondsToDayHour, and the UI runnable is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ServiceResult<List> result = LordedexMeHTTPServices.getInstance().getChannelPrice(roomNameJid, rtmp);
                    if (result != null){
                        JSONArray json_array = new JSONArray(result.getBody().toString());
                        LordedexMeLog.d("PRICE_CHAN", "json_array: " + json_array.toString());
                        if (json_array.length() > 0){
                            if (json_array.optJSONObject(0).optString("channelPid").equalsIgnoreCase(roomNameJid)){
                                LordedexMeLog.d("PRICE_CHAN", "price: " + json_array.optJSONObject(0).optString("price"));
                                priceForChannel = json_array.optJSONObject(0).optString("price");
                                countOfSubscribeDay = json_array.optJSONObject(0).optInt("period");
                                int secondsLeft = json_array.optJSONObject(0).optInt("secondsLeft");
                                expiresInDay = LordedexMeDateTimeUtils.secondsToDayHour(secondsLeft);
                                runOnUiThread(updateUiAfterNonFreeChannnel);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getBalanceNonFreeChannel(final String roomNameJid, final boolean rtmp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The balance is the "balance" field of a SUCCESS body; a missing field, a
                    // null body or a null status give "0", and any other status keeps the previous
                    // value. The UI runnable is posted for every non-null result.
                    final ServiceResult result = LordedexMeHTTPServices.getInstance().getChannelBalance(roomNameJid, rtmp);
                    LordedexMeLog.d("CHANNEL_BALANCE", "json_object: " + result);
                    if (result != null){
                        LordedexMeLog.d("CHANNEL_BALANCE", "result: " + (String) result.getBody() + " | " + result.getMessage());
                        if (result.getStatus() != null){
                            if (result.getStatus().toString().equalsIgnoreCase("SUCCESS")){
                                if (result.getBody() != null){
                                    JSONObject json_object = new JSONObject((String)result.getBody());
                                    if (json_object.has("balance")){
                                        currentBalance = json_object.optString("balance");
                                    } else {
                                        currentBalance = "0";
                                    }
                                } else {
                                    currentBalance = "0";
                                }
                            }
                        } else {
                            currentBalance = "0";
                        }
                        runOnUiThread(updateUiAfterCheckBalance);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Runnable updateUiAfterCheckBalance = new Runnable() {
        @Override
        public void run() {
            // Shows the balance row with the label followed by currentBalance.
            channel_current_balance_layout.setVisibility(View.VISIBLE);
            channel_current_balance_text.setText(getApplicationContext().getString(R.string.current_channel_balance) + currentBalance);
        }
    };

    private Runnable updateUiAfterNonFreeChannnel = new Runnable() {
        @Override
        public void run() {
            // With time left, the buy row is hidden and the expiry row shown, and the follow
            // button appears only for users with no role. Price, period and remaining value are
            // written in every case.
            if (expiresInDay > 0){
                buy_subscription_layout.setVisibility(View.GONE);
                if (!isFollower && !isAdmin && !isOwner){
                    follow_layout.setVisibility(View.VISIBLE);
                    followButtonTextView.setVisibility(View.VISIBLE);
                } else {
                    follow_layout.setVisibility(View.GONE);
                    followButtonTextView.setVisibility(View.GONE);
                }
                expire_subscription_layout.setVisibility(View.VISIBLE);
            }
            channel_price.setText(priceForChannel);
            count_of_sub_days.setText(String.valueOf(countOfSubscribeDay));
            expires_count_time_text.setText(" " + String.valueOf(expiresInDay) + " ");
        }
    };

    private Runnable progressBarInUi = new Runnable() {
        @Override
        public void run() {
            // Shows the spinner after a successful purchase.
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    };
}
