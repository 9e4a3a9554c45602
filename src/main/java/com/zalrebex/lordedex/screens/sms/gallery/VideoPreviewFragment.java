/*
 * Shows a chosen video with a thumbnail poster and a play button, lets the user type a
 * description, and sends the video as a message from the menu's send item. setVideo and
 * setScreenManager have to be called before the view is created, because onCreateView reads the
 * entry's path and drives the action bar through the manager. setupVideoView wires the poster,
 * play button and completion listener so the poster and button show while stopped and the media
 * controller is attached only during playback. Sending builds the message from the manager's
 * destination and group flag, finishes the activity and hands the message to the engine's
 * messaging service.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;

public class VideoPreviewFragment extends BaseScreen {

    private VideoView videoView;
    private Button playButton;
    private VideoEntry video;
    private MediaController mediaController;
    private EditText videoDescImput;
    /**
     * Time in milliseconds of the last accepted send; starting at 0 lets the first tap always pass
     * the five-second check.
     */
    private long videoSendLastClickedTIme = 0;

    private GalleryScreenManager mScreenManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_preview_fragment, null);
        // Without this the fragment's onCreateOptionsMenu is not called and the send item never
        // appears.
        setHasOptionsMenu(true);

        videoView = v.findViewById(R.id.picker_video_view);
        playButton =  v.findViewById(R.id.play_button_video_view);
        videoDescImput =  v.findViewById(R.id.video_desc);

        // Needs video set already through setVideo; the views above must be looked up first
        // because setupVideoView uses them.
        setupVideoView(video.path);
        // With no manager set, the title change and hiding of the bottom selection view are
        // skipped.
        if(getScreenManager()!= null) {
            getScreenManager().setActionBarTitle(R.string.selected_file);
            getScreenManager().setBottomSelectionViewVisibility(false);
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_send_file_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_item) {
            // Taps within five seconds of the last send are dropped: after a send at t, a tap at
            // t+3000 ms is ignored and one at t+6000 ms goes through. The time is stored only when
            // a send happens.
            if (System.currentTimeMillis() - videoSendLastClickedTIme > 5 * 1000) {
                sendClickFunctional();
                videoSendLastClickedTIme = System.currentTimeMillis();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendClickFunctional() {
        String description =  videoDescImput.getText().toString();
        // Relies on the screen manager being set, since the destination number and group flag come
        // from it; the description may be empty.
        LordedexMeMessage message = LordedexMeMessagingService.generateVideoMessage(getScreenManager().getDestinationNumber(), video.path, description, getScreenManager().isForGroup());
        // The message is fully built before the activity is finished, so sendFile no longer reads
        // the description input.
        getActivity().finish();
        Engine.getInstance().getMessagingService().sendFile(message);
    }

    private void setupVideoView(String path) {
        // One controller instance is reused: it is attached on each play and detached on
        // completion.
        mediaController = new MediaController(getActivity());

        Bitmap values = null;
        // Prefers the MediaStore thumbnail looked up by videoId; with no entry, the thumbnail is
        // built by decoding the file at path.
        if (video != null) {
            values = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(), video.videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        } else {
            values = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // getThumbnail may return null, so building the thumbnail from the file path is tried as a
        // fallback.
        if (values == null) {
            values = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        // Serves as a poster over the video view while it is not playing.
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), values);

        // setBackground exists from API 16 (Jelly Bean); older versions use setBackgroundDrawable.
        // The same branch repeats in both listeners below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setBackground(drawable);
        } else {
            videoView.setBackgroundDrawable(drawable);
        }

        // When playback ends, restores the poster, removes the controller and shows the play
        // button again so the video can be replayed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoView.setBackground(drawable);
                } else {
                    videoView.setBackgroundDrawable(drawable);
                }
                videoView.setMediaController(null);
                playButton.setVisibility(View.VISIBLE);
            }

        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        videoView.setVideoPath(path);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the poster so video frames are visible, then attaches the controller and
                // hides the button before starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoView.setBackground(null);
                } else {
                    videoView.setBackgroundDrawable(null);
                }
                videoView.setMediaController(mediaController);
                playButton.setVisibility(View.GONE);
                videoView.start();
            }
        });

        // Shows the play button unless playback is already running.
        if (!videoView.isPlaying()) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before the fragment's view is created, since onCreateView reads the entry's
     * path.
     */
    public void setVideo(VideoEntry video) {
        this.video = video;
    }

    /**
     * Supplies the destination, the group flag and action bar control; set it before the view is
     * created and before sending.
     */
    public void setScreenManager(GalleryScreenManager mScreenManager) {
        this.mScreenManager = mScreenManager;
    }

    public GalleryScreenManager getScreenManager() {
        return mScreenManager;
    }
}
