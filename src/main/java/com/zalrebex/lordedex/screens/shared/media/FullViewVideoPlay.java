/*
 * Plays one video from a URI string passed in the launching intent, with a media controller and a
 * spinner that shows while the video loads. onCreate reads the extra, binds the views, and calls
 * setPlayButtonListener, which sets the URI and calls start at once. It then registers a prepared
 * listener that hides the spinner. That listener also attaches an info listener that shows and
 * hides the spinner around buffering pauses.
 */
package com.zalrebex.lordedex.screens.shared.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;

public class FullViewVideoPlay extends AppCompatActivity {

    /**
     * Intent extra key whose string value is parsed as the video URI in onCreate.
     */
    public static final String BUNDLE_FILE_URLPATTH = "file_urlpath";
    private VideoView videoView;
    private Button playButton;
    private MediaController mediaController;
    private String urlFilePath;
    private ProgressBar VideoSpiner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_view_video_play);

        urlFilePath = getIntent().getStringExtra(BUNDLE_FILE_URLPATTH);
        Log.d("videoURL","FullView 1:   "+urlFilePath);
        mediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.video_view_id);
        playButton = (Button) findViewById(R.id.play_button_video_view);
        VideoSpiner = (ProgressBar) findViewById(R.id.video_spinner_progrress);

        setPlayButtonListener(urlFilePath);
        // Engine.FileUrlPath is set to a single space only after the URL has been read into
        // urlFilePath, so playback here does not depend on it.
        Engine.FileUrlPath = " ";

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Hides the spinner once the player is prepared, which ends the initial loading
                // state shown by setPlayButtonListener.
                VideoSpiner.setVisibility(View.GONE);

                // The info listener is attached to the prepared player so the spinner comes back
                // during stalls in playback, not only at start.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                VideoSpiner.setVisibility(View.VISIBLE);
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                VideoSpiner.setVisibility(View.GONE);
                                break;
                        }
                        // Returning false reports the info event as not handled, even for the two
                        // buffering cases.
                        return false;
                    }

                });
            }

        });



    }

    /**
     * Despite its name, it sets no listener: it attaches the controller, shows the spinner, sets
     * the URI, hides the play button and starts playback. VideoView accepts start before
     * preparation finishes and begins playing once it is prepared.
     */
    public void setPlayButtonListener(String urlPath){
        videoView.setMediaController(mediaController);
        VideoSpiner.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(urlPath));
        videoView.requestFocus();
        playButton.setVisibility(View.GONE);
        videoView.start();
    }

}
