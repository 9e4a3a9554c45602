/*
 * Builds a location message row in code: a fixed map drawable followed by an empty text view, in
 * that order. Tapping the map passes the message's info string to the view's openLocation. The
 * location itself is therefore read from that string, not from the image.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;

public class LocationChatMessage extends ChatMessage {

    public LocationChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }

    @Override
    void initContent() {
        // Nothing is added when the container is null.
        if (contentContainer != null) {
            ImageView imageView = new ImageView(contentContainer.getContext());
            TextView messageView = new TextView(contentContainer.getContext());

            configureTextViewLayoutParams(messageView);
            configureImageViewLayoutParams(imageView);

            messageView.setTextColor(ResoursesUtils.getColor(messageView.getContext(), R.color.color_black));
            messageView.setText("");

            imageView.setImageDrawable(ResoursesUtils.getDrawable(imageView.getContext(), R.drawable.map));

            imageView.setOnClickListener(v -> view.openLocation(message.getMsgInfo()));

            contentContainer.addView(imageView);
            contentContainer.addView(messageView);
        }
    }
}
