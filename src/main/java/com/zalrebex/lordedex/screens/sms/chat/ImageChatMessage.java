/*
 * Builds an image message row in code from two views. The first is an ImageView that the view
 * fills from the message's base64 data. The second is a caption TextView that renders emoji markup
 * as HTML and marks URLs. Tapping the image opens the chat's content in the gallery at this
 * message's id.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

@Deprecated
public class ImageChatMessage extends ChatMessage {

    public ImageChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }

    @Override
    void initContent() {
        // With no content container, nothing is built and the row stays empty.
        if (contentContainer != null) {
            ImageView imageView = new ImageView(contentContainer.getContext());
            TextView messageView = new TextView(contentContainer.getContext());

            configureTextViewLayoutParams(messageView);
            configureImageViewLayoutParams(imageView);


            // A null or empty caption hides the text view instead of leaving a blank line. A null
            // result from emoji parsing falls back to the empty value.
            if (message.getMsg() != null && !message.getMsg().isEmpty()) {
                messageView.setTextColor(ResoursesUtils.getColor(messageView.getContext(), R.color.color_black));
                    String xmlMessage = ChatUtils.parseEmojis(message.getMsg());
                messageView.setText(xmlMessage == null ? LordedexMeStringUtils.emptyValue() :
                        Html.fromHtml(xmlMessage, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));
            }
            else {
                messageView.setVisibility(View.GONE);
            }

            loadImage(imageView);

            imageView.setOnClickListener(v -> {
                view.openContentInGallery(message.getChat(), message.getMsgId());
            });

            messageView.setLinkTextColor(ResoursesUtils.getColor(contentContainer.getContext(), R.color.link_color));
            LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), messageView);

            // The image is added before the caption, which fixes their order in the container.
            contentContainer.addView(imageView);
            contentContainer.addView(messageView);
        }
    }

    private void loadImage(ImageView imageView) {
        view.loadImageFromBase64(message, imageView, R.drawable.deletet_file);
    }
}
