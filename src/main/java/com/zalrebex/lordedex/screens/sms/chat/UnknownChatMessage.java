/*
 * Shows a placeholder for a message of an unsupported type. It consists of a fixed "not supported"
 * drawable, which opens the chat gallery at this message when tapped, and a text built from two
 * string resources. checkMessageForURL may turn parts of that text into links. Nothing is built
 * when there is no container.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

public class UnknownChatMessage extends ChatMessage {
    @Override
    void initContent() {
        if (contentContainer != null) {
            ImageView imageView = new ImageView(contentContainer.getContext());
            TextView textView = new TextView(contentContainer.getContext());
            configureTextViewLayoutParams(textView);
            configureImageViewLayoutParams(imageView);
            // The text is a leading newline, the unknown-type notice, a blank line, and then the
            // download-link string.
            String text = "\n" + ResoursesUtils.getString(textView.getContext(), R.string.text_for_unknown_type_message).concat("\n\n");
            text = text.concat(ResoursesUtils.getString(textView.getContext(), R.string.link_to_download_android_app));
            textView.setText(text);
            loadImage(imageView);
            imageView.setOnClickListener(v -> view.openContentInGallery(message.getChat(), message.getMsgId()));
            // The link color is set before checkMessageForURL, so any links it creates use it.
            textView.setLinkTextColor(ResoursesUtils.getColor(contentContainer.getContext(), R.color.link_color));
            LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), textView);
            contentContainer.addView(imageView);
            contentContainer.addView(textView);
        }
    }

    public UnknownChatMessage(Context context, ConversationView view) {
        super(context, view);
    }

    private void loadImage(ImageView imageView) {
        view.loadImageFromDrawable(message, imageView, R.drawable.msg_not_supported);
    }
}
