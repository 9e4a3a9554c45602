/*
 * Runs a three-step channel-creation flow in one container: a first screen, a settings screen,
 * then a contact multi-select for invitations. The two creation fragments push their field values
 * into the activity through the setters, and getCreateChannelDataItem bundles them. When a
 * non-empty id is posted to the pid LiveData, the observer builds the local conversation and
 * subscription, writes and uploads the avatar if one was chosen, and switches to the invite list.
 * activeFragment records which step is shown and drives the toolbar title, the done button and
 * back navigation.
 */
package com.zalrebex.lordedex.screens.channel.create.activity;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.enums.MultySelectType;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.channel.create.fragment.CreateChannelScreen;
import com.zalrebex.lordedex.screens.channel.create.fragment.CreateChannelSettingsScreen;
import com.zalrebex.lordedex.screens.contacts.MultiSelectListFragment;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.utils.ChannelAvatarImageLoader;
import com.zalrebex.pinngleme.core.dataaccess.dao.ChannelSubscriptionsDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.ConversationDAO;
import com.zalrebex.pinngleme.core.model.ChannelSubscription;
import com.zalrebex.pinngleme.core.model.channel.CreateChannelDataItem;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

public class AddChannelActivity extends AppModeNotifierActivity {

    public static final String TAG = AddChannelActivity.class.getCanonicalName();
    private FragmentManager fragmentManager;
    /**
     * The step currently on screen; the menu, title and back handlers dispatch on its type, so
     * each start method sets it before showing the fragment.
     */
    private Fragment activeFragment;
    /**
     * One instance of each creation step is kept for the activity's lifetime, so returning to a
     * step reuses the same fragment and whatever state it holds.
     */
    private CreateChannelScreen createChannelScreen = new CreateChannelScreen();
    private CreateChannelSettingsScreen createChannelSettingsScreen = new CreateChannelSettingsScreen();
    /**
     * Receives the id of the created channel; the observer in onCreate ignores null and empty
     * values.
     */
    private MutableLiveData<String> pid = new MutableLiveData<>();
    /**
     * Filled in by the fragments through the setters; name also becomes the display name of the
     * new conversation.
     */
    private String name;
    private String avatar;
    private String description;
    private String link;
    private int catId;
    private int subcategoryId;
    private int age;
    /**
     * Stays null until pid delivers an id, and the done and back handlers on the invite step check
     * it before opening the chat.
     */
    private LordedexMeConversation conversation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);
        fragmentManager = getSupportFragmentManager();

        setSupportActionBar((Toolbar) findViewById(R.id.channel_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Every creation starts on the first step.
        startCreateChannelScreen();

        LordedexMeLog.d(TAG, "onCreate");
        // The observer is tied to this activity's lifecycle, so a posted id is handled only while
        // the activity is started.
        pid.observe(this, s -> {
            if (s != null && !s.isEmpty()) {
                ConversationDAO conversationDAO = new ConversationDAO(this);
                // The conversation is created or fetched for the id, then marked as a channel with
                // contact ext id -1L and empty draft text.
                LordedexMeConversation conversation = conversationDAO.createAndGet(s, true, false);
                conversation.createSingleChat(s);
                conversation.setChannel(true);
                conversation.setContactExtId(-1L);
                conversation.setIncompleteText("");
                conversation.setDisplayName(name);
                // Persisted before the avatar step, which reads the conversation's group and looks
                // the conversation up again from storage by jid.
                conversationDAO.update(conversation);
                this.conversation = conversation;

                ChannelSubscription channelSubscription = new ChannelSubscription();
                // Records a subscription row for this channel jid with role "1".
                channelSubscription.setRole("1");
                channelSubscription.setChannelJid(s);
                ChannelSubscriptionsDao channelSubscriptionsDao = new ChannelSubscriptionsDao(this);
                channelSubscriptionsDao.insert(channelSubscription);

                // Runs only when an avatar path was set; confirmEditGroupAva also skips an empty
                // path.
                if (avatar != null) {
                    confirmEditGroupAva(conversation, avatar, s, false);
                }


                Bundle arguments = new Bundle();
                arguments.putInt(LordedexMeConstants.LOAD_ONLY_NOT_PINNGLEME_CONTACTS, MultySelectType.INVITE_FRIENDS_FOR_CHANNEL.getOrdinal());
                // The conversation reaches the invite list as a Gson JSON string in the fragment
                // arguments.
                arguments.putString(LordedexMeConstants.CONVERSATION_KEY, new Gson().toJson(conversation));
                startMultiSelectListFragment(arguments);
                BaseScreen.showCustomToast(this, getResources().getString(R.string.channel_is_create));
            }
        });
    }


    public void startCreateChannelScreen() {
        activeFragment = createChannelScreen;
        // Popping to the named entry with flags 0 keeps that entry and drops those above it, so
        // coming back from settings reuses the existing first-step transaction; if no entry has
        // that name it returns false and a fresh replace is committed.
        if (fragmentManager.popBackStackImmediate(CreateChannelScreen.TAG, 0)) {
            fragmentManager.beginTransaction().show(activeFragment).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.create_channel_container, activeFragment, CreateChannelScreen.TAG).addToBackStack(CreateChannelScreen.TAG).commit();
        }
        setTitleFragment(activeFragment);
    }

    public void startCreateChannelSettingsScreen() {
        activeFragment = createChannelSettingsScreen;
        if (fragmentManager.popBackStackImmediate(CreateChannelSettingsScreen.TAG, 0)) {
            fragmentManager.beginTransaction().show(activeFragment).commit();
        } else {
            // The settings entry is added with no name, so the pop by
            // CreateChannelSettingsScreen.TAG above finds no entry with that name and each call
            // takes this branch.
            fragmentManager.beginTransaction().replace(R.id.create_channel_container, activeFragment, CreateChannelSettingsScreen.TAG).addToBackStack(null).commit();
        }
        setTitleFragment(activeFragment);
    }

    public void startMultiSelectListFragment(Bundle bundle) {
        // The creation fragments are removed and the up arrow is hidden, so the invite step cannot
        // navigate back into the earlier steps.
        finishFragmentsCreate();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        MultiSelectListFragment multiSelectListFragment = MultiSelectListFragment.newInstance(bundle);
        activeFragment = multiSelectListFragment;
        setTitleFragment(activeFragment);
        // Not added to the back stack; back on this step is handled by onBackPressed instead.
        fragmentManager.beginTransaction().replace(R.id.create_channel_container, activeFragment, MultiSelectListFragment.TAG).commit();
    }

    public void finishFragmentsCreate() {
        // instanceof also rejects a null result, so a fragment missing from the manager is simply
        // skipped; each removal is its own commit.
        Fragment createChannelSerFragment = getFragmentByTag(CreateChannelScreen.TAG);
        if (createChannelSerFragment instanceof CreateChannelScreen) {
            fragmentManager.beginTransaction().remove(createChannelSerFragment).commit();
        }

        Fragment createChannelSedFragment = getFragmentByTag(CreateChannelSettingsScreen.TAG);
        if (createChannelSedFragment instanceof CreateChannelSettingsScreen) {
            fragmentManager.beginTransaction().remove(createChannelSedFragment).commit();
        }
    }

    private Fragment getFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    private void setTitleFragment(Fragment fragment) {
        // With no action bar the title is left unchanged.
        if (getSupportActionBar() == null) {
            return;
        }
        // Any fragment type not listed below keeps this default title.
        int titleRes = R.string.titel_pinngleme;
        if (fragment instanceof MultiSelectListFragment) {
            titleRes = R.string.select_contacts;
        } else if (fragment instanceof CreateChannelScreen) {
            titleRes = R.string.front_chan;
        } else if (fragment instanceof CreateChannelSettingsScreen) {
            titleRes = R.string.action_settings;
        }
        setTitle(titleRes);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idi = item.getItemId();
        switch (idi) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.done_create_channel_button:
                // The done button is delegated to the current step; on the invite step it acts
                // only once the conversation exists, sending invites, opening the chat and closing
                // the activity.
                if (activeFragment instanceof CreateChannelScreen) {
                    ((CreateChannelScreen) activeFragment).done();
                } else if (activeFragment instanceof CreateChannelSettingsScreen) {
                    ((CreateChannelSettingsScreen) activeFragment).done();
                } else if (activeFragment instanceof MultiSelectListFragment && conversation != null) {
                    ((MultiSelectListFragment) activeFragment).sendInvites();
                    startConversation(conversation);
                    finish();
                }
                break;
        }
        // The superclass result is returned even after the item has been handled.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_channel, menu);
        // Only the first menu item's icon is tinted; mutate gives it its own drawable state so the
        // color filter does not spread to other users of the same resource.
        Drawable mDrawable = menu.getItem(0).getIcon();
        if (mDrawable != null) {
            mDrawable.mutate();
            mDrawable.setColorFilter(getResources().getColor(R.color.main_bg_color),
                    PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    /**
     * Writes the avatar files to disk, reloads the loader's image for the group's file uid, then
     * asks the messaging service to upload avatars for the conversation stored under roomNameJid,
     * passing the notification flag (false from the observer).
     */
    private void confirmEditGroupAva(LordedexMeConversation conversation, String avaPath, String roomNameJid, boolean notificationSettingFlag) {
        if (!LordedexMeStringUtils.isNullOrEmpty(avaPath)) {
            ChannelAvatarImageLoader avatarLoader = new ChannelAvatarImageLoader(this, R.drawable.channel_avatar);
            LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
            makeGroupThumbnail(conversation, avaPath);
            Log.d("INFO_UPLOAD_CHANNEL", ".getFiledUid: " + conversation.getLordedexMeGroup().getFiledUid());
            avatarLoader.reloadImage(lordedexMeGroup.getFiledUid());
            conversation.setLordedexMeGroup(lordedexMeGroup);
            Log.d("INFO_UPLOAD_CHANNEL", "roomNameJid: " + roomNameJid);

            // The upload uses the conversation read from storage for this jid, not the
            // conversation argument.
            LordedexMeConversation channelConversation = Engine.getInstance().getStorageService().getConversationItemByChat(roomNameJid);

            Engine.getInstance().getMessagingService().uploadGroupChatAvatars(channelConversation, notificationSettingFlag);
        }
    }

    private void makeGroupThumbnail(LordedexMeConversation conversation, String path) {
        // A null conversation writes nothing.
        if (conversation == null) return;
        LordedexMeGroup group = conversation.getLordedexMeGroup();
        writeGroupAvatarToDisk(group, path);
    }

    /**
     * Writes two files into the group's folder, avatar.png and image.png, deleting any existing
     * copies first; it returns false on IOException, and makeGroupThumbnail ignores the result.
     */
    private boolean writeGroupAvatarToDisk(LordedexMeGroup group, String path) {
        LordedexMeFileUtils.checkFoldersExisting();
        groupAvatarFolderExists(group, true);

        // For file uid u the path is GROUP_CHAT_DIR + u + "/avatar.png", inside the folder created
        // just above.
        String avaFilePath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/avatar.png";
        File file = new File(avaFilePath);
        if (file.exists()) {
            LordedexMeLog.i(TAG, "Avatar overwritten");
            file.delete();
        }
        String imgFilePath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid() + "/image.png";
        File imgFile = new File(imgFilePath);
        if (imgFile.exists()) {
            LordedexMeLog.i(TAG, "Image overwritten");
            imgFile.delete();
        }
        try {
            file.createNewFile();
            imgFile.createNewFile();
            // The same source image is scaled with argument 250 for the avatar file and with 1024
            // for the image file.
            Bitmap bmp = LordedexMeFileUtils.scaleImageFromPath(path, 250);
            LordedexMeFileUtils.writeBitmapToFileHighCompress(avaFilePath, bmp, true);
            Bitmap imgBmp = LordedexMeFileUtils.scaleImageFromPath(path, 1024);
            LordedexMeFileUtils.writeBitmapToFileHighCompress(imgFilePath, imgBmp, true);
            LordedexMeLog.i(TAG, "Avatar created");
            return true;
        } catch (IOException e) {
            LordedexMeLog.e(TAG, "Couldnt create file");
            return false;
        }
    }

    /**
     * Returns true when the folder already exists or create is true, and false only when it is
     * missing and create is false; mkdir makes only the last path segment.
     */
    private boolean groupAvatarFolderExists(LordedexMeGroup group, Boolean create) {

        String folderPath = LordedexMeStorageService.GROUP_CHAT_DIR + group.getFiledUid();
        File folder = new File(folderPath);

        if (!folder.exists()) {
            if (create) {
                folder.mkdir();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a settings fragment carrying the given arguments; the flow in this class uses the
     * createChannelSettingsScreen field instead.
     */
    public static CreateChannelSettingsScreen newInstance(Bundle arguments) {
        CreateChannelSettingsScreen fragment = new CreateChannelSettingsScreen();
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * The setters below are how the creation fragments hand their input to the activity.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCategoryId(int catId) {
        this.catId = catId;
    }

    public void setAge(int age) {
        this.age = age;
    }


    public String getAvatar() {
        return avatar;
    }

    /**
     * Exposes the LiveData so that posting a channel id to it triggers the observer set up in
     * onCreate.
     */
    public MutableLiveData<String> getPid() {
        return pid;
    }

    /**
     * A new item is built on each call from the current fields; the avatar path is not included,
     * and any id or age never set stays 0.
     */
    public CreateChannelDataItem getCreateChannelDataItem() {
        CreateChannelDataItem createChannelDataItem = new CreateChannelDataItem();
        createChannelDataItem.setName(name);
        createChannelDataItem.setDescription(description);
        createChannelDataItem.setLink(link);
        createChannelDataItem.setCategoryId(catId);
        createChannelDataItem.setAge(age);
        createChannelDataItem.setSubcategoryId(subcategoryId);
        LordedexMeLog.d(TAG, "getCreateChannelDataItem, " + createChannelDataItem.toString());
        return createChannelDataItem;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    /**
     * Sets the messaging service's current chat, then shows ScreenChat with an empty bundle.
     */
    private void startConversation(LordedexMeConversation conversation) {
        Engine.getInstance().getMessagingService().setCurrChat(conversation);
        Bundle bnd = new Bundle();
        ((Engine) Engine.getInstance()).getScreenService().showFragment(ScreenChat.class, bnd);
    }

    public void startConversation() {
        // Does nothing while no channel id has yet produced a conversation.
        if (conversation != null) {
            Engine.getInstance().getMessagingService().setCurrChat(conversation);
            Bundle bnd = new Bundle();
            ((Engine) Engine.getInstance()).getScreenService().showFragment(ScreenChat.class, bnd);
        }
    }

    @Override
    public void onBackPressed() {
        // The first step closes the activity, settings goes back to the first step, and the invite
        // step opens the chat when the conversation exists before finishing. With a null or any
        // other fragment nothing happens, since super.onBackPressed is never called.
        if (activeFragment != null) {
            if (activeFragment instanceof CreateChannelScreen) {
                finish();
            } else if (activeFragment instanceof CreateChannelSettingsScreen) {
                startCreateChannelScreen();
            } else if (activeFragment instanceof MultiSelectListFragment) {
                if (conversation != null) {
                    startConversation(conversation);
                }
                finish();
            }
        }
    }
}
