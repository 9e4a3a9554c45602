/*
 * Pages through image and video messages in a ViewPager. Image messages (type ordinal 1) become
 * zoomable image pages. Video messages (ordinal 2) show a thumbnail and a play button, and a tap
 * builds the playback path: the page's surface and frame are stored by position, a controller is
 * anchored to that frame, and a fresh player gets the file. The surface callback then runs
 * setDisplay and prepareAsync, and onPrepared shows the controller, sizes the surface and starts
 * playback. One player and one controller serve whichever page was tapped last, and the adapter
 * answers the controller's media calls by forwarding them to that player. setImageLoader must be
 * called before any page is built.
 */
package com.zalrebex.lordedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.extended.LordedexMeMediaPlayer;
import com.zalrebex.lordedex.extended.VideoControllerView;
import com.zalrebex.lordedex.screens.sms.TouchImageView;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class LordedexMeGalleryAdapter extends PagerAdapter implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, VideoControllerView.MediaPlayerControl {
    private static final String TAG  = LordedexMeGalleryAdapter.class.getCanonicalName();
    private LayoutInflater mInflater;
    private Activity activity;
    private ImageLoader imageLoader;
    private final ViewPager mPagerView;
    String updateJid = " ";
    /**
     * Id of the message whose page getItemPosition should drop. A single space means none is
     * pending.
     */
    String msgId = " ";
    private List<LordedexMeMessage> files;
    private VideoControllerView controller;
    /**
     * The only media player. It is released and recreated on each play tap, so at most one video
     * plays at a time.
     */
    private LordedexMeMediaPlayer player;
    private Matrix matrix;
    private Button playButton ;
    private ImageView videoThumbnail;
    /**
     * Keyed by page position and filled only when that page's play button is tapped.
     * getCurrentLayout and getCurrentSurface look up the pager's current item here, so they return
     * null for a page that has not been played.
     */
    private HashMap<Integer, FrameLayout> layouts;
    private HashMap<Integer,SurfaceView> surfaces;

    public LordedexMeGalleryAdapter(Activity pActivity, List<LordedexMeMessage> aPotentialFiles, ViewPager pagerView) {
        files = aPotentialFiles;
        activity = pActivity;
        mInflater = (LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layouts = new HashMap<>();
        surfaces = new HashMap<>();
        this.mPagerView = pagerView;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    public void update(List<LordedexMeMessage> list) {
        // Replaces the message list and goes through the overridden notifyDataSetChanged, which
        // also refits any current video surface.
        files = list;
        this.notifyDataSetChanged();
    }

    public void cleanAdapter() {
        // Releases the player, empties the per-page maps and pager views, and drops the activity.
        // Anything that needs the activity, such as getSize or a new controller, must not run
        // after this.
        if (player != null) {
            player.release();
            player = null;
        }
        layouts.clear();
        surfaces.clear();
        activity = null;
        mPagerView.clearDisappearingChildren();
        mPagerView.removeAllViews();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pos) {
        // The page type is chosen by the message type ordinal. Any other type gets no view, and
        // null is returned.
        final LordedexMeMessage lordedexMeMessage = files.get(pos);
        // message type ordinal 1 is an image
        if (lordedexMeMessage.getMsgTypeOrdinal() == 1) {
            View rootView;
            rootView = mInflater.inflate(R.layout.image_zoom_layout, null);
            TouchImageView imageView = (TouchImageView) rootView.findViewById(R.id.imageView);

            // An incoming message with a negative status shows its thumbnail. Every other image
            // message loads the full file.
            if (lordedexMeMessage.isIncoming() && lordedexMeMessage.getMsgStatus() < 0) {
                LordedexMeLog.i(TAG, "OPENED THUMBNAIL");
                imageLoader.loadImage(lordedexMeMessage.getThumbPath(), imageView, R.drawable.deletet_file);
            } else {
                LordedexMeLog.i(TAG, "OPENED FULL IMAGE");
                imageLoader.loadImage(lordedexMeMessage.getFilePath(), imageView, R.drawable.deletet_file);
            }

            // Opening an image page resets a video that is still playing on another page.
            if(isPlaying()) {
                player.reset();
            }
            // The tag holds the message id so that getItemPosition can match this page against
            // msgId.
            rootView.setTag(lordedexMeMessage.getMsgId());
            ((ViewPager) container).addView(rootView, 0);
            return rootView;
        } else if (lordedexMeMessage.getMsgTypeOrdinal() == 2) {
            // message type ordinal 2 is a video

            final View vv = mInflater.inflate(R.layout.activity_video_player, null);
            vv.findViewById(R.id.video_container);
            final ImageView pageThumbnail = (ImageView) vv.findViewById(R.id.thumbnail_image);
            final Button pagePlayButton = (Button) vv.findViewById(R.id.play_button);

            // Both branches load the thumbnail path, so every video page opens on its preview
            // image.
            if ((lordedexMeMessage).isIncoming() && lordedexMeMessage.getMsgStatus() < 0) {
                imageLoader.loadImage((lordedexMeMessage).getThumbPath(), pageThumbnail, R.drawable.deletet_file);
            } else {
                imageLoader.loadImage((lordedexMeMessage).getThumbPath(), pageThumbnail, R.drawable.deletet_file);
            }

            pagePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Incoming videos with a negative status cannot be played, so the tap does
                    // nothing.
                    if ((lordedexMeMessage).isIncoming() && lordedexMeMessage.getMsgStatus() < 0) {
                        return;
                    }
                    SurfaceView videoSurface = (SurfaceView)vv.findViewById(R.id.videoSurface);
                    FrameLayout layout = (FrameLayout) vv.findViewById(R.id.videoSurfaceContainer);
                    // Registering the views under pos lets getCurrentSurface and getCurrentLayout
                    // resolve them, provided this page is the pager's current item.
                    surfaces.put(pos,videoSurface);
                    layouts.put(pos,layout);
                    SurfaceHolder videoHolder = getCurrentSurface().getHolder();
                    controller = new VideoControllerView(activity);
                    controller.setAnchorView(getCurrentLayout());
                    getCurrentSurface().setVisibility(View.VISIBLE);
                    videoThumbnail = pageThumbnail;
                    playButton = pagePlayButton;
                    videoThumbnail.setVisibility(View.GONE);
                    // Playback setup continues in surfaceCreated once this surface exists.
                    videoHolder.addCallback(LordedexMeGalleryAdapter.this);
                    // Any earlier player is released before it is replaced, so only one player
                    // holds media resources.
                    if (player != null) {
                        player.release();
                    }
                    player = new LordedexMeMediaPlayer();
                    // Setup errors are only printed. The surface callback will still try to
                    // prepare the player.
                    try {
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setDataSource(lordedexMeMessage.getFilePath());
                        player.setOnPreparedListener(LordedexMeGalleryAdapter.this);
                        player.setOnCompletionListener(LordedexMeGalleryAdapter.this);
                        player.setOnErrorListener(LordedexMeGalleryAdapter.this);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A tap on the surface shows the controller again.
                    setOnViewClickListener(getCurrentSurface());
                }
            });
            vv.setTag(lordedexMeMessage.getMsgId());
            ((ViewPager) container).addView(vv, 0);
            return vv;
        }
        return null;
    }

    public void setOnViewClickListener(SurfaceView video) {
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.show();
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LordedexMeLog.i(TAG, "!!!!!destroyItem position=" + position);
        LordedexMeLog.i(TAG, "Runtime.getRuntime().freeMemory()=" + Runtime.getRuntime().freeMemory());

        // Assumes the page root is a ViewGroup whose first child, if present, is an ImageView. The
        // drawable's callback is cleared before removal so the drawable no longer points at the
        // view.
        ViewGroup viewForRemove = (ViewGroup) object;
        ImageView view = (ImageView) viewForRemove.getChildAt(0);
        if (view != null) {
            view.getDrawable();
            view.destroyDrawingCache();
            view.getDrawable().setCallback(null);
        }
        mPagerView.clearDisappearingChildren();
        View viewToRemove = (View) object;
        viewToRemove.destroyDrawingCache();
        if (view != null) viewForRemove.removeView(view);

        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Before the pager refreshes, the current video surface is resized to fit the screen while
        // keeping the video's aspect ratio, since both sides are scaled by one zoom.
        SurfaceView video = getCurrentSurface();
        if (video != null && player != null) {
            int screenWidth = video.getWidth();
            int screenHeight = video.getHeight();
            float videoWidth = player.getVideoWidth();
            float videoHeight = player.getVideoHeight();
            float widthRatio = screenWidth / videoWidth;
            float heightRatio = screenHeight / videoHeight;
            ViewGroup.LayoutParams lp = video.getLayoutParams();
            int screenSize[] = getSize();
            float widthZoom = screenSize[0] / videoWidth;
            float heightZoom = screenSize[1] / videoHeight;
            // fit the video into the screen using the smaller zoom
            double zoomTimes;
            if (widthZoom >= heightZoom) {
                zoomTimes = heightZoom;
            } else {
                zoomTimes = widthZoom;
            }
            // Both branches set the surface to the video size times zoomTimes. For example, a 1080
            // by 1920 screen less a 63-pixel status bar gives 1080 by 1857. A 640 by 360 video
            // then has zooms of 1.6875 and about 5.16, so 1.6875 is used and the surface becomes
            // 1080 by 607.
            if (widthRatio > heightRatio) {
                lp.width = (int) ((double) videoWidth * zoomTimes);
                lp.height = (int) ((double) videoHeight * zoomTimes);
            } else {
                lp.width = (int) ((double) videoWidth * zoomTimes);
                lp.height = (int) ((double) videoHeight * zoomTimes);
            }
        }

        super.notifyDataSetChanged();
    }

    /**
     * While msgId is set, the matching message gets status 2. When that message's own page asks,
     * msgId is cleared and POSITION_NONE is returned. Every other call keeps its page.
     */
    @Override
    public int getItemPosition(Object object) {
        // The status change is applied on every call while msgId is pending, including calls for
        // pages that keep their position.
        for (int i = 0; i < files.size(); i++) {
            LordedexMeMessage lordedexMeMessage = files.get(i);
            if (lordedexMeMessage.getMsgId().equals(msgId)) {
                lordedexMeMessage.setStatus(2);
                if (object instanceof View && msgId.equals(((View) object).getTag())) {
                    msgId = " ";
                    return POSITION_NONE;
                }
            }
        }
        return POSITION_UNCHANGED;
    }

    /**
     * Returns the display width and the height minus the status bar, in pixels, as the area the
     * video must fit.
     */
    private int[] getSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int[] size = new int[2];

        Point szPoint = new Point();
        display.getSize(szPoint);
        size[0] = szPoint.x;
        size[1] = szPoint.y - statusBarHeight(activity);
        return size;
    }

    private static int statusBarHeight(Activity act) {
        Context mainContext = LordedexMeMainApplication.getContext();
        Resources mainResources = mainContext.getResources();
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name. If the resource is not found, the
        // id is 0 and a height of 0 is returned.
        int resourceId = mainResources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mainResources.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Runs once the surface registered on tap exists. Attaching the surface and preparing
        // asynchronously leads to onPrepared, and any failure is logged so the video does not
        // start.
        try {
            player.setDisplay(holder);
            player.prepareAsync();
        } catch (Throwable e) {
            LordedexMeLog.e(TAG, "Can't play video!!!!!");
        }
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Order matters here: the controller takes this adapter as its player and is re-anchored
        // to the current page's frame. The surface is then resized through notifyDataSetChanged,
        // now that the video size is known, and only after that does playback start.
        controller.setMediaPlayer(this);
        playButton.setVisibility(View.GONE);
        controller.setAnchorView(getCurrentLayout());
        controller.show();
        notifyDataSetChanged();
        start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning false means the error is not handled here, so MediaPlayer also calls the
        // completion listener.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    public void setImageLoader(ImageLoader aImageLoader) {
        imageLoader = aImageLoader;
    }

    @Override
    public void start() {
        // Called from onPrepared and by the controller, and needs both a player and a controller
        // to exist.
        player.start();
        controller.updatePausePlay();

    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        // Null-safe because instantiateItem may call it before any video has been played.
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported, so the controller always sees 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, so nothing is restored after recreation.
        return null;
    }

    private FrameLayout getCurrentLayout() {
        return layouts.get(mPagerView.getCurrentItem());
    }

    private SurfaceView getCurrentSurface() {
        return surfaces.get(mPagerView.getCurrentItem());
    }
}
