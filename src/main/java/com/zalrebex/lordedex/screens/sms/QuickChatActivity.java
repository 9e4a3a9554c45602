package com.zalrebex.lordedex.screens.sms;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrebex.lordedex.NavigationManagerActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

/**
 * Quick chat popup for an incoming message: it shows the message whose id comes in
 * QUICK_SMS_VALUE, lets the user answer in place or open the conversation. While it is open,
 * isQuickChatOpened is set and the chat's jid is stored under CURRENTJID_FROM_QUICK_CHAT, so
 * further messages of that chat come to this screen (SINGLE_TOP) instead of a new one.
 */
public class QuickChatActivity extends AppModeNotifierActivity {

    public static boolean isQuickChatOpened;

    private TextView senderView;
    private TextView messageView;
    private EditText replyView;
    private String jid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_chat_activity);
        senderView = findViewById(R.id.quick_chat_sender);
        messageView = findViewById(R.id.quick_chat_message);
        replyView = findViewById(R.id.quick_chat_reply);
        findViewById(R.id.quick_chat_send).setOnClickListener(v -> sendReply());
        findViewById(R.id.quick_chat_open).setOnClickListener(v -> openConversation());
        findViewById(R.id.quick_chat_close).setOnClickListener(v -> finish());
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isQuickChatOpened = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isQuickChatOpened = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, "", true);
    }

    /**
     * A message id that is no longer stored closes the popup.
     */
    private void showMessage(Intent intent) {
        LordedexMeMessage message = getStorageService().getMessageById(intent.getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE"));
        if (message == null) {
            finish();
            return;
        }
        jid = message.getChat();
        getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, jid, true);
        LordedexMeConversation conversation = getStorageService().getConversationItemByChat(jid);
        String name = conversation != null ? conversation.getDisplayName() : null;
        senderView.setText(name != null ? name : jid);
        messageView.setText(message.getMsg());
    }

    private void sendReply() {
        String text = replyView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        LordedexMeMessagingService.getInstance().sendMessagePacket(jid, text, false);
        finish();
    }

    private void openConversation() {
        MsgNotification notification = new MsgNotification();
        notification.setJid(jid);
        Intent intent = new Intent(this, NavigationManagerActivity.class);
        intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 4);
        intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
        startActivity(intent);
        finish();
    }
}
