/*
 * Shows a video chat message as a preview image with a centred play icon and progress bar, plus
 * optional caption text below. The constructor builds the views in code and adds them to the
 * inherited contentContainer. initContent then sizes the preview for the current
 * lordedexMeMessage, wires the play click, fills the caption and schedules the status-based
 * icon/progress state. Playback and preview decoding are handed to the inherited ConversationView
 * field view.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.RegularWithLink;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

public class VideoChatMessageViewHolder extends ChatMessageViewHolder {

    private ImageView playIcon;
    private ProgressBar progressBar;
    private AwsEventCallback awsEventCallback;

    /**
     * Field initializers run only after the superclass constructor returns, so this relies on
     * contentContainer already being set by then.
     */
    private ImageView videoPreview = new ImageView(contentContainer.getContext());
    private TextView msg;

    /**
     * Inflates the shared base message layout with no parent, so the layout params are set here:
     * full width, height wrapping its content.
     */
    public static VideoChatMessageViewHolder newInstance(ViewGroup parentView, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        Context context = parentView.getContext();
        View mainView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.message_view_base, null, false);
        mainView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VideoChatMessageViewHolder(context, mainView, conversationView, adapter);
    }

    private VideoChatMessageViewHolder(Context context, View mainView, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        super(context, mainView, conversationView, adapter);
        RelativeLayout relativeLayout = new RelativeLayout(contentContainer.getContext());
        configureVideoViewLayoutParams(relativeLayout);

        playIcon = new ImageView(contentContainer.getContext());
        playIcon.setImageDrawable(ResoursesUtils.getDrawable(playIcon.getContext(), R.drawable.play_button));
        configurePlayIconLayoutParams(playIcon);
        // Hidden until setUploadDownLoadView decides from the message status whether it should
        // show.
        playIcon.setVisibility(View.GONE);

        progressBar = new ProgressBar(contentContainer.getContext());
        progressBar.setProgress(2);
        // The bar is added below while still visible with the default params RelativeLayout gives
        // a child added without params; the posted task later hides and centres it.
        configureProgressbarLayoutParams(progressBar);

        msg = new TextView(contentContainer.getContext());
        configureMsgViewLayoutParams(msg);

        // Added in this order, so the play icon and progress bar are drawn over the preview. The
        // caption goes into contentContainer after the video block.
        relativeLayout.addView(videoPreview);
        relativeLayout.addView(playIcon);
        relativeLayout.addView(progressBar);
        contentContainer.addView(relativeLayout);
        contentContainer.addView(msg);
    }

    /**
     * Called per bound message; every view it touches is reused across messages, so each call
     * resets click, text, size and status state.
     */
    @Override
    void initContent() {
        configureImageViewLayoutParams1(videoPreview);
        playIcon.setOnClickListener(v -> loadVideo(progressBar));
        setMsgText(msg);
        LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), msg);
        setUploadDownLoadView(playIcon, progressBar);
    }

    /**
     * Returns nothing; it asks the conversation view to decode the message's base64 image into the
     * preview, passing deletet_file as the drawable argument.
     */
    public void getVideoPreview() {
        view.loadImageFromBase64(lordedexMeMessage, videoPreview, R.drawable.deletet_file);
    }

    public ImageView getPlayIcon() {
        return playIcon;
    }

    /**
     * Three cases. A channel message whose chat string contains "sid" gets 270dp width and wrapped
     * height. Any other channel message gets full width and 270dp height. A non-channel message
     * gets 270dp width and wrapped height. With CENTER_INSIDE and adjustViewBounds, a wide frame
     * in the full-width case is shrunk to fit inside the 270dp height without cropping.
     */
    private void configureImageViewLayoutParams1(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams;
        if (lordedexMeMessage.isFromChanel()) {
            if (lordedexMeMessage.getChat() != null && lordedexMeMessage.getChat().contains("sid")) {
                layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(270), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(270));
            }
        } else {
            layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(270), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
    }

    private void configureVideoViewLayoutParams(RelativeLayout videoView) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(layoutParams);
    }

    private void configurePlayIconLayoutParams(ImageView playIcon) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(70), LordedexMeUtils.dpToPx(70));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playIcon.setLayoutParams(layoutParams);
    }

    private void configureProgressbarLayoutParams(ProgressBar progressBar) {
        // Posted to the main looper, so these params and the GONE state apply after the
        // constructor has already added the bar.
        new Handler(Looper.getMainLooper()).post(() -> {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(70), LordedexMeUtils.dpToPx(70));
            progressBar.setVisibility(View.GONE);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams);
        });
    }

    private void configureMsgViewLayoutParams(TextView msgTextView) {
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RelativeLayout.LayoutParams) layoutParams).topMargin = LordedexMeUtils.dpToPx(8);
        msgTextView.setLayoutParams(layoutParams);
    }


    /**
     * A null or empty message hides the caption entirely. Otherwise RegularWithLink formats the
     * text into the view, and initContent then runs the URL check on the result.
     */
    private void setMsgText(TextView msgTextView) {
        msgTextView.setTextColor(ResoursesUtils.getColor(msgTextView.getContext(), R.color.color_black));
        msgTextView.setLinkTextColor(ResoursesUtils.getColor(msgTextView.getContext(), R.color.link_color));
        if (lordedexMeMessage.getMsg() == null || lordedexMeMessage.getMsg().isEmpty()) {
            msgTextView.setVisibility(View.GONE);
        } else {
            msgTextView.setVisibility(View.VISIBLE);
            msgTextView.setTextColor(ResoursesUtils.getColor(msgTextView.getContext(), R.color.color_black));
            RegularWithLink regularWithLink = new RegularWithLink(this.view);
            regularWithLink.getSuperMessage(lordedexMeMessage.getMsg(), false, msgTextView);
        }
    }

    /**
     * The progress bar argument is not read. Playback is delegated entirely to the conversation
     * view with the current message.
     */
    private void loadVideo(ProgressBar progressBar1) {
        view.playVideoLikeStreamFile(lordedexMeMessage);
    }

    private void setUploadDownLoadView(ImageView imageView, ProgressBar progressBar2) {
        // Posted, so lordedexMeMessage is read when the task runs, not when initContent was called.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Outcomes by status: -2 shows the bar and hides the icon. Statuses -1 to 2 always end
            // with the play icon visible and the bar hidden, whether or not the file exists. For
            // -3, a missing file shows the play icon, while an existing file falls into -2 and
            // shows the bar. For -4, a missing file shows the resend icon; an existing file, or an
            // unlisted status, leaves the views as they were.
            switch (lordedexMeMessage.getMsgStatus()) {
                case -4:
                    if (!LordedexMeFileUtils.isFileExist(lordedexMeMessage.getFilePath())) {
                        progressBar2.setVisibility(ProgressBar.GONE);
                        imageView.setImageDrawable(ResoursesUtils.getDrawable(imageView.getContext(), R.drawable.vois_msg_resend));
                        imageView.setVisibility(ImageView.VISIBLE);
                    }
                    break;
                case -1:
                case 0:
                case 1:
                case 2:
                    if (LordedexMeFileUtils.isFileExist(lordedexMeMessage.getFilePath())) {
                        imageView.setImageDrawable(ResoursesUtils.getDrawable(imageView.getContext(), R.drawable.play_button));
                        imageView.setVisibility(ImageView.VISIBLE);
                        progressBar2.setVisibility(ProgressBar.GONE);
                        break;
                    }
                    // falls through when the file is missing
                case -3:
                    if (!LordedexMeFileUtils.isFileExist(lordedexMeMessage.getFilePath())) {
                        imageView.setImageDrawable(ResoursesUtils.getDrawable(imageView.getContext(), R.drawable.play_button));
                        imageView.setVisibility(ImageView.VISIBLE);
                        progressBar2.setVisibility(ProgressBar.GONE);
                        break;
                    }
                    // falls through when the file already exists
                case -2:
                    imageView.setImageDrawable(ResoursesUtils.getDrawable(imageView.getContext(), R.drawable.play_button));
                    progressBar2.setVisibility(ProgressBar.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        });
    }

}
