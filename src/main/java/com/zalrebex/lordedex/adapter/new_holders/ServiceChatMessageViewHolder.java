package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;

public class ServiceChatMessageViewHolder extends ChatMessageViewHolder {
    private TextView serviceMessageText;

    public static ServiceChatMessageViewHolder newInstance(ViewGroup parent, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ServiceChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }

    private ServiceChatMessageViewHolder(Context context, View view, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        super(context, view, conversationView, adapter);

        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_view_system, contentContainer, true);
        serviceMessageText = contentContainer.findViewById(R.id.group_info_text);
    }

    @Override
    void initContent() {
        serviceMessageText.setText(lordedexMeMessage.getMsg());
    }

    @Override
    public void handleMessageClick() { }

    @Override
    protected void configureIsIncomingState() {
        messageContainer.setGravity(Gravity.CENTER);

        replyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        messageInfoLayout.setVisibility(View.GONE);
    }
}
