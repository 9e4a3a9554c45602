/*
 * Builds a per-message action menu for a conversation: the constructor inflates the dialog layout,
 * binds its views, then hides or disables each action based on the message's direction, type,
 * channel origin and status and on the isOwner flag. Later checks in the constructor override
 * earlier ones, so the system-conversation block has the final say on the actions it hides. show()
 * displays the menu. onClick passes the chosen action and the same message to the
 * ConversationView, then closes the dialog.
 */
package com.zalrebex.lordedex.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

public class ChatMessageActionDialog implements View.OnClickListener {

    private LordedexMeMessage message;
    private ConversationView view;
    private AlertDialog alertDialog;
    private View dialogView;
    private TextView title;
    private TextView actionCopy;
    private TextView actionDelete;
    private TextView actionForward;
    private TextView actionReply;
    private TextView actionEdit;
    private TextView actionReport;
    private TextView actionShare;
    private TextView actionSaveToGallery;
    private LinearLayout regularMessageMenu;
    private LinearLayout fileMessageMenu;
    /**
     * Only read for channel messages: when false, the delete action is hidden.
     */
    private boolean isOwner;

    public ChatMessageActionDialog(Context context, LordedexMeMessage message, ConversationView view, boolean isOwner) {
        this.message = message;
        this.view = view;
        this.isOwner = isOwner;
        this.alertDialog = new AlertDialog.Builder(context).create();
        this.dialogView = LayoutInflater.from(context).inflate(R.layout.message_action_dialog, null);
        this.alertDialog.setView(dialogView);

        // Must run before the visibility rules below, which use the bound views.
        initViews();

        // A message with null or empty text shows no preview title and cannot be copied.
        if (message.getMsg() != null && !message.getMsg().isEmpty()) {
            String msgBody = ChatUtils.parseEmojis(message.getMsg());
            // The output of parseEmojis is rendered as HTML, with SmileGetterItem supplying the
            // images for its image tags. A null parse result shows the empty-value string instead.
            title.setText(msgBody == null ? LordedexMeStringUtils.emptyValue() : Html.fromHtml(msgBody, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));
        } else {
            title.setVisibility(View.GONE);
            actionCopy.setVisibility(View.GONE);
        }

        if (message.isIncoming()) {
            actionEdit.setVisibility(View.GONE);
        }

        // Report stays visible only for incoming channel messages; outgoing channel messages and
        // every non-channel message hide it.
        if (!message.isFromChanel()) {
            actionReport.setVisibility(View.GONE);
        } else {
            if (!message.isIncoming()) {
                actionReport.setVisibility(View.GONE);
            }
        }

        if (message.getMsgType() == LordedexMeMessage.MessageType.TXT) {
            actionReply.setVisibility(View.VISIBLE);
        }

        // Save to gallery stays only if the message is a file, is not an MP3 and has status -3.
        // For example, an image file with status 0 is hidden by the status check below.
        if (!message.isFileMessage()) {
            actionSaveToGallery.setVisibility(View.GONE);
        }

        if (message.isFileMessage() && message.getMsgType() == LordedexMeMessage.MessageType.FILE) {
            actionEdit.setVisibility(View.GONE);
        }

        // Share stays for file messages and TXT messages; any other non-file type hides it.
        if (!message.isFileMessage() && message.getMsgType() != LordedexMeMessage.MessageType.TXT) {
            actionShare.setVisibility(View.GONE);
        }

        if (message.isMP3File()) {
            actionForward.setEnabled(false);
            actionShare.setEnabled(false);
            actionSaveToGallery.setVisibility(View.GONE);
        }

        if (message.getMsgStatus() != -3) {
            actionSaveToGallery.setVisibility(View.GONE);
        }

        // For a non-MP3 message with status -3, forward and share are disabled and the
        // save_it_first text is appended to their labels, so the user sees why. Disabled views do
        // not fire onClick.
        if (message.getMsgStatus() == -3 && !message.isMP3File()) {
            actionForward.setEnabled(false);
            actionShare.setEnabled(false);
            actionForward.append(context.getString(R.string.save_it_first));
            actionShare.append(context.getString(R.string.save_it_first));
        }

        if (message.isFromChanel() && !isOwner) {
            actionDelete.setVisibility(View.GONE);
        }

        // A message from the system conversation name overrides the earlier choices for these six
        // actions. Edit and save to gallery keep whatever was decided above.
        if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            actionDelete.setVisibility(View.GONE);
            actionReport.setVisibility(View.GONE);
            actionReply.setVisibility(View.GONE);
            actionCopy.setVisibility(View.GONE);
            actionForward.setVisibility(View.GONE);
            actionShare.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        regularMessageMenu = dialogView.findViewById(R.id.regularMessageMenu);
        title = dialogView.findViewById(R.id.title);
        actionCopy = dialogView.findViewById(R.id.actionCopy);
        actionDelete = dialogView.findViewById(R.id.actionDelete);
        actionForward = dialogView.findViewById(R.id.actionForward);
        actionReply = dialogView.findViewById(R.id.actionReply);
        actionEdit = dialogView.findViewById(R.id.actionEdit);
        actionReport = dialogView.findViewById(R.id.actionReport);

        fileMessageMenu = dialogView.findViewById(R.id.fileMessageMenu);
        actionSaveToGallery = dialogView.findViewById(R.id.actionSaveToGallery);
        actionShare = dialogView.findViewById(R.id.actionShare);
        // The title is registered as well, but it matches no case in onClick, so tapping it only
        // dismisses the dialog.
        title.setOnClickListener(this);
        actionCopy.setOnClickListener(this);
        actionDelete.setOnClickListener(this);
        actionForward.setOnClickListener(this);
        actionReply.setOnClickListener(this);
        actionEdit.setOnClickListener(this);
        actionReport.setOnClickListener(this);

        actionSaveToGallery.setOnClickListener(this);
        actionShare.setOnClickListener(this);
    }

    public void show() {
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each branch hands the same message to the ConversationView. The dialog is dismissed
        // afterwards, whatever was tapped.
        switch (v.getId()) {
            case R.id.actionCopy:
                view.copyMessage(message);
                break;
            case R.id.actionEdit:
                view.editMessage(message);
                break;
            case R.id.actionReply:
                view.replyMessage(message);
                break;
            case R.id.actionForward:
                view.forwardMessage(message);
                break;
            case R.id.actionDelete:
                view.deleteMessage(message);
                break;
            case R.id.actionReport:
                view.showReportDialog(message);
                break;
            case R.id.actionSaveToGallery:
                view.saveFileToGallery(message);
                break;
            case R.id.actionShare:
                view.shareFile(message);
                break;
        }
        alertDialog.dismiss();
    }
}
