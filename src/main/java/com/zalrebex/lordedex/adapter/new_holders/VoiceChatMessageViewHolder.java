/*
 * Shows a voice chat message with a play button, seek bar, duration text, progress bar and reload
 * icon inflated from message_view_voice. One listener object serves both as the seek bar's change
 * listener and as the audio state callback given to the record-and-play service, so playback
 * progress and user seeking flow through the same methods. initContent sets the visible controls
 * from the message status. A play-button tap either starts a download or starts playback.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;

import java.io.IOException;

public class VoiceChatMessageViewHolder extends ChatMessageViewHolder implements EngineServices {

    private SeekBar playerSeekBar;
    private ImageView playBtn;
    private TextView voiceDuration;
    private ProgressBar progressBar;
    private ImageView reload;
    private AwsEventCallback awsEventCallback;

    /**
     * It is attached to the seek bar in the constructor and passed to playMedia, so the service
     * and the seek bar both drive these callbacks.
     */
    private IMediaRecordAndPlayService.AudioStateListener audioStateListener = new IMediaRecordAndPlayService.AudioStateListener() {

        @Override
        public void onStop() {
            playBtn.setImageResource(R.drawable.vois_msg_play);
        }

        @Override
        public void setProgress(int max) {
            playerSeekBar.setProgress(max);
        }

        @Override
        public int getProgress() {
            return playerSeekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs on every progress change, including ones pushed by the service through
            // setProgress, so the icon follows the service's paused/stopped state. The time shown
            // is the raw getCurrentPlayTime value, not formatted like the duration set in
            // setUploadDownLoadView.
            if (getRecordService().isPlayPaused() || getRecordService().isStoped()) {
                playBtn.setImageResource(R.drawable.vois_msg_play);
            } else {
                playBtn.setImageResource(R.drawable.audio_file_msg_pause);
            }
            voiceDuration.setText(String.valueOf(getRecordService().getCurrentPlayTime()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            playBtn.setImageResource(R.drawable.vois_msg_play);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the file path and message id are passed, not the seek bar position.
            getRecordService().seekToPos(lordedexMeMessage.getFilePath(), lordedexMeMessage.getMsgId());
        }

    };

    public static VoiceChatMessageViewHolder newInstance(ViewGroup parentView, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        Context context = parentView.getContext();
        View mainView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.message_view_base, null, false);
        mainView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VoiceChatMessageViewHolder(context, mainView, conversationView, adapter);
    }

    private VoiceChatMessageViewHolder(Context context, View mainView, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter) {
        super(context, mainView, conversationView, adapter);

        LayoutInflater inflater = LayoutInflater.from(contentContainer.getContext());
        // With attachToRoot true, inflate returns contentContainer itself, so the lookups below
        // search the whole container. This local view also shadows the inherited view field inside
        // the constructor.
        View view = inflater.inflate(R.layout.message_view_voice, contentContainer, true);

        playBtn = (ImageView) view.findViewById(R.id.voice_play_button);
        voiceDuration = (TextView) view.findViewById(R.id.voice_duration);
        progressBar = (ProgressBar) view.findViewById(R.id.file_progress_bar);
        reload = (ImageView) view.findViewById(R.id.reload_button_incoming);
        playerSeekBar = (SeekBar) view.findViewById(R.id.player_seek_bar);
        playerSeekBar.setOnSeekBarChangeListener(audioStateListener);
        playBtn.setOnClickListener(v -> loadVoiceMessage());
    }

    @Override
    void initContent() {
        setUploadDownLoadView();
    }

    private void loadVoiceMessage() {
        // Statuses -3 and -4 start a download, but only while the signalling service reports
        // registered; otherwise the tap does nothing. Every other status clears the callback,
        // hides the bar and plays.
        if (lordedexMeMessage.getMsgStatus() == -3 || lordedexMeMessage.getMsgStatus() == -4) {
            if (Engine.getInstance().getSignallingService().isRegistered()) {
                progressBar.setVisibility(View.VISIBLE);
                Engine.getInstance().getMessagingService().downloadFile(lordedexMeMessage, awsEventCallback);
            }
        } else {
            awsEventCallback = null;
            progressBar.setVisibility(View.GONE);
            play();
        }
    }

    /**
     * The icon is chosen after playMedia returns, from the service's paused state. If playMedia
     * throws IOException, the stack trace is printed and the icon stays unchanged.
     */
    private void play() {
        try {
            getRecordService().playMedia(lordedexMeMessage.getFilePath(), lordedexMeMessage.getMsgId(), audioStateListener);
            if (getRecordService().isPlayPaused()) {
                playBtn.setImageResource(R.drawable.vois_msg_play);
            } else {
                playBtn.setImageResource(R.drawable.audio_file_msg_pause);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setUploadDownLoadView() {
        // Each status shows one control set. -3 shows a download icon, -4 shows reload, -2 shows
        // only the progress bar, and -1 to 2 show play plus duration. The -2 case leaves reload
        // untouched, and any unlisted status changes nothing, so a reused holder can keep the
        // previous message's state there.
        switch (lordedexMeMessage.getMsgStatus()) {
            case -3:
                playBtn.setImageDrawable(ResoursesUtils.getDrawable(playBtn.getContext(), R.drawable.download_icon));
                playBtn.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                voiceDuration.setVisibility(View.GONE);
                break;
            case -2:
                playBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                voiceDuration.setVisibility(View.GONE);
                break;
            case -4:
                playBtn.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                voiceDuration.setVisibility(View.GONE);
                break;
            case -1:
            case 0:
            case 1:
            case 2:
                playBtn.setImageDrawable(ResoursesUtils.getDrawable(playBtn.getContext(), R.drawable.vois_msg_play));
                playBtn.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                voiceDuration.setVisibility(View.VISIBLE);
                // getRecordDuration reads the length of the local file and millisToShortDHMS
                // formats it, so this case assumes the file is present.
                voiceDuration.setText(DateTimeUtils.millisToShortDHMS(getRecordService().getRecordDuration(lordedexMeMessage.getFilePath())));
                break;
            default:
                break;
        }
    }

}
