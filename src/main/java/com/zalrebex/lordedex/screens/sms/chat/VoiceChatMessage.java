/*
 * Renders a voice message from an inflated layout with a play button, a reload button, a progress
 * bar, a duration label and a seek bar. One listener object connects the playback service and the
 * seek bar. The service pushes progress through it, each progress change updates the play or pause
 * icon and the time label, and releasing a drag asks the service to seek. Tapping play downloads
 * the file for statuses -3 and -4, and starts playback otherwise. setUploadDownLoadView sets the
 * starting visibility from the message status.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;

import java.io.IOException;

public class VoiceChatMessage extends ChatMessage implements EngineServices {

    private ImageView playBtn;
    private ImageView reload;
    private ProgressBar progressBar;
    private TextView voiceDuration;
    private SeekBar playerSeekBar;
    private AwsEventCallback awsEventCallback;

    /**
     * Registered as the seek bar's change listener in initContent and handed to the service in
     * play, so the service and the bar share this one object.
     */
    private IMediaRecordAndPlayService.AudioStateListener audioStateListener = new IMediaRecordAndPlayService.AudioStateListener() {

        @Override
        public void onStop() {
            playBtn.setImageResource(R.drawable.vois_msg_play);
        }

        @Override
        public void setProgress(int progress) {
            playerSeekBar.setProgress(progress);
        }

        @Override
        public int getProgress() {
            return playerSeekBar.getProgress();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This fires both for user drags and for setProgress calls from the service, so the
            // icon follows the service's paused or stopped state on every tick.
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
            // Seeking happens only when the drag ends, not while the thumb moves.
            getRecordService().seekToPos(message.getFilePath(), message.getMsgId());
        }
    };

    VoiceChatMessage(Context context, ConversationView view) {
        super(context, view);
    }

    @Override
    void initContent() {
        LayoutInflater inflater = LayoutInflater.from(contentContainer.getContext());
        // With attachToRoot set to true, inflate returns the container itself, so the lookups
        // below search the whole container.
        View playView = inflater.inflate(R.layout.message_view_voice, contentContainer, true);
        playBtn = (ImageView) playView.findViewById(R.id.voice_play_button);
        voiceDuration = (TextView) playView.findViewById(R.id.voice_duration);
        progressBar = (ProgressBar) playView.findViewById(R.id.file_progress_bar);
        reload = (ImageView) playView.findViewById(R.id.reload_button_incoming);
        playerSeekBar = (SeekBar) playView.findViewById(R.id.player_seek_bar);
        playerSeekBar.setOnSeekBarChangeListener(audioStateListener);
        playBtn.setOnClickListener(v -> loadVoiceMessage());
        setUploadDownLoadView();
    }

    private void loadVoiceMessage() {
        // Both statuses lead to a download, whether the message is incoming or not. The progress
        // bar is shown even when signalling is not registered and nothing starts.
        if (message.getMsgStatus() == -3 || message.getMsgStatus() == -4) {
            progressBar.setVisibility(View.VISIBLE);
            if (Engine.getInstance().getSignallingService().isRegistered()) {
                Engine.getInstance().getMessagingService().downloadFile(message, awsEventCallback);
            }
        } else {
            // Here playback begins straight away, and the progress bar is hidden.
            awsEventCallback = null;
            progressBar.setVisibility(View.GONE);
            play();
        }
    }

    private void play() {
        try {
            getRecordService().playMedia(message.getFilePath(), message.getMsgId(), audioStateListener);
            // The icon is chosen from the paused state the service reports after playMedia
            // returns. On an IOException, only the stack trace is printed, and the icon keeps its
            // previous image.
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
        // For -4 the reload button replaces play, for -3 the play button takes the download icon,
        // and for -2 only the progress bar shows. Statuses -1 through 2 are playable and show the
        // recorded duration of the file, formatted by millisToShortDHMS. Any other status keeps
        // the inflated layout's defaults.
        switch (message.getMsgStatus()) {
            case -4:
                playBtn.setVisibility(View.GONE);
                reload.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                voiceDuration.setVisibility(View.GONE);
                break;
            case -3:
                playBtn.setImageDrawable(ResoursesUtils.getDrawable(playBtn.getContext(), R.drawable.download_icon));
                voiceDuration.setVisibility(View.GONE);
                break;
            case -2:
                playBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                voiceDuration.setVisibility(View.GONE);
                break;
            case -1:
            case 0:
            case 1:
            case 2:
                playBtn.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                voiceDuration.setVisibility(View.VISIBLE);
                voiceDuration.setText(DateTimeUtils.millisToShortDHMS(getRecordService().getRecordDuration(message.getFilePath())));
                break;
            default:
                break;
        }
    }
}
