/*
 * Shows the device's video albums in a grid and opens a chosen album's videos through the gallery
 * screen manager. Albums are fetched from the gallery service on a background thread, and the
 * adapter is then attached on the main thread. While the screen is resumed it listens for
 * selection changes so that the selection-info bar shows only when something is selected. The
 * nested AlbumEntry is the Parcelable album model that the service fills.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.VideoFilesFoldersAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.ILordedexMeGalleryService;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.SelectionChangeListener;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFilesFoldersFragment extends BaseScreen {
    private final static String TAG = VideoFilesFoldersFragment.class.getCanonicalName();

    private GridView videoFilesFolder;
    private VideoFilesFoldersAdapter videoFilesFoldersAdapter;
    private RelativeLayout mSelectionInfoContainer;

    /**
     * Holds the service's own shared list once loading has finished, not a copy.
     */
    private ArrayList<AlbumEntry> albumsSorted = new ArrayList<>();

    private GalleryScreenManager mScreenManager;

    /**
     * Registered in onResume and removed in onPause, so selection updates reach this screen only
     * while it is resumed.
     */
    private SelectionChangeListener mSelectionChangeListener = new SelectionChangeListener() {
        @Override
        public void onSelectionChange(Object object, boolean add) {
            setInfoVisibility();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_files_folders_fragment, null);

        videoFilesFolder = view.findViewById(R.id.video_grid);
        mSelectionInfoContainer = view.findViewById(R.id.selection_info_text_container);

        videoFilesFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (getScreenManager() != null) {
                    // The adapter exists only after the background load has posted it, and its
                    // rows map one to one onto albumsSorted.
                    VideoFilesFoldersFragment.AlbumEntry videoFilesFoldersAdapterItem = videoFilesFoldersAdapter.getItem(i);
                    ArrayList<VideoEntry> videoEntries = videoFilesFoldersAdapterItem.videos;
                    HashMap<AdditionalSettingsKeys, Object> additionalSetting = new HashMap<>();
                    // The album's whole video list travels under the VIDEOS key, with
                    // VIDEO_THUMBNAILS as the next screen.
                    additionalSetting.put(AdditionalSettingsKeys.VIDEOS, videoEntries);
                    getScreenManager().show(WorkType.VIDEO_THUMBNAILS, additionalSetting);
                }
            }
        });

        // Starts the asynchronous load; the grid stays empty until the posted adapter is attached.
        loadGalleryVideoAlbums();

        if (getScreenManager() != null) {
            // Folder view shows the bottom selection bar; the thumbnails screen hides it again.
            getScreenManager().setBottomSelectionViewVisibility(true);
        }

        return view;
    }

    public void loadGalleryVideoAlbums() {
        // The media-store query runs off the main thread, and only view work is posted back to the
        // main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ILordedexMeGalleryService lordedexMeGalleryService = LordedexMeGalleryServiceImpl.getInstance();
                albumsSorted = lordedexMeGalleryService.getAllVideosAlbums();
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Adapter creation and assignment run on the main thread, so
                    // videoFilesFoldersAdapter is set only there.
                    videoFilesFolder.setAdapter(videoFilesFoldersAdapter = new VideoFilesFoldersAdapter(getContext(), albumsSorted));

                });
            }
        }).start();
    }

    public void setScreenManager(GalleryScreenManager screenManager) {
        mScreenManager = screenManager;
    }

    public GalleryScreenManager getScreenManager() {
        return mScreenManager;
    }

    private void setInfoVisibility() {
        // The screen manager is used without a null check here; onResume and onPause skip it when
        // setScreenManager was not called, as after the fragment is recreated.
        if (getScreenManager().getSelectedImages().isEmpty()) {
            // An empty selection hides the info bar; any selected item shows it.
            mSelectionInfoContainer.setVisibility(View.GONE);
        } else {
            mSelectionInfoContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getScreenManager() != null) {
            setInfoVisibility();
            getScreenManager().registerUpdateEvent(mSelectionChangeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getScreenManager() != null) {
            getScreenManager().unregisterUpdateEvent(mSelectionChangeListener);
        }
    }


    /**
     * Album of videos for one media-store bucket; bucket id 0 marks the "All" album built by the
     * service. The cover is the video that created the album.
     */
    public static class AlbumEntry implements Parcelable{
        public int bucketId;
        public String bucketName;
        public VideoEntry coverVideo;
        public ArrayList<VideoEntry> videos = new ArrayList<>();

        public AlbumEntry(int bucketId, String bucketName, VideoEntry coverVideo) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverVideo = coverVideo;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (id, name, cover, list);
         * changing either order breaks unparcelling.
         */
        protected AlbumEntry(Parcel in) {
            bucketId = in.readInt();
            bucketName = in.readString();
            coverVideo = in.readParcelable(VideoEntry.class.getClassLoader());
            // The list is rebuilt with VideoEntry.CREATOR, pairing with writeTypedList in
            // writeToParcel.
            videos = in.createTypedArrayList(VideoEntry.CREATOR);
        }

        public static final Creator<AlbumEntry> CREATOR = new Creator<AlbumEntry>() {
            @Override
            public AlbumEntry createFromParcel(Parcel in) {
                return new AlbumEntry(in);
            }

            @Override
            public AlbumEntry[] newArray(int size) {
                return new AlbumEntry[size];
            }
        };

        /**
         * Appends without checking for duplicates; the service calls this once per row for the
         * album and once for "All".
         */
        public void addVideo(VideoEntry videoEntry) {
            videos.add(videoEntry);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bucketId);
            dest.writeString(bucketName);
            dest.writeParcelable(coverVideo, flags);
            // Written last so that it matches the read order in the Parcel constructor.
            dest.writeTypedList(videos);
        }
    }
}
