/*
 * Shows the videos of one album as a thumbnail grid and opens a tapped video in preview through
 * the gallery screen manager. The caller hands over the list with setVideos before the view is
 * built, because onCreateView makes the adapter from it. Building the view also sets the action
 * bar title and hides the bottom selection bar that the folders screen had shown.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.VideoFilesThumbnailsAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.pinngleme.LordedexMeApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFilesThumbnailsFragment extends BaseScreen {

    private final static String TAG = VideoFilesThumbnailsFragment.class.getCanonicalName();

    private GalleryScreenManager mScreenManager;
    private GridView videoTumbGrid;
    private VideoFilesThumbnailsAdapter imageTumbnailAdapter;
    private ArrayList<VideoEntry> videos;

    /**
     * Screen type and id are set at construction so the screen can be told apart from other
     * screens.
     */
    public VideoFilesThumbnailsFragment() {
        setScreenType(SCREEN_TYPE.VIDEO_THUMBNAIL_GALLERRY_FRAGMENT);
        setScreenId(TAG);
    }

    /**
     * Must run before onCreateView; the adapter and click handler both read this list.
     */
    public void setVideos(ArrayList<VideoEntry> videos) {
        this.videos = videos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_albums_layout, null);

        videoTumbGrid = view.findViewById(R.id.video_items_tumbnails_grid);
        // The adapter uses the application context rather than the fragment's.
        imageTumbnailAdapter = new VideoFilesThumbnailsAdapter(LordedexMeApplication.getContext(), videos);
        videoTumbGrid.setAdapter(imageTumbnailAdapter);

        videoTumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getScreenManager() != null) {
                    HashMap<AdditionalSettingsKeys, Object> additionalSetting = new HashMap<>();
                    // Grid positions match indexes in videos, so position i passes that exact
                    // VideoEntry under VIDEO_ITEM.
                    additionalSetting.put(AdditionalSettingsKeys.VIDEO_ITEM, videos.get(i));
                    getScreenManager().show(WorkType.VIDEO_PREVIEW, additionalSetting);
                }
            }
        });

        if (getScreenManager() != null) {
            getScreenManager().setActionBarTitle(R.string.gallery_activity_title);
            // Hidden here because this screen offers preview rather than folder-level selection.
            getScreenManager().setBottomSelectionViewVisibility(false);
        }
        return view;
    }

    public void setScreenManager(GalleryScreenManager screenManager) {
        mScreenManager = screenManager;
    }

    public GalleryScreenManager getScreenManager() {
        return mScreenManager;
    }
}
