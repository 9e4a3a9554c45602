/*
 * Shows a placeholder for a message whose type cannot be displayed, made of an image and a notice
 * text followed by a second string resource. The constructor adds both views to the content
 * container, and initContent sets their layout, text and click handling on each bind. loadImage
 * asks the conversation view to draw the msg_not_supported drawable into the image. Tapping the
 * image opens the bound message in the gallery.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

public class UnknownChatMessageViewHolder extends ChatMessageViewHolder {

    private ImageView messageImage;
    private TextView messageText;

    /**
     * Inflates the same base layout as the text holder, with the same full-width, wrap-content
     * frame parameters.
     */
    public static UnknownChatMessageViewHolder newInstance(ViewGroup parent,
                                                           ConversationView conversationView,
                                                           NewConversationRecyclerViewAdapter adapter) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UnknownChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }

    /**
     * Both views are created in code rather than found in the layout, and are appended after
     * whatever the base layout already holds. This happens only when a container exists.
     */
    private UnknownChatMessageViewHolder(Context context, View itemView,
                                         ConversationView conversationView,
                                         NewConversationRecyclerViewAdapter adapter) {
        super(context, itemView, conversationView, adapter);
        if (contentContainer != null) {
            messageImage = new ImageView(contentContainer.getContext());
            messageText = new TextView(contentContainer.getContext());
            messageImage.setOnClickListener(v -> conversationView.openContentInGallery(lordedexMeMessage.getChat(), lordedexMeMessage.getMsgId()));
            messageText.setLinkTextColor(ResoursesUtils.getColor(contentContainer.getContext(), R.color.link_color));
            contentContainer.addView(messageImage);
            contentContainer.addView(messageText);
        }
    }

    @Override
    void initContent() {
        if (contentContainer != null) {
            configureTextViewLayoutParams(messageText);
            configureImageViewLayoutParams(messageImage);

            // A leading newline and a blank line separate the unknown-type notice from the second
            // string.
            StringBuilder builder = new StringBuilder();
            builder.append("\n" + ResoursesUtils.getString(messageText.getContext(), R.string.text_for_unknown_type_message));
            builder.append("\n\n");
            builder.append(ResoursesUtils.getString(messageText.getContext(), R.string.link_to_download_android_app));
            messageText.setText(builder.toString());
            // Replaces the listener set in the constructor. Both read lordedexMeMessage at click
            // time, so they open the message bound at that moment.
            messageImage.setOnClickListener(v -> view.openContentInGallery(lordedexMeMessage.getChat(), lordedexMeMessage.getMsgId()));
            // Runs after setText, so it sees the finished text; the link colour was set on this
            // view in the constructor.
            LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), messageText);
        }
    }

    public ImageView getMessageImage() {
        return messageImage;
    }

    /**
     * Passes the bound message, the image view and the fixed msg_not_supported drawable to the
     * conversation view, which does the drawing.
     */
    public void loadImage() {
        view.loadImageFromDrawable(lordedexMeMessage,  messageImage, R.drawable.msg_not_supported);
    }
}
