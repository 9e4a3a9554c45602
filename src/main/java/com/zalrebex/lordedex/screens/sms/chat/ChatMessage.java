/*
 * Builds one conversation row for a single message and configures it. The constructor inflates a
 * shared base layout and caches its child views. setMessage must then run: it stores the message,
 * applies the common state (author, width, time, likes bar, reply preview, bubble and alignment,
 * menu button, date header) and lets the subclass fill in its own content through initContent. A
 * channel message whose chat is null or lacks "sid" gets a full-width layout, a like/dislike bar
 * and a plain bubble instead of the directional chat bubble. Like and dislike taps change the
 * message's thumb state and counts and write a pending record to storage. setShowDate,
 * setFirstInGroup and setSelected later restyle a row that is already bound.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

@Deprecated
public abstract class ChatMessage {

    private String TAG = this.getClass().getSimpleName();

    protected ConversationView view;
    protected LordedexMeMessage message;
    /**
     * Thumb state as it was just before the latest like or dislike tap. "0" means neither is
     * active, "1" means like and "2" means dislike. handleMessageThumbState compares it with the
     * new state to decide which counter changes.
     */
    private String prevThumbState = "0";
    /**
     * Affects only the container background; see setSelected.
     */
    private boolean isSelected = false;

    LinearLayout contentContainer;
    LinearLayout messageContainer;
    LinearLayout groupLayout;
    LinearLayout messageLayout;
    ConstraintLayout messageInfoLayout;

    LinearLayout statusLayout;
    ImageView menuMessage;
    View rootView;
    LinearLayout likesLayout;
    TextView messageDateText;
    RelativeLayout replyLayout;
    ConstraintLayout constraintLayoutReply;

    ChatMessage(Context context, ConversationView view) {
        this.view = view;
        // With a null parent and attachToRoot false, the inflated root is returned unattached and
        // the caller adds it to the list. The root's XML layout params are not applied at this
        // point.
        rootView = LayoutInflater.from(context).inflate(R.layout.message_view_base, null, false);
        // If rootView is null, the lookups throw. The exception is logged and the view fields stay
        // null.
        try{
            initViews();
        }catch (NullPointerException ignored){
            LordedexMeLog.e(ChatMessage.class.getSimpleName(), "Chat message rootView is NULL");
        }

    }

    /**
     * Caches the child views that the configure methods use, so it must finish before setMessage
     * is called. The menu button is looked up again by id in several methods.
     */
    private void initViews() {

        messageContainer = rootView.findViewById(R.id.message_container);
        contentContainer = rootView.findViewById(R.id.content_container_layout);
        menuMessage = rootView.findViewById(R.id.msg_menu);

        likesLayout = rootView.findViewById(R.id.likes_layout);

        messageDateText = rootView.findViewById(R.id.message_date_text);
        replyLayout = rootView.findViewById(R.id.reply_layout);
        messageLayout = rootView.findViewById(R.id.message_layout);
        statusLayout = rootView.findViewById(R.id.message_status_layout);
        messageInfoLayout = rootView.findViewById(R.id.message_info_layout);
        groupLayout = rootView.findViewById(R.id.group_layout);

    }

    /**
     * Hides the menu button first, then shows and anchors it according to the message type. For
     * media types, the menu's end is pinned to the content container's end, so it sits inside the
     * content's edge. For text, file, voice and edited types, the menu's start is pinned to the
     * container's end, so it sits beside the content. This method runs after
     * configureReplyViewState, so the visibility it sets replaces the one set there.
     */
    private void configDotsMenuView() {
        ImageView imageView = rootView.findViewById(R.id.msg_menu);
        ConstraintLayout constraintLayout = rootView.findViewById(R.id.content_container_layout_root);
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);
        imageView.setVisibility(View.GONE);
        switch (message.getMsgType()){
            case VIDEO:
            case IMAGE:
            case LOCATION:
            case STREAM_FILE: {
                imageView.setVisibility(View.VISIBLE);
                set.connect(imageView.getId(), ConstraintSet.END,
                        contentContainer.getId(), ConstraintSet.END);
                set.applyTo(constraintLayout);
                break;
            }
            case TXT:
            case FILE:
            case VOICE:
            case EDITE_MSG: {
                imageView.setVisibility(View.VISIBLE);
                set.connect(imageView.getId(), ConstraintSet.START,
                        contentContainer.getId(), ConstraintSet.END);
                set.applyTo(constraintLayout);
                break;
            }
            // The constraint is added to the set, but applyTo is never called, so the layout keeps
            // its existing constraints and the button stays hidden.
            case STICKER: {
                set.connect(imageView.getId(), ConstraintSet.START,
                        contentContainer.getId(), ConstraintSet.END);
                imageView.setVisibility(View.GONE);
                break;
            }
            default: {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters. The width and time are set first. Then likes, reply and bubble styling run,
     * then the menu visibility, which overrides the reply step's choice. The date header comes
     * last.
     */
    private void configureRootViewState() {
        if(!message.isFromChanel()){
            // The author line appears only for incoming group messages outside channels, and never
            // on service rows.
            if(message.isFromGroup() && message.isIncoming()&& !(this instanceof ServiceChatMessage)){
                TextView authorTextView = rootView.findViewById(R.id.message_author);
                authorTextView.setVisibility(View.VISIBLE);
                authorTextView.setText(message.getFrom());
                LordedexMeContact contact = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(message.getFrom());
                // The text first shows the raw sender from getFrom and is then replaced by the
                // contact name when a contact matches that number.
                authorTextView.setText(contact != null ? contact.getName() : message.getFrom());
                // The tap opens the contact info screen only when a contact was found. It passes
                // the contact's ext id and the current chat as extras.
                authorTextView.setOnClickListener(v -> {
                    if(contact != null){
                        Intent intent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivitySingle.class);
                        intent.putExtra("com.zalrebex.lordedex.selectedcontactextid", contact.getExtId());
                        intent.putExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION", message.getChat());
                        ((Engine) Engine.getInstance()).getScreenService().showFragment(ScreenInfoContact.class, intent, null, false);
                    }
                });
            }
        }
        // Channel messages (chats without "sid") are shown full width
        if (message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid"))) {
            // The existing layout params object is changed in place. No new params are assigned.
            messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        messageDateText.setText(DateTimeUtils.getTimeForConversation(message.getTime(), messageDateText.getContext()));
        configureLikesState();
        configureReplyViewState();
        configureIsIncomingState();
        configDotsMenuView();
        configClickListnerMenuMsg();
        // The date header appears only for non-channel messages flagged with showDate.
        if (message.isShowDate() && !message.isFromChanel()) {
            showDate();
        }
    }

    /**
     * Service rows and unread-info rows ignore taps. Every other row opens the message menu
     * dialog.
     */
    public void handleMessageClick() {
        if(!(this instanceof ServiceChatMessage) && !(this instanceof ChatMessageUnreadInfo)) {
            view.showMessageMenuDialog(message);
        }
    }

    /**
     * Outgoing only. If the message is not last in the chat, the status is hidden. If it is last,
     * status 2 shows the delivery text, and a seen message then overwrites that with the seen
     * text. If neither applies, the current visibility is left as it is.
     */
    private void configureMessageStatusState() {
        if (message.isIncoming()) {
            return;
        }
        TextView statusText = statusLayout.findViewById(R.id.message_outgoing_status);
        if(message.isLastInChat()){
            if(message.getMsgStatus() == 2){
                statusLayout.setVisibility(View.VISIBLE);
                statusText.setText(ResoursesUtils.getString(statusText.getContext(), R.string.delivery_status));
            }
            if(message.isSeen()){
                statusLayout.setVisibility(View.VISIBLE);
                statusText.setText(ResoursesUtils.getString(statusText.getContext(), R.string.seen_status));
            }
        }else {
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The edited marker uses a different drawable for incoming and outgoing messages.
     */
    private void configureMessageEditedMode() {
            ImageView imageView = rootView.findViewById(R.id.edited_msg_status);
            if (message.isEdited()) {
                imageView.setImageResource((message.isIncoming()) ? R.drawable.edited_incoming : R.drawable.edited_outgoing);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
    }

    /**
     * Without a reply, the menu button is shown and the preview hidden. With a reply, the menu is
     * hidden and the preview shows the replied message's author and text.
     */
    private void configureReplyViewState() {
        LordedexMeMessage replyLordedexMeMessage = message.getReplyLordedexMeMessage();
        ImageView menuMsg = rootView.findViewById(R.id.msg_menu);
        if (replyLordedexMeMessage == null) {
            menuMsg.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
        } else {
            menuMsg.setVisibility(View.GONE);
            replyLayout.setVisibility(View.VISIBLE);
            ImageView imageView = replyLayout.findViewById(R.id.separator_reply_view);
            TextView msgAuthor = replyLayout.findViewById(R.id.reply_message_author);
            TextView replyText = replyLayout.findViewById(R.id.reply_message_text);
            LordedexMeUtils.getNameFromLordedexMeMessage(replyLordedexMeMessage, msgAuthor, LordedexMeEngine.getInstance().getCurrentActivity());
            replyText.setText(replyLordedexMeMessage.getMsg());
        }
    }

    /**
     * Unlike handleMessageClick, this opens the dialog for every message type.
     */
    private void configClickListnerMenuMsg() {
        ImageView menuMsg = rootView.findViewById(R.id.msg_menu);
        menuMsg.setOnClickListener(v -> {
            view.showMessageMenuDialog(message);
        });
    }



    /**
     * The like bar is shown only for channel messages whose chat is null or lacks "sid". A like
     * tap toggles "1" and "0", and from "2" it switches to "1". A dislike tap does the same with
     * "2". For example, state "0" plus a like tap gives "1", and likes go from 4 to 5.
     */
    private void configureLikesState() {
        if (message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid"))) {
            likesLayout.setVisibility(View.VISIBLE);
            TextView likeCount = likesLayout.findViewById(R.id.likes_count);
            TextView dislikeCount = likesLayout.findViewById(R.id.dislikes_count);
            ImageView likeIcon = likesLayout.findViewById(R.id.likes_icon);
            ImageView dislikeIcon = likesLayout.findViewById(R.id.dislikes_icon);
            likeIcon.setOnClickListener(view -> {
                // A tap is ignored while the thumb state is null. The block below fills in the
                // state before any tap can occur.
                if (message.getTumbState() != null) {
                    prevThumbState = message.getTumbState();
                    if (message.getTumbState().equals("1")) {
                        message.setTumbState("0");
                    } else {
                        message.setTumbState("1");
                    }
                    handleMessageThumbState(likeIcon, dislikeIcon, likeCount, dislikeCount);
                }
            });

            dislikeIcon.setOnClickListener(view -> {
                if (message.getTumbState() != null) {
                    prevThumbState = message.getTumbState();
                    if (message.getTumbState().equals("2")) {
                        message.setTumbState("0");
                    } else {
                        message.setTumbState("2");
                    }
                    handleMessageThumbState(likeIcon, dislikeIcon, likeCount, dislikeCount);
                }
            });

            // A missing state is set to "0" and both counts to "0", so the icon switch below and
            // the Integer.parseInt calls in handleMessageThumbState have values to work with.
            if (message.getTumbState() == null) {
                message.setTumbState("0");
                message.setLikes("0");
                message.setDislikes("0");
            }

            // A state other than "0", "1" or "2" leaves both icons unchanged.
            switch (message.getTumbState()) {
                case "0":
                    likeIcon.setImageResource(R.drawable.like_unpressed);
                    dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                    break;
                case "1":
                    likeIcon.setImageResource(R.drawable.like_active);
                    dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                    break;
                case "2":
                    likeIcon.setImageResource(R.drawable.like_unpressed);
                    dislikeIcon.setImageResource(R.drawable.dislike_active);
                    break;
            }

            likeCount.setText(message.getLikes());
            dislikeCount.setText(message.getDislikes());
        } else {
            likesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the transition from prevThumbState to the new state. It updates the icons and
     * adjusts the counts by one per side. For example, going from "1" to "2" with likes 5 and
     * dislikes 2 gives likes 4 and dislikes 3. The counts are kept as strings and parsed on each
     * step.
     */
    private void handleMessageThumbState(ImageView likeIcon, ImageView dislikeIcon, TextView likeCount, TextView dislikeCount) {

        switch (prevThumbState) {
            case "0":
                switch (message.getTumbState()) {
                    case "1":
                        likeIcon.setImageResource(R.drawable.like_active);
                        dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                        message.setLikes(String.valueOf(Integer.parseInt(message.getLikes()) + 1));
                        break;
                    case "2":
                        likeIcon.setImageResource(R.drawable.like_unpressed);
                        dislikeIcon.setImageResource(R.drawable.dislike_active);
                        message.setDislikes(String.valueOf(Integer.parseInt(message.getDislikes()) + 1));
                        break;
                }
                break;

            case "1":
                switch (message.getTumbState()) {
                    case "0":
                        likeIcon.setImageResource(R.drawable.like_unpressed);
                        dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                        message.setLikes(String.valueOf(Integer.parseInt(message.getLikes()) - 1));
                        break;
                    case "2":
                        likeIcon.setImageResource(R.drawable.like_unpressed);
                        dislikeIcon.setImageResource(R.drawable.dislike_active);
                        message.setLikes(String.valueOf(Integer.parseInt(message.getLikes()) - 1));
                        message.setDislikes(String.valueOf(Integer.parseInt(message.getDislikes()) + 1));
                        break;
                }
                break;

            case "2":
                switch (message.getTumbState()) {
                    case "0":
                        likeIcon.setImageResource(R.drawable.like_unpressed);
                        dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                        message.setDislikes(String.valueOf(Integer.parseInt(message.getDislikes()) - 1));
                        break;
                    case "1":
                        likeIcon.setImageResource(R.drawable.like_active);
                        dislikeIcon.setImageResource(R.drawable.dislike_unpressed);
                        message.setLikes(String.valueOf(Integer.parseInt(message.getLikes()) + 1));
                        message.setDislikes(String.valueOf(Integer.parseInt(message.getDislikes()) - 1));
                        break;
                }
                break;
        }

        // The stored likes record is found by message id. It is updated only when that record
        // exists and a current jid is set. Otherwise the new counts live only in the message
        // object and on screen.
        ChannelMessageLikes messageLikes = Engine.getInstance().getStorageService().getMessageLikesByMsgId(this.message.getMsgId());

        if (messageLikes != null && LordedexMeMessagingService.getInstance().getCurrJid() != null) {
            messageLikes.setChannelId(LordedexMeMessagingService.getInstance().getCurrJid());
            messageLikes.setTumbState(this.message.getTumbState());
            messageLikes.setOldState(prevThumbState);
            // The sent state is stored as the ordinal of PENDING and marks the change as not yet
            // sent.
            messageLikes.setSentState(ChannelMessageLikes.SENT_STATE.PENDING.ordinal());
            messageLikes.setLikes(this.message.getLikes());
            messageLikes.setDislikes(this.message.getDislikes());
            Engine.getInstance().getStorageService().updateMessageLikes(messageLikes);
        }

        // Counts are redrawn from the message, whether or not storage was updated.
        likeCount.setText(this.message.getLikes());
        dislikeCount.setText(this.message.getDislikes());
    }

    /**
     * Channel rows without "sid" get the plain bubble and skip the edited marker and alignment.
     * Outgoing rows align to the end, use the tail bubble when first in the group, and otherwise
     * use the green bubble and show the status. Incoming rows align to the start and use the grey
     * tail bubble when first in the group. setFirstInGroup calls this again to restyle the row.
     */
    protected void configureIsIncomingState() {
        if (message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid"))) {
            messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(),R.drawable.conversation_bubble));
        }else {
            configureMessageEditedMode();
            if (!message.isIncoming()) {
                    messageContainer.setGravity(Gravity.END);
                    messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(),R.color.conversation_messages_incoming_date_color));
                if (message.isFirstInGroup()) {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(),R.drawable.conversation_bubble_tail));
                } else {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(),R.drawable.conversation_bubble_green));
                    configureMessageStatusState();
                }
            } else {
                    messageContainer.setGravity(Gravity.START);
                    messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(),R.color.conversation_messages_outgoing_date_color));
                if (message.isFirstInGroup()) {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble_tail_grey));
                } else {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble));
                }
            }
        }
    }

    /**
     * The text wraps its content, but an image caption fills the width. Outside full-width channel
     * rows, the text is capped at 270dp wide.
     */
    void configureTextViewLayoutParams(TextView textView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(message.getMsgType() == LordedexMeMessage.MessageType.IMAGE ) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        if (!(message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid")))) {
            textView.setMaxWidth(LordedexMeUtils.dpToPx(270));
        }
        textView.setLayoutParams(params);
    }

    /**
     * Full-width channel rows get a fixed 270dp height. Other rows get a fixed 270dp width with
     * wrapped height. CENTER_INSIDE together with adjustViewBounds keeps the image's aspect ratio.
     */
    void configureImageViewLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams params;
        if (message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid"))) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(270));
        } else {
            params = new LinearLayout.LayoutParams(LordedexMeUtils.dpToPx(270), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Same rule as configureImageViewLayoutParams, but with 170dp and the image centered in its
     * parent.
     */
    void configureImageViewUrlLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams params;
        if (message.isFromChanel() && (message.getChat() == null || !message.getChat().contains("sid"))) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(170));
        } else {
            params = new LinearLayout.LayoutParams(LordedexMeUtils.dpToPx(170),  LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Called by setMessage after the common state is applied, so subclasses can rely on message
     * and the cached views.
     */
    abstract void initContent();

    /**
     * Binds the message. The common configuration runs before the subclass content.
     */
    public void setMessage(LordedexMeMessage message) {
        this.message = message;
        configureRootViewState();
        initContent();
    }

    public LordedexMeMessage getLordedexMessage() {
        return message;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The date header shows the message's time formatted for recent history.
     */
    private void showDate() {
        groupLayout.setVisibility(View.VISIBLE);
        TextView groupTextView = groupLayout.findViewById(R.id.group_text);
        groupTextView.setText(DateTimeUtils.getDateForRecentHistory(message.getTime()));
    }

    /**
     * The flag is also stored on the message so a later rebind keeps it. Unlike
     * configureRootViewState, there is no channel check here.
     */
    public void setShowDate(boolean b) {
        message.setShowDate(b);
        if (b) {
            showDate();
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag and restyles the bubble. For outgoing, non-first rows, this also recomputes
     * the status line.
     */
    public void setFirstInGroup(boolean b) {
        message.setFirstInGroup(b);
        configureIsIncomingState();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selected rows get a solid highlight color. Deselected rows get a transparent background.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        if (isSelected) {
            messageContainer.setBackground(new ColorDrawable(ResoursesUtils.getColor(messageContainer.getContext(),R.color.conversation_time_layout_background_color)));
        } else {
            messageContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
    }

}
