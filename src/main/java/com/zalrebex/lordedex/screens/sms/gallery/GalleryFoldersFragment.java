/*
 * Shows the image albums returned by the gallery service as a grid, and opens an album's
 * thumbnails when it is tapped. onCreateView attaches the tap handler and calls
 * loadGalleryPhotosAlbums. That method queries the service on a new thread, stores the result in
 * albumsSorted and then sets a fresh adapter on the UI thread. A tap takes the album at the same
 * position and passes its photo list to the screen manager under PHOTOS with IMAGE_THUMBNAILS. The
 * manager must be set before the view is created; without it, taps do nothing.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.GalleryFoldersAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.ILordedexMeGalleryService;
import com.zalrebex.lordedex.screens.sms.gallery.model.AlbumEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryFoldersFragment extends BaseScreen {
    private static final String TAG = GalleryFoldersFragment.class.getCanonicalName();
    private GridView galleryFolderGrid;
    private GalleryScreenManager mScreenManager;
    private GalleryFoldersAdapter listAdapter;
    /**
     * Starts empty and is replaced, not filled, when the query returns. Grid positions index into
     * whichever list the current adapter was built from.
     */
    private ArrayList<AlbumEntry> albumsSorted = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gallery_folders_fragment_layout, null);
        galleryFolderGrid = (GridView) view.findViewById(R.id.media_grid);
        galleryFolderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(getScreenManager()!= null){
                    // The adapter was created from this same list, so the grid position selects
                    // the tapped album directly.
                    AlbumEntry se = GalleryFoldersFragment.this.albumsSorted.get(position);
                    ArrayList<PhotoEntry> photos = se.photos;
                    HashMap<AdditionalSettingsKeys, Object> map = new HashMap<AdditionalSettingsKeys, Object>();
                    map.put(AdditionalSettingsKeys.PHOTOS, photos);
                    getScreenManager().show(WorkType.IMAGE_THUMBNAILS, map);
                }
            }
        });
        if(getScreenManager() != null){
            getScreenManager().setBottomSelectionViewVisibility(true);
        }
        // Loading runs on every view creation, so coming back to this page queries the service
        // again.
        loadGalleryPhotosAlbums();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadGalleryPhotosAlbums() {
        // Albums are queried off the UI thread, then the grid adapter is set on it
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ILordedexMeGalleryService imageService = LordedexMeGalleryServiceImpl.getInstance();
                albumsSorted = imageService.getAllImagesAlbums();
                // If the fragment has been detached by the time the query finishes, the albums are
                // stored but no adapter is set.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked again on the UI thread, because the fragment can
                        // detach between posting this runnable and running it.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            galleryFolderGrid.setAdapter(listAdapter = new GalleryFoldersAdapter(activity, albumsSorted));
                        }
                    }
                });
            }
        });

        thread.start();
    }

    public void setScreenManager(GalleryScreenManager mScreenManager) {
        this.mScreenManager = mScreenManager;
    }

    public GalleryScreenManager getScreenManager() {
        return this.mScreenManager;
    }
}
