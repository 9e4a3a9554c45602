package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.ImageChatLoader;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.RegularWithLink;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

public class ImageChatMessageViewHolder extends ChatMessageViewHolder {
    private ImageView messageImage;
    private TextView messageText;
    private ProgressBar progressBar = null;

    public static ImageChatMessageViewHolder newInstance(ViewGroup parent,
                                                         ConversationView conversationView,
                                                         NewConversationRecyclerViewAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ImageChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }

    public ImageChatMessageViewHolder(Context context,
                                      View view,
                                      ConversationView conversationView,
                                      NewConversationRecyclerViewAdapter adapter) {
        super(context, view, conversationView, adapter);

        if (contentContainer != null) {
            messageImage = new ImageView(contentContainer.getContext());
            messageText = new TextView(contentContainer.getContext());

            messageImage.setOnClickListener(v -> {
                conversationView.openContentInGallery(lordedexMeMessage.getChat(), lordedexMeMessage.getMsgId());
            });

            messageText.setLinkTextColor(ResoursesUtils.getColor(contentContainer.getContext(), R.color.link_color));

            configureImageViewLayoutParams(messageImage);

            contentContainer.addView(messageImage);
            contentContainer.addView(messageText);
        }
    }

    @Override
    void initContent() {
        if (contentContainer != null) {
            configureTextViewLayoutParams(messageText);

            if (lordedexMeMessage.getMsg() != null && !lordedexMeMessage.getMsg().isEmpty()) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
                new RegularWithLink(view).getSuperMessage(lordedexMeMessage.getMsg(), false, messageText);
            } else {
                messageText.setVisibility(View.GONE);
            }

            LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), messageText);
        }
    }

    public ImageView getMessageImage() {
        return messageImage;
    }

    public void loadImage() {
        if(!lordedexMeMessage.isFromChanel()){
            ImageChatLoader.getInstance().loadImage(lordedexMeMessage,messageImage,progressBar,false,null,true);
        } else {
            ImageChatLoader.getInstance().loadImage(lordedexMeMessage,messageImage,progressBar,true,null,true);
        }
    }
}
