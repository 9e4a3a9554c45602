/*
 * Shows the items returned by the gallery service for the current chat as a grid and lets the user
 * select some of them. onCreateView builds the grid with a column count taken from the screen
 * width. loadGalleryPhotosAlbums then fetches the items on a background thread and returns to the
 * UI thread to choose between the grid, an empty view and a storage-permission view. Selection
 * lives in the adapter: the edit button passes the selected items to an image editor, and hiding
 * the fragment clears them. An orientation change that happens while the fragment is hidden
 * rebuilds the grid's columns when it is shown again.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.interfaces.ChatGalleryFragmentListener;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatGalleryFragment extends BaseScreen implements ChatGalleryFragmentListener {

    private View permissionView;
    private Button permissionViewBtn;
    private View emptyView;
    private RecyclerView recyclerView;
    private ChatGalleryAdapter adapter;
    private ImageView imageEditFloatingButton;

    /**
     * Handed to the adapter in onCreateView. On each call it starts the zoom-plus animation when
     * the edit button becomes visible and the zoom-minus animation for any other value, then
     * applies the visibility itself.
     */
    public ImgEditBtnVisChangeCallback imgBtnVisChange = new ImgEditBtnVisChangeCallback() {
        @Override
        public void imgEditBtnVisChange(int visibility) {
            if (visibility == View.VISIBLE) {
                imageEditFloatingButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.floating_btn_zoom_plus));
            } else {
                imageEditFloatingButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.floating_btn_zoom_minus));
            }
            imageEditFloatingButton.setVisibility(visibility);
        }
    };

    public interface ImgEditBtnVisChangeCallback {
        public void imgEditBtnVisChange(int visibility);
    }

    private final String TAG = ChatGalleryFragment.class.getCanonicalName();
    /**
     * Set when an orientation change arrives and cleared only when the fragment is shown again, so
     * a change made while hidden is applied once, on the next show.
     */
    private boolean isNeedUpdate = false;

    @Override
    public void clearSelectedItems() {
        adapter.clearSelectedItems();
    }

    @Override
    public List<ObjectType> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    @Override
    public int getSelectedItemsCount() {
        return adapter.getSelectedItems().size();
    }

    /**
     * The adapter receives whatever value this field holds when onCreateView runs, so
     * setChatGalleryListener must be called before the view is created for the adapter to get it.
     * The edit button reads the field directly at click time.
     */
    private ChatGalleryCallback mChatGalleryCallback;

    private ChatGalleryCallback getChatGalleryListener() {
        return mChatGalleryCallback;
    }

    public void setChatGalleryListener(ChatGalleryCallback chatGalleryListener) {
        mChatGalleryCallback = chatGalleryListener;
    }

    public interface ChatGalleryCallback {
        public void onSelectionChange(List<ObjectType> selectedItems);

        public void setStateGalleryFragment(boolean b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_gallery_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        permissionView = view.findViewById(R.id.permission_view);
        permissionViewBtn = (Button) view.findViewById(R.id.permission_settings_button);
        // The button calls the storage-permission helper with its third argument true, unlike the
        // check in loadGalleryPhotosAlbums, which passes false.
        permissionViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getGridItemsCount());
        adapter = new ChatGalleryAdapter(getActivity(), getChatGalleryListener(), imgBtnVisChange);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, because the UI-thread step calls
        // adapter.setItems and toggles recyclerView.
        loadGalleryPhotosAlbums();
        ImageView imageGalleryFloatingButton = (ImageView) view.findViewById(R.id.gallery_floating_btn);
        imageGalleryFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Engine.getInstance().getSoundService().initOpenScreenSound(R.raw.open_screen);
                Engine.getInstance().getSoundService().startOpenScreenSound();
                // Opens the file gallery in SELECT_IMAGE_AND_VIDEO mode, tagged with the current
                // chat's conversation JID and group flag under the same keys the edit button uses.
                Bundle bundle = new Bundle();
                bundle.putString("DESTINATION_NUMBER_KEY", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
                bundle.putBoolean("IS_FOR_GROUP", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().isGroup());
                getScreenService().openLordedexMeFileGalleryActivity(getActivity(), DestinationType.SELECT_IMAGE_AND_VIDEO, bundle);
            }
        });

        imageEditFloatingButton = (ImageView) view.findViewById(R.id.edit_floating_btn);
        imageEditFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A callback must already be set through setChatGalleryListener, because it is
                // called here directly.
                mChatGalleryCallback.setStateGalleryFragment(false);

                Engine.getInstance().getSoundService().initOpenScreenSound(R.raw.open_screen);
                Engine.getInstance().getSoundService().startOpenScreenSound();
                Bundle bundle = new Bundle();
                bundle.putString("DESTINATION_NUMBER_KEY", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
                bundle.putBoolean("IS_FOR_GROUP", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().isGroup());
                List<PhotoEntry> imageArray = new ArrayList<>();
                // Every selected item is cast to PhotoEntry, so the selection must hold only
                // PhotoEntry objects at this point. The list is an ArrayList, so the cast on the
                // next line holds.
                for (ObjectType item : adapter.getSelectedItems()) {
                    imageArray.add((PhotoEntry) item);
                }
                bundle.putParcelableArrayList("imageArrayList", (ArrayList<? extends Parcelable>) imageArray);
                // The editor is opened for a result with IMAGE_EDIT_RESULT_CODE, carrying the chat
                // keys and the selected entries under "imageArrayList".
                getScreenService().openLordedexMeImageEditActivityForResult(getActivity(), LordedexMeConstants.IMAGE_EDIT_RESULT_CODE, bundle);
            }
        });
        return view;
    }

    /**
     * Integer division of the screen width by the pixel size of 120dp gives the column count,
     * rounded down. For example, if that size comes to 360 pixels, a 1080-pixel-wide screen gets 3
     * columns and a 1000-pixel one gets 2.
     */
    private int getGridItemsCount() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels / LordedexMeUtils.dpToPx(120);
    }

    /**
     * Starts at 0, which matches no defined orientation, so the first configuration change that
     * has a defined orientation marks the grid for rebuilding.
     */
    private int oldOrientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The OR keeps an earlier pending rebuild even when this change leaves the orientation the
        // same. The flag is consumed in onHiddenChanged.
        isNeedUpdate = isNeedUpdate || oldOrientation != newConfig.orientation;
        oldOrientation = newConfig.orientation;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Selections are dropped whenever the fragment is hidden.
            clearSelectedItems();
        } else {
            if (isNeedUpdate) {
                isNeedUpdate = false;
                // A fresh GridLayoutManager picks up the column count for the new width. This
                // happens only on show, not in onConfigurationChanged.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getGridItemsCount());
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * The gallery query runs off the UI thread. Its result is posted back only if the fragment
     * still has an activity; otherwise it is dropped.
     */
    public void loadGalleryPhotosAlbums() {
        new Thread(new Runnable() {
            public void run() {
                final List mItems = LordedexMeGalleryServiceImpl.getInstance().getImagesAndVideos();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A null or empty result shows the empty view when storage
                                // permission is held and the permission view when it is not. Any
                                // items at all show the grid.
                                if (mItems == null || mItems.isEmpty()) {
                                    if (LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, false, null)) {
                                        recyclerView.setVisibility(View.GONE);
                                        permissionView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        permissionView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    permissionView.setVisibility(View.GONE);
                                }
                                // The items are handed to the adapter in every branch, with null
                                // replaced by an empty list. Any exception here is only logged.
                                adapter.setItems(mItems != null ? mItems : new ArrayList());
                            } catch (Exception e) {
                                LordedexMeLog.e(TAG, "Exception = " + e.toString());
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
