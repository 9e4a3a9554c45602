/*
 * Base view holder for one chat message row in a RecyclerView. The constructor looks up the shared
 * subviews once. bind then stores the message, styles the row (author, width, date, likes footer,
 * reply preview, bubble, dots menu, date header), lets the subclass fill its content through
 * initContent, and wires click and long-click selection. Selection state is shared with the
 * adapter (isSelectionMode, selectedItems) and reported to the ConversationView, which also shows
 * the message menu. Like and dislike clicks change the message's thumb state and counts in place
 * and write a pending ChannelMessageLikes record through the storage service.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

/**
 * Subclasses supply initContent and must inflate a layout holding every id looked up in the
 * constructor, because likes_layout, message_status_layout, reply_layout and group_layout are
 * searched again without a null check, so a missing one throws a NullPointerException there.
 */
public abstract class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    private String TAG = this.getClass().getSimpleName();

    public ImageView menuMessage;
    public ConstraintLayout messageInfoLayout;
    public LinearLayout contentContainer;
    public LinearLayout messageContainer;
    public NewConversationRecyclerViewAdapter adapter;
    /**
     * The message currently bound; bind replaces it, and the click listeners and configure methods
     * read this field when they run rather than keeping a copy.
     */
    public LordedexMeMessage lordedexMeMessage;
    public ConversationView view;
    public LinearLayout statusLayout;
    /**
     * Mirrors the message's selected flag; setSelected changes it only when the message has a
     * non-null msg id.
     */
    public boolean isSelected;

    public LinearLayout messageLayout;
    private LinearLayout likesLayout;
    public TextView messageDateText;
    public RelativeLayout replyLayout;
    public LinearLayout groupLayout;
    public ConstraintLayout constraintLayoutReply;
    private ConstraintLayout constraintLayout;

    private TextView messageAuthor;
    /**
     * Thumb state from just before the latest like or dislike click ("0" neither, "1" like, "2"
     * dislike, per the icons chosen in configureLikesState); handleMessageThumbState compares it
     * with the new state to pick the count changes and stores it as the old state.
     */
    private String prevThumbState = "0";

    // footer fields
    private TextView likesCount;
    private TextView dislikesCount;
    private ImageView likeImageView;
    private ImageView dislikeImageView;

    // status layout fields
    private TextView messageStatus;
    private ImageView editedMsgStatus;

    // reply view fields
    private ImageView separator;
    private TextView replyMessageAuthor;
    private TextView replyMessageText;

    // date view fields
    private TextView groupText;

    // messageId layout
    private final LinearLayout messageIdLayout;
    // messageId layout
    private final TextView messageIdText;

    protected final Context context;

    /**
     * Only looks up views; no message is bound yet, so nothing that reads lordedexMeMessage may
     * run before bind.
     */
    public ChatMessageViewHolder(Context context, View itemView, ConversationView view, NewConversationRecyclerViewAdapter adapter) {
        super(itemView);
        this.view = view;
        this.adapter = adapter;
        this.context = context;

        messageContainer = itemView.findViewById(R.id.message_container);
        contentContainer = itemView.findViewById(R.id.content_container_layout);
        menuMessage = itemView.findViewById(R.id.msg_menu);
        likesLayout = itemView.findViewById(R.id.likes_layout);
        messageDateText = itemView.findViewById(R.id.message_date_text);
        replyLayout = itemView.findViewById(R.id.reply_layout);
        messageLayout = itemView.findViewById(R.id.message_layout);
        statusLayout = itemView.findViewById(R.id.message_status_layout);
        messageIdLayout = itemView.findViewById(R.id.message_id_layout);
        messageIdText = itemView.findViewById(R.id.message_id);

        constraintLayout = itemView.findViewById(R.id.content_container_layout_root);
        messageInfoLayout = itemView.findViewById(R.id.message_info_layout);
        groupLayout = itemView.findViewById(R.id.group_layout);

        messageAuthor = itemView.findViewById(R.id.message_author);

        // These four are searched inside likesLayout, so likes_layout must exist in every subclass
        // layout.
        likesCount = likesLayout.findViewById(R.id.likes_count);
        dislikesCount = likesLayout.findViewById(R.id.dislikes_count);
        likeImageView = likesLayout.findViewById(R.id.likes_icon);
        dislikeImageView = likesLayout.findViewById(R.id.dislikes_icon);

        messageStatus = statusLayout.findViewById(R.id.message_outgoing_status);
        editedMsgStatus = itemView.findViewById(R.id.edited_msg_status);

        separator = replyLayout.findViewById(R.id.separator_reply_view);
        replyMessageAuthor = replyLayout.findViewById(R.id.reply_message_author);
        replyMessageText = replyLayout.findViewById(R.id.reply_message_text);

        groupText = groupLayout.findViewById(R.id.group_text);
    }

    /**
     * Binding runs in order: the message is stored first because configureRootViewState and
     * initContent read the field, the shared state is styled before the subclass content, and the
     * listeners are replaced on each call so a recycled holder acts on its new message.
     */
    public void bind(LordedexMeMessage lordedexMeMessage) {
        this.lordedexMeMessage = lordedexMeMessage;
        configureRootViewState();
        initContent();
        messageIdLayout.setVisibility(View.GONE);

        // Returns false, leaving the long press unconsumed, for service and unread-info rows, for
        // messages from the system conversation and while an audio/video session is active;
        // otherwise it starts selection mode with this message as the first item. If selection
        // mode is already on it consumes the press without changing the selection.
        itemView.setOnLongClickListener(v -> {
            boolean b;
            if (this instanceof ServiceChatMessageViewHolder || this instanceof ChatMessageUnreadInfoViewHolder) {
                return false;
            }
            if (lordedexMeMessage != null && lordedexMeMessage.getFrom() != null && lordedexMeMessage.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                return false;
            }
            if(LordedexMeAVSession.hasActiveSession()){
                return false;
            }
            if (!adapter.isSelectionMode) {
                adapter.isSelectionMode = true;
                adapter.selectedItems.add(this.lordedexMeMessage);
                view.showTopMenu(true);
                setSelected(true);
                view.setSelectedMessagesCount(adapter.selectedItems.size());
            }
           b = true;
            return b;
        });

        itemView.setOnClickListener(v -> {


            // Taps on system conversation messages do nothing, in selection mode or not.
            if (lordedexMeMessage !=null && lordedexMeMessage.getFrom()!=null && lordedexMeMessage.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)){
                return;
            }
            // In selection mode a tap toggles this message in the adapter's selectedItems;
            // removing the last one ends selection mode and hides the top menu. The count and the
            // menu actions are refreshed after either branch, e.g. three selected, tap a selected
            // one, count shows 2.
            if (adapter.isSelectionMode) {
                if (isSelected()) {
                    setSelected(false);
                    adapter.selectedItems.remove(this.lordedexMeMessage);
                    if (adapter.selectedItems == null || adapter.selectedItems.isEmpty()) {
                        adapter.isSelectionMode = false;
                        view.showTopMenu(false);
                    }
                } else {
                    setSelected(true);
                    adapter.selectedItems.add(this.lordedexMeMessage);
                }

                view.setSelectedMessagesCount(adapter.selectedItems.size());
                view.computeFunctionalityBasedOnTypes(adapter.selectedItems);
            } else {
                handleMessageClick();
            }
        });

        // Restores the highlight from the message's stored flag, so a row that scrolled away and
        // back still shows as selected; this also calls adapter.updateMessage.
        setSelected(lordedexMeMessage.isSelected());
    }

    /**
     * Clones the current constraints of the root layout, hides the menu icon, then per message
     * type shows it pinned to the top-right corner. Text, file, edited and voice rows also place
     * the content container between the parent's left edge and the menu with a 4 px margin, and
     * constrainedWidth stops long content from spreading under the icon. It runs after
     * configureReplyViewState, so the menu visibility chosen there is replaced here.
     */
    protected void configDotsMenuView() {

        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);

        menuMessage.setVisibility(View.GONE);
        switch (this.lordedexMeMessage.getMsgType()) {
            case IMAGE:
            case VIDEO:
            case STREAM_FILE:
                menuMessage.setVisibility(View.VISIBLE);
                set.connect(menuMessage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(menuMessage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.applyTo(constraintLayout);
                break;
            case TXT:
            case FILE:
            case EDITE_MSG:
            case VOICE:
                menuMessage.setVisibility(View.VISIBLE);
                set.connect(menuMessage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(menuMessage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.connect(contentContainer.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                set.connect(contentContainer.getId(), ConstraintSet.RIGHT, menuMessage.getId(), ConstraintSet.LEFT, 4);
                set.applyTo(constraintLayout);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)contentContainer.getLayoutParams();
                layoutParams.constrainedWidth = true;
                contentContainer.setLayoutParams(layoutParams);
                break;
            case LOCATION:
                menuMessage.setVisibility(View.VISIBLE);
                set.connect(menuMessage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                set.connect(menuMessage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                set.applyTo(constraintLayout);
                break;
            // Every other type, such as service messages, gets no dots menu.
            default:
                menuMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass hook run by bind after the shared row state is set, so implementations can rely on
     * lordedexMeMessage and the styled container.
     */
    abstract void initContent();

    protected void configureRootViewState() {
        // The author line appears only for incoming group messages that are not from a channel and
        // not in a service row. The contact name overrides the sender text when present; with a
        // null sender the line is hidden even if a contact name is then set.
        if ((!this.lordedexMeMessage.isFromChanel() && this.lordedexMeMessage.isFromGroup() && this.lordedexMeMessage.isIncoming()) && !(this instanceof ServiceChatMessageViewHolder)) {
            messageAuthor.setVisibility(View.VISIBLE);
            if (this.lordedexMeMessage.getFrom() != null) {
                messageAuthor.setText(this.lordedexMeMessage.getFrom());
            } else {
                messageAuthor.setVisibility(View.GONE);
            }

            if (this.lordedexMeMessage.getContactName() != null) {
                messageAuthor.setText(this.lordedexMeMessage.getContactName());
            }

            messageAuthor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the contact info screen only when the contact ext id is positive,
                    // passing that id and the chat as intent extras.
                    if (ChatMessageViewHolder.this.lordedexMeMessage.getContactExtId() > 0) {
                        Intent intent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivitySingle.class);
                        intent.putExtra("com.zalrebex.lordedex.selectedcontactextid", ChatMessageViewHolder.this.lordedexMeMessage.getContactExtId());
                        intent.putExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION", ChatMessageViewHolder.this.lordedexMeMessage.getChat());
                        ((Engine) Engine.getInstance()).getScreenService().showFragment(ScreenInfoContact.class, intent, null, false);
                    }
                }
            });
        } else {
            // Outgoing non-channel messages hide the author; channel messages keep whatever
            // visibility the view already had.
            if (!this.lordedexMeMessage.isFromChanel() && !this.lordedexMeMessage.isIncoming()) {
                messageAuthor.setVisibility(View.GONE);
            }
        }

        // Channel messages whose chat does not contain "sid" span the full width; all other
        // messages wrap their content. configureLikesState and configureIsIncomingState repeat
        // this same test.
        if (this.lordedexMeMessage.isFromChanel() && !(this.lordedexMeMessage.getChat() != null &&  this.lordedexMeMessage.getChat().contains("sid")  )) {
            this.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            this.messageLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // The sub-steps run in this order, and configDotsMenuView must follow
        // configureReplyViewState because both set the menu icon's visibility.
        messageDateText.setText(DateTimeUtils.getTimeForConversation(this.lordedexMeMessage.getTime(), messageDateText.getContext()));
        configureLikesState();
        configureReplyViewState();
        configureIsIncomingState();
        configDotsMenuView();
        configClickListnerMenuMsg();
        // Channel messages never show the date header, even with showDate set.
        if (this.lordedexMeMessage.isShowDate() && !this.lordedexMeMessage.isFromChanel()) {
            showDate();
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Default tap action outside selection mode; subclasses may override it to react differently.
     */
    public void handleMessageClick() {
        view.showMessageMenuDialog(lordedexMeMessage);
    }

    /**
     * Incoming rows and outgoing rows that are not last in the chat hide the status line. For the
     * last outgoing one, a status code of 2 shows the delivery string and isSeen shows the seen
     * string; seen is checked second, so a message with both shows seen, and with neither the line
     * stays hidden.
     */
    protected void configureMessageStatusState() {
        if (lordedexMeMessage.isIncoming()) {
            statusLayout.setVisibility(View.GONE);
        } else {
            if (lordedexMeMessage.isLastInChat()) {
                statusLayout.setVisibility(View.GONE);
                if (lordedexMeMessage.getMsgStatus() == 2) {
                    statusLayout.setVisibility(View.VISIBLE);
                    messageStatus.setText(ResoursesUtils.getString(messageStatus.getContext(), R.string.delivery_status));
                }

                if (lordedexMeMessage.isSeen()) {
                    statusLayout.setVisibility(View.VISIBLE);
                    messageStatus.setText(ResoursesUtils.getString(messageStatus.getContext(), R.string.seen_status));
                }

            } else {
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The edited marker uses a different drawable for incoming and outgoing messages so it matches
     * the bubble.
     */
    protected void configureMessageEditedMode() {
        if (lordedexMeMessage.isEdited()) {
            int drawableId = lordedexMeMessage.isIncoming() ? R.drawable.edited_incoming : R.drawable.edited_outgoing;
            editedMsgStatus.setImageResource(drawableId);
            editedMsgStatus.setVisibility(View.VISIBLE);
        } else {
            editedMsgStatus.setVisibility(View.GONE);
        }
    }

    /**
     * The local variable holds the replied-to message, not the bound one; when it exists the
     * preview shows its author and text and the menu icon is hidden.
     */
    protected void configureReplyViewState() {
        LordedexMeMessage lordedexMeMessage = this.lordedexMeMessage.getReplyLordedexMeMessage();
        if (lordedexMeMessage == null) {
            menuMessage.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.GONE);
        } else {
            menuMessage.setVisibility(View.GONE);
            replyLayout.setVisibility(View.VISIBLE);
            // The author name is written into replyMessageAuthor by LordedexMeUtils, using the
            // current activity from LordedexMeEngine.
            LordedexMeUtils.getNameFromLordedexMeMessage(lordedexMeMessage, replyMessageAuthor, (LordedexMeEngine.getInstance().getCurrentActivity()));
            replyMessageText.setText(lordedexMeMessage.getMsg());
        }
    }

    /**
     * Reads the field when tapped, so the dialog opens for whichever message is bound at that
     * moment.
     */
    protected void configClickListnerMenuMsg() {
        menuMessage.setOnClickListener(v -> view.showMessageMenuDialog(lordedexMeMessage));
    }

    /**
     * The footer appears only for full-width channel messages. A like click toggles between "1"
     * and "0" and a dislike click between "2" and "0"; switching from one to the other goes
     * straight across, e.g. "1" to "2". A null thumb state makes both clicks do nothing.
     */
    protected void configureLikesState() {
        if (this.lordedexMeMessage.isFromChanel() && !(this.lordedexMeMessage.getChat() != null &&  this.lordedexMeMessage.getChat().contains("sid")  )) {
            this.likesLayout.setVisibility(View.VISIBLE);
            likeImageView.setOnClickListener(v -> {
                if (this.lordedexMeMessage.getTumbState() != null) {
                    prevThumbState = this.lordedexMeMessage.getTumbState();
                    if (this.lordedexMeMessage.getTumbState().equals("1")) {
                        this.lordedexMeMessage.setTumbState("0");
                    } else {
                        this.lordedexMeMessage.setTumbState("1");
                    }

                    handleMessageThumbState(likeImageView, dislikeImageView, likesCount, dislikesCount);
                }
            });

            dislikeImageView.setOnClickListener(v -> {
                if (this.lordedexMeMessage.getTumbState() != null) {
                    prevThumbState = this.lordedexMeMessage.getTumbState();
                    if (this.lordedexMeMessage.getTumbState().equals("2")) {
                        this.lordedexMeMessage.setTumbState("0");
                    } else {
                        this.lordedexMeMessage.setTumbState("2");
                    }
                    handleMessageThumbState(likeImageView, dislikeImageView, likesCount, dislikesCount);
                }
            });
            // A message with no thumb state is set to "0" with zero likes and dislikes, so the
            // counts can be parsed as numbers in later clicks.
            if (this.lordedexMeMessage.getTumbState() == null) {
                this.lordedexMeMessage.setTumbState("0");
                this.lordedexMeMessage.setLikes("0");
                this.lordedexMeMessage.setDislikes("0");
            }

            // Any value other than "0", "1" or "2" leaves the icons from the previous binding.
            switch(this.lordedexMeMessage.getTumbState()){
                case "1":
                    likeImageView.setImageResource(R.drawable.like_active);
                    dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                    break;
                case "2":
                    likeImageView.setImageResource(R.drawable.like_unpressed);
                    dislikeImageView.setImageResource(R.drawable.dislike_active);
                    break;
                case "0":
                    likeImageView.setImageResource(R.drawable.like_unpressed);
                    dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                    break;
            }

            likesCount.setText(this.lordedexMeMessage.getLikes());
            dislikesCount.setText(this.lordedexMeMessage.getDislikes());
        } else {
            this.likesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Changes counts by the move from prevThumbState to the new state: from "1" to "2" with 5
     * likes and 3 dislikes gives 4 and 4; from "0" to "1" adds one like; from "2" to "0" removes
     * one dislike. The counts go through Integer.parseInt, so non-numeric strings throw
     * NumberFormatException. Callers pass the holder's own views.
     */
    protected void handleMessageThumbState(ImageView likeImageView, ImageView dislikeImageView, TextView likesCount, TextView dislikesCount) {

        switch (prevThumbState) {
            case "1":
                switch (this.lordedexMeMessage.getTumbState()) {
                    case "2":
                        likeImageView.setImageResource(R.drawable.like_unpressed);
                        dislikeImageView.setImageResource(R.drawable.dislike_active);
                        this.lordedexMeMessage.setLikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getLikes()) - 1));
                        this.lordedexMeMessage.setDislikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getDislikes()) + 1));
                        break;
                    case "0":
                        likeImageView.setImageResource(R.drawable.like_unpressed);
                        dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                        this.lordedexMeMessage.setLikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getLikes()) - 1));
                }
                break;

            case "2":
                switch (this.lordedexMeMessage.getTumbState()) {
                    case "1":
                        likeImageView.setImageResource(R.drawable.like_active);
                        dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                        this.lordedexMeMessage.setLikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getLikes()) + 1));
                        this.lordedexMeMessage.setDislikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getDislikes()) - 1));
                        break;
                    case "0":
                        likeImageView.setImageResource(R.drawable.like_unpressed);
                        dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                        this.lordedexMeMessage.setDislikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getDislikes()) - 1));
                        break;
                }
                break;

            case "0":
                switch (this.lordedexMeMessage.getTumbState()) {
                    case "1":
                        likeImageView.setImageResource(R.drawable.like_active);
                        dislikeImageView.setImageResource(R.drawable.dislike_unpressed);
                        this.lordedexMeMessage.setLikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getLikes()) + 1));
                        break;
                    case "2":
                        likeImageView.setImageResource(R.drawable.like_unpressed);
                        dislikeImageView.setImageResource(R.drawable.dislike_active);
                        this.lordedexMeMessage.setDislikes(String.valueOf(Integer.parseInt(this.lordedexMeMessage.getDislikes()) + 1));
                        break;
                }
                break;
        }

        // The likes record is updated only if storage already has one for this msg id and the
        // messaging service has a current jid; otherwise only the message object and the screen
        // change.
        ChannelMessageLikes channelMessageLikes = Engine.getInstance().getStorageService()
                .getMessageLikesByMsgId(lordedexMeMessage.getMsgId());
        if (channelMessageLikes != null && LordedexMeMessagingService.getInstance().getCurrJid() != null) {
            channelMessageLikes.setChannelId(LordedexMeMessagingService.getInstance().getCurrJid());
            channelMessageLikes.setTumbState(lordedexMeMessage.getTumbState());
            channelMessageLikes.setOldState(prevThumbState);
            // Marked pending by storing the enum's ordinal as an int, alongside old and new states
            // and the new counts.
            channelMessageLikes.setSentState(ChannelMessageLikes.SENT_STATE.PENDING.ordinal());
            channelMessageLikes.setLikes(lordedexMeMessage.getLikes());
            channelMessageLikes.setDislikes(lordedexMeMessage.getDislikes());

            Engine.getInstance().getStorageService().updateMessageLikes(channelMessageLikes);
        }

        // The labels are refreshed last so they show the counts after the change.
        likesCount.setText(this.lordedexMeMessage.getLikes());
        dislikesCount.setText(this.lordedexMeMessage.getDislikes());
    }


    /**
     * Full-width channel messages get the plain bubble and no edited or status handling. Other
     * rows get the edited marker, are aligned end for outgoing and start for incoming, and use the
     * tail bubble when first in their group. Only outgoing rows that are not first in the group
     * run the status check; incoming rows hide the status line.
     */
    void configureIsIncomingState() {
        if (this.lordedexMeMessage.isFromChanel() && !(this.lordedexMeMessage.getChat() != null &&  this.lordedexMeMessage.getChat().contains("sid")  )) {
            messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble));
        } else {
            configureMessageEditedMode();
            if (!this.lordedexMeMessage.isIncoming()) {
                messageContainer.setGravity(Gravity.END);
                messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(), R.color.conversation_messages_incoming_date_color));

                if (this.lordedexMeMessage.isFirstInGroup()) {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble_tail));
                } else {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble_green));
                    configureMessageStatusState();
                }
            } else {
                statusLayout.setVisibility(View.GONE);
                messageContainer.setGravity(Gravity.START);
                messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(), R.color.conversation_messages_outgoing_date_color));

                if (this.lordedexMeMessage.isFirstInGroup()) {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble_tail_grey));
                } else {
                    messageLayout.setBackground(ResoursesUtils.getDrawable(messageLayout.getContext(), R.drawable.conversation_bubble));
                }
            }
        }
    }

    /**
     * Text wraps by default, and image messages take the full width. The 270 dp maximum width is
     * decided from the messaging service's current chat, not from the bound message: it applies
     * when that chat is not a channel or its jid contains "sid". With no current chat no maximum
     * is set.
     */
    void configureTextViewLayoutParams(TextView textView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.IMAGE) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (LordedexMeMessagingService.getInstance().getCurrChat() != null && (!LordedexMeMessagingService.getInstance().getCurrChat().isChannel() || ((LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid() != null) && (LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid().contains("sid"))))) {
            textView.setMaxWidth(LordedexMeUtils.dpToPx(270));
        }

        textView.setLayoutParams(layoutParams);
    }

    /**
     * In a channel chat whose jid lacks "sid" the image fills the width at 270 dp high; otherwise
     * it is 270 dp wide with its height following the image, since adjustViewBounds keeps the
     * aspect ratio.
     */
    void configureImageViewLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams layoutParams;

        if (LordedexMeMessagingService.getInstance().getCurrChat() != null && LordedexMeMessagingService.getInstance().getCurrChat().isChannel() && !((LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid() != null) && (LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid().contains("sid")))) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(270));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LordedexMeUtils.dpToPx(270), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Same rule as configureImageViewLayoutParams but 170 dp and centred in its parent.
     */
    protected void configureImageViewUrlLayoutParams(ImageView imageView) {
        LinearLayout.LayoutParams layoutParams;

        if (LordedexMeMessagingService.getInstance().getCurrChat() != null && LordedexMeMessagingService.getInstance().getCurrChat().isChannel() && !((LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid() != null) && (LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid().contains("sid")))) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(170));
        } else {
            layoutParams = new LinearLayout.LayoutParams(LordedexMeUtils.dpToPx(170), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER;

        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    public LordedexMeMessage getLordedexMessage() {
        return lordedexMeMessage;
    }

    public View getRootView() {
        return this.itemView;
    }

    /**
     * The header text is the date from the message time, unlike the time-of-day text in
     * messageDateText.
     */
    public void showDate() {
        groupLayout.setVisibility(View.VISIBLE);
        groupText.setText(DateTimeUtils.getDateForRecentHistory(lordedexMeMessage.getTime()));
    }

    /**
     * Stores the flag on the message as well as the view, so a later bind of the same message
     * keeps the header choice.
     */
    public void setShowDate(boolean isShow) {

        lordedexMeMessage.setShowDate(isShow);

        if (isShow) {
            showDate();
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-runs the bubble styling because the tail drawable and the status line depend on the
     * first-in-group flag.
     */
    public void setFirstInGroup(boolean firstInGroup) {
        this.lordedexMeMessage.setFirstInGroup(firstInGroup);
        configureIsIncomingState();
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Does nothing, not even updating isSelected, when no message is bound or its msg id is null.
     * Otherwise it saves the flag on the message, tells the adapter through updateMessage, and
     * swaps the container background between the highlight color and transparent.
     */
    public void setSelected(boolean selected) {
        if (this.lordedexMeMessage != null && this.lordedexMeMessage.getMsgId() != null) {
            this.lordedexMeMessage.setSelected(selected);
            adapter.updateMessage(lordedexMeMessage, false);
            isSelected = selected;
            if (isSelected) {
                messageContainer.setBackground(new ColorDrawable(ResoursesUtils.getColor(messageContainer.getContext(),R.color.conversation_time_layout_background_color)));
            } else {
                messageContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
