package com.zalrebex.lordedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;

/**
 * The media buttons (of a headset) while the music player of a chat holds them: play/pause, next
 * and previous steer that player.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        AudioPlayerPresenter player = AudioPlayerPresenter.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.playAudioPlayer();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.playAudioPlayer();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.playNextFile();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.playPreviousFile();
                break;
            default:
                break;
        }
    }
}
