/*
 * Declares a gallery media source: a mixed image-and-video list of ObjectType items, image albums
 * as the model AlbumEntry, video albums as VideoFilesFoldersFragment's own AlbumEntry type, and
 * cache clearing.
 */
package com.zalrebex.lordedex.screens.sms.gallery.interfaces;

import com.zalrebex.lordedex.screens.sms.gallery.VideoFilesFoldersFragment;
import com.zalrebex.lordedex.screens.sms.gallery.model.AlbumEntry;
import com.zalrebex.pinngleme.core.utils.ObjectType;

import java.util.ArrayList;

public interface ILordedexMeGalleryService {
    String TAG = ILordedexMeGalleryService.class.getSimpleName();

    void clearCache();

    ArrayList<ObjectType> getImagesAndVideos();

    ArrayList<AlbumEntry> getAllImagesAlbums();

    ArrayList<VideoFilesFoldersFragment.AlbumEntry> getAllVideosAlbums();
}
