/*
 * Shows and edits a group chat's details (name, avatar, member rows, mute state, shared media and
 * past conference calls), or collects a name and avatar for a new group when the launching intent
 * carries no conversation. onCreateView picks the mode from the host activity's intent extras,
 * builds the member rows, and registers a broadcast receiver and two notification-center observers
 * that refresh the screen; onDestroyView removes them. The confirm menu item drives edit mode: in
 * an existing group the first tap opens the name editor and the next one commits name and avatar
 * changes, while in new-group mode it creates the group. Choosing an avatar goes camera or
 * gallery, then a square crop, then a preview, and the cropped file reaches the group folder only
 * on confirm. setLordedexMeRecentGroup must be called before the view is created, or the
 * conference section is not built.
 */
package com.zalrebex.lordedex.screens.sms.groupchat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.BottomSheetAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.FullCircleImageLoader;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ProfileImageActivity;
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.CallStatusHelper;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public class GroupChatContactsInfoScreen extends BaseScreen {

	/**
	 * Also used as the screen id in the constructor and as the fragment tag of the leave-group
	 * sheet.
	 */
	private static String TAG = GroupChatContactsInfoScreen.class.getCanonicalName();

	/**
	 * Request codes that onActivityResult switches on to tell a gallery pick from a camera
	 * capture; they must differ from each other and from Crop.REQUEST_CROP, which shares the same
	 * switch.
	 */
	private final int GROUP_AVA_PICKER_REQUEST_CODE = 1946;
	private final int GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA = 1955;

	private TextView groupName;
	private EditText groupNameEdit;
	private TextView membersSize;
	private ImageView groupImage;
	private LinearLayout addGroupMember;
	private TextView editPhoto;
	private EditText contactSearchInput;
	private LinearLayout groupChatMembersLayout;
	public LinearLayout contactListHolder;
	private LinearLayout groupContactsLayout;
	/**
	 * Absolute path of the temp file the camera app is told to write into; the camera result does
	 * not carry it, so onActivityResult reads it back from here.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Path of the cropped image waiting for confirmation. enterEditMode clears it, handleCrop sets
	 * it and confirmEditGroupAva writes it to disk; null or empty means the avatar is left
	 * unchanged.
	 */
	private String newPhotoUri;
	private LinearLayout leaveGroupLayout;
	private MenuItem mMenuConfirmBtn;
	private LordedexMeConversation lordedexMeConversation;
	private LordedexMeGroup lordedexMeGroup;
	private LinearLayout sharedMediaLayout;
	private RelativeLayout listPlaceHolder;
	private TextView singleContactNumber;
	private List<LordedexMeContact> searchContacts;
	/**
	 * Contacts for the current members other than the user, rebuilt together with the member rows
	 * and handed to the contacts picker when adding members.
	 */
	private List<LordedexMeContact> actualContactList = new ArrayList<>();
	/**
	 * Numbers typed into the single-number row and waiting for confirm. While the list is not
	 * empty in an existing group, the confirm listener returns false, so onOptionsItemSelected
	 * sends the joins instead of toggling edit mode.
	 */
	List<String> newMembersPhoneNumber = new ArrayList<>();
	/**
	 * Unfinished recent for this group's jid, read once in onCreateView. When it is non-null the
	 * leave row stays hidden and member rows get no long-press kick.
	 */
	private LordedexMeRecent lordedexMeRecent;
	/**
	 * Stays true when the intent carried no conversation. It decides between create and edit on
	 * confirm, whether mute timers run, and which rows are visible.
	 */
	private boolean newGroupMode = true;
	private ImageView conferenceCallButton;
	private TextView muteTillText;
	private RelativeLayout muteLayout;
	private LinearLayout mConferenceCallDetailHolder;
	private LinearLayout mConferenceCallTimeHolder;
	private LinearLayout mConferenceCallTypeHolder;
	private LinearLayout mConferenceCallSizeHolder;
	private LinearLayout mConferenceCallDurationHolder;
	private View mConferenceDivider;
	private TextView mConferenceDate;
	/**
	 * Supplied through setLordedexMeRecentGroup before the view exists; it feeds the conference
	 * detail columns and the start-call action of the conference sheet.
	 */
	private LordedexMeRecentGroup mLordedexMeRecentGroup;
	private boolean isConferenceCallAvtiveGroup = false;
	private HorizontalScrollView membersHorizontalScrollView;
	private BroadcastReceiver groupReceiver;
	private BroadcastReceiver muteReceiver;
	/**
	 * True while the name editor is shown; isListShown reports it to callers outside this class.
	 */
	private boolean isInEditMode = false;

	public GroupChatContactsInfoScreen() {
		setScreenId(TAG);
	}

	/**
	 * Normalises the typed number with checkNumber, which returns null for empty text.
	 * checkContactNumber then rejects numbers that cannot be parsed and the user's own id. A valid
	 * number becomes an avatar chip and is queued in newMembersPhoneNumber; nothing is sent until
	 * confirm.
	 */
	private View.OnClickListener singleMessageContactLayoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String number = checkNumber(singleContactNumber.getText().toString());
			if (number != null) {
				if (checkContactNumber(number)) {
					LordedexMeContact contact = new LordedexMeContact();
					List<LordedexMeNumber> numbers = new ArrayList<>();
					LordedexMeNumber contactPhone = new LordedexMeNumber();
					contactPhone.setNumber(number);
					contactPhone.setFullNumber(number);
					numbers.add(contactPhone);
					contact.setNumbers(numbers);
					contact.setName(number);

					// Chip ids start at 100 and follow the current child count; with two chips
					// already shown, the new chip gets id 102.
					groupChatMembersLayout.addView(createNewView(contact, 100 + groupChatMembersLayout.getChildCount()));
					newMembersPhoneNumber.add(number);
					contact.setAddGroup(true);
					contactSearchInput.setText("");
				}
			} else {
				showInfoMessage(R.string.invalid_number);
			}
		}
	};

	private View.OnClickListener editPhotoClickListener = view -> editPhotoClickFunctional();

	private View.OnClickListener closeListClickListener = view -> closeButtonClickHandler();

	MenuItem.OnMenuItemClickListener confirmClickListener;

	/**
	 * Picks image.png first and avatar.png second under the group's folder. If neither file
	 * exists, it asks the messaging service to download the avatars and draws nothing now. If one
	 * exists, the loader is given the group uid rather than the chosen path, so imgForLoad only
	 * decides whether to load at all.
	 */
	private void loadAvatar() {
		LordedexMeLog.d(TAG, "loadAvatar, change avatar");
		if (lordedexMeConversation != null && lordedexMeConversation.getLordedexMeGroup() != null) {
			Log.d("getFiledUid", "loadAvatar: " + lordedexMeConversation.getConversationFildId());
			boolean isLoadABL = false;
			String groupImagePath = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/image.png";
			String groupAvatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + lordedexMeConversation.getLordedexMeGroup().getFiledUid() + "/avatar.png";
			File imageFile = new File(groupImagePath);
			String imgForLoad = "";
			if (imageFile.exists()) {
				isLoadABL = true;
				imgForLoad = groupImagePath;
			}
			File avatarFile = new File(groupAvatarPath);
			if (!isLoadABL && avatarFile.exists()) {
				isLoadABL = true;
				imgForLoad = groupAvatarPath;
			}
			if (!isLoadABL) {
				LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(lordedexMeConversation);
			} else if (!imgForLoad.isEmpty()) {
				// Reads the lordedexMeGroup field, which onCreateView assigns before it calls
				// loadAvatar.
				FullCircleImageLoader.getInstance().loadImage(lordedexMeGroup.getFiledUid(), groupImage, lordedexMeConversation.getDisplayName(), lordedexMeConversation.getContactExtId());
			}
		}
	}

	/**
	 * Inflates the screen and picks the mode. With a conversation extra it shows the existing
	 * group; without one it builds an unsaved group from the numbers extra and opens the name
	 * editor. It then wires the listeners, registers the receiver and observers, and fills the
	 * conference section only when a recent group was supplied.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.group_chat_contacts_info_screen, container, false);
		setHasOptionsMenu(true);
		groupName = (TextView) root.findViewById(R.id.group_name);
		groupNameEdit = (EditText) root.findViewById(R.id.group_name_edit);
		membersSize = (TextView) root.findViewById(R.id.member_size);
		groupImage = (ImageView) root.findViewById(R.id.group_image);
		// Opens the full-size viewer only when avatar.png exists for the group; with no file on
		// disk the tap does nothing.
		groupImage.setOnClickListener((View v) -> {
			if (lordedexMeConversation != null) {
				String groupUid = lordedexMeConversation.getLordedexMeGroup().getFiledUid();
				String groupAvatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + groupUid + "/avatar.png";

				File groupAvatarFile = new File(groupAvatarPath);
				if (groupAvatarFile.exists()) {
					Intent profileIntent = new Intent(getActivity(), ProfileImageActivity.class);

					profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					profileIntent.putExtra("FiledUid", groupUid);
					startActivity(profileIntent);
				}
			}
		});
		addGroupMember = (LinearLayout) root.findViewById(R.id.add_group_member);
		groupContactsLayout = (LinearLayout) root.findViewById(R.id.group_contacts_layout);
		leaveGroupLayout = (LinearLayout) root.findViewById(R.id.leave_group_layout);
		contactListHolder = (LinearLayout) root.findViewById(R.id.contact_list_holder);
		editPhoto = (TextView) root.findViewById(R.id.edit_photo);
		contactSearchInput = (EditText) root.findViewById(R.id.contacts_search_et);
		groupChatMembersLayout = (LinearLayout) root.findViewById(R.id.group_chat_members_layout);
		sharedMediaLayout = (LinearLayout) root.findViewById(R.id.shared_media_holder);
		membersHorizontalScrollView = (HorizontalScrollView) root.findViewById(R.id.members_horizontal_scroll_view);
		listPlaceHolder = (RelativeLayout) root.findViewById(R.id.contact_list_layout);
		singleContactNumber = (TextView) root.findViewById(R.id.single_contact_number);
		RelativeLayout singleMessageLayout = (RelativeLayout) root.findViewById(R.id.single_message_contact_layout);
		conferenceCallButton = (ImageView) root.findViewById(R.id.conference_call_button);
		muteLayout = (RelativeLayout) root.findViewById(R.id.mute_layout);
		muteTillText = (TextView) root.findViewById(R.id.mute_layout_till_text);
		// Both values come as serializable extras on the host activity's intent rather than as
		// fragment arguments.
		lordedexMeConversation = (LordedexMeConversation) getActivity().getIntent().getSerializableExtra("com.zalrebex.lordedex.GET_GROUP_CHAT");
		List<LordedexMeNumber> numbersList = (List<LordedexMeNumber>) getActivity().getIntent().getSerializableExtra("com.zalrebex.lordedex.GET_GROUP_CHAT_NUMBERS");

		if (lordedexMeConversation != null) {
			// The serialized copy from the intent is swapped for the stored conversation with the
			// same id when storage has one, so the screen shows the saved group data.
			LordedexMeConversation tempLordedexMeConversation = getStorageService().getConversationItemById(lordedexMeConversation.getConversationFildId());
			if (tempLordedexMeConversation != null)
				lordedexMeConversation = tempLordedexMeConversation;

			lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
			groupName.setText(lordedexMeGroup.getFiledName());

			loadAvatar();

			lordedexMeRecent = getStorageService().getUnfinishedRecentByNumber(lordedexMeConversation.getConversationJid());
			leaveGroupLayout.setOnClickListener(leaveGroupLayoutClickListener);
			addGroupMember.setOnClickListener(addGroupMemberClickListener);
			newGroupMode = false;
			checkForSharedMedia();

			// The mute text is filled only when a mute exists. The row is made visible here, and
			// checkMuteLayout below may hide it again for a non-member.
			Mute mute = getLordedexMeMuteService().getMute(lordedexMeConversation);
			if (mute != null) {
				formatMuteTillText(mute.getMuteType(), mute.getWhenMuteEnding(), muteTillText);
			}
			muteLayout.setVisibility(View.VISIBLE);
		} else {
			// New-group mode opens the name editor at once. The conversation and group built below
			// live only in memory until createNewGroupConversation stores them on confirm.
			newGroupMode = true;
			enterEditMode();
			leaveGroupLayout.setVisibility(View.GONE);
			addGroupMember.setVisibility(View.GONE);
			sharedMediaLayout.setVisibility(View.GONE);
			muteLayout.setVisibility(View.GONE);

			lordedexMeConversation = new LordedexMeConversation();
			lordedexMeGroup = new LordedexMeGroup();
			// The member count set just below is replaced by buildMembersLayout, which shows the
			// size of the group's actual member list.
			lordedexMeGroup.createGroupChat(numbersList, "", "");
			if (null != numbersList) {
				membersSize.setText(String.valueOf(numbersList.size()));
			}
			// The conversation jid is set to the group uid here; the GROUP_CHAT_CREATED handler
			// compares against this jid to recognise the group this screen created.
			lordedexMeConversation.setConversationJid(lordedexMeGroup.getFiledUid());
			lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);

			if (null != lordedexMeConversation) {
				lordedexMeGroup.setFiledId(lordedexMeConversation.getLordedexMeGroup().getFiledId());
				for (int i = 0; i < lordedexMeGroup.getAllMembers().size(); i++) {
					GroupChatMember groupMember = lordedexMeGroup.getAllMembers().get(i);
					groupMember.setGroupId(lordedexMeConversation.getLordedexMeGroup().getFiledId());
				}
				lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);
				lordedexMeConversation.setLastUpdateDate(System.currentTimeMillis());
				lordedexMeConversation.setGroup(true);
			}

			LordedexMeLog.i("GOUP_CREATE", "     MEMBERS_FRAGMENT_JID ==== " + lordedexMeConversation.getConversationJid());
		}
		// The member list and mute row are built after the mode is chosen because both read
		// newGroupMode and lordedexMeGroup.
		buildMembersLayout();
		checkMuteLayout();
		editPhoto.setOnClickListener(editPhotoClickListener);
		singleMessageLayout.setOnClickListener(singleMessageContactLayoutClickListener);

		contactSearchInput.addTextChangedListener(searchTextChangedListener);

		groupReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The room id in the intent is matched against the group uid, so events for other
				// groups leave the screen untouched.
				String roomId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");

				LordedexMeConversation grChat = getStorageService().getConversationItemByChat(roomId);

				// Events for other rooms are ignored. For this room, lordedexMeGroup is replaced by
				// the stored copy and the member list is rebuilt before any action-specific
				// handling.
				if (null == grChat || lordedexMeGroup == null || !lordedexMeGroup.getFiledUid().equals(roomId)) {
					return;
				}
				LordedexMeGroup group = grChat.getLordedexMeGroup();
				if (group != null) {
					lordedexMeGroup = group;
					buildMembersLayout();
				}
				if (intent.getAction() == null)
					return;
				String action = intent.getAction();
				switch (action) {
				case "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM":
					break;
				case "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM":
					break;
				case "com.zalrebex.lordedex.GROUP_CHAT_CREATED":
					break;
				case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM":
					groupName.setText(lordedexMeGroup.getFiledName());
					break;
				case "com.zalrebex.lordedex.GROUP_CHAT_UPDATED":
					groupName.setText(lordedexMeGroup.getFiledName());
					break;
				case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA":
					FullCircleImageLoader.getInstance().loadImage(lordedexMeConversation.getConversationJid(), groupImage, lordedexMeConversation.getDisplayName(), lordedexMeConversation.getContactExtId());
					break;
				default:
					break;
				}

				// When the created group is the one this screen is showing, the host activity is
				// finished and the chat screen is opened with the stored conversation set as the
				// current chat.
				switch (action) {
				case "com.zalrebex.lordedex.GROUP_CHAT_CREATED":
					if (lordedexMeConversation.getConversationJid().equals(grChat.getConversationJid())) {
						getActivity().finish();
						getMessagingService().setCurrChat(grChat);

						Bundle bundle = new Bundle();
						getScreenService().showFragment(ScreenChat.class, bundle);
					}
					break;
				}

			}
		};

		// Returning false lets onOptionsItemSelected handle the tap, which is how queued member
		// numbers are sent. Otherwise a new group is created, or an existing group toggles edit
		// mode, committing on the second tap. An empty name keeps the editor open with a message.
		confirmClickListener = item -> {
			if (!newGroupMode && !newMembersPhoneNumber.isEmpty()) {
				return false;
			}
			if (newGroupMode) {
				createNewGroupConversation();
			} else {
				if (isInEditMode) {
					if (groupNameEdit.getText().toString().length() == 0) {
						showInfoMessage(R.string.set_group_name_text);
						return true;
					}

					// The name change is checked before confirmEditGroupName copies the edited
					// text into groupName; checking afterwards would compare the new name with
					// itself and find no change.
					boolean isGroupNameChanged = checkGroupNameForChanges();
					boolean isGroupAvatarChanged = checkGroupAvatarForChanges();

					if (isGroupNameChanged) {
						confirmEditGroupName();
					}
					if (isGroupAvatarChanged) {
						confirmEditGroupAva(false);
					}
					// Leaving edit mode also deletes the temp camera file, which is safe here
					// because the chosen image has already been written to the group folder.
					leaveEditMode();
				} else {
					enterEditMode();
				}
			}
			return true;
		};

		// The shared-media screen gets the group uid as a one-element array under the media extra
		// key.
		sharedMediaLayout.setOnClickListener((View view) -> {
			if (lordedexMeGroup != null && lordedexMeGroup.getFiledUid() != null) {
				String[] phoneNumArray = new String[1];
				phoneNumArray[0] = lordedexMeGroup.getFiledUid();
				Intent sharedMediaIntent = new Intent(getActivity(), SharedMediaFragmentActivity.class);
				sharedMediaIntent.putExtra(LordedexMeConstants.USER_PHONE_NUMBER_FOR_MEDIA, phoneNumArray);
				startActivity(sharedMediaIntent);
			}
		});

		// The filter has only the created action; onDestroyView unregisters this receiver.
		getActivity().registerReceiver(groupReceiver, new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CREATED"));

		// Repeats the receiver's logic for GROUP_CHAT notifications. A payload that is not an
		// Intent is ignored, and each path returns Unit.INSTANCE because the observer is a Kotlin
		// function type.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_CHAT, data ->
		{
			Intent intent = null;
			if (data instanceof Intent)
				intent = (Intent) data;
			if (null == intent)
				return Unit.INSTANCE;

			String roomId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");

			LordedexMeConversation grChat = getStorageService().getConversationItemByChat(roomId);

			if (null == grChat || lordedexMeGroup == null || !lordedexMeGroup.getFiledUid().equals(roomId)) {
				return Unit.INSTANCE;
			}
			LordedexMeGroup group = grChat.getLordedexMeGroup();
			if (group != null) {
				lordedexMeGroup = group;
				buildMembersLayout();
			}
			if (intent.getAction() == null)
				return Unit.INSTANCE;
			String action = intent.getAction();
			switch (action) {
			case "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM":
				break;
			case "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM":
				break;
			case "com.zalrebex.lordedex.GROUP_CHAT_CREATED":
				break;
			case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM":
				groupName.setText(lordedexMeGroup.getFiledName());
				break;
			case "com.zalrebex.lordedex.GROUP_CHAT_UPDATED":
				groupName.setText(lordedexMeGroup.getFiledName());
				break;
			case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA":
				FullCircleImageLoader.getInstance().loadImage(lordedexMeConversation.getConversationJid(), groupImage, lordedexMeConversation.getDisplayName(), lordedexMeConversation.getContactExtId());
				break;
			default:
				break;
			}

			switch (action) {
			case "com.zalrebex.lordedex.GROUP_CHAT_CREATED":
				if (lordedexMeConversation.getConversationJid().equals(grChat.getConversationJid())) {
					getActivity().finish();
					getMessagingService().setCurrChat(grChat);

					Bundle bundle = new Bundle();
					getScreenService().showFragment(ScreenChat.class, bundle);
				}
				break;
			}

			return Unit.INSTANCE;
		});

		muteLayout.setOnClickListener((View view) -> showMuteDialogList(lordedexMeConversation));

		muteReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				Mute.MuteType muteType = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
				Long chatNumberId = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", 0L);
				String chatJid = intent.getStringExtra("com.zalrebex.lordedex.MUTE_CHANGED_STRID");
				Long tillWhen = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0L);

				formatMuteTillText(muteType, tillWhen, muteTillText);
			}
		};

		// Updates the mute text from the type and end time carried in the notification; a payload
		// that is not an Intent is ignored.
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED, data ->
		{
			Intent intent = null;
			if (data instanceof Intent)
				intent = (Intent) data;
			if (null == intent)
				return Unit.INSTANCE;

			Mute.MuteType muteType = (Mute.MuteType) intent.getSerializableExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE");
			Long chatNumberId = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", 0L);
			String chatJid = intent.getStringExtra("com.zalrebex.lordedex.MUTE_CHANGED_STRID");
			Long tillWhen = intent.getLongExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", 0L);

			formatMuteTillText(muteType, tillWhen, muteTillText);
			return Unit.INSTANCE;
		});

		// The conference views are looked up before the block below, which reads them through
		// fillConferenceCallDetail.
		mConferenceCallDetailHolder = (LinearLayout) root.findViewById(R.id.conference_call_detail_holder);
		mConferenceCallTimeHolder = (LinearLayout) root.findViewById(R.id.conference_call_time_holder);
		mConferenceCallTypeHolder = (LinearLayout) root.findViewById(R.id.conference_call_type_holder);
		mConferenceCallSizeHolder = (LinearLayout) root.findViewById(R.id.conference_call_size_holder);
		mConferenceCallDurationHolder = (LinearLayout) root.findViewById(R.id.conference_call_duration_holder);
		mConferenceDate = (TextView) root.findViewById(R.id.conference_call_date);
		mConferenceDivider = root.findViewById(R.id.conference_call_detail_divider);


		// The conference section is built only when setLordedexMeRecentGroup was called before the
		// view is created. Otherwise the conference button keeps its layout visibility and the
		// details stay as inflated.
		if (mLordedexMeRecentGroup != null) {
			// Each recent call of the supplied group becomes one DetailWrapper row, keeping its
			// status, start and end times and traffic byte count.
			ArrayList<DetailWrapper> detailList = new ArrayList<>();
			isConferenceCallAvtiveGroup = mLordedexMeRecentGroup.getDisplayNumber().equals(LordedexMeAVSession.getActiveSessionConferenceCallJid());
			for (LordedexMeRecent recent : mLordedexMeRecentGroup.getLordedexMeRecentList()) {
				long startTime = recent.getStartTime();
				long endTime = recent.getEndTime();
				long size = recent.getCallTrafficBytes();
				LordedexMeRecentStatus type = recent.getStatus();

				DetailWrapper wr = new DetailWrapper();
				wr.type = type;
				wr.startTime = startTime;
				wr.endTime = endTime;
				wr.size = size;
				detailList.add(wr);
			}
			// The adapter holds this same list, so clearing and refilling it before each show
			// updates the sheet. Position 0 is either join or call and position 1 is message,
			// which is the order onBottomSheetClick relies on.
			List<BottomSheetAdapter.BottomSheetAdapterItem> sheetItems = new ArrayList<>();
			BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(getContext(), sheetItems);
			final NumbersBottomSheet numbersBottomSheet = new NumbersBottomSheet();
			numbersBottomSheet.setTitle(groupName.getText().toString());
			numbersBottomSheet.setHasTitle(true);
			numbersBottomSheet.setAdapter(bottomSheetAdapter);

			conferenceCallButton.setOnClickListener((View view) -> {
				// The isAdded check stops a second tap from showing the sheet again while it is
				// already open.
				if (!numbersBottomSheet.isAdded()) {
					sheetItems.clear();

					// The unfinished recent is read again on every tap, so the first item becomes
					// join while a conference call on this group has not ended.
					LordedexMeRecent lordedexMeRecent = getStorageService().getUnfinishedRecentByNumber(lordedexMeConversation.getConversationJid());
					if (lordedexMeRecent != null && !lordedexMeRecent.isConfCallEndStatus()) {
						sheetItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.join_title));
					} else {
						sheetItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_from_message));
					}
					sheetItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.message_from_message));
					numbersBottomSheet.show(getActivity().getSupportFragmentManager(), "asd");
				}
			});
			numbersBottomSheet.setOnItemClickListener(this::onBottomSheetClick);
			conferenceCallButton.setVisibility(View.VISIBLE);
			fillConferenceCallDetail(detailList);
		}
		return root;
	}

	/**
	 * Position 0 reads storage again rather than trusting what the sheet showed: it joins a
	 * running conference call if one has not ended, or else starts a new call for the supplied
	 * recent group. Position 1 opens the chat.
	 */
	public void onBottomSheetClick(int position) {
		switch (position) {
		case 0:
			LordedexMeRecent lordedexMeRecent = getStorageService().getUnfinishedRecentByNumber(lordedexMeConversation.getConversationJid());
			if (lordedexMeRecent != null && !lordedexMeRecent.isConfCallEndStatus()) {
				tryToJoin(lordedexMeRecent.getConfCallJid(), lordedexMeRecent.getCallId());
			} else {
				tryToMakeConferenceCall(mLordedexMeRecentGroup);
			}
			break;
		case 1:
			if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
				startConversation(lordedexMeConversation.getConversationJid());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses while any audio or video session is active and when signalling is not registered.
	 * Otherwise it sends the room uid and call id as a JSON object with the false flag;
	 * tryToMakeConferenceCall sends only the room uid with the true flag.
	 */
	private void tryToJoin(String roomUid, String mCallId) {
		if (LordedexMeAVSession.hasActiveSession()) {
			Toast.makeText(getContext(), R.string.in_another_cll, Toast.LENGTH_LONG).show();
		} else {
			if (Engine.getInstance().getSignallingService().isRegistered()) {
				Map m = new HashMap();
				m.put("roomUid", roomUid);
				m.put("callId", mCallId);
				JSONObject json = new JSONObject(m);
				LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), false);
			} else {
				showInfoMessage(R.string.not_connected);
			}
		}
	}

	/**
	 * The current chat is set to this screen's conversation whatever jid is passed; the jid only
	 * travels in the bundle to the chat screen.
	 */
	protected void startConversation(String jid) {
		getMessagingService().setCurrChat(lordedexMeConversation);
		Bundle args = new Bundle();
		args.putString("jid", jid);
		getScreenService().showFragment(ScreenChat.class, args);
	}

	/**
	 * Fills four parallel columns (time, type, size, duration) with one TextView per call. A null
	 * or empty list hides the holder, date and divider instead. Time and type get a view for every
	 * entry, but missed calls get no size or duration, and a size text containing "-" is skipped.
	 * So the columns can differ in length: one answered call plus one missed call gives two times,
	 * two types, one size and one duration.
	 */
	public void fillConferenceCallDetail(ArrayList<DetailWrapper> detailList) {
		if (detailList == null || detailList.isEmpty()) {
			mConferenceCallDetailHolder.setVisibility(View.GONE);
			mConferenceDate.setVisibility(View.GONE);
			mConferenceDivider.setVisibility(View.GONE);
			return;
		}

		if (mLordedexMeRecentGroup != null) {
			mConferenceCallDetailHolder.setVisibility(View.VISIBLE);
			mConferenceDivider.setVisibility(View.VISIBLE);
			mConferenceDate.setVisibility(View.VISIBLE);
			mConferenceDate.setText(DateTimeUtils.getDateForRecentInfo(mLordedexMeRecentGroup.getDate()));
		}

		// Clearing first keeps repeated calls from stacking rows on top of the old ones.
		mConferenceCallTimeHolder.removeAllViews();
		mConferenceCallTypeHolder.removeAllViews();
		mConferenceCallSizeHolder.removeAllViews();
		mConferenceCallDurationHolder.removeAllViews();

		// A single Calendar and formatter are reused for every row; the start time is shown in the
		// device's default time zone, so a call starting at 14:05 local time shows as 14:05.
		Calendar calendar = Calendar.getInstance();
		// "HH" is a 24-hour clock.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		for (DetailWrapper rw : detailList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView time = new TextView(getContext());
			TextView type = new TextView(getContext());
			TextView size = new TextView(getContext());
			TextView duration = new TextView(getContext());

			calendar.setTimeInMillis(rw.startTime);
			time.setText(simpleDateFormat.format(calendar.getTime()));
			type.setText(rw.getType());
			size.setText(rw.getSize());
			duration.setText(rw.getDuration(getActivity()));

			time.setTextColor(getResources().getColor(R.color.color_black));
			type.setTextColor(getResources().getColor(R.color.color_black));
			size.setTextColor(getResources().getColor(R.color.color_black));
			duration.setTextColor(getResources().getColor(R.color.color_black));

			mConferenceCallTimeHolder.addView(time, params);
			if (!type.getText().equals(getContext().getString(R.string.status_missed))) {
				if (!size.getText().toString().contains("-")) {
					mConferenceCallSizeHolder.addView(size, params);
				}
			}
			mConferenceCallTypeHolder.addView(type, params);
			if (!type.getText().equals(getContext().getString(R.string.status_missed))) {
				mConferenceCallDurationHolder.addView(duration, params);
			}

		}
	}

	/**
	 * Must be called before onCreateView runs, since only onCreateView reads this value to build
	 * the conference section.
	 */
	public void setLordedexMeRecentGroup(LordedexMeRecentGroup mLordedexMeRecentGroup) {
		this.mLordedexMeRecentGroup = mLordedexMeRecentGroup;
	}

	/**
	 * Returns without action when the recent group or its conference jid is null. It needs
	 * signalling to be registered and a stored group found by the display number. Groups with more
	 * than four actual members get a limit toast: four members proceed, five do not. The request
	 * is sent only when the user is a stored member of that group.
	 */
	private void tryToMakeConferenceCall(LordedexMeRecentGroup recent) {
		if (recent == null)
			return;
		if (recent.getConfCallJid() != null) {
			if (Engine.getInstance().getSignallingService().isRegistered()) {
				LordedexMeConversation grChat = Engine.getInstance().getStorageService().getConversationItemByChat(recent.getDisplayNumber());
				if (grChat != null) {
					if (grChat.getLordedexMeGroup().getActualMembers().size() <= 4) {
						GroupChatMember member = Engine.getInstance().getStorageService().getGroupMembersByJid(recent.getDisplayNumber(), LordedexMeEngineUtils.getJidFromNumber(getUsername()));

						if (null != member) {
							Map m = new HashMap();
							m.put("roomUid", recent.getDisplayNumber());
							JSONObject json = new JSONObject(m);
							LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), true);
						}
					} else {
						Toast.makeText(getContext(), R.string.group_call_members_limit_text, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(getContext(), R.string.not_connected, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Undoes the registrations made in onCreateView: both notification observers and the group
	 * receiver.
	 */
	@Override
	public void onDestroyView() {
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GROUP_CHAT);
		NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.MUTE_CHANGED);
		getActivity().unregisterReceiver(groupReceiver);
		super.onDestroyView();
	}

	/**
	 * The mute-check timer runs only for an existing conversation, started here and stopped in
	 * onPause, so the two calls stay balanced.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!newGroupMode) {
			getLordedexMeMuteService().startMuteCheckTimer(lordedexMeConversation);
		}
	}

	@Override
	public void onPause() {
		if (!newGroupMode) {
			getLordedexMeMuteService().stopMuteCheckTimer();
		}
		super.onPause();
	}

	/**
	 * Shows the shared-media row only when storage reports at least one media item for the group
	 * uid; a group without a uid hides it.
	 */
	private void checkForSharedMedia() {
		if (lordedexMeGroup != null && lordedexMeGroup.getFiledUid() != null) {
			String imgKey = lordedexMeGroup.getFiledUid();
			long mediaCount = Engine.getInstance().getStorageService().getSharedMediaCount(imgKey);

			if (mediaCount > 0) {
				sharedMediaLayout.setVisibility(View.VISIBLE);
			} else {
				sharedMediaLayout.setVisibility(View.GONE);
			}
		} else {
			sharedMediaLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the main layout with the contacts picker, set up for this conversation with the
	 * current member contacts, and pushes it on the back stack so back returns here.
	 */
	private View.OnClickListener addGroupMemberClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ScreenTabContacts contactsFragment = new ScreenTabContacts();
			contactsFragment.setForWhichScreen(ScreenTabContacts.ForWhichScreen.GROUP_INFO, lordedexMeConversation);
			contactsFragment.setActualContactList(actualContactList);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, contactsFragment).addToBackStack("").commit();

		}
	};

	/**
	 * Turns a queued number into a member jid and sends a join for it, tagged with this group's
	 * uid and id. An invalid number only shows a message. closeButtonClickHandler runs after every
	 * number, valid or not.
	 */
	private void addMemberAction(String phoneNumber) {
		String numberWithPlus = checkNumber(phoneNumber);
		if (null != numberWithPlus) {
			String memberJid = LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(numberWithPlus, LordedexMeEngineUtils.getZipCode());
			GroupChatMember member = new GroupChatMember(memberJid, GroupChatMember.GroupMemberType.GROUP_USER);
			member.setGroupUid(lordedexMeGroup.getFiledUid());
			member.setGroupId(lordedexMeGroup.getFiledId());

			LordedexMeEngine.getInstance().getMessagingService().sendJoinToGroup(lordedexMeConversation, member);
		} else {
			showInfoMessage(R.string.invalid_number);
		}
		closeButtonClickHandler();

	}

	/**
	 * Null or empty input gives null; anything else goes through E.164 normalisation without a
	 * plus, using the stored zip code.
	 */
	private String checkNumber(String number) {
		if (null == number || number.length() == 0)
			return null;
		return LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
	}

	/**
	 * Rebuilds every member row from the group's actual members. actualContactList is cleared
	 * first because createNewContactRow appends to it, and row ids are the list indexes 0 to n-1.
	 * The RTL flag comes from a boolean resource and mirrors the row margins.
	 */
	private void buildMembersLayout() {
		groupContactsLayout.removeAllViews();
		boolean isRtl = getContext().getResources().getBoolean(R.bool.is_rtl);

		membersSize.setText(String.valueOf(lordedexMeGroup.getActualMembers().size()));

		actualContactList.clear();
		for (int i = 0; i < lordedexMeGroup.getActualMembers().size(); i++)
			groupContactsLayout.addView(createNewContactRow(lordedexMeGroup.getActualMembers().get(i), i, isRtl));
	}

	/**
	 * Sets three visibility states. New group: no leave or add rows, confirm shown. Current
	 * member: add row and confirm shown, and the leave row shown only while no unfinished recent
	 * exists. Not a member: leave, add and confirm all hidden.
	 */
	private void checkIfNotKicked() {
		if (newGroupMode) {
			leaveGroupLayout.setVisibility(View.GONE);
			addGroupMember.setVisibility(View.GONE);
			if (mMenuConfirmBtn != null)
				mMenuConfirmBtn.setVisible(true);
		} else if (lordedexMeGroup.containsMember(getUsername())) {
			if (lordedexMeRecent != null) {
				leaveGroupLayout.setVisibility(View.GONE);
			} else {
				leaveGroupLayout.setVisibility(View.VISIBLE);
			}
			addGroupMember.setVisibility(View.VISIBLE);
			if (mMenuConfirmBtn != null)
				mMenuConfirmBtn.setVisible(true);
		} else {
			leaveGroupLayout.setVisibility(View.GONE);
			addGroupMember.setVisibility(View.GONE);
			if (mMenuConfirmBtn != null)
				mMenuConfirmBtn.setVisible(false);
		}
	}

	/**
	 * The mute row is hidden for a new group and for a user who is no longer a member.
	 */
	private void checkMuteLayout() {
		if (newGroupMode || !lordedexMeGroup.containsMember(getUsername())) {
			muteLayout.setVisibility(View.GONE);
		} else {
			muteLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * While the editor is open, this only closes edit mode. Otherwise it hides the confirm item,
	 * clears the search text, hides the keypad and contact list and removes pending chips;
	 * newMembersPhoneNumber is cleared by onOptionsItemSelected rather than here. In new-group
	 * mode back() is called before these steps.
	 */
	public void closeButtonClickHandler() {
		if (newGroupMode) {
			back();
		}
		if (isInEditMode) {
			leaveEditMode();
			return;
		}
		mMenuConfirmBtn.setVisible(false);
		contactSearchInput.setText("");
		hideKeyPad(contactSearchInput);
		contactListHolder.setVisibility(View.GONE);
		groupChatMembersLayout.removeAllViews();
	}

	/**
	 * Reports edit mode, since the name editor is what this screen shows in place of a list.
	 */
	public boolean isListShown() {
		return isInEditMode;
	}

	/**
	 * Accepts a number only if it normalises and differs from the registered user's id; each
	 * rejection other than empty input shows its own message.
	 */
	private boolean checkContactNumber(String number) {
		if (null == number || number.length() == 0) {
			return false;
		}

		String mE164Number = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
		if (mE164Number == null) {
			showInfoMessage(R.string.invalid_number);
			return false;
		}

		if (mE164Number.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
			showInfoMessage(R.string.same_number_as_registred);
			return false;
		}
		return true;
	}

	/**
	 * Clears newPhotoUri so an earlier crop is not applied by mistake, copies the current name
	 * into the editor and selects it all so typing replaces it. The icon is set only when the menu
	 * already exists; onCreateOptionsMenu covers the other case.
	 */
	private void enterEditMode() {
		isInEditMode = true;
		newPhotoUri = null;

		groupName.setVisibility(View.GONE);
		groupNameEdit.setVisibility(View.VISIBLE);
		groupNameEdit.setText(groupName.getText());
		editPhoto.setVisibility(View.VISIBLE);
		groupNameEdit.requestFocus();
		groupNameEdit.selectAll();

		if (mMenuConfirmBtn != null)
			mMenuConfirmBtn.setIcon(R.drawable.confirm);

		showKeyPad(groupNameEdit);
	}

	/**
	 * editPhoto becomes INVISIBLE rather than GONE, so the layout keeps its space. The deleted
	 * file is the camera capture under GROUP_CHAT_DIR/temp; the cropped file in TEMP_DIR is
	 * handled by deleteCroppedFile.
	 */
	private void leaveEditMode() {
		isInEditMode = false;

		groupName.setVisibility(View.VISIBLE);
		editPhoto.setVisibility(View.INVISIBLE);
		groupNameEdit.setVisibility(View.GONE);
		hideKeyPad(groupNameEdit);
		if (mMenuConfirmBtn != null)
			mMenuConfirmBtn.setIcon(R.drawable.edit_button);

		File tempPath = new File(LordedexMeStorageService.GROUP_CHAT_DIR + "temp");
		if (tempPath.exists()) {
			File tmpFile = new File(tempPath.getPath() + "/avatar.png");
			if (tmpFile.exists())
				tmpFile.delete();
		}
	}

	/**
	 * Both sides are trimmed, so "Team " against "Team" counts as unchanged.
	 */
	private boolean checkGroupNameForChanges() {
		String newName = groupNameEdit.getText().toString().trim();
		String oldName = groupName.getText().toString().trim();
		return !newName.equals(oldName);
	}

	private boolean checkGroupAvatarForChanges() {
		return true;
	}

	/**
	 * Updates the label at once and sends the trimmed name for this conversation.
	 */
	private void confirmEditGroupName() {
		String newName = groupNameEdit.getText().toString().trim();
		groupName.setText(newName);
		getMessagingService().sendChangeGroupName(lordedexMeConversation, newName);
	}

	/**
	 * Does nothing unless a crop produced newPhotoUri. It then writes the avatar and full image to
	 * the group folder, redraws the view, and uploads them, telling the service whether the group
	 * is new.
	 */
	private void confirmEditGroupAva(boolean isNewGroup) {
		if (newPhotoUri != null && !LordedexMeStringUtils.isNullOrEmpty(newPhotoUri)) {
			writeGroupAvatarToDisk(lordedexMeGroup, newPhotoUri);

			if (lordedexMeConversation != null) {
				FullCircleImageLoader.getInstance().loadImage(lordedexMeConversation.getConversationJid(), groupImage, lordedexMeConversation.getDisplayName(), lordedexMeConversation.getContactExtId());
			}
			lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);
			getMessagingService().uploadGroupChatAvatars(lordedexMeConversation, isNewGroup);

			if (destroyTakenPhoto) {
				deleteCroppedFile();
			}
		}
	}

	/**
	 * Needs a non-empty name. It gets or creates the stored conversation for the group uid, copies
	 * that stored group id into the in-memory group and its members, writes the avatar and saves
	 * the group and conversation, then sends the create request. The GROUP_CHAT_CREATED handler
	 * opens the chat once that event arrives for this jid.
	 */
	private void createNewGroupConversation() {
		if (groupNameEdit.getText().toString().length() > 0) {
			lordedexMeGroup.setFiledName(groupNameEdit.getText().toString());
			lordedexMeConversation = getStorageService().createOrGetConversationForGroup(lordedexMeGroup.getFiledUid());

			if (null != lordedexMeConversation) {
				lordedexMeGroup.setFiledId(lordedexMeConversation.getLordedexMeGroup().getFiledId());
				for (int i = 0; i < lordedexMeGroup.getAllMembers().size(); i++) {
					GroupChatMember groupMember = lordedexMeGroup.getAllMembers().get(i);
					groupMember.setGroupId(lordedexMeConversation.getLordedexMeGroup().getFiledId());
				}
				// The size is read before confirmEditGroupAva writes the new files, so it reflects
				// whatever avatar.png already existed.
				long avatarSize = getGroupAvatarSize(lordedexMeGroup);
				if (avatarSize > 0L) {
					lordedexMeGroup.setAvatarSize(avatarSize);
					getStorageService().updatetGroupTable(lordedexMeGroup);
				}
				confirmEditGroupAva(true);
				getStorageService().updatetGroupTable(lordedexMeGroup);
				lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);
				lordedexMeConversation.setLastUpdateDate(System.currentTimeMillis());
				lordedexMeConversation.setGroup(true);
				getStorageService().updateLordedexMeConversation(lordedexMeConversation);
			}

			LordedexMeLog.i("GOUP_CREATE", "     MEMBERS_FRAGMENT_JID ==== " + lordedexMeConversation.getConversationJid());

			getMessagingService().sendCreateGroup(lordedexMeConversation);
		} else {
			showInfoMessage(R.string.set_group_name_text);
		}
	}

	/**
	 * Offers two choices: index 0 starts the camera once the storage and camera permission check
	 * passes, and index 1 opens the in-app gallery picker for a profile-style image.
	 */
	private void editPhotoClickFunctional() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle(R.string.profile_photo_alert_titile);
		CharSequence[] items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_photo)};
		builderSingle.setItems(items, (DialogInterface dialog, int which) -> {
			switch (which) {
			case 0:
				if (LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
					dispatchTakePictureIntent(GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA);
				}
				break;
			case 1:
				getScreenService().openLordedexMeFileGalleryActivityForResult(this, DestinationType.SELECT_IMAGE_FOR_PROFILE, GROUP_AVA_PICKER_REQUEST_CODE, null);
				break;
			}
		});
		AlertDialog alert = builderSingle.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * The camera writes to GROUP_CHAT_DIR/temp/avatar.png, whose path is kept in
	 * mCurrentPhotoPath. API 23 and lower get a file Uri. Newer versions need a FileProvider
	 * content Uri, because exposing file Uris to other apps throws there; the authority must match
	 * the provider the app declares.
	 */
	private void dispatchTakePictureIntent(int actionCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		LordedexMeFileUtils.checkFoldersExisting();

		File tempPath = new File(LordedexMeStorageService.GROUP_CHAT_DIR + "temp");

		if (!tempPath.exists())
			tempPath.mkdirs();
		File tempFile = new File(tempPath.getPath() + "/avatar.png");

		mCurrentPhotoPath = tempFile.getAbsolutePath();

		Uri photoURI_1;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			photoURI_1 = Uri.fromFile(tempFile);
		} else {
			photoURI_1 = FileProvider.getUriForFile(getActivity(), "com.zalrebex.lordedex.provider", tempFile);
		}
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI_1);
		takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3568813L);
		takePictureIntent.putExtra("return-data", true);
		startActivityForResult(takePictureIntent, actionCode);
	}

	/**
	 * A gallery result carries the picked file path in an extra, while a camera result relies on
	 * mCurrentPhotoPath, and a cancelled capture deletes the temp file. Both go through beginCrop,
	 * and the crop result goes to handleCrop. Each branch logs and toasts on any exception,
	 * including a missing path, which makes the File constructor throw NullPointerException.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LordedexMeLog.d(TAG, "onActivityResult");
		switch (requestCode) {
		case GROUP_AVA_PICKER_REQUEST_CODE: {
			try {
				if (resultCode == Activity.RESULT_OK) {
					String pictureUri = data.getStringExtra("com.zalrebex.lordedex.PHOTO_URI");
					LordedexMeLog.d(TAG, "onActivityResult URI = " + pictureUri);

					File imageFile = new File(pictureUri);

					if (imageFile.exists()) {
						beginCrop(Uri.fromFile(imageFile));
					}
				}
			} catch (Exception e) {
				LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
				Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA: {
			try {
				File f = new File(mCurrentPhotoPath);
				Uri contentUri = Uri.fromFile(f);
				if (resultCode == Activity.RESULT_OK) {
					LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + mCurrentPhotoPath);
					LordedexMeLog.i(TAG, "!!!!!contentUri.getPath() = " + contentUri.getPath());

					beginCrop(contentUri);
				} else {
					if (f.exists()) {
						f.delete();
					}
				}
			} catch (Exception e) {
				LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
				Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case Crop.REQUEST_CROP: {
			try {
				handleCrop(resultCode, data);
			} catch (Exception e) {
				LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
				Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
			}
			break;
		}
		}
	}

	/**
	 * Rejects unsupported image types by path before cropping. The crop always writes to the same
	 * file in TEMP_DIR, so each new crop replaces the last one, and asSquare fixes the aspect
	 * ratio.
	 */
	private void beginCrop(Uri source) {
		if (!LordedexMeFileUtils.isSupportedImageType(source.getPath())) {
			showCustomAlertText("Not supported image type");
			return;
		}
		Uri outputUri = Uri.fromFile(getCroppedFile());
		startActivityForResult(Crop.of(source, outputUri).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
	}

	/**
	 * Set after a successful crop and read by confirmEditGroupAva to decide whether the cropped
	 * temp file is deleted.
	 */
	boolean destroyTakenPhoto = false;

	/**
	 * On success, stores the cropped path and shows a circular 250 by 250 preview. Nothing is
	 * written to the group folder until confirm.
	 */
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			newPhotoUri = Crop.getOutput(result).getPath();
			groupImage.setImageBitmap(LordedexMeFileUtils.CircleBitmap(makeGroupAvatar(newPhotoUri), 0));

			destroyTakenPhoto = true;
		}
	}

	/**
	 * Creates TEMP_DIR when it is missing so the crop activity has a target file.
	 */
	private File getCroppedFile() {
		File temp = new File(LordedexMeStorageService.TEMP_DIR);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		return new File(temp.getPath() + "/cropped");
	}

	private void deleteCroppedFile() {
		File temp = new File(LordedexMeStorageService.TEMP_DIR);
		if (temp.exists()) {
			File cropped = new File(temp.getPath() + "/cropped");
			if (cropped.exists()) {
				cropped.delete();
			}
		}
	}

	/**
	 * Decodes a downsampled bitmap of about 250 by 250, rotates it by the image's orientation and
	 * then centre-crops it to exactly 250 by 250, recycling the intermediate bitmap. A non-numeric
	 * orientation string makes Integer.parseInt throw, which the caller's catch in
	 * onActivityResult handles.
	 */
	private Bitmap makeGroupAvatar(String path) {
		Bitmap thumbnail = LordedexMeFileUtils.decodeSampledBitmapFromResource(path, 250, 250);
		thumbnail = LordedexMeProfileServiceImpl.rotateBitmap(thumbnail, Integer.parseInt(LordedexMeProfileServiceImpl.getImageOrientation(path)));
		thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 250, 250, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return thumbnail;
	}

	/**
	 * Returns true when the folder exists or when createFolder asks for it to be made; the mkdir
	 * result is not checked, and mkdir creates only the last path level.
	 */
	private boolean groupAvatarFolderExists(LordedexMeGroup group, Boolean createFolder) {
		String groupFolder = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid();
		File file = new File(groupFolder);
		if (!file.exists()) {
			if (createFolder) {
				file.mkdir();
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns 0 when the group folder or its avatar.png is missing, and otherwise the file length
	 * in bytes.
	 */
	private long getGroupAvatarSize(LordedexMeGroup group) {
		long size = 0;
		if (groupAvatarFolderExists(group, false)) {
			String groupAvatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/avatar.png";
			File avatarFile = new File(groupAvatarPath);
			if (avatarFile.exists()) {
				size = avatarFile.length();
			}
		}
		return size;
	}

	/**
	 * Deletes any old avatar.png and image.png, then writes both from the same source: a 250-pixel
	 * avatar and a 1024-pixel full image. Returns false only when creating a file throws
	 * IOException.
	 */
	private boolean writeGroupAvatarToDisk(LordedexMeGroup group, String avatarPath) {
		LordedexMeFileUtils.checkFoldersExisting();
		groupAvatarFolderExists(group, true);
		String groupAvatarPath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/avatar.png";
		File avatarFile = new File(groupAvatarPath);
		if (avatarFile.exists()) {
			LordedexMeLog.i(TAG, "Avatar overwritten");
			avatarFile.delete();
		}
		String groupImagePath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/image.png";
		File imageFile = new File(groupImagePath);
		if (imageFile.exists()) {
			LordedexMeLog.i(TAG, "Image overwritten");
			imageFile.delete();
		}

		try {
			boolean result = avatarFile.createNewFile();
			boolean res1 = imageFile.createNewFile();
			Bitmap avatar = LordedexMeFileUtils.scaleImageFromPath(avatarPath, 250);
			LordedexMeFileUtils.writeBitmapToFileHighCompress(groupAvatarPath, avatar, true);
			Bitmap image = LordedexMeFileUtils.scaleImageFromPath(avatarPath, 1024);
			LordedexMeFileUtils.writeBitmapToFileHighCompress(groupImagePath, image, true);
			LordedexMeLog.i(TAG, "Avatar created");
		} catch (IOException e) {
			LordedexMeLog.e(TAG, "Couldnt create file");
			return false;
		}

		return true;
	}

	/**
	 * Builds one vertical row with a divider above a horizontal avatar-and-name line. The user's
	 * own row is recognised by the jid containing the username; it shows the "me" text and gets no
	 * listeners. Other members are looked up as contacts, and unknown ones get a stub contact with
	 * a name taken from the profile map. Both kinds are added to actualContactList. A tap opens
	 * recent info, and a long press offers a kick only while no unfinished recent exists.
	 */
	private LinearLayout createNewContactRow(final GroupChatMember member, int counter, boolean isRtl) {
		LinearLayout contactRow = new LinearLayout(getActivity());
		LinearLayout innerLayout = new LinearLayout(getActivity());
		TextView name = new TextView(getActivity());
		ImageView profileImgSmall = new ImageView(getActivity());
		ImageView divider = new ImageView(getActivity());
		contactRow.setId(counter);

		final String jid = member.getMemberJid();
		LordedexMeContact contact = null;
		if (!member.getMemberJid().contains(getUsername())) {
			contact = getContactService().getContactByNumber(jid);
		}

		contactRow.setOrientation(LinearLayout.VERTICAL);
		contactRow.setClickable(true);
		LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(1), 1.0f);
		layoutParamss.gravity = Gravity.CENTER;
		divider.setBackgroundColor(Color.parseColor("#E8E9F0"));
		divider.setLayoutParams(dividerParams);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40));
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.gravity = Gravity.CENTER_VERTICAL;
		// Margins are mirrored by hand: in LTR the 40dp avatar has a 12dp end gap and the name a
		// 10dp start gap, and in RTL these become 20dp and 25dp on the other side.
		if (isRtl) {
			imageParams.setMargins(0, LordedexMeUtils.dpToPx(12), LordedexMeUtils.dpToPx(20), LordedexMeUtils.dpToPx(12));
			nameParams.setMargins(0, 0, LordedexMeUtils.dpToPx(25), 0);
		} else {
			nameParams.setMargins(LordedexMeUtils.dpToPx(10), 0, 0, 0);
			imageParams.setMargins(0, LordedexMeUtils.dpToPx(12), LordedexMeUtils.dpToPx(12), LordedexMeUtils.dpToPx(12));
		}
		name.setLayoutParams(nameParams);
		profileImgSmall.setLayoutParams(imageParams);
		layoutParamss.gravity = Gravity.CENTER;
		name.setTextColor(Color.BLACK);
		name.setTextSize(16);

		AvatarLoader.getInstance().loadAvatar(
				LordedexMeEngineUtils.validAndGetE164Number(jid),
				profileImgSmall,
				jid,
				member.getId());
		if (member.getMemberJid().contains(getUsername())) {
			name.setText(R.string.me_text);
		} else {
			if (contact != null) {
				contact.setAddGroup(true);
				actualContactList.add(contact);
				name.setText(contact.getName());
			} else {
				actualContactList.add(createSingleContact(jid));
				name.setText(LordedexMeProfileServiceImpl.setNameByProfile(LordedexMeEngine.getInstance().getLordedexMeProfileService().getProfileFromMap(LordedexMeUtils.getPlusNumberFromJid(jid)), LordedexMeUtils.getPlusNumberFromJid(jid)));

			}
		}
		innerLayout.addView(profileImgSmall);
		innerLayout.addView(name);
		contactRow.addView(divider);
		contactRow.addView(innerLayout);
		layoutParamss.setMargins(LordedexMeUtils.dpToPx(11),
				0,
				0,
				0);
		contactRow.setLayoutParams(layoutParamss);
		if (!member.getMemberJid().contains(getUsername())) {
			contactRow.setOnClickListener((View view) -> listItemClickHandler(jid, name.getText().toString()));
			if (lordedexMeRecent == null) {
				contactRow.setOnLongClickListener((View v) -> {
					userKickDialog(member);
					return true;
				});
			}
		}

		return contactRow;
	}

	private void setProfileBitmap(ImageView imageView) {
		String imagepath = LordedexMeStorageService.PROFILE_IMAGE_DIR + getUsername() + "/avatar.png";
		Profile profile = LordedexMeEngine.getInstance().getLordedexMeProfileService().getMyProfile();
		if (profile != null && profile.getImg() != null && !profile.getImg().isEmpty() && getLordedexMeProfileService().isFileExist(getUsername(), true)) {
			Bitmap bitmap;
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
			bitmap = BitmapFactory.decodeFile(imagepath, bmOptions);

			if (bitmap != null) {
				imageView.setImageBitmap(LordedexMeFileUtils.CircleBitmap(bitmap, 0));
				return;
			}
		}
		imageView.setImageResource(R.drawable.chat_default_avatar);
	}

	/**
	 * Each text change runs the contact search again over the whole field and keeps the result in
	 * searchContacts.
	 */
	private TextWatcher searchTextChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String searchTerm = contactSearchInput.getText().toString();

			searchContacts = LordedexMeContactUtils.searchContacts(searchTerm, 1, true);
		}

	};

	/**
	 * The sheet offers leave-and-keep-history (false flag) or leave-and-delete (true flag). Each
	 * reloads the group from the conversation and acts only if the user is still a member, going
	 * back before sending the leave request.
	 */
	private View.OnClickListener leaveGroupLayoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			final NumbersBottomSheet numbersBottomSheet = new NumbersBottomSheet();
			numbersBottomSheet.setHasTitle(false);
			List<BottomSheetAdapter.BottomSheetAdapterItem> arr = new ArrayList<>();
			arr.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.leave_and_keep_history));
			arr.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.leave_and_delete_group));
			BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(getActivity(), arr);
			numbersBottomSheet.setAdapter(bottomSheetAdapter);

			numbersBottomSheet.setOnItemClickListener((int position) -> {
				switch (position) {
				case 0:
					lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
					if (lordedexMeGroup.containsMember(getUsername())) {
						back();
						LordedexMeEngine.getInstance().getMessagingService().sendLeaveGroup(lordedexMeConversation, false);
					}
					break;
				case 1:
					lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
					if (lordedexMeGroup.containsMember(getUsername())) {
						back();
						LordedexMeEngine.getInstance().getMessagingService().sendLeaveGroup(lordedexMeConversation, true);
					}
					break;
				default:
					break;
				}
			});
			if (!numbersBottomSheet.isAdded() && getActivity() != null) {
				numbersBottomSheet.show(getChildFragmentManager(), TAG);
			}
		}
	};

	/**
	 * Reuses the recent group whose display number equals the member's plus number, or builds a
	 * new one dated now with the given name. It is handed to the recent-info screen through both
	 * the activity's shared arguments and an intent extra.
	 */
	private void listItemClickHandler(String jid, String displayName) {
		String number = LordedexMeEngineUtils.getNumberFromJidWithPlus(jid);

		LordedexMeRecentGroup recent = null;
		List<LordedexMeRecentGroup> recentList = getRecentService().getRecentGroupList(false);
		for (LordedexMeRecentGroup group : recentList) {
			if (group.getDisplayNumber().equals(number)) {
				group.setDisplayNumber(number);
				recent = group;
				break;
			}
		}
		if (null == recent) {
			recent = new LordedexMeRecentGroup();
			recent.setDisplayNumber(number);
			recent.setDisplayName(displayName);
			recent.setDate(System.currentTimeMillis());
		}
		MainLordedexMeActivity.getArguments().putSerializable(LordedexMeConstants.RECENT_GROUP, recent);

		getScreenService().showFragment(ScreenRecentInfo.class, new Intent().putExtra(LordedexMeConstants.RECENT_GROUP, recent), null, false);
	}

	/**
	 * Builds a stub contact whose single number, full number and name are all the given string.
	 */
	private LordedexMeContact createSingleContact(String number) {
		LordedexMeContact contact = new LordedexMeContact();
		List<LordedexMeNumber> numbers = new ArrayList<>();
		LordedexMeNumber contactPhone = new LordedexMeNumber();
		contactPhone.setNumber(number);
		contactPhone.setFullNumber(number);
		numbers.add(contactPhone);
		contact.setNumbers(numbers);
		contact.setName(number);

		return contact;
	}

	/**
	 * Builds a pending-member chip: a 40dp avatar above a 12sp name, with 3dp side margins, loaded
	 * by the contact's display number.
	 */
	private LinearLayout createNewView(LordedexMeContact c, int counter) {
		LinearLayout newContactLayout = new LinearLayout(getActivity());
		newContactLayout.setId(counter);
		newContactLayout.setClickable(true);
		newContactLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView profileImage = new ImageView(getActivity());
		TextView contactName = new TextView(getActivity());
		contactName.setTextSize(12);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(LordedexMeUtils.dpToPx(3), 0, LordedexMeUtils.dpToPx(3), 0);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(40), LordedexMeUtils.dpToPx(40));
		contactName.setText(c.getName());

		AvatarLoader.getInstance().loadAvatar(
				LordedexMeEngineUtils.validAndGetE164Number(c.getDisplayNumber()),
				profileImage,
				c.getName(),
				c.getExtId());
		profileImage.setLayoutParams(imageViewParams);
		newContactLayout.addView(profileImage);
		newContactLayout.addView(contactName);
		newContactLayout.setLayoutParams(layoutParams);
		return newContactLayout;
	}

	/**
	 * Does nothing in new-group mode or once the user is no longer a member. The positive button
	 * sends the kick and the negative one cancels; the dialog is also registered as the current
	 * dialog in AlertDialogUtils.
	 */
	private void userKickDialog(final GroupChatMember member) {
		if (!lordedexMeGroup.containsMember(getUsername()) || newGroupMode) {
			return;
		}

		androidx.appcompat.app.AlertDialog alertDialog = AlertDialogUtils.getAlertDialog(getActivity()).create();
		alertDialog.setTitle(R.string.kick_dialog_title);
		alertDialog.setMessage(getResources().getString(R.string.kick_dialog_message));

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface dialog, int which) -> {
			alertDialog.cancel();
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.kick_button), (DialogInterface dialog, int which) -> {
			getMessagingService().sendKickGroupUser(lordedexMeConversation, member);
		});
		alertDialog.show();
		AlertDialogUtils.setCurrentDialog(alertDialog);
	}

	/**
	 * In new-group mode enterEditMode runs before the menu exists, so the confirm icon is set here
	 * from isInEditMode. checkIfNotKicked then decides whether the item stays visible.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.group_member_menu, menu);
		mMenuConfirmBtn = menu.findItem(R.id.confirm_button).setVisible(true);
		if (isInEditMode)
			mMenuConfirmBtn.setIcon(R.drawable.confirm);
		mMenuConfirmBtn.setOnMenuItemClickListener(confirmClickListener);
		checkIfNotKicked();
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The confirm item reaches this method only when its click listener returned false, that is,
	 * for an existing group with queued numbers. It sends a join for each number, empties the
	 * queue and closes the pending-chip list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.confirm_button) {
			for (int i = 0; i < newMembersPhoneNumber.size(); i++) {
				addMemberAction(newMembersPhoneNumber.get(i));
			}
			newMembersPhoneNumber.clear();
			closeButtonClickHandler();

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds one conference call row. The status defaults to INCOMING and the times and size
	 * default to zero; the text helpers come from CallStatusHelper.
	 */
	private static class DetailWrapper implements CallStatusHelper {
		private LordedexMeRecentStatus type = LordedexMeRecentStatus.INCOMING;
		private long size = 0L;
		private long startTime = 0L;
		private long endTime = 0L;

		public String getTime() {
			return getTimeForRecentInfo(startTime, LordedexMeApplication.getContext());
		}

		public int getType() {
			return getStatusText(type);
		}

		/**
		 * An unfinished call (end time 0) has its start time reset to 0, so the duration is 0
		 * rather than negative; a call from 5000 to 65000 ms gives 60000 ms. The reset changes the
		 * stored start time.
		 */
		public String getDuration(Context context) {
			if (endTime == 0L) {
				startTime = 0L;
			}
			long duration = endTime - startTime;
			return getCallDuration(context, duration);
		}

		/**
		 * Formats the traffic byte count as readable text; the column filter above skips sizes
		 * whose text contains "-".
		 */
		public String getSize() {
			return LordedexMeFileUtils.humanReadableByteCount(this.size, false);
		}
	}

}
