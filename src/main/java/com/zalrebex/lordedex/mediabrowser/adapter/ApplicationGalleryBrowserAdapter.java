/*
 * Builds one full-screen pager page per message: images are shown through an image loader or a
 * decoded file, and videos and stream links through an ExoPlayer-backed holder. instantiateItem
 * inflates a layout for each message type and wraps it in an image or video holder. It stores that
 * holder in holderMap under the message id and tags the page view with the same id, so
 * transferIdCreated, destroyVideoAfterScroll and destroyItem can find the page again. Transfer
 * events reach a holder through a callback from createAwsCallback, which hands them to static
 * helpers that drive the progress bar, cancel button and play button. Images from the system
 * conversation are fetched by a background task that writes a file and reports progress back to
 * its holder.
 */
package com.zalrebex.lordedex.mediabrowser.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.FullImageLoader;
import com.zalrebex.lordedex.extended.circularprogressbar.CircularProgressBar;
import com.zalrebex.lordedex.extended.circularprogressbar.CircularProgressBarAdapter;
import com.zalrebex.lordedex.mediabrowser.ApplicationGalleryBrowser;
import com.zalrebex.lordedex.screens.sms.TouchImageView;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter whose backing list is replaced through update(). Because getItemPosition always
 * answers POSITION_NONE, every page is rebuilt after a change.
 */
public class ApplicationGalleryBrowserAdapter extends PagerAdapter {

    private ApplicationGalleryBrowser _activity;
    /**
     * Messages in page order; position N in the pager is element N of this list.
     */
    private List<LordedexMeMessage> _imagePaths;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Maps a message id to the holder of its page. Putting a holder for an id replaces any earlier
     * holder for that id. destroyItem removes only video holders, so image holders stay in the map
     * after their page is gone.
     */
    private Map<String, BaseViewHolder> holderMap = new HashMap<>();
    private MediaController mediaController;
    /**
     * Used to read the current page and to find a page view by its message-id tag.
     */
    private ViewPager viewPager;

    public ApplicationGalleryBrowserAdapter(ApplicationGalleryBrowser activity,
                                            List<LordedexMeMessage> imagePaths, ViewPager viewPager) {
        // Keeps the caller's list object itself rather than a copy.
        this._activity = activity;
        this._imagePaths = imagePaths;
        this.viewPager = viewPager;
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stops playback on the page at position and puts its play button back, but only when the flag
     * is set. An image page stores an ImageViewHolder under its id, so the cast throws
     * ClassCastException; that exception is caught and only logged.
     */
    public void destroyVideoAfterScroll(int position, boolean isMediaInfoClicked) {
        if (isMediaInfoClicked) {
            LordedexMeMessage message = getCurrentItem(position);
            try {
                VideoViewHolder holder = (VideoViewHolder) holderMap.get(message.getMsgId());
                if (holder != null) {
                    holder.stopPlayer();
                    // The play button returns only for a valid file, which matches the rule
                    // instantiateItem uses to hide it.
                    holder.showPlayBtn(message.isValidFile());
                }
            } catch (ClassCastException ex) {
                LordedexMeLog.d("ApplicationGalleryBrowserAdapter", ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Only the upper bound is checked. For a list of 3, position 3 returns null instead of
     * throwing.
     */
    public LordedexMeMessage getCurrentItem(int position) {
        if (position < _imagePaths.size()) {
            return _imagePaths.get(position);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as above, but it first stops any video on that page when the flag is set. An
     * out-of-range position returns null without touching a player.
     */
    public LordedexMeMessage getCurrentItem(int position, boolean isMediaInfoClicked) {
        if (position < _imagePaths.size()) {
            destroyVideoAfterScroll(position, isMediaInfoClicked);
            return _imagePaths.get(position);
        } else {
            return null;
        }
    }

    public void onPageSelected(int position) {
        LordedexMeMessage message = getCurrentItem(position);

        setTitle(message, position);
    }

    @Override
    public int getCount() {
        return this._imagePaths.size();
    }

    /**
     * instantiateItem returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final LordedexMeMessage message = _imagePaths.get(position);

        View viewLayout = null;

        // Message types not listed here leave viewLayout null. Nothing is added to the container,
        // and null is returned as the page key.
        switch (message.getMsgType()) {
            case THUMB_IMAGE:
            case IMAGE:
                // Inflated without attaching; the view is added to the container once, at the end
                // of the method.
                viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);

                final ImageViewHolder imageViewHolder = new ImageViewHolder(viewLayout, message);

                // The not-found placeholder always starts hidden on a new image page.
                if (imageViewHolder.notFoundImageView.getVisibility() != View.GONE) {
                    imageViewHolder.notFoundImageView.setVisibility(View.GONE);
                }

                // Messages from the system conversation take the else branch, which reads image
                // files directly instead of going through FullImageLoader.
                if (!message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                    // Status -4 with no valid file shows the failed state. The retry icon and text
                    // are set only for incoming messages.
                    if (message.getMsgStatus() == -4 && !message.isValidFile()) {
                        imageViewHolder.showMediaFailed(message.isIncoming());
                    } else {
                        if (!message.isIncoming()) {
                            imageViewHolder.notFoundImageView.setVisibility(View.GONE);
                        }

                        // A transfer callback is registered only for incoming messages that have a
                        // transfer id above 0 and are still in the sending process. Progress for
                        // this page then arrives through createAwsCallback.
                        if (message.getFileTransferId() > 0 && message.isInSendingProcess()) {
                            if (message.isIncoming()) {
                                LordedexMeEngine.getInstance().getMessagingService().
                                        registerAwsCallback(message, createAwsCallback(message, imageViewHolder, this));
                            }
                        }
                        imageViewHolder.showMediaInfo(false);
                    }

                    // This block runs after the one above and sets the final visibility of the
                    // info layout. It stays visible only when neither the original file nor the
                    // file exists. For example, a failed message whose file exists still ends with
                    // the info layout hidden.
                    if (message.isOriginalFileExists()) {
                        imageViewHolder.showMediaInfo(false);
                    } else if (message.isFileExists()) {
                        imageViewHolder.showMediaInfo(false);
                    } else {
                        imageViewHolder.showMediaInfo(true);
                    }
                    // The last argument is false here, while ImageViewHolder.updateItem passes
                    // true for the same call.
                    FullImageLoader.getInstance().loadImage(message, imageViewHolder.imgDisplay, null, false);
                } else {

                    if (message.getSaveOptions() == SAVE_OPTIONS.STORAGE) {
                        Log.i("TSTSTS", "TTT");
                    }

                    String path;
                    // Status 2 is the value the download task sets after writing IMAGES_DIR +
                    // msgId + ".jpg", so that file is read here. For msgId "abc" the path is
                    // IMAGES_DIR + "abc.jpg". Any other status falls back to the thumbnail and
                    // shows the info layout so the user can tap to download.
                    if (message.getMsgStatus() == 2) {
                        imageViewHolder.showMediaInfo(false);
                        String imageName = message.getMsgId();
                        path = LordedexMeStorageService.IMAGES_DIR + imageName + ".jpg";
                    } else {
                        imageViewHolder.showMediaInfo(true);
                        path = message.getThumbPath();
                    }

                    // If the file cannot be opened, the error is printed and the image view is
                    // left empty.
                    try {
                        Bitmap thumbImage = LordedexMeFileUtils.openImage(path);
                        imageViewHolder.imgDisplay.setImageBitmap(thumbImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Retry and cancel taps are wired for both system and regular images.
                imageViewHolder.setOnRetryClickListener(message);
                imageViewHolder.setOnCancelListener(message);

                // The map key and the view tag use the same id. transferIdCreated relies on this
                // to find both the view and its holder.
                holderMap.put(message.getMsgId(), imageViewHolder);
                viewLayout.setTag(message.getMsgId());

                break;

            case THUMB_VIDEO:
            case VIDEO:
                viewLayout = inflater.inflate(R.layout.layout_fullscreen_video, container, false);

                final VideoViewHolder videoViewHolder = new VideoViewHolder(viewLayout, message);

                // The thumbnail is decoded from a local path. The play button starts visible and
                // may be hidden again below.
                videoViewHolder.setVideoBackground(message.getThumbPath());
                if (videoViewHolder.playButton.getVisibility() == View.GONE) {
                    videoViewHolder.playButton.setVisibility(View.VISIBLE);
                }

                // Three branches: status -4 shows failure; thumbnail messages or any negative
                // status wait for a transfer; everything else is playable. Unlike images, videos
                // register the transfer callback for outgoing messages too. Only the last branch
                // attaches a click handler to the play button, and otherwise updateItem attaches
                // it later.
                if (message.getMsgStatus() == -4) {
                    videoViewHolder.showMediaFailed(message.isIncoming());
                } else if (message.isThumbnailMessage() || message.getMsgStatus() < 0) {

                    if (message.getFileTransferId() > 0 && message.isInSendingProcess()) {
                        LordedexMeEngine.getInstance().getMessagingService().
                                registerAwsCallback(message, createAwsCallback(message, videoViewHolder, this));
                    }

                    videoViewHolder.showMediaInfo(false);
                } else {
                    videoViewHolder.showMediaInfo(false);

                    videoViewHolder.setPlayButtonListener(message);
                }

                // An invalid file overrides the branches above: the play button is hidden and the
                // info layout is shown.
                if (!message.isValidFile()) {
                    videoViewHolder.playButton.setVisibility(View.GONE);
                    videoViewHolder.showMediaInfo(true);
                }

                videoViewHolder.setOnRetryClickListener(message);
                videoViewHolder.setOnCancelListener(message);

                holderMap.put(message.getMsgId(), videoViewHolder);
                viewLayout.setTag(message.getMsgId());

                break;

            // Stream pages load their background through FullImageLoader and are always playable.
            // Unlike file videos, they get no retry or cancel listeners.
            case STREAM_FILE:
                viewLayout = inflater.inflate(R.layout.layout_fullscreen_video, container, false);

                final VideoViewHolder videoViewHolderStream = new VideoViewHolder(viewLayout, message);

                videoViewHolderStream.setStreamVideoBackground(message);

                videoViewHolderStream.showMediaInfo(false);

                if (videoViewHolderStream.playButton.getVisibility() == View.GONE) {
                    videoViewHolderStream.playButton.setVisibility(View.VISIBLE);
                }

                videoViewHolderStream.setPlayButtonListener(message);

                holderMap.put(message.getMsgId(), videoViewHolderStream);
                viewLayout.setTag(message.getMsgId());

                break;
            default:
                break;
        }

        setTitle(message, position);

        // Null only for the unhandled types in the default case.
        if (viewLayout != null) {
            container.addView(viewLayout);
        }

        return viewLayout;
    }

    /**
     * Resolves which local file backs a message and reports whether it exists. Thumbnail types
     * always use the thumbnail path. IMAGE and VIDEO outside the sending process use the file path
     * if that file exists, otherwise the thumbnail. While sending, outgoing messages use the file
     * path and incoming ones the thumbnail. Other types leave the path empty.
     */
    private boolean fileIsExist(LordedexMeMessage message) {
        String filePath = "";
        switch (message.getMsgType()) {
            case THUMB_IMAGE:
                filePath = message.getThumbPath();
                break;
            case THUMB_VIDEO:
                filePath = message.getThumbPath();
                break;
            case IMAGE:
                if (!message.isInSendingProcess()) {
                    String path = message.getFilePath();
                    File file = new File(path);
                    if (!file.exists()) {
                        filePath = message.getThumbPath();
                    } else {
                        filePath = path;
                    }
                } else if (!message.isIncoming()) {
                    filePath = message.getFilePath();
                } else {
                    filePath = message.getThumbPath();
                }
                break;
            case VIDEO:
                if (!message.isInSendingProcess()) {
                    String path = message.getFilePath();
                    File file = new File(path);
                    if (!file.exists()) {
                        filePath = message.getThumbPath();
                    } else {
                        filePath = path;
                    }
                } else if (!message.isIncoming()) {
                    filePath = message.getFilePath();
                } else {
                    filePath = message.getThumbPath();
                }
                break;
            default:
                break;
        }

        return new File(filePath).exists();
    }

    /**
     * Returns the live map, so callers see and can change the adapter's own entries.
     */
    public Map<String, BaseViewHolder> getHolderMap() {
        return holderMap;
    }

    /**
     * Replaces the backing list. Together with POSITION_NONE, this makes the pager destroy and
     * re-instantiate every page.
     */
    public void update(List<LordedexMeMessage> _imagePaths) {
        this._imagePaths = _imagePaths;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Casts to RelativeLayout, so both fullscreen layouts must have a RelativeLayout root or
        // this throws.
        container.removeView((RelativeLayout) object);
        BaseViewHolder holder = holderMap.get(((View) object).getTag());
        // The holder is released only if its player view belongs to the page being destroyed. A
        // newer page with the same message id may already have replaced the map entry, and its
        // player must keep running.
        if (holder instanceof VideoViewHolder
                && ((VideoViewHolder) holder).videoView == ((View) object).findViewById(R.id.video_view_id)) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;
            if (videoHolder.player != null) {
                videoHolder.player.release();
                // Set to null so that playVideo rebuilds a player through initPlayer if this
                // holder is used again.
                videoHolder.player = null;
            }
            holderMap.remove(((View) object).getTag());
        }
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all of them instead of
        // reusing views.
        return POSITION_NONE;
    }

    /**
     * Builds a transfer callback bound to one message and one holder. Each event first checks that
     * the message id still matches the holder's id, ignoring case, so a holder re-pointed through
     * setId ignores stale events. Progress, completion and failure go to the static view helpers.
     * Id creation is only logged, and error, fetch-failure and low-memory events are ignored.
     */
    private static AwsEventCallback createAwsCallback(final LordedexMeMessage message, final BaseViewHolder holder, final ApplicationGalleryBrowserAdapter adapter) {
        return new AwsEventCallback() {
            @Override
            public void onCreateId(int tr_id) {
                LordedexMeLog.i("NEW_ANIM", "prepareMediaAnimation TR");
            }

            @Override
            public void onProgress(int tr_id, long progress) {
                if (message.getMsgId().equalsIgnoreCase(holder.getId())) {
                    LordedexMeLog.i("NEW_ANIM", "setMediaProgress TR");
                    ApplicationGalleryBrowserAdapter.setMediaProgress(message, holder, progress);
                }
            }

            @Override
            public void onComplete(int tr_id, String filePath) {
                if (message.getMsgId().equalsIgnoreCase(holder.getId())) {
                    LordedexMeLog.i("NEW_ANIM", "finishMediaProgress TR");
                    ApplicationGalleryBrowserAdapter.finishMediaProgress(message, holder, adapter);
                }
            }

            @Override
            public void onFailed(int tr_id) {
                if (message.getMsgId().equalsIgnoreCase(holder.getId())) {
                    LordedexMeLog.i("NEW_ANIM", "failedMedia TR");
                    ApplicationGalleryBrowserAdapter.failedMedia(message, holder);
                }
            }

            @Override
            public void onError(int tr_id, Object fileDescription) {

            }

            @Override
            public void onFetchFailed() {

            }

            @Override
            public void onLowMemory(int id) {

            }
        };
    }

    /**
     * Switches a holder into transfer mode: progress bar and cancel button visible, info layout
     * hidden, and the play button hidden for videos. The cast assumes a video message always has a
     * VideoViewHolder.
     */
    private static void prepareMediaAnimation(Context context, LordedexMeMessage message, BaseViewHolder holder) {
        if (holder.mediaProgressBar.getVisibility() != View.VISIBLE) {
            holder.mediaProgressBar.setVisibility(View.VISIBLE);
        }
        if (holder.mediaInfoLayout.getVisibility() != View.GONE) {
            holder.mediaInfoLayout.setVisibility(View.GONE);
        }
        if (holder.cancelMediaButton.getVisibility() != View.VISIBLE) {
            holder.cancelMediaButton.setVisibility(View.VISIBLE);
        }
        if (message.isVideoMessage()) {
            if (((VideoViewHolder) holder).playButton.getVisibility() != View.GONE) {
                ((VideoViewHolder) holder).playButton.setVisibility(View.GONE);
            }
        }

        // Starts the bar at 5 so something is visible before the first real progress event. This
        // is the same floor that setMediaProgress keeps.
        holder.mediaProgressBar.setProgress(5);
    }

    /**
     * Applies one progress update and re-asserts the transfer-mode visibility, in case the page
     * was rebuilt mid-transfer.
     */
    private static void setMediaProgress(LordedexMeMessage message, BaseViewHolder holder, long progress) {
        if (holder.mediaProgressBar.getVisibility() != View.VISIBLE) {
            holder.mediaProgressBar.setVisibility(View.VISIBLE);
        }
        if (holder.cancelMediaButton.getVisibility() != View.VISIBLE) {
            holder.cancelMediaButton.setVisibility(View.VISIBLE);
        }

        if (message.isVideoMessage()) {
            if (((VideoViewHolder) holder).playButton.getVisibility() != View.GONE) {
                ((VideoViewHolder) holder).playButton.setVisibility(View.GONE);
            }
        }

        // Values below 5 are raised to 5, with no upper clamp. For example, 0 shows 5, 37 shows
        // 37, and a negative value from an unknown content length shows 5.
        if (progress > 5) {
            holder.mediaProgressBar.setProgress(progress);
        } else {
            holder.mediaProgressBar.setProgress(5f);
        }
    }

    /**
     * Animates the bar to 100, and when that animation ends it hides the bar and cancel button and
     * shows the play button for videos. The listener-count check keeps a second completion from
     * stacking a second listener. The listener removes itself, so the next transfer on this holder
     * can finish again. The adapter argument may be null, as the download task passes.
     */
    private static void finishMediaProgress(final LordedexMeMessage message, final BaseViewHolder holder, final ApplicationGalleryBrowserAdapter adapter) {
        if (holder.mediaProgressBar.getListeners().size() == 0) {

            holder.mediaProgressBar.setProgress(100f);
            holder.mediaProgressBar.addListener(new CircularProgressBarAdapter() {
                @Override
                public void onProgressUpdateEnd(float progress) {
                    super.onProgressUpdateEnd(progress);
                    holder.mediaProgressBar.removeListener(this);
                    holder.mediaProgressBar.setVisibility(View.GONE);
                    holder.cancelMediaButton.setVisibility(View.GONE);

                    if (message.isVideoMessage()) {
                        ((VideoViewHolder) holder).playButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private static void failedMedia(LordedexMeMessage message, BaseViewHolder holder) {
        // Posted to the main looper because it is also called from the download task's background
        // thread and from transfer callbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            holder.mediaProgressBar.setVisibility(View.GONE);
            // Stopping the animation matters here: a pending animation-end listener from
            // finishMediaProgress would otherwise show the play button again.
            holder.mediaProgressBar.stopAnimation();
            holder.cancelMediaButton.setVisibility(View.GONE);

            if (message.isVideoMessage()) {
                ((VideoViewHolder) holder).playButton.setVisibility(View.GONE);
            }

            holder.showMediaFailed(message.isIncoming());
        });
    }

    /**
     * Called when a transfer id is issued for a message. It acts only if that message is on the
     * current page and its view and holder are still present.
     */
    public void transferIdCreated(String msgId, String filePath, final int transferId) {
        LordedexMeMessage currentMsg = getCurrentItem(viewPager.getCurrentItem());
        if (currentMsg == null || !currentMsg.getMsgId().equals(msgId)) {
            return;
        }
        View view = viewPager.findViewWithTag(msgId);
        if (view != null) {
            BaseViewHolder holder = holderMap.get(msgId);
            if (holder != null) {
                // The callback is kept on the holder and created before registration. The transfer
                // id is stored on the message, and the views are switched to progress mode before
                // any event can arrive.
                holder.awsCb = createAwsCallback(currentMsg, holder, this);
                currentMsg.setFileTransferId(transferId);
                prepareMediaAnimation(_activity, currentMsg, holder);
                LordedexMeEngine.getInstance().getMessagingService().
                        registerAwsCallback(currentMsg, holder.awsCb);
            }
        }
    }

    private void setTitle(LordedexMeMessage message, int position) {
        if (viewPager.getCurrentItem() != position) {
        }
    }

    /**
     * Inner, not static, so it can reach the adapter's activity and its shared download task
     * field. Each page layout must contain the info, cancel and progress-bar ids looked up in the
     * constructor.
     */
    public class BaseViewHolder {
        public AwsEventCallback awsCb;
        /**
         * Compared, ignoring case, with the message id in every transfer and download callback to
         * decide whether this holder should react.
         */
        String msgId = "";

        LinearLayout mediaInfoLayout;
        ImageView mediaInfoIcon;
        TextView mediaInfoTv;

        ImageView cancelMediaButton;

        CircularProgressBar mediaProgressBar;

        public BaseViewHolder(View view, String msgId) {
            mediaInfoLayout = (LinearLayout) view.findViewById(R.id.media_info_layout);
            mediaInfoIcon = (ImageView) view.findViewById(R.id.media_info_icon);
            mediaInfoTv = (TextView) view.findViewById(R.id.media_info_text);

            cancelMediaButton = (ImageView) view.findViewById(R.id.media_cancel_button);
            mediaProgressBar = (CircularProgressBar) view.findViewById(R.id.media_progress_bar);
            this.msgId = msgId;
        }

        public String getId() {
            return msgId;
        }

        public void setId(String id) {
            this.msgId = id;
        }

        /**
         * Changes visibility only when it differs from the target.
         */
        public void showMediaInfo(boolean isShow) {
            if (isShow) {
                if (mediaInfoLayout.getVisibility() != View.VISIBLE) {
                    mediaInfoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mediaInfoLayout.getVisibility() != View.GONE) {
                    mediaInfoLayout.setVisibility(View.GONE);
                }
            }
        }

        public void showMediaLowBandUsage() {
            mediaInfoIcon.setBackgroundResource(R.drawable.reload_icon);
            mediaInfoTv.setText(R.string.retry_btn);
            showMediaInfo(true);
        }

        /**
         * For outgoing messages the icon and text keep whatever the layout set, and only the
         * visibility changes.
         */
        public void showMediaFailed(boolean isIncoming) {
            if (isIncoming) {
                mediaInfoIcon.setBackgroundResource(R.drawable.reload_icon);
                mediaInfoTv.setText(R.string.retry_btn);
            }

            showMediaInfo(true);
        }

        /**
         * One tap target serves both directions: with no local file it downloads, and with a file
         * present it uploads again. The system conversation uses this adapter's own download task
         * instead of the messaging service.
         */
        public void setOnRetryClickListener(final LordedexMeMessage message) {
            mediaInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!message.isFileExists()) {
                        if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                            downloadSystemFile(message);
                        } else {
                            Engine.getInstance().getMessagingService().downloadFile(message);
                        }
                    } else {
                        Engine.getInstance().getMessagingService().uploadFile(message);
                    }
                }
            });
        }

        /**
         * Downloads a system-conversation image through DownloadServiceMessageImgFile once storage
         * permission is held. The return value drives the immediate path, and the callback carries
         * the same steps for the outcome it reports. Inside the lambda, this still refers to the
         * holder, so the task reports progress to this page.
         */
        private void downloadSystemFile(LordedexMeMessage message) {
            boolean hasPermission = LordedexPermissionUtils.hasPermission(_activity, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, isGranted) -> {
                if (isGranted) {
                    LordedexMeLog.i(BaseViewHolder.class.getName(), "Start downloading ");

                    // Status -3 is saved before the task starts.
                    message.setStatus(-3);
                    Engine.getInstance().getStorageService().updateMessageStatus(message);

                    // MP3 files are not fetched here; only the status change is saved for them.
                    if (!message.isMP3File()) {
                        // The task goes into one adapter-wide field, so the cancel button can
                        // reach only the most recently started download.
                        systemMsgImgDownloadTask = new DownloadServiceMessageImgFile(message, this);
                        systemMsgImgDownloadTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
                    }

                } else {
                    LordedexMeMessagingService.getInstance().fileLoadingFailed(message);
                }
            });

            if (hasPermission) {
                LordedexMeLog.i(BaseViewHolder.class.getName(), "Start downloading ");

                message.setStatus(-3);
                Engine.getInstance().getStorageService().updateMessageStatus(message);

                if (!message.isMP3File()) {
                    systemMsgImgDownloadTask = new DownloadServiceMessageImgFile(message, this);
                    systemMsgImgDownloadTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
                }

            } else {
                LordedexMeMessagingService.getInstance().fileLoadingFailed(message);
            }
        }

        /**
         * For system messages, the cancel button interrupts the shared download task if it has not
         * finished. AsyncTask then skips onPostExecute, so the message is not marked as
         * downloaded. For other messages the upload is cancelled, and only if that succeeds is the
         * message saved with status -4 and shown as failed.
         */
        public void setOnCancelListener(final LordedexMeMessage message) {
            cancelMediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (message.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                        if (systemMsgImgDownloadTask != null && systemMsgImgDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                            systemMsgImgDownloadTask.cancel(true);
                        }
                    } else {
                        boolean success = Engine.getInstance().getMessagingService().cancelUploadProcess(message.getMsgId());
                        if (success) {
                            message.setStatus(-4);
                            Engine.getInstance().getStorageService().updateMessageStatus(message);
                            failedMedia(message, BaseViewHolder.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Image page holder that also keeps its message, so updateItem can redraw the page after the
     * message changes.
     */
    public class ImageViewHolder extends BaseViewHolder {
        TouchImageView imgDisplay;
        View notFoundImageView;
        LordedexMeMessage lordedexMeMessage;

        public ImageViewHolder(View view, LordedexMeMessage lordedexMeMessage) {
            super(view, lordedexMeMessage.getMsgId());
            this.lordedexMeMessage = lordedexMeMessage;

            imgDisplay = (TouchImageView) view.findViewById(R.id.imgDisplay);
            notFoundImageView = view.findViewById(R.id.img_not_found);
        }

        @Override
        public void showMediaFailed(boolean isIncoming) {
            super.showMediaFailed(isIncoming);
        }

        @Override
        public void showMediaLowBandUsage() {
            super.showMediaLowBandUsage();
        }

        /**
         * Redraws the image after a status change using the same rules as instantiateItem. Regular
         * messages are reloaded with the last flag true; status -4 without a valid file shows
         * failure and anything else hides the info layout.
         */
        public void updateItem() {
            if (notFoundImageView.getVisibility() != View.GONE) {
                notFoundImageView.setVisibility(View.GONE);
            }

            if (!lordedexMeMessage.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                FullImageLoader.getInstance().loadImage(lordedexMeMessage, imgDisplay, null, true);

                if (lordedexMeMessage.getMsgStatus() == -4 && !lordedexMeMessage.isValidFile()) {
                    showMediaFailed(lordedexMeMessage.isIncoming());
                } else {
                    showMediaInfo(false);
                }
            } else {
                if (lordedexMeMessage.getSaveOptions() == SAVE_OPTIONS.STORAGE) {
                    Log.i("TSTSTS", "TTT");
                }

                String path;
                if (lordedexMeMessage.getMsgStatus() == 2) {
                    showMediaInfo(false);
                    String imageName = lordedexMeMessage.getMsgId();
                    path = LordedexMeStorageService.IMAGES_DIR + imageName + ".jpg";
                } else {
                    showMediaInfo(true);
                    path = lordedexMeMessage.getThumbPath();
                }

                try {
                    Bitmap thumbImage = LordedexMeFileUtils.openImage(path);
                    imgDisplay.setImageBitmap(thumbImage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Video page holder that owns one ExoPlayer from construction until destroyItem releases it.
     * It registers itself as the player's event listener in playVideo, so it can move the play
     * button with the playback state.
     */
    public class VideoViewHolder extends BaseViewHolder implements Player.EventListener {
        private PlayerView videoView;
        /**
         * Passed to setPlayWhenReady, so prepare starts playback immediately.
         */
        private boolean shouldAutoPlay = true;
        private DefaultTrackSelector trackSelector;
        private DefaultBandwidthMeter bandwidthMeter;
        private DataSource.Factory mediaDataSourceFactory;
        private ExoPlayer player;
        private LordedexMeMessage lordedexMeMessage;
        private Dialog mFullScreenDialog;

        ImageView thumb;
        Button playButton;
        MediaSource videoSource;


        DataSource.Factory dataSourceFactory;

        /**
         * With both resume fields at their defaults, the window 0 is not C.INDEX_UNSET, so a new
         * player seeks to window 0 at position 0.
         */
        private long mResumePosition;
        private int mResumeWindow;

        private Timeline.Window window;

        VideoViewHolder(View view, LordedexMeMessage lordedexMeMessage) {
            super(view, lordedexMeMessage.getMsgId());

            videoView = (PlayerView) view.findViewById(R.id.video_view_id);
            playButton = (Button) view.findViewById(R.id.play_button_video_view);
            thumb = (ImageView) view.findViewById(R.id.video_image_thumb_id);

            this.lordedexMeMessage = lordedexMeMessage;

            // The controller layout may define fullscreen and close buttons; when present, both
            // are hidden.
            FrameLayout fullscreenButton = videoView.findViewById(R.id.exo_fullscreen_button);
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(View.GONE);
            }

            FrameLayout closeButton = videoView.findViewById(R.id.exo_close_button);
            if (closeButton != null) {
                closeButton.setVisibility(View.GONE);
            }

            videoView.hideController();
            // Visibility 0 is View.VISIBLE. The controller may stay visible only while the play
            // button is gone, that is during playback; any other show request is turned back into
            // a hide.
            videoView.setControllerVisibilityListener(visibility -> {
                if (visibility == 0 && playButton.getVisibility() == View.GONE) {
                    videoView.showController();
                } else {
                    videoView.hideController();
                }
            });

            // This factory is built once. playVideo creates its own factory and meter each time it
            // runs.
            bandwidthMeter = new DefaultBandwidthMeter();
            mediaDataSourceFactory = new DefaultDataSourceFactory(LordedexMeApplication.getContext(), Util.
                    getUserAgent(LordedexMeApplication.getContext(), "mediaPlayerSample"), bandwidthMeter);

            window = new Timeline.Window();

            // A player is created for every video page as soon as it is instantiated, before the
            // user taps play.
            initPlayer();
        }

        /**
         * The play button is hidden first, so a failed video cannot be started.
         */
        @Override
        public void showMediaFailed(boolean isIncoming) {
            playButton.setVisibility(View.GONE);
            super.showMediaFailed(isIncoming);
        }

        @Override
        public void showMediaLowBandUsage() {
            playButton.setVisibility(View.GONE);
            super.showMediaLowBandUsage();
        }

        /**
         * decodeFile returns null for a missing or undecodable file. In that case the previous
         * image stays, but the thumbnail view is still made visible.
         */
        void setVideoBackground(String path) {
            Bitmap myBitmap = BitmapFactory.decodeFile(path);
            if (myBitmap != null) {
                thumb.setImageBitmap(myBitmap);
            }

            if (thumb.getVisibility() == View.GONE) {
                thumb.setVisibility(View.VISIBLE);
            }
        }

        void setStreamVideoBackground(LordedexMeMessage lordedexMeMessage) {
            FullImageLoader.getInstance().loadImage(lordedexMeMessage, thumb);
            if (thumb.getVisibility() == View.GONE) {
                thumb.setVisibility(View.VISIBLE);
            }
        }

        /**
         * True only when the player is ready and set to play. A ready but paused player counts as
         * not playing.
         */
        public boolean isPlaying() {
            return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
        }

        /**
         * Builds a new track selector and player each call, applies autoplay and the resume seek,
         * and creates the fullscreen dialog.
         */
        private void initPlayer() {
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(LordedexMeApplication.getContext(), trackSelector);

            player.setPlayWhenReady(shouldAutoPlay);

            boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
            if (haveResumePosition) {
                player.seekTo(mResumeWindow, mResumePosition);
            }

            initFullscreenDialog();
        }

        /**
         * Plays a local file path or, for STREAM_FILE messages, the href taken from the message
         * XML. If the player was released, it is rebuilt and the call repeats once; after
         * initPlayer the player is non-null, so this recursion stops.
         */
        void playVideo(String path) {
            if (player != null) {
                bandwidthMeter = new DefaultBandwidthMeter();
                dataSourceFactory = new DefaultDataSourceFactory(LordedexMeApplication.getContext(), "Lordedex", bandwidthMeter);

                if (lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.STREAM_FILE)) {
                    String videoUri = UIUtils.getHrefFromXmlMSG(lordedexMeMessage.getMsg());
                    // With no href, videoSource keeps any earlier source, and nothing plays if
                    // there was none.
                    if (videoUri != null) {
                        videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUri));
                    }
                } else {
                    videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(path));
                }
                if (videoSource != null) {
                    videoView.setPlayer(player);
                    // The two flags reset the position to the start but keep the player's state.
                    player.prepare(videoSource, true, false);
                    player.addListener(this);
                }
            } else {
                initPlayer();
                playVideo(path);
            }
        }

        public void setVideoCompleteListener(final LordedexMeMessage lordedexMeMessage) {
        }

        public ExoPlayer getPlayer() {
            return player;
        }

        /**
         * stop() keeps the player for reuse, unlike destroyItem, which releases it.
         */
        void stopPlayer() {
            if (getPlayer() != null) {
                getPlayer().stop();
            }

            if (videoView != null) {
                videoView.hideController();
            }
        }

        void showPlayBtn(boolean isValidFile) {
            if (playButton != null && isValidFile) {
                if (playButton.getVisibility() == View.GONE) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Skipped entirely while playing, so a status refresh never interrupts playback. Unlike
         * instantiateItem, the waiting branch here shows the info layout, and a valid file also
         * gets its play handler attached.
         */
        public void updateItem() {
            if (!isPlaying()) {
                setVideoBackground(lordedexMeMessage.getThumbPath());

                if (lordedexMeMessage.getMsgStatus() == -4) {
                    showMediaFailed(lordedexMeMessage.isIncoming());
                } else if (lordedexMeMessage.isThumbnailMessage() || lordedexMeMessage.getMsgStatus() < 0) {
                    showMediaInfo(true);
                } else {
                    showMediaInfo(false);
                }

                if (!lordedexMeMessage.isValidFile()) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    setPlayButtonListener(lordedexMeMessage);
                }
            }
        }

        /**
         * A tap hides the play button and thumbnail and starts playback. Stream messages ignore
         * the path and use their href.
         */
        void setPlayButtonListener(LordedexMeMessage lordedexMeMessage) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playButton.setVisibility(View.GONE);
                    thumb.setVisibility(View.GONE);
                    playVideo(lordedexMeMessage.getFilePath());
                }
            });
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Checking if the current media has ended or not.
            if (playWhenReady && playbackState == Player.STATE_READY) {
                // Buffering with autoplay also hides the button, below. A paused player in the
                // ready state leaves the button as it is.
                playButton.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_ENDED) {
                // At the end of the media the button comes back so the user can replay, and the
                // controller is hidden.
                playButton.setVisibility(View.VISIBLE);
                videoView.hideController();
            } else if (playWhenReady) {
                playButton.setVisibility(View.GONE);
            }
        }

        private void initFullscreenDialog() {
            // Built with the application context, and a back press is forwarded to the gallery
            // activity.
            mFullScreenDialog = new Dialog(LordedexMeApplication.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                @Override
                public void onBackPressed() {
                    ApplicationGalleryBrowserAdapter.this._activity.onBackPressed();
                }
            };

            mFullScreenDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onSeekProcessed() {

        }
    }

    /**
     * Shared by every holder in this adapter. Each system download overwrites it, and each cancel
     * button reads it.
     */
    private DownloadServiceMessageImgFile systemMsgImgDownloadTask;

    /**
     * Background download of a system-conversation image into IMAGES_DIR + msgId + ".jpg", with
     * progress reported to a holder. It is static, so it reaches the adapter's static view helpers
     * but no adapter instance. Success sets status 2, which is the status instantiateItem uses to
     * read this file back.
     */
    public static class DownloadServiceMessageImgFile extends AsyncTask<Void, String, Void> {
        private String TAG = DownloadServiceMessageImgFile.class.getName();
        private LordedexMeMessage msg;
        private Long progressCount;
        private BaseViewHolder holder;
        private boolean failed;

        public DownloadServiceMessageImgFile(LordedexMeMessage msg, BaseViewHolder holder) {
            this.msg = msg;
            this.holder = holder;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (msg == null) {
                LordedexMeLog.i(TAG, "Download SystemServiceMessage file filed, msd == nulll");
                return null;
            }
            int count;
            try {
                LordedexMeLog.i(TAG, "Start download SystemServiceMessage file ");
                String imageName = msg.getMsgId();
                String outputFile = LordedexMeStorageService.IMAGES_DIR + imageName + ".jpg";

                File file = new File(outputFile);

                // If the file already exists, nothing is fetched, failed stays false, and
                // onPostExecute still marks the message as downloaded.
                if (!file.exists()) {

                    // The file is created before the connection opens; a failed download deletes
                    // it again in the catch blocks below.
                    if (file.createNewFile()) {
                        LordedexMeLog.i(TAG, "Create system image file");
                    }

                    // The message info holds the URL. The first connection is used only to read
                    // the content length; the bytes come from a second stream opened by
                    // url.openStream.
                    URL url = new URL(msg.getMsgInfo());
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    int lenghtOfFile = connection.getContentLength();

                    // try-with-resources closes both streams, even when a read or write throws.
                    try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                         OutputStream output = new FileOutputStream(file)) {
                        byte data[] = new byte[1024];
                        long total = 0;

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // The percentage uses long arithmetic: 1024 of 4096 bytes gives 25. An
                            // unknown length of -1 gives negative values, which setMediaProgress
                            // raises to 5.
                            progressCount = (total * 100 / lenghtOfFile);
                            // publishProgress delivers the value to onProgressUpdate on the main
                            // thread.
                            publishProgress(String.valueOf(progressCount));
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                }

            } catch (FileNotFoundException ex) {
                LordedexMeLog.w(TAG, ex.getMessage());
                failed = true;
                new File(LordedexMeStorageService.IMAGES_DIR + msg.getMsgId() + ".jpg").delete();
                if (msg != null && holder != null) {
                    if (msg.getMsgId().equalsIgnoreCase(holder.getId())) {
                        // Called from the worker thread; failedMedia posts its view changes to the
                        // main looper.
                        failedMedia(msg, holder);
                    }
                }
            } catch (IOException e) {
                LordedexMeLog.w(TAG, e.getMessage());
                failed = true;
                new File(LordedexMeStorageService.IMAGES_DIR + msg.getMsgId() + ".jpg").delete();
                if (msg != null && holder != null) {
                    if (msg.getMsgId().equalsIgnoreCase(holder.getId())) {
                        failedMedia(msg, holder);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread only when the task was not cancelled. The failed flag keeps
            // a caught error from being reported as success.
            if (msg != null && !failed) {
                // Status 2 is saved and the chat is refreshed, so reopened pages read the
                // downloaded file.
                msg.setStatus(2);
                LordedexMeEngine.getInstance().getStorageService().updateMessage(msg);
                LordedexMeMessagingService.getInstance().replaceMessage(msg, msg);
                LordedexMeMessagingService.getInstance().updateChat(msg, null);

                if (holder != null) {
                    // Passes null for the adapter argument of finishMediaProgress.
                    finishMediaProgress(msg, holder, null);
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The progress value is applied only if the holder still belongs to this message.
            if (msg != null && holder != null) {
                if (msg.getMsgId().equalsIgnoreCase(holder.getId())) {
                    setMediaProgress(msg, holder, Long.parseLong(values[0]));
                }
            }
        }
    }
}
