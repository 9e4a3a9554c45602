package com.zalrebex.lordedex.screens.sms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.ExoPlayer.ExoPlayerActivity;
import com.zalrebex.lordedex.screens.MediaPlayer.MediaPlayerFragment;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Conversation screen.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener,
        ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {

    /**
     * Also used as the screen id in the constructor, so it must stay unique per screen class.
     */
    private final String TAG = ScreenChat.class.getCanonicalName();

    private MenuItem searchItem;
    private MenuItem callItem;
    private MenuItem videoCallMenuItem;
    private MenuItem fileTransferMenuItem;
    private MenuItem addItem;
    private MenuItem searchUpItem;
    private MenuItem searchDownItem;

    private View menuBtnView;

    private boolean isMenuBtnViewOpen = false;

    private Animation rotateLeftAnim;
    private Animation alphaAnimHide;
    private Animation alphaAnimShow;
    private Animation translateRightAnim;
    private Animation translateLeftAnim;
    private RelativeLayout sendTextContainer;
    private RelativeLayout bottomViewContainer;
    private ActionsContentView viewActionsContentView;
    FrameLayout videoPlayerFrame;
    private LinearLayout messagingLayout;

    private LordedexMeConversation lordedexMeConversation;
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;
    public EditText messageInput;
    boolean enableContentView = true;
    private boolean isEditOrReplyMode;
    private LordedexMeMessage editedMsg;

    private Activity mActivity;

    public LordedexMeConversation getLordedexMeConversation() {
        return lordedexMeConversation;
    }

    public void setEditedMsg(LordedexMeMessage editedMsg) {
        this.editedMsg = editedMsg;
    }

    private boolean isMenuActive = true;

    private boolean searchiconvisibility = false;
    private boolean calliconvisibility = false;
    private boolean fileTransferVisible = true;
    private boolean addcontactvisibility = false;
    /**
     * Read once, when the screen is constructed. Group membership checks use this value even if
     * the registered user changes later.
     */
    String currentRegUser = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    private int currentSearchedMessage = 0;
    private boolean isRemoveKeyboardListener = true;

    public enum ReplyEditEnum {
        /**
         * The numeric values are 1, 2 and 3 in declaration order.
         */
        REPLY_MODE(1), EDIT_MODE(2), NONE(3);

        ReplyEditEnum(int i) {
            value = i;
        }

        int value;
    }

    public boolean keyboardIsOpen = false;

    @Override
    protected LordedexMeAVSession getCurrentAvSession() {
        return super.getCurrentAvSession();
    }

    public ScreenChat() {
        super.setScreenType(SCREEN_TYPE.CONVERSATION_T);
        super.setScreenId(TAG);
        // In this branch the flag always ends false, whether or not the session is active. Only a
        // null session on API 16 or newer leaves it true.
        if (getCurrentAvSession() == null && Build.VERSION.SDK_INT >= 16) {
            enableContentView = true;
        } else {
            if (getCurrentAvSession().isActive() || Build.VERSION.SDK_INT < 16) {
                enableContentView = false;
            }
            enableContentView = false;
        }
    }

    @Override
    public void updateChat(Intent intent) {
        final String jid = intent.getStringExtra("jid");
        intent.getStringExtra("sync");
        final String messageId = intent.getStringExtra("msgId");
        boolean forceUpdate = intent.getBooleanExtra("FORCE_UPDATE", false);
        // Updates for other conversations are ignored. Nothing happens when no conversation is
        // open or its jid is null.
        if (jid != null
                && lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null && lordedexMeConversation.getConversationJid().equals(jid)) {

            if (this.lordedexMeConversation.isChannel()) {
                final LordedexMeMessage msg = getStorageService().getChannelMessageById(messageId);
                if (msg != null) {
                    if (msg.getMsgType() == LordedexMeMessage.MessageType.DELETED_MSG) {
                        swipeRefreshConversationFragment.swapMessageWithDeleted(msg);
                    } else {
                        if (msg.getLikes() == null) {
                            addLikesAndDislikes(msg);
                        }
                        // The double-brace list is an anonymous ArrayList subclass, so it holds a
                        // reference to this screen.
                        swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {
                            {
                                add(msg);
                            }
                        });
                    }
                }
            } else {
                final LordedexMeMessage msg = getStorageService().getMessageById(messageId);
                if (msg != null) {
                    LordedexMeContact contact = getStorageService().getContactByE164Number(msg.getFrom());
                    if (contact != null) {
                        if (contact.getName() != null) {
                            msg.setContactName(contact.getName());
                        }
                        msg.setContactExtId(contact.getExtId());
                    }
                    if (msg.getMsgType() == LordedexMeMessage.MessageType.DELETED_MSG) {
                        swipeRefreshConversationFragment.swapMessageWithDeleted(msg);
                        // The placeholder is swapped in before the row is removed from storage.
                        // The second argument to deleteMessage is passed as true here.
                        getStorageService().deleteMessage(msg.getMsgId(), true);
                    } else {
                        // A non-deleted message only triggers a reload from offset 0 when the list
                        // has no RecyclerView, no layout manager, or no items. Otherwise nothing
                        // is redrawn unless forceUpdate is set.
                        if (swipeRefreshConversationFragment.getRecyclerView() != null) {
                            if (swipeRefreshConversationFragment.getRecyclerView().getLayoutManager() == null) {
                                swipeRefreshConversationFragment.loadMessages(0);
                            } else if (swipeRefreshConversationFragment.getRecyclerView().getLayoutManager().getItemCount() == 0) {
                                swipeRefreshConversationFragment.loadMessages(0);
                            }
                        } else {
                            swipeRefreshConversationFragment.loadMessages(0);
                        }
                    }

                    // This runs for any message type once the message is found, including one just
                    // swapped for a deleted placeholder.
                    if (forceUpdate) {
                        swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {
                            {
                                add(msg);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * true gives the list zero height and weight 65, so its height comes from its weight share.
     * false gives it full height with weight 100.
     */
    public void setMessagingLayoutFull(boolean falg) {
        LinearLayout.LayoutParams messagingLayoutParameter;
        if (falg) {
            messagingLayoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 65.0f);
        } else {
            messagingLayoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100.0f);
        }
        messagingLayout.setLayoutParams(messagingLayoutParameter);
    }

    private MediaPlayerFragment mediaPlayerFragment;

    /**
     * The playlist is built from the whole conversation, starting at the given message, before the
     * player is shown.
     */
    public void playSongFromChat(LordedexMeMessage message) {
        AudioPlayerPresenter.getInstance().setPlayList(lordedexMeConversation, message);
        setPlayerVisible();
        AnalyticsEventsNew.getInstance().logEvent("_AUDIO_PLAYER_EVENT", 0, "play_song_from_chat");
    }

    ExoPlayerActivity videoPlayerFragment;

    public void playVideoFromChat(String url) {
        // Failures while pausing audio, including class loading or static initializer errors, are
        // only logged. Video playback continues.
        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.playVideo(url);
        setMessagingLayoutFull(true);
        // Portrait is requested first. If the current configuration is still not portrait, the
        // player goes fullscreen and rotation is handed back to the sensor.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }

    public void playSimpleVideoFromChat(String url, String messageStringId) {
        // Playback uses the file path stored for messageStringId, parsed as a URI.
        String msgPath = Engine.getInstance().getStorageService().getMessageById(messageStringId).getFilePath();

        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.prepareExoPlayerFromFileUri(Uri.parse(msgPath));
        setMessagingLayoutFull(true);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }

    public void playVideoFromChat(LordedexMeMessage message) {
        String url = UIUtils.getHrefFromXmlMSG(message.getMsg());
        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.playVideo(url);
        setMessagingLayoutFull(true);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }

    public void playVideoMSGFromChat(LordedexMeMessage message) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the UI thread. The inner post returns player work to that thread.
        final Handler handler = new Handler();
        handler.post(() -> {
            LordedexMeMessagingService.getInstance().getBucketAndKey(message, (bucket, key) -> {
                ServiceResult<String> result = LordedexMeHTTPServices.getInstance().getSignedUrl(bucket, "GET", key, false);
                // A null result or body means nothing plays and no error is shown.
                if (result != null && result.getBody() != null) {
                    LordedexMeLog.d("PLAYER_TASK_PRESENTER", "Play");
                    String signedUrl = result.getBody();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AudioPlayerPresenter.getInstance() != null) {
                                    AudioPlayerPresenter.getInstance().pause();
                                }
                            } catch (NoClassDefFoundError noClassDefFoundError) {
                                LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
                            } catch (Exception ex) {
                                LordedexMeLog.e(TAG, ex.getMessage());
                            } catch (ExceptionInInitializerError exceptionInInitializerError) {
                                LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
                            }
                            videoPlayerFrame.setVisibility(View.VISIBLE);
                            setScreenOrientation(true, false);
                            videoPlayerFragment.playVideo(signedUrl);
                            setMessagingLayoutFull(true);
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
                                videoPlayerFragment.openFullscreenDialog();
                                setScreenOrientation(true, true);
                            }
                        }
                    });
                }
            });
            // This logs right after the bucket and key are requested, possibly before the callback
            // runs.
            LordedexMeLog.d("PLAYER_TASK_WORKER", "PLAY");
        });

    }

    /**
     * (true, false) locks portrait. (true, true) and (false, true) both follow the sensor. (false,
     * false) leaves the orientation unchanged.
     */
    public void setScreenOrientation(boolean video, boolean single) {
        if (video && !single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (video && single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (!video && single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * Hides the player, restores full list height and releases orientation to the sensor.
     */
    public void closeVideoPlayer() {
        videoPlayerFrame.setVisibility(View.GONE);
        setMessagingLayoutFull(false);
        setScreenOrientation(false, true);
    }

    public void setPlayerVisible() {
        // Attaches the player fragment to the presenter before making players visible.
        AudioPlayerPresenter.getInstance().addView(mediaPlayerFragment);
        AudioPlayerPresenter.getInstance().setPlayersVisible(true);
    }

    enum Action {
        OPEN_KEYBOARD, OPEN_EMOTIONS, CLOSE
    }

    private Action actionMenuButton;

    private void menuContainerBtnOpenClose() {
        if (isMenuBtnViewOpen) {
            if (isExtraTabShown()) {
                switch (actionMenuButton) {
                    case CLOSE:
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.GALLERY);
                        break;
                    case OPEN_EMOTIONS:
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.EMOTIONS);
                        if (!lordedexMeConversation.isNew()) {
                            messageInput.requestFocus();
                        }
                        break;
                    case OPEN_KEYBOARD:
                        // The flag is cleared before the listener is added so the keyboard height
                        // listener stays attached for this reopen.
                        isRemoveKeyboardListener = false;
                        addKeyboardHeightChangeListener();
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.KEYBOARD);
                        this.showSoftKeyboard(this.messageInput);
                        break;
                    default:
                        break;

                }
            } else {
                // With no extra tab shown, closing only plays the close sound and restores the
                // input row.
                Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
                Engine.getInstance().getSoundService().startClosePanelSound();
            }
            isMenuBtnViewOpen = !isMenuBtnViewOpen;
            // The height reset happens only when rotateLeftAnim ends, not when the two animations
            // started below finish.
            rotateLeftAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup.LayoutParams params = sendTextContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    sendTextContainer.setLayoutParams(params);
                }
            });
            sendTextContainer.startAnimation(alphaAnimShow);
            menuBtnView.startAnimation(translateLeftAnim);
            menuBtnView.setVisibility(View.GONE);
        } else {
            // The menu opens only when checkNumberIsBlocked returns true for the conversation
            // number. Otherwise the tap has no effect.
            if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
                if (isExtraTabShown()) {
                    // actionMenuButton is always set here before isMenuBtnViewOpen becomes true.
                    // This keeps the switch above from running on a null value.
                    actionMenuButton = Action.OPEN_EMOTIONS;
                } else if (keyboardIsOpen) {
                    actionMenuButton = Action.OPEN_KEYBOARD;
                } else {
                    actionMenuButton = Action.OPEN_KEYBOARD;
                }

                // A multi-line input is capped at 38 dp while the menu is shown. The
                // rotateLeftAnim listener in the other branch sets it back to WRAP_CONTENT.
                if (messageInput.getLineCount() > 1) {
                    ViewGroup.LayoutParams params = sendTextContainer.getLayoutParams();
                    params.height = LordedexMeUtils.dpToPx(38);
                    sendTextContainer.setLayoutParams(params);
                }
                isMenuBtnViewOpen = !isMenuBtnViewOpen;
                menuBtnView.setVisibility(View.VISIBLE);
                translateRightAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                menuBtnView.startAnimation(translateRightAnim);
                sendTextContainer.startAnimation(alphaAnimHide);

                showBottomViewByType(bottomViewContainer, BottomFragmentsType.GALLERY);
                messageInput.clearFocus();
                // Opening the attachment menu cancels any pending edit or reply.
                if (isEditOrReplyMode) {
                    setEditOrReplyMode(ReplyEditEnum.NONE, null);
                }
            }
        }
    }

    public enum BottomFragmentsType {
        EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL
    }

    /**
     * Returns this screen so the caller can register it as the activity's key event listener.
     */
    public ConversationActivity.ActivityKeyEventListener setListener(ConversationActivity.ChatScreenListener list) {
        this.mChatScreenListener = list;
        return this;
    }

    public void setMenu(boolean isActive) {
        this.isMenuActive = isActive;
    }

    /**
     * Returns true only when this call closed the actions panel, so the key is consumed. Any other
     * state lets the key pass on.
     */
    public boolean processKeyDown() {
        if (viewActionsContentView != null) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.toggleActions();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Null when no conversation is attached.
     */
    public Long getCurrentContactExtId() {
        if (lordedexMeConversation != null) {
            return lordedexMeConversation.getContactExtId();
        }
        return null;
    }

    /**
     * Null when no conversation is attached.
     */
    public String getJid() {
        if (lordedexMeConversation != null) {
            return lordedexMeConversation.getConversationJid();
        }
        return null;
    }

    void showCallIcon(boolean vis) {
        if (lordedexMeConversation != null) {
            // In groups the caller's value is replaced by IS_GROUP_CALL_ENABLED.
            if (lordedexMeConversation.isGroup()) {
                vis = LordedexMeConstants.IS_GROUP_CALL_ENABLED;
            }
            if (callItem != null) {
                // Calls stay hidden in search mode, in personal conversations, and in groups that
                // do not list the registered user as a member. Groups never show video call.
                if (!isinSearchMode && !lordedexMeConversation.isPersonal() && (lordedexMeConversation.getLordedexMeGroup() == null || lordedexMeConversation.getLordedexMeGroup().containsMember(currentRegUser))) {
                    callItem.setVisible(vis);
                    if (lordedexMeConversation.isGroup()) {
                        videoCallMenuItem.setVisible(false);
                    } else {
                        videoCallMenuItem.setVisible(vis);
                    }
                } else {
                    callItem.setVisible(false);
                    videoCallMenuItem.setVisible(false);
                }
            }
        }
    }

    void showFileTransferIcon(boolean vis) {
        if (fileTransferMenuItem != null) {
            // The item is hidden whenever it exists.
            fileTransferMenuItem.setVisible(false);
        }
    }

    void showSearchIcon(boolean vis) {
        if (searchItem != null) {
            searchItem.setVisible(vis);
        }
    }

    void showAdContactIcon(boolean vis) {
        if (addItem != null) {
            // lordedexMeConversation must be set whenever addItem exists. The channel check below
            // runs last, so channels always hide the item.
            if (!isinSearchMode && !lordedexMeConversation.isGroup() && !lordedexMeConversation.isPersonal()) {
                addItem.setVisible(vis);
            } else {
                addItem.setVisible(false);
            }
            if (lordedexMeConversation.isChannel()) {
                addItem.setVisible(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Menu items may not exist yet. Each show method skips a missing item, except
        // showAdContactIcon, which still reads the conversation when addItem is set.
        showCallIcon(calliconvisibility);
        showAdContactIcon(addcontactvisibility);
        showSearchIcon(searchiconvisibility);
        showFileTransferIcon(fileTransferVisible);
    }

    boolean isinSearchMode = false;

    private void showSearchMenuItemsGroup(boolean isinserachMode) {
        // The flag is stored first because showCallIcon and showAdContactIcon read it when leaving
        // search mode. This branch dereferences every menu item without null checks, so the menu
        // must already be inflated.
        isinSearchMode = isinserachMode;
        if (isinSearchMode) {
            fileTransferMenuItem.setVisible(false);
            callItem.setVisible(false);
            addItem.setVisible(false);
            videoCallMenuItem.setVisible(false);

            searchUpItem.setVisible(true);
            searchDownItem.setVisible(true);
        } else {
            searchUpItem.setVisible(false);
            searchDownItem.setVisible(false);
            // Leaving search re-derives visibility from the stored flags. searchItem itself is
            // left unchanged.
            showCallIcon(calliconvisibility);
            showAdContactIcon(addcontactvisibility);
            showFileTransferIcon(fileTransferVisible);
        }
    }

    public void updateItemViaSearchItem(LordedexMeMessage byId) {
        if (swipeRefreshConversationFragment == null) {
            return;
        }
        if (byId == null || byId.getMsgId() == null) {
            return;
        }
        // Both the numeric id and the string id are set before createSwipeRefresh so the refresh
        // can position on the searched message. Search position restarts at 0.
        swipeRefreshConversationFragment.setLoadingMsgId(byId.getId());
        swipeRefreshConversationFragment.setLoadingMsgStringId(byId.getMsgId());
        currentSearchedMessage = 0;

        swipeRefreshConversationFragment.createSwipeRefresh();
    }
}
