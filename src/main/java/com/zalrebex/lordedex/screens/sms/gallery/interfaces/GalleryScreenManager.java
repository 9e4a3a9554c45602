/*
 * Declares the contract a gallery host implements so photos and videos can be picked for sending.
 * It covers showing a screen by WorkType with an extra settings map, going back, and setting the
 * action bar title and bottom selection view. It also records the destination number, the
 * destination type and whether the send is for a group. The host owns the selection state:
 * separate photo and video lists, their counts, a maximum selection count, and
 * SelectionChangeListener registration for observers of selection changes.
 */
package com.zalrebex.lordedex.screens.sms.gallery.interfaces;

import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;

import java.util.HashMap;
import java.util.List;

public interface GalleryScreenManager {

    void show(WorkType workType, HashMap<AdditionalSettingsKeys, Object> mmap);

    void back();

    void setActionBarTitle(int title);
    void setActionBarTitle(CharSequence title);

    void setBottomSelectionViewVisibility(boolean visibility);

    boolean isForGroup();

    void setForGroup(boolean forGroup);

    void goBackFirstScreen();

    void setDestinationNumber(String number);

    String getDestinationNumber();

    void setDestinationType(DestinationType destinationType);

    DestinationType getDestinationType();

    void registerUpdateEvent(SelectionChangeListener onSelectionUpdated);

    void unregisterUpdateEvent(SelectionChangeListener onSelectionUpdated);

    int getMaxSelectionCount();

    boolean addSelectedImage(PhotoEntry photo);

    void removeSelectedImage(PhotoEntry photo);

    void clearSelectedImages();

    boolean addSelectedVideo(VideoEntry video);

    void removeSelectedVideo(VideoEntry videoEntry);

    List<PhotoEntry> getSelectedImages();

    List<VideoEntry> getSelectedVideos();

    void clearSelectedVideos();

    void clearAllSelectedItems();

    int getSelectedImagesCount();

    int getSelectedVideosCount();

    int getAllSelectedItemsCount();
}
