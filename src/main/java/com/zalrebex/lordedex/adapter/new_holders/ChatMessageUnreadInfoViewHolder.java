package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;

public class ChatMessageUnreadInfoViewHolder extends ChatMessageViewHolder {
    public static ChatMessageUnreadInfoViewHolder newInstance(ViewGroup parent, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ChatMessageUnreadInfoViewHolder(parent.getContext(), view, conversationView, adapter);
    }
    
    private ChatMessageUnreadInfoViewHolder(Context context, View view, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        super(context, view, conversationView, adapter);

        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_row_unread_info, contentContainer, true);
    }

    @Override
    void initContent() { }

    @Override
    protected void configureIsIncomingState() {
        messageContainer.setGravity(Gravity.CENTER);

        replyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        messageInfoLayout.setVisibility(View.GONE);
    }
}
