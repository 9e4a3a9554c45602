/*
 * Builds a streamed-video message row. A thumbnail, filled by the view from the message's base64
 * data, carries a centred 70dp play icon, and the message text comes after it. Tapping the play
 * icon passes the message to the view's playStreamFile. The text is taken from the message's XML
 * body, emoji-parsed and rendered as HTML. It is then linkified for web URLs, phone numbers and
 * @mentions.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.regex.Pattern;

class StreamFileChatMessage extends ChatMessage {

    private AwsEventCallback awsEventCallback;

    StreamFileChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }

    @Override
    void initContent() {
        ImageView thumbnail = new ImageView(contentContainer.getContext());
        TextView msgText = new TextView(contentContainer.getContext());

        configureImageViewLayoutParams(thumbnail);

        RelativeLayout relativeLayout = new RelativeLayout(contentContainer.getContext());
        configureVideoViewLayoutParams(relativeLayout);

        ImageView playIcon = new ImageView(contentContainer.getContext());
        playIcon.setImageDrawable(ResoursesUtils.getDrawable(playIcon.getContext(), R.drawable.play_button));
        configurePlayIconLayoutParams(playIcon);

        getVideoPreview(thumbnail);

        playIcon.setOnClickListener(view -> {
            loadVideo();
        });

        // The thumbnail is added before the play icon, so the icon draws on top of it.
        relativeLayout.addView(thumbnail);
        relativeLayout.addView(playIcon);

        contentContainer.addView(relativeLayout);

        // The text is added after the video layout, so it follows the preview in the container.
        setMsgText(msgText);
    }


    private void setMsgText(TextView messageView) {
        String xmlMSG = message.getTextFromXmlMSG();

        configureTextViewLayoutParams(messageView);

        messageView.setTextColor(ResoursesUtils.getColor(messageView.getContext(), R.color.color_black));
        messageView.setLinkTextColor(ResoursesUtils.getColor(messageView.getContext(), R.color.link_color));

        // The XML-derived text passes through UIUtils before emoji parsing. A null result shows
        // the empty value instead.
        String xmlMessage = ChatUtils.parseEmojis(UIUtils.getTextFromXmlMSG(xmlMSG));
        messageView.setText(xmlMessage == null ? LordedexMeStringUtils.emptyValue() :
                Html.fromHtml(xmlMessage, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));

        Pattern mentionPattern = null;
        // Matches @ followed by word characters, only when not preceded by a non-space and only
        // when followed by whitespace or the end. In "hi @bob" it matches @bob; in "a@bob" or
        // "@bob," it matches nothing.
        mentionPattern = Pattern.compile("(?<!(\\w|\\S))@\\w+(?!\\S)");
        // The mask form of addLinks clears existing URL spans, so it runs before the mention pass.
        // Run in the other order, the mention links would be lost.
        Linkify.addLinks(messageView, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // An empty scheme makes each link target the matched mention text itself.
        Linkify.addLinks(messageView, mentionPattern, "");

        contentContainer.addView(messageView);
    }

    private void getVideoPreview(ImageView thumbnail) {
        view.loadImageFromBase64(message, thumbnail, R.drawable.vertikal_gradient_dark);
    }

    private void configureVideoViewLayoutParams(RelativeLayout relativeLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);
    }

    private void configurePlayIconLayoutParams(ImageView playIcon) {
        // The play icon is a fixed 70dp square, converted to pixels and centred over the
        // thumbnail.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(70), LordedexMeUtils.dpToPx(70));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playIcon.setLayoutParams(layoutParams);
    }

    private void loadVideo() {
            view.playStreamFile(message);
    }
}
