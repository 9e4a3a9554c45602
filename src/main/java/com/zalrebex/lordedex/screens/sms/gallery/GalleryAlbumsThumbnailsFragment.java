/*
 * Shows a grid of photo thumbnails for one album, using a list given through setPhotos before the
 * view is created, and sends taps to a screen manager that is also injected from outside. The
 * manager's destination type decides what a tap does. In profile-picture mode the tapped photo's
 * path goes back through show with SET_RESULT_FOR_PROFILE; otherwise the photo is toggled in the
 * manager's shared selection. While the fragment is between onResume and onPause, the manager
 * reports selection changes to a registered listener, which asks the adapter to update the changed
 * entry.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.GalleryImageThumbnailAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.SelectionChangeListener;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAlbumsThumbnailsFragment extends BaseScreen {
    private static String TAG = GalleryAlbumsThumbnailsFragment.class.getCanonicalName();
    private GalleryScreenManager mScreenManager;
    private GalleryImageThumbnailAdapter imageTumbnailAdapter;
    private ArrayList<PhotoEntry> photos;

    /**
     * Every instance gets the same screen id, because the id is the class's canonical name.
     */
    public GalleryAlbumsThumbnailsFragment(){
        setScreenType(SCREEN_TYPE.THUMBNAIL_GALLERRY_FRAGMENT);
        setScreenId(TAG);
    }
    /**
     * The manager calls this while it is registered. The item is cast to PhotoEntry, and isRemove
     * is not used: the adapter is only told which entry changed.
     */
    private SelectionChangeListener mSelectionChangeListener = new SelectionChangeListener(){
        @Override
        public void onSelectionChange(Object item, boolean isRemove) {
            PhotoEntry pe = (PhotoEntry)item;
            imageTumbnailAdapter.updateItem(pe);
        }
    };


    private AdapterView.OnItemClickListener imageTumbGridClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position indexes the adapter, which was built from the list passed to setPhotos.
            PhotoEntry pe = imageTumbnailAdapter.getItem(position);
            if(getScreenManager()!= null){
                // Only SELECT_IMAGE_FOR_PROFILE returns a single image; every other destination
                // type falls through to the multi-select toggle below.
                switch (getScreenManager().getDestinationType()){
                    case SELECT_IMAGE_FOR_PROFILE:{
                        HashMap<AdditionalSettingsKeys, Object> map = new HashMap<AdditionalSettingsKeys, Object>();
                        map.put(AdditionalSettingsKeys.IMAGE_PATH, pe.path);
                        getScreenManager().show(WorkType.SET_RESULT_FOR_PROFILE,map);
                    }
                    break;
                    default:{
                        // The check relies on PhotoEntry's equals through contains, so tapping the
                        // same photo twice first adds it and then removes it.
                        if (!getScreenManager().getSelectedImages().contains(pe)) {
                            getScreenManager().addSelectedImage(pe);
                        } else {
                            getScreenManager().removeSelectedImage(pe);
                        }
                        break;
                    }
                }

            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gallery_albums_grid_layout, container, false);
        GridView imagesGrid = (GridView) view.findViewById(R.id.items_tumbnails_grid);
        // If setPhotos was not called, the inflated layout comes back with an empty grid, no
        // adapter and no click handler.
        if (getPhotos() != null) {
            imageTumbnailAdapter = new GalleryImageThumbnailAdapter(getScreenManager(), getActivity(), getPhotos(), imagesGrid);
            imagesGrid.setAdapter(imageTumbnailAdapter);
            imageTumbnailAdapter.notifyDataSetChanged();
            imagesGrid.setOnItemClickListener(imageTumbGridClickListener);
            if(getScreenManager()!= null){
                getScreenManager().setActionBarTitle(R.string.gallery_activity_title);
                getScreenManager().setBottomSelectionViewVisibility(true);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the fragment is resumed, so selection events reach
        // the adapter only then; onPause removes the same instance.
        if (getScreenManager() != null) {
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

    public void setScreenManager(GalleryScreenManager mScreenManager){
        this.mScreenManager = mScreenManager;
    }

    public GalleryScreenManager getScreenManager(){
        return this.mScreenManager;
    }

    public void setPhotos(ArrayList<PhotoEntry> photos) {
        this.photos = photos;
    }

    public ArrayList<PhotoEntry> getPhotos() {
        return photos;
    }
}
