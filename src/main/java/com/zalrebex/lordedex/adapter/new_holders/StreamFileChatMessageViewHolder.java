/*
 * Renders a streamed video or file chat message as a preview image with a centred play button,
 * followed by a text view for the message text. The field initialisers create the views, the
 * constructor nests them in the inherited content container, and initContent sizes the preview
 * according to the current chat. bind hands the message to the parent and then formats its text
 * with links. getVideoPreview and the play icon's click both go through the ConversationView,
 * which fills the preview from the message and plays the stream.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.RegularWithLink;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;

public class StreamFileChatMessageViewHolder extends ChatMessageViewHolder {

    private ImageView playIcon;
    /**
     * These initialisers run after the parent constructor returns and before the constructor body,
     * so contentContainer already exists when they read its context.
     */
    private ImageView videoPreview = new ImageView(contentContainer.getContext());
    private TextView messageText = new TextView(contentContainer.getContext());
    private RelativeLayout videoView = new RelativeLayout(contentContainer.getContext());

    private StreamFileChatMessageViewHolder(Context context, View itemView, ConversationView view, NewConversationRecyclerViewAdapter adapter) {
        super(context, itemView, view, adapter);
        configureVideoViewLayoutParams(videoView);
        playIcon = new ImageView(contentContainer.getContext());
        playIcon.setImageDrawable(ResoursesUtils.getDrawable(playIcon.getContext(), R.drawable.play_button));
        configurePlayIconLayoutParams(playIcon);
        playIcon.setOnClickListener(v -> loadVideo());
        videoView.addView(videoPreview);
        videoView.addView(playIcon);
        contentContainer.addView(videoView);
        contentContainer.addView(messageText);
    }

    @Override
    void initContent() {
        RelativeLayout.LayoutParams params;
        // The preview gets a fixed 270 dp width with a wrapping height when there is no current
        // chat, the chat is not a channel, or the conversation jid contains "sid"; any other
        // channel gets full width and a fixed 270 dp height.
        if (LordedexMeMessagingService.getInstance().getCurrChat() == null
            || !LordedexMeMessagingService.getInstance().getCurrChat().isChannel()
            || (LordedexMeMessagingService.getInstance().getCurrChat() != null
                && LordedexMeMessagingService.getInstance().getCurrChat().getConversationJid().contains("sid"))) {
            params = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(270),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    LordedexMeUtils.dpToPx(270));
        }
        videoPreview.setLayoutParams(params);
        // CENTER_INSIDE together with adjustViewBounds keeps the aspect ratio of the preview
        // within those bounds.
        videoPreview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        videoPreview.setAdjustViewBounds(true);
    }

    public static StreamFileChatMessageViewHolder newInstance(ViewGroup parent, ConversationView view, NewConversationRecyclerViewAdapter adapter) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_base, null, false);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new StreamFileChatMessageViewHolder(parent.getContext(), itemView, view, adapter);
    }

    @Override
    public void bind(LordedexMeMessage lordedexMeMessage) {
        // setMsgText reads the inherited message field, so it runs after the parent bind.
        super.bind(lordedexMeMessage);
        setMsgText(messageText);
    }

    /**
     * Returns nothing: it asks the ConversationView to load this message's image into
     * videoPreview, passing the dark gradient drawable along with it.
     */
    public void getVideoPreview() {
            view.loadImageFromBase64(this.lordedexMeMessage, videoPreview, R.drawable.vertikal_gradient_dark);
    }

    public ImageView getImageView() {
        return videoPreview;
    }

    /**
     * Uses black text and the link colour, then lets RegularWithLink write the parsed message text
     * into the given view.
     */
    private void setMsgText(TextView txt) {

        String s = this.lordedexMeMessage.getTextFromXmlMSG();

        txt.setTextColor(ResoursesUtils.getColor(txt.getContext(), R.color.color_black));
        txt.setLinkTextColor(ResoursesUtils.getColor(txt.getContext(), R.color.link_color));
        new RegularWithLink(view).getSuperMessage(s, false, txt);
    }

    private void configureVideoViewLayoutParams(RelativeLayout videoView) {
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes the play button a 70 dp square centred over the preview inside the wrapping
     * RelativeLayout.
     */
    private void configurePlayIconLayoutParams(ImageView playIcon) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.width = LordedexMeUtils.dpToPx(70);
        layoutParams.height = LordedexMeUtils.dpToPx(70);
        playIcon.setLayoutParams(layoutParams);
    }

    /**
     * Wired to the play icon's click, so playback is always for the message bound at the time of
     * the tap.
     */
    private void loadVideo() {
        view.playStreamFile(this.lordedexMeMessage);
    }

}
