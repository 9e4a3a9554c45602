package com.zalrebex.lordedex.screens.sms;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.adapter.BottomSheetAdapter;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.interfaces.ChatGalleryFragmentListener;
import com.zalrebex.lordedex.interfaces.MyOnItemClickListner;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.videoconvert.VideoConverter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements
        ActionsContentView.OnActionsContentListener,
        ConversationActivity.ActivityKeyEventListener,
        ChatGalleryFragment.ChatGalleryCallback,
        UpdateChatListener{

    private final String TAG = ScreenChat.class.getCanonicalName();

    private Fragment mCurrentFragment;
    private BottomFragmentsType mCurrentType;
    private ChatGalleryFragmentListener mIChatGalleryFragmentListener;
    private LordedexMeConversation lordedexMeConversation;
    private boolean stateGalleryFragment = true;
    private NumberValidationResult numberValidationResult;
    private LordedexMeTimer typingTimer;
    private long lastTypingTime = -1;
    private long showTypingTime = -1;
    private boolean isRemoveKeyboardListener = true;
    public boolean keyboardIsOpen = false;

    private ImageView sendVoicebutton;

    private ImageView extraTabButton;
    public EditText messageInput;
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;

    public enum BottomViewAnimateState {
        SHOW, HIDE , DO_NOTHING, OPEN_KEYBOARD
    }

    /**
     * This does nothing until the number has been validated. Fragments are looked up by the type's
     * name as their tag, so an existing one is reused and only the sound differs on repeat
     * requests.
     */
    private void showBottomViewByType(final View bottomView, final BottomFragmentsType type) {
        if (numberValidationResult != NumberValidationResult.VALID) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(type.name());
        boolean isIntegrated = fragment != null;

        if (!isIntegrated) {
            switch (type) {

                case EMOTIONS:
                    if(keyboardIsOpen){
                        detectStatePlaySound(1002);
                    }else{
                        detectStatePlaySound(1001);

                    }
                    fragment = Fragment.instantiate(getActivity(), ChatSmilesFragment.class.getName());
                    // The flag is cleared here, so a later KEYBOARD request with no extra tab
                    // plays the open sound again.
                    keyboardIsOpen = false;
                    break;
                case GALLERY:
                    // The gallery plays the button sound when it replaces the keyboard or the
                    // extra tab, and the open sound when it opens from nothing.
                    if(keyboardIsOpen || isExtraTabShown()){
                        detectStatePlaySound(1002);
                    }else{
                        detectStatePlaySound(1001);
                    }
                    fragment = Fragment.instantiate(getActivity(), ChatGalleryFragment.class.getName());
                    ChatGalleryFragment galleryFragment = (ChatGalleryFragment) fragment;
                    mIChatGalleryFragmentListener = galleryFragment;
                    galleryFragment.setChatGalleryListener(this);
                    break;
                case CAMERA:
                    detectStatePlaySound(1002);
                    NumbersBottomSheet galleryBottomSheet = new NumbersBottomSheet();
                    galleryBottomSheet.setHasTitle(false);
                    List<BottomSheetAdapter.BottomSheetAdapterItem> list = new ArrayList<>();
                    list.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_camera, R.string.take_photo_title));
                    list.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_video, R.string.take_video_title));
                    galleryBottomSheet.setAdapter(new BottomSheetAdapter(getActivity(), list));
                    galleryBottomSheet.setOnItemClickListener(new MyOnItemClickListner() {
                        @Override
                        public void onClick(final int position) {
                            detectStatePlaySound(1002);
                            if (position == 0) {
                                // Picks are ignored while this static flag is set.
                                if (!CallingFragmentActivity.chatScreenButtonsState) {
                                    closeWithoutAnimMenuBtnView();
                                    takePhotoclickListener();
                                }
                            } else if (position == 1){
                                if (!CallingFragmentActivity.chatScreenButtonsState) {
                                    // Video capture is refused while a conversion is still
                                    // running.
                                    if (!VideoConverter.getInstance().isConverting()) {
                                        closeWithoutAnimMenuBtnView();
                                        takeVideoClickListener();
                                    } else {
                                        showInfoMessage(R.string.is_on_another_process);
                                    }
                                }
                            }
                        }
                    });
                    if (!galleryBottomSheet.isAdded()) {
                        // The sheet is tagged with the type's name, so a later findFragmentByTag
                        // for that type finds it while it is still added.
                        galleryBottomSheet.show(getChildFragmentManager(), type.name());
                    }
                    break;
                case LOCATION:
                    detectStatePlaySound(1002);
                    closeWithoutAnimMenuBtnView();
                    locationClickListener();
                    break;
                case FILE_TRANSFER:
                    detectStatePlaySound(1002);
                    NumbersBottomSheet fileUBottomSheet = new NumbersBottomSheet();
                    fileUBottomSheet.setHasTitle(false);
                    List<BottomSheetAdapter.BottomSheetAdapterItem> filelList = new ArrayList<>();
                    filelList.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_file, R.string.file_message));
                    filelList.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_music, R.string.audio_message));
                    fileUBottomSheet.setAdapter(new BottomSheetAdapter(getActivity(), filelList));
                    fileUBottomSheet.setOnItemClickListener(new MyOnItemClickListner() {
                        @Override
                        public void onClick(final int position) {
                            detectStatePlaySound(1002);
                            if (position == 0) {
                                closeWithoutAnimMenuBtnView();
                                getScreenService().openLordedexMeFileGalleryActivity(ScreenChat.this.getActivity(), DestinationType.SELECT_DOCUMENT, null);
                            } else if (position == 1) {
                                closeWithoutAnimMenuBtnView();
                                getScreenService().openLordedexMeFileGalleryActivity(ScreenChat.this.getActivity(), DestinationType.SELECT_MEDIA_FILE, null);
                            }
                        }
                    });
                    if (!fileUBottomSheet.isAdded()) {
                        fileUBottomSheet.show(getChildFragmentManager(), type.name());
                    }
                    break;
                case KEYBOARD:
                    isRemoveKeyboardListener = false;
                    addKeyboardHeightChangeListener();
                    if (!isExtraTabShown()) {
                        if(!keyboardIsOpen){
                            detectStatePlaySound(1001);
                        }
                    } else {
                        // These stay disabled until a bottom-view animation ends, because
                        // onAnimationEnd is what re-enables them.
                        messageInput.setOnTouchListener(null);
                        extraTabButton.setEnabled(false);
                        showSoftKeyboard(messageInput);
                        detectStatePlaySound(1002);
                    }
                    break;
                case HIDE_ALL:
                    if (keyboardIsOpen) {
                        hideKeyPad(messageInput);
                    }
                    detectStatePlaySound(1003);
                    break;
            }
        }else{
            if(!isExtraTabShown() && !keyboardIsOpen){
                detectStatePlaySound(1001);
            }else{
                if(mCurrentType == BottomFragmentsType.GALLERY && isExtraTabShown() && (type == BottomFragmentsType.HIDE_ALL || type == BottomFragmentsType.GALLERY)){
                    detectStatePlaySound(1003);
                }else{
                    detectStatePlaySound(1002);
                }
            }

        }

        // The keyboard height listener is kept only while KEYBOARD is requested.
        if (type != BottomFragmentsType.KEYBOARD) {
            removeKeyboardHeightChangeListener();
        }
        // This is a four-way table. A different type, or the same type while the panel is hidden,
        // shows the panel. A different type while the panel is visible only switches its content,
        // or starts OPEN_KEYBOARD for KEYBOARD. The same type while the panel is visible toggles
        // it off and leaves both buttons inactive.
        boolean isSame = mCurrentType != null && mCurrentType == type;
        boolean shouldShowing = !bottomView.isShown();
        boolean isHavingFragment = fragment != null;
        BottomViewAnimateState state = null;
        if (!isSame && shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = BottomViewAnimateState.SHOW;
        } else if (isSame && shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = BottomViewAnimateState.SHOW;
        } else if (!isSame && !shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = type == BottomFragmentsType.KEYBOARD ? BottomViewAnimateState.OPEN_KEYBOARD : BottomViewAnimateState.DO_NOTHING;
        } else if (isSame && !shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, false);
            state = BottomViewAnimateState.HIDE;
        }
        // Any previous panel fragment is hidden first, so only one fragment is ever visible in the
        // holder.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // Only EMOTIONS, GALLERY, or a type whose tag is already in the child fragment manager
        // reaches this branch. The other types leave fragment null.
        if (isHavingFragment) {
            if (!isIntegrated) {
                transaction.add(R.id.bottom_view_fragment_holder, fragment, type.name());
            }
            transaction.show(fragment);
            mCurrentFragment = fragment;
            animateBottomView(bottomView, state);
        } else if (!shouldShowing) {
            state = state == BottomViewAnimateState.OPEN_KEYBOARD ? state : BottomViewAnimateState.HIDE;
            animateBottomView(bottomView, state);
        }
        // This does not throw if it runs after the state is saved. The transaction may then be
        // lost on restore.
        transaction.commitAllowingStateLoss();
        // The type is updated last, because the isSame check and the button resets above must
        // compare against the previous type.
        mCurrentType = type;
    }

    // 1001: open panel sound, 1002: chat buttons sound, 1003: close panel sound
    private void detectStatePlaySound(int openPanelSound) {
        if(lordedexMeConversation.isChannel()){
            return;
        }
        switch (openPanelSound){
            case 1001:
                Engine.getInstance().getSoundService().initOpenPanelSound(R.raw.open_panel);
                Engine.getInstance().getSoundService().startOpenPanelSound();
                break;
            case 1003:
                Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
                Engine.getInstance().getSoundService().startClosePanelSound();
                break;
            case 1002:
                Engine.getInstance().getSoundService().initChatButtonsSound(R.raw.chat_buttons);
                Engine.getInstance().getSoundService().startChatButtonsSound();
                break;
        }
    }

    @Override
    public void onSelectionChange(List<ObjectType> ids) {
        // The send button is shown when anything is selected, the input has text, or an AV session
        // is active. Otherwise the voice button is shown.
        sendAndVoiceButtonsVisibility(!ids.isEmpty() || messageInput.getText().length() > 0 || LordedexMeAVSession.hasActiveSession());
    }

    enum NumberValidationResult {
        VALID, INVALID
    }

    @Override
    public void setStateGalleryFragment(boolean state) {
        this.stateGalleryFragment = state;
    }


    /**
     * Messages are marked seen every time the window regains focus.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        if(hasFocus){
            sendMessagesSeen(lordedexMeConversation);
        }

    }

    public enum BottomFragmentsType {
        EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER,VOICE_RECORD, KEYBOARD, HIDE_ALL
    }

    /**
     * A null or DO_NOTHING state returns without touching the view. Offsets are in pixels. For
     * example, with a 300 px view, SHOW slides from 300 to 0 in 200 ms, HIDE from 0 to 300 in 100
     * ms, and OPEN_KEYBOARD from 0 to 300 in 500 ms.
     */
    void animateBottomView(final View view, final BottomViewAnimateState animateState) {
        if (animateState == null) return;
        float fromY = 0.0f;
        float toY = 0.0f;
        long time = 0;
        switch (animateState){
            case OPEN_KEYBOARD:
                fromY = 0.0f;
                toY = view.getHeight();
                time = 500;
                break;
            case HIDE:
                fromY = 0.0f;
                toY = view.getHeight();
                time = 100;
                // HIDE is the only state that sets GONE before its slide-out starts.
                view.setVisibility(View.GONE);
                break;
            case SHOW:
                fromY = view.getHeight();
                toY = 0.0f;
                time = 200;
                // The window stops resizing and the keyboard is hidden, so the panel takes the
                // keyboard's place without the layout jumping.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                hideKeyPad(messageInput);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }

        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animateState == BottomViewAnimateState.OPEN_KEYBOARD) {
                    view.setVisibility(View.GONE);
                }
                // Resize mode is restored only when the animation finishes, and the input controls
                // disabled for KEYBOARD are re-enabled here.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                extraTabButton.setEnabled(true);
                messageInput.setEnabled(true);
                messageInput.setOnTouchListener(messageInputOnTouchListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    /**
     * Only VOICE_RECORD and EMOTIONS change icons. A null type or any other type is a no-op. While
     * EMOTIONS is active, the extra tab shows the keyboard icon.
     */
    private void setBottomViewButtonsColorByType(BottomFragmentsType type, boolean isActive) {
        if (type == null) return;
        switch (type) {

            case VOICE_RECORD:
                if (isActive) {
                    sendVoicebutton.setImageResource(R.drawable.mic_icon_active);
                }else{
                    sendVoicebutton.setImageResource(R.drawable.mic_icon);
                }
                break;

            case EMOTIONS:
                if (isActive) {
                    extraTabButton.setImageResource(R.drawable.chat_keyboard);
                } else {
                    extraTabButton.setImageResource(R.drawable.emotions_functional);
                }
                break;

        }
    }

    /**
     * A missing contact, or one with no numbers even after loading them from the device, does
     * nothing. A single number opens the chat directly. Several numbers go through a chooser
     * dialog.
     */
    private void contactitemclickFunctional(Long contactId) {
        LordedexMeContact contact = getStorageService().getContactByExtId(contactId);
        if(contact == null) {
            return;
        }

        if(contact.getNumbers() == null || contact.getNumbers().size() == 0) {
            contact = LordedexMeContactUtils.fillContactNumbers(LordedexMeApplication.getContext(), contact);
        }

        final String[] numbers = new String[contact.getNumbers().size()];
        for(int i = 0; i < contact.getNumbers().size(); i++) {
            numbers[i] = contact.getNumbers().get(i).getNumber();
        }
        if(numbers.length == 0) {
            return;
        }

        if(numbers.length == 1) {
            if(initChatData(numbers[0], contact)) {
                hideContactList();
            }
            return;
        }

        AledtDialogAdapter adapter = new AledtDialogAdapter(getActivity(), contact,
                lordedexMeConversation.isNew() ? AledtDialogAdapter.LOAD_TYPE.ALL : AledtDialogAdapter.LOAD_TYPE.PINNGLEME_CONTACTS);
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialogBuilder.setTitle(R.string.choose_number);

        final LordedexMeContact contactDetails = contact;
        alertDialogBuilder.setAdapter(adapter, (dialog, which) -> {
            // The row index is used directly into numbers, so the adapter rows must follow the
            // contact's number order.
            if(initChatData(numbers[which], contactDetails)) {
                hideContactList();
                // Online status is requested only on the dialog path, not for a single-number
                // contact.
                getMessagingService().requestOnlineStatus();
            }
        });

        AlertDialog dlg = alertDialogBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        // The dialog is registered as the current one so it can be found through AlertDialogUtils.
        AlertDialogUtils.setCurrentDialog(dlg);
    }

    public boolean isSystemMessage(){
        return lordedexMeConversation != null && lordedexMeConversation.isSystemMessage();
    }

    /**
     * Created only once. The task first runs after 500 ms and then every 1000 ms, so a timeout
     * fires up to about a second after it is due. A value of -1 in either timestamp means idle. It
     * is an else-if, so each tick does at most one thing: if both timeouts are due, the indicator
     * is cleared first and the stop is sent on the next tick.
     */
    private void initTypingTimer(){
        if(typingTimer == null){
            typingTimer = new LordedexMeTimer("Typing timer");
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The incoming typing indicator is cleared 5 s after it was shown. For
                    // example, with showTypingTime = 10000 ms, a tick at 15200 ms clears it.
                    if(showTypingTime > 0 && System.currentTimeMillis() - showTypingTime >= 5000){
                        setTypingState(-1);
                        showTypingTime = -1;
                    }else if(lastTypingTime > 0 && System.currentTimeMillis() - lastTypingTime >= 1000){
                        getMessagingService().sendTyping(false);
                        lastTypingTime = -1;
                    }
                }
            };
            typingTimer.schedule(timerTask, 500, 1000);
        }
    }

    /**
     * Only the two strict message types checked here are added to the audio player's list.
     */
    private void tryToAddSongToList(LordedexMeMessage lordedexMeMessage) {
        if(lordedexMeMessage.getMsgStrictType(false) == 112 || lordedexMeMessage.getMsgStrictType(false) == 113){
            LordedexMeLog.d(TAG, "Recieved music file in current chat");
            AudioPlayerPresenter.getInstance().addSongToList(lordedexMeMessage);
        }
    }


    public void updateItem(LordedexMeMessage model) {
        swipeRefreshConversationFragment.updateConvertToChatMessages(model);
        tryToAddSongToList(model);
        LordedexMeLog.i(TAG, "!!!!!Update Message " + model.getMsg());
    }

    public void replaceItem(String oldId, LordedexMeMessage model) {
        // A replaced message triggers another seen report for the whole conversation.
        sendMessagesSeen(lordedexMeConversation);
        LordedexMeLog.i(TAG, "!!!!!Replace Message ");
    }
}
