/*
 * Renders a video message. A RelativeLayout holds the base64 preview, a centered 70dp play icon
 * and a progress bar, and a caption sits below it. setUploadDownLoadView picks the icon's drawable
 * and visibility from the message status. Tapping the icon calls loadVideo, which either opens the
 * gallery or starts a download or upload. The playIcon field is shared by initContent, loadVideo
 * and the status switch. The progress bar's layout and the status switch are both posted to the
 * main looper in that order, so the status decides the final visibility.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

@Deprecated
class VideoChatMessage extends ChatMessage {

    /**
     * Only ever cleared in the shown code, then passed to downloadFile.
     */
    private AwsEventCallback awsEventCallback;

    VideoChatMessage(Context context, ConversationView view) {
        super(context, view);
    }

    ImageView playIcon;

    @Override
    void initContent() {
        ImageView imageView = new ImageView(contentContainer.getContext());
        configureImageViewLayoutParams(imageView);

        RelativeLayout videoContainer = new RelativeLayout(contentContainer.getContext());
        configureVideoViewLayoutParams(videoContainer);

        playIcon = new ImageView(contentContainer.getContext());
        playIcon.setImageDrawable(ResoursesUtils.getDrawable(playIcon.getContext(),R.drawable.play_button));
        configurePlayIconLayoutParams(playIcon);
        // Hidden until setUploadDownLoadView decides whether it should appear.
        playIcon.setVisibility(View.GONE);

        ProgressBar progressBar = new ProgressBar(contentContainer.getContext());
        progressBar.setProgress(2);
        configureProgressbarLayoutParams(progressBar);

        TextView textView = new TextView(contentContainer.getContext());
        configureMsgViewLayoutParams(textView);

        // The preview is decoded from the message's base64 data. The deletet_file drawable is what
        // loadImageFromBase64 receives as its fallback.
        getVideoPreview(imageView);
        playIcon.setOnClickListener(v -> loadVideo(progressBar));

        videoContainer.addView(imageView);
        videoContainer.addView(playIcon);
        videoContainer.addView(progressBar);

        contentContainer.addView(videoContainer);
        contentContainer.addView(textView);

        // The caption is set after the views are added. Being in the container by then lets a GONE
        // caption drop out of the layout along with its top margin.
        setMsgText(textView);
        LordedexMeStringUtils.checkMessageForURL(contentContainer.getContext(), textView);
        setUploadDownLoadView(playIcon, progressBar);
    }

    private void getVideoPreview(ImageView imageView) {
        view.loadImageFromBase64(message, imageView, R.drawable.deletet_file);
    }

    private void configureVideoViewLayoutParams(RelativeLayout videoView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoView.setLayoutParams(params);
    }

    private void configurePlayIconLayoutParams(ImageView imageView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(70), LordedexMeUtils.dpToPx(70));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
    }

    private void configureProgressbarLayoutParams(ProgressBar progressBar) {
        // Posted rather than run directly, so the bar starts hidden. The status runnable posted
        // later in initContent runs after this one and can show the bar again, as status -2 does.
        new Handler(Looper.getMainLooper()).post(() -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(70), LordedexMeUtils.dpToPx(70));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setVisibility(View.GONE);
            progressBar.setLayoutParams(params);
        });
    }

    private void configureMsgViewLayoutParams(TextView textView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp gap separates the caption from the video block.
        params.topMargin = LordedexMeUtils.dpToPx(8);
        textView.setLayoutParams(params);
    }

    private void setMsgText(TextView messageText) {
        messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
        messageText.setLinkTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.link_color));
        // An empty or null caption hides the text view entirely.
        if (message.getMsg() != null && !message.getMsg().isEmpty()) {
            messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
            String urlSmiley = ChatUtils.parseEmojis(message.getMsg());
            if (urlSmiley == null) {
                messageText.setText(LordedexMeStringUtils.emptyValue());
            } else {
                messageText.setText(Html.fromHtml(urlSmiley, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));
            }
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    private void loadVideo(ProgressBar progressBar) {
        // Statuses other than -4 and -3 open the gallery. For -4 and -3, the progress bar is shown
        // and the icon hidden. A transfer starts only when signalling is registered; otherwise the
        // bar stays visible and the icon stays hidden. Incoming messages download, and outgoing
        // ones upload.
        if (message.getMsgStatus() != -4 && message.getMsgStatus() != -3) {
            awsEventCallback = null;
            progressBar.setVisibility(View.GONE);
            view.openContentInGallery(message.getChat(), message.getMsgId());
        } else {
            progressBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            if (Engine.getInstance().getSignallingService().isRegistered()) {
                if (message.isIncoming()) {
                    Engine.getInstance().getMessagingService().downloadFile(message, awsEventCallback);
                } else {
                    Engine.getInstance().getMessagingService().uploadFile(message);
                }
            }
        }
    }


    private void setUploadDownLoadView(final ImageView playButton, final ProgressBar progressBar) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // For -4 the icon uses the resend drawable, and for -3 the download drawable. For -2
            // only the progress bar shows, and for -1 through 2 the plain play icon shows. Any
            // other status leaves the views as initContent and the earlier posted runnable left
            // them.
            switch (message.getMsgStatus()) {
                case -4:
                    progressBar.setVisibility(View.GONE);
                    playButton.setImageDrawable(ResoursesUtils.getDrawable(playButton.getContext(), R.drawable.vois_msg_resend));
                    playButton.setVisibility(View.VISIBLE);
                    break;
                case -3:
                    playButton.setImageDrawable(ResoursesUtils.getDrawable(playButton.getContext(), R.drawable.download_icon));
                    playButton.setVisibility(View.VISIBLE);
                    break;
                case -2:
                    progressBar.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case -1:
                case 0:
                case 1:
                case 2:
                    progressBar.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });
    }
}
