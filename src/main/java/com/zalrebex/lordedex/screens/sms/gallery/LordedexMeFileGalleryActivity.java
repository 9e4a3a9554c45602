/*
 * Hosts a gallery picker that lets the user choose images, videos, documents or audio files and
 * then hands the chosen media on to an image edit screen or returns a profile image path to its
 * caller. onCreate reads the destination and any preselected images from the launching intent,
 * then maps the destination to a first WorkType and passes it to show(). show() either adds a
 * fragment onto the back stack under the WorkType's name, pops back to a screen already added, or
 * ends the activity with a result. Fragments receive this activity as their GalleryScreenManager
 * and call the add and remove selection methods, which update the shared image and video lists and
 * notify every registered SelectionChangeListener. A static weak reference to the latest
 * constructed instance lets finishInstance close it from elsewhere.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.gallery.enums.AdditionalSettingsKeys;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.screens.sms.gallery.enums.WorkType;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.GalleryScreenManager;
import com.zalrebex.lordedex.screens.sms.gallery.interfaces.SelectionChangeListener;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ProgressDialogUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LordedexMeFileGalleryActivity extends AppModeNotifierActivity implements GalleryScreenManager {

    public static final String TAG = LordedexMeFileGalleryActivity.class.getSimpleName();
    /**
     * Intent extra keys. DESTINATION_ENUM_KEY must carry a DestinationType, or onCreate finishes
     * the activity at once; IMAGE_EDIT_ARRAY_LIST is used both for reading preselected images and
     * for passing the selection onward.
     */
    public static final String DESTINATION_ENUM_KEY = "DESTINATION_ENUM_KEY";
    public static final String DESTINATION_NUMBER_KEY = "DESTINATION_NUMBER_KEY";
    public static final String IS_FOR_GROUP = "IS_FOR_GROUP";
    public static final String HAVE_SELECTED_LIST = "HAVE_SELECTED_LIST";
    public static final String IMAGE_EDIT_ARRAY_LIST = "imageArrayList";
    public static final String TAKEN_MEDIA_PATH = "TAKEN_MEDIA_PATH";


    /**
     * Set in the constructor and cleared in onDestroy, so it points at the most recently
     * constructed instance while the activity object is still reachable.
     */
    private static WeakReference<AppCompatActivity> sInstance;

    /**
     * Shows the count of selected images against the maximum, as "selected/max".
     */
    private TextView mCountTv;
    private TextView mDoneTv;

    private View mBottomSelectionView;

    /**
     * List of photos that compares entries by their path.
     */
    public static class PhotoEntryArrayList extends ArrayList<PhotoEntry> {

        @Override
        public int indexOf(@Nullable Object o) {
            if (o == null) {
                for (int i = 0; i < size(); i++)
                    if (get(i) == null)
                        return i;
            } else {
                for (int i = 0; i < size(); i++)
                    if (((PhotoEntry) o).path.equals((get(i)).path))
                        return i;
            }
            return -1;
        }

        @Override
        public boolean remove(@Nullable Object o) {
            if (o == null) {
                for (int i = 0; i < size(); i++) {
                    if (get(i) == null) {
                        // Passing an int index picks ArrayList's positional remove(int), so this
                        // call removes by position and does not recurse into remove(Object).
                        remove(i);
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < size(); i++) {
                    if (((PhotoEntry) o).path.equals((get(i)).path)) {
                        remove(i);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Image selection shared with the fragments through getSelectedImages; removals match by path
     * because of PhotoEntryArrayList.
     */
    private PhotoEntryArrayList mSelectedImages = new PhotoEntryArrayList();
    private List<VideoEntry> mSelectedVideos = new ArrayList<>();
    private DestinationType mDestinationType;
    private String mDestinationNumber;
    /**
     * Each add or remove of an image or video calls every listener here, in registration order.
     */
    private List<SelectionChangeListener> selectionChangeListeners = new ArrayList<>();
    private boolean isFroGroup = false;

    public LordedexMeFileGalleryActivity() {
        super();
        // Registered before onCreate runs, so finishInstance can reach the activity even if
        // onCreate later finishes it.
        sInstance = new WeakReference<>(LordedexMeFileGalleryActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_gllery_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbar_shadow = findViewById(R.id.toolbar_shadow);
            if (toolbar_shadow != null) {
                toolbar_shadow.setVisibility(View.GONE);
            }
        }

        Intent intentExtras = getIntent();
        DestinationType type = null;
        boolean isForGroup = false;
        // Group flag, destination number and preselected images are stored before the type check,
        // so they are set even when the activity then finishes for a missing type.
        if (intentExtras != null) {
            type = (DestinationType) intentExtras.getSerializableExtra(DESTINATION_ENUM_KEY);
            Bundle bundle = intentExtras.getExtras();
            if (bundle != null) {
                setDestinationNumber(bundle.getString(DESTINATION_NUMBER_KEY));
                isForGroup = bundle.getBoolean(IS_FOR_GROUP, false);
                setForGroup(isForGroup);
                // Preselected images are appended through setSelectedImages, which skips the
                // max-count check and does not notify listeners; the counter is refreshed
                // explicitly further down.
                if (bundle.getBoolean(HAVE_SELECTED_LIST, false)) {
                    ArrayList<PhotoEntry> arrayList = bundle.getParcelableArrayList(IMAGE_EDIT_ARRAY_LIST);
                    setSelectedImages(arrayList);
                }
            }
        }

        // Without a destination type there is no first screen to choose, so the activity closes
        // before any view is bound.
        if (type == null) {
            finish();
            return;
        }

        setDestinationType(type);

        mBottomSelectionView = findViewById(R.id.gallery_selection_view);

        View cancelButton = findViewById(R.id.cancel_btn);
        mCountTv = findViewById(R.id.count);
        mDoneTv = findViewById(R.id.done_btn);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Done hands the current selection to the SEND_FILE path, which opens or returns to the
        // image edit screen and finishes this activity.
        mDoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialogUtils.showDialog(LordedexMeFileGalleryActivity.this, "", getString(R.string.please_wait), true);
                LordedexMeFileGalleryActivity.this.show(WorkType.SEND_FILE, null);
                ProgressDialogUtils.dismissCurrentDialog();
            }
        });
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        // Only image counts drive the counter and Done button, so selecting videos alone leaves
        // Done disabled.
        registerUpdateEvent(new SelectionChangeListener() {
            @Override
            public void onSelectionChange(@Nullable final Object items, boolean isItemAdded) {
                int itemsCount = getSelectedImagesCount();
                onSelectionChangeFunctional(itemsCount);
            }
        });

        // Initial refresh for preselected images: with 3 images and a maximum of 10 the counter
        // reads "3/10" and Done is enabled.
        int itemsCount = getSelectedImagesCount();
        onSelectionChangeFunctional(itemsCount);
        // Requests the bottom bar, though setBottomSelectionViewVisibility hides it for document,
        // media file and profile destinations.
        setBottomSelectionViewVisibility(true);

        WorkType finalType = null;
        // Any destination type not listed here leaves finalType null, and show(null) finishes the
        // activity.
        switch (getDestinationType()) {
            case SELECT_IMAGE_AND_VIDEO:
                finalType = WorkType.IMAGE_AND_VIDEO_TABS;
                break;
            case SELECT_IMAGE:
                finalType = WorkType.IMAGE_FOLDERS;
                break;
            case SELECT_VIDEO:
                finalType = WorkType.VIDEO_FOLDERS;
                break;
            case SELECT_DOCUMENT:
                finalType = WorkType.FILES_DOCUMENTS;
                break;
            case SELECT_MEDIA_FILE:
                finalType = WorkType.FILES_MEDIA;
                break;
            case SELECT_IMAGE_FOR_PROFILE:
                finalType = WorkType.IMAGE_FOLDERS;
                break;
            // Wraps the captured media path in a PhotoEntry and jumps straight to SEND_FILE. The
            // path stays null if the extra is absent, and the add is refused with a toast if
            // preselected images already reach the limit.
            case ADD_DESCRIPTION_TO_IMAGE: {
                Bundle bundle = getIntent().getExtras();
                String url = null;
                if (bundle != null) {
                    url = bundle.getString(TAKEN_MEDIA_PATH);
                }
                PhotoEntry photo = new PhotoEntry();
                photo.path = url;
                addSelectedImage(photo);
                finalType = WorkType.SEND_FILE;
            }
            break;
            // Same pattern for a captured video, but it opens VIDEO_PREVIEW, which with no
            // settings previews the first selected video.
            case ADD_DESCRIPTION_TO_VIDEO: {
                Bundle bundle = getIntent().getExtras();
                String url = null;
                if (bundle != null) {
                    url = bundle.getString(TAKEN_MEDIA_PATH);
                }
                VideoEntry videoEntry = new VideoEntry(url);
                videoEntry.path = url;
                addSelectedVideo(videoEntry);
                finalType = WorkType.VIDEO_PREVIEW;
                break;
            }
        }
        show(finalType, null);
    }

    /**
     * Example: with 0 images Done is disabled and the counter shows "0/max"; any positive count
     * enables it.
     */
    private void onSelectionChangeFunctional(int itemsCount) {
        if (itemsCount > 0) {
            mDoneTv.setEnabled(true);
        } else {
            mDoneTv.setEnabled(false);
        }
        int maxCount = getMaxSelectionCount();
        mCountTv.setText(String.format(Locale.getDefault(), "%d/%d", itemsCount, maxCount));
    }

    public DestinationType getDestinationType() {
        return mDestinationType;
    }

    public void setDestinationType(DestinationType destinationType) {
        this.mDestinationType = destinationType;
    }

    public void setDestinationNumber(String destinationNumber) {
        this.mDestinationNumber = destinationNumber;
    }

    public boolean isForGroup() {
        return isFroGroup;
    }

    public void setForGroup(boolean forGroup) {
        isFroGroup = forGroup;
    }

    public String getDestinationNumber() {
        return mDestinationNumber;
    }

    @Override
    public void setActionBarTitle(final int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public void setActionBarTitle(@NonNull final CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void setBottomSelectionViewVisibility(boolean canVisible) {
        // Document, media file and profile-image destinations always hide the bar, whatever the
        // caller asked.
        switch (getDestinationType()) {
            case SELECT_DOCUMENT:
            case SELECT_MEDIA_FILE:
            case SELECT_IMAGE_FOR_PROFILE: {
                canVisible = false;
            }
        }
        if (canVisible) {
            mBottomSelectionView.setVisibility(View.VISIBLE);
        } else {
            mBottomSelectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(WorkType type, HashMap<AdditionalSettingsKeys, Object> settings) {
        // A null type closes the activity, which is how an unmapped destination from onCreate
        // ends.
        if (type == null) {
            finish();
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // showFragment uses type.name() as both the fragment tag and the back stack name, so this
        // lookup finds a screen of this type already added.
        Fragment oldFragment = manager.findFragmentByTag(type.name());
        if (oldFragment != null) {
            // Screen already shown: pop back to it, or to the first screen if it is not on the back stack
            int count = manager.getBackStackEntryCount();
            String name = null;
            for (int i = 0; i < count; i++) {
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(i);
                if (type.name().equals(backEntry.getName())) {
                    name = backEntry.getName();
                    break;
                }
            }
            if (name == null && manager.getBackStackEntryCount() > 0 && manager.getBackStackEntryAt(0) != null) {
                name = manager.getBackStackEntryAt(0).getName();
            }
            // This pop removes everything above the matched entry and keeps that entry. With a
            // null name only the top entry is popped.
            manager.popBackStack(name, 0);
            return;
        }

        // SEND_FILE and SET_RESULT_FOR_PROFILE leave fragment null and finish the activity instead
        // of adding a screen.
        Fragment fragment = null;
        switch (type) {
            case IMAGE_AND_VIDEO_TABS: {
                ImageAndVideoGalleryFragment f = new ImageAndVideoGalleryFragment();
                f.setScreenManager(this);
                fragment = f;
                break;
            }
            case IMAGE_FOLDERS:
                GalleryFoldersFragment f = new GalleryFoldersFragment();
                f.setScreenManager(this);
                fragment = f;
                setActionBarTitle(R.string.albums_title);
                break;
            case VIDEO_FOLDERS:
                VideoFilesFoldersFragment v = new VideoFilesFoldersFragment();
                v.setScreenManager(this);
                fragment = v;
                setActionBarTitle(R.string.albums_title);
                break;
            case IMAGE_THUMBNAILS:
                fragment = new GalleryAlbumsThumbnailsFragment();
                // Callers must pass settings holding the album photos under PHOTOS; settings is
                // read here without a null check.
                ArrayList phoneAlbums = (ArrayList) settings.get(AdditionalSettingsKeys.PHOTOS);
                GalleryAlbumsThumbnailsFragment a = ((GalleryAlbumsThumbnailsFragment) fragment);
                a.setPhotos(phoneAlbums);
                a.setScreenManager(this);
                break;
            case VIDEO_THUMBNAILS:
                fragment = new VideoFilesThumbnailsFragment();
                // Likewise, settings must hold the video list under VIDEOS.
                ArrayList phoneVideos = (ArrayList) settings.get(AdditionalSettingsKeys.VIDEOS);
                VideoFilesThumbnailsFragment vv = ((VideoFilesThumbnailsFragment) fragment);
                vv.setVideos(phoneVideos);
                vv.setScreenManager(this);
                break;
            case FILES_DOCUMENTS:
                DocumentListFragment docLF = new DocumentListFragment();
                docLF.setScreenManager(this);
                fragment = docLF;
                break;
            case FILES_MEDIA:
                AudioFileListFragment audioLF = new AudioFileListFragment();
                audioLF.setScreenManager(this);
                fragment = audioLF;
                break;
            case SEND_FILE:
                startLordedexMeImageEditActivity();
                break;
            // Previews the video from settings when settings is given, otherwise the first
            // selected video, so at least one video must be selected when settings is null.
            case VIDEO_PREVIEW: {
                fragment = new VideoPreviewFragment();
                if (settings != null) {
                    VideoEntry oldVideo = (VideoEntry) settings.get(AdditionalSettingsKeys.VIDEO_ITEM);
                    ((VideoPreviewFragment) fragment).setVideo(oldVideo);
                } else {
                    ((VideoPreviewFragment) fragment).setVideo(getSelectedVideos().get(0));
                }
                ((VideoPreviewFragment) fragment).setScreenManager(this);
            }
            break;
            // Settings must hold IMAGE_PATH; the path is returned both as an extra and as the
            // result intent's data URI, and then the activity closes.
            case SET_RESULT_FOR_PROFILE:
                String imagePath = (String) settings.get(AdditionalSettingsKeys.IMAGE_PATH);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.zalrebex.lordedex.PHOTO_URI", imagePath);
                resultIntent.setData(Uri.parse(imagePath));
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }

        if (fragment != null) {
            showFragment(type, fragment);
        }
    }

    /**
     * When the image edit activity launched this one for a result, the selection goes back as that
     * result. Otherwise the edit activity is opened for the current chat with its jid and group
     * flag, and nothing is opened when there is no current chat or it has no jid. The activity
     * finishes in every case.
     */
    private void startLordedexMeImageEditActivity() {
        Bundle args = new Bundle();
        args.putParcelableArrayList(IMAGE_EDIT_ARRAY_LIST, mSelectedImages);

        if (getCallingActivity() != null && getCallingActivity().getClassName().equals(LordedexMeImageEditActivity.class.getName())) {
            Intent data = new Intent();
            data.putExtras(args);
            setResult(RESULT_OK, data);
        } else {
            LordedexMeConversation currChat = LordedexMeEngine.getInstance().getMessagingService().getCurrChat();
            if (currChat != null && currChat.getConversationJid() != null) {
                args.putString(DESTINATION_NUMBER_KEY, LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
                args.putBoolean(IS_FOR_GROUP, LordedexMeEngine.getInstance().getMessagingService().getCurrChat().isGroup());
                getScreenService().openLordedexMeImageEditActivity(this, args);
            }
        }
        finish();
    }

    /**
     * add keeps earlier fragments underneath instead of replacing them, and the shared name lets
     * show() pop back to this entry later. commitAllowingStateLoss lets the commit go through
     * after the state has been saved, at the cost of the change not being restored.
     */
    private void showFragment(WorkType type, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_holder, fragment, type.name());
        transaction.addToBackStack(type.name());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops the first back stack entry inclusively, so every gallery fragment is removed. At least
     * one entry must be on the back stack, because getBackStackEntryAt throws when the index is
     * out of range.
     */
    public void goBackFirstScreen() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(0);
        if (entry != null) {
            manager.popBackStack(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void back() {
        onBackPressed();
    }

    /**
     * Example with a maximum of 10: at 9 images the photo is added and listeners get (photo,
     * true); at 10 a limit toast is shown and false is returned with no notification.
     */
    @Override
    public boolean addSelectedImage(PhotoEntry photo) {
        boolean result = false;
        boolean needAdd = canAddFile(getSelectedImages());
        if (needAdd) {
            result = mSelectedImages.add(photo);
            for (SelectionChangeListener listener : selectionChangeListeners) {
                listener.onSelectionChange(photo, true);
            }
        } else {
            BaseScreen.showCustomToast(this, String.format(Locale.getDefault(), getString(R.string.gallery_selected_items_limit), getMaxSelectionCount()));
        }
        return result;
    }

    /**
     * Removes the first entry with the same path, and listeners are notified even when no entry
     * matched.
     */
    @Override
    public void removeSelectedImage(PhotoEntry photo) {
        mSelectedImages.remove(photo);
        for (SelectionChangeListener listener : selectionChangeListeners) {
            listener.onSelectionChange(photo, false);
        }
    }

    @Override
    public boolean addSelectedVideo(VideoEntry videoEntry) {
        boolean result = false;
        boolean needAdd = canAddFile(getSelectedVideos());

        if (needAdd) {
            result = mSelectedVideos.add(videoEntry);
            for (SelectionChangeListener listener : selectionChangeListeners) {
                listener.onSelectionChange(videoEntry, true);
            }
        } else {
            BaseScreen.showCustomToast(this, String.format(Locale.getDefault(), getString(R.string.gallery_selected_items_limit), getMaxSelectionCount()));
        }
        return result;
    }

    /**
     * Unlike images, videos are removed by VideoEntry's own equality, not by path.
     */
    @Override
    public void removeSelectedVideo(VideoEntry videoEntry) {
        mSelectedVideos.remove(videoEntry);
        for (SelectionChangeListener listener : selectionChangeListeners) {
            listener.onSelectionChange(videoEntry, false);
        }
    }

    /**
     * Images and videos are checked against the same maximum separately, so each list can hold up
     * to that many entries.
     */
    private boolean canAddFile(List list) {
        int maxCount = getMaxSelectionCount();
        if (list.size() < maxCount) {
            return true;
        }
        return false;
    }

    @Override
    public int getMaxSelectionCount() {
        return LordedexMeUtils.getMaxCountForSendMedia();
    }

    @Override
    public void registerUpdateEvent(SelectionChangeListener listener) {
        selectionChangeListeners.add(listener);
    }

    @Override
    public void unregisterUpdateEvent(SelectionChangeListener listener) {
        selectionChangeListeners.remove(listener);
    }

    @Override
    public List<PhotoEntry> getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * Appends without the limit check or listener calls; a null list is ignored.
     */
    public void setSelectedImages(@Nullable final List<PhotoEntry> images) {
        if (images != null) {
            for (PhotoEntry entry : images) {
                mSelectedImages.add(entry);
            }
        }
    }

    @Override
    public List<VideoEntry> getSelectedVideos() {
        return mSelectedVideos;
    }

    @Override
    public int getSelectedVideosCount() {
        return mSelectedVideos.size();
    }

    @Override
    public int getSelectedImagesCount() {
        return mSelectedImages.size();
    }

    @Override
    public int getAllSelectedItemsCount() {
        return getSelectedImagesCount() + getSelectedVideosCount();
    }

    /**
     * Neither clear method notifies listeners, so the counter and Done button keep their old state
     * until the next add or remove.
     */
    @Override
    public void clearSelectedImages() {
        mSelectedImages.clear();
    }

    /**
     * Replaces the list instead of emptying it, so a list obtained earlier from getSelectedVideos
     * keeps its old entries.
     */
    @Override
    public void clearSelectedVideos() {
        mSelectedVideos = new ArrayList<>();
    }

    @Override
    public void clearAllSelectedItems() {
        clearSelectedImages();
        clearSelectedVideos();
    }

    /**
     * Plays the close-panel sound on every back press. With one or no back stack entries the
     * activity is finished, and the default back handling still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
        Engine.getInstance().getSoundService().startClosePanelSound();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count <= 1) {
            finish();
        }
        super.onBackPressed();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled as a back press, and the item is then also passed
            // to the superclass.
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so finishInstance does nothing once this activity is
        // destroyed.
        sInstance = null;
    }

    public static void finishInstance() {
        // Finishes the referenced activity only while the reference is set and the object has not
        // been collected.
        if (sInstance != null && sInstance.get() != null) {
            sInstance.get().finish();
        }
    }
}
