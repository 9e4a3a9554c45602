/*
 * Builds the conversation screen's five-cell attachment grid (camera, gallery, file, audio,
 * location) and dispatches each tap by its grid position. The position constants must equal the
 * order in which cells are added to gridArray. Camera and gallery go through a storage or camera
 * permission check first. The camera additionally does nothing while
 * CallingFragmentActivity.chatScreenButtonsState is true. File and audio open the same file
 * gallery activity with different DestinationType values.
 */
package com.zalrebex.lordedex.screens.sms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.CustomGridViewAdapter;
import com.zalrebex.lordedex.items.ConversationGridItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;

public class FileTransfrFragment extends BaseScreen {
    private static final String TAG = FileTransfrFragment.class.getSimpleName();

    GridView smileGridView;
    ArrayList<ConversationGridItem> gridArray = new ArrayList<ConversationGridItem>();
    CustomGridViewAdapter customGridAdapter;

    /**
     * Each constant is the index of its cell in gridArray; reordering the add calls without these
     * breaks dispatch.
     */
    private final static int GALLERY = 1;
    private final static int OPEN_FILE = 2;
    private final static int AUDIO = 3;
    private final static int LOCATION = 4;
    private final static int OPEN_CAMERA = 0;

    public FileTransfrFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.FILE_TANS_FRAGMENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_transfer_functional, container, false);
        Bitmap camera = BitmapFactory.decodeResource(this.getResources(), R.drawable.conversation_camera);
        Bitmap file = BitmapFactory.decodeResource(this.getResources(), R.drawable.conversation_file);
        Bitmap gallery = BitmapFactory.decodeResource(this.getResources(), R.drawable.conversation_gallery);
        Bitmap location = BitmapFactory.decodeResource(this.getResources(), R.drawable.conversation_location);
        Bitmap audioImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.conversation_music);
        // gridArray is a field that outlives the view, so without clearing, each recreated view
        // would append five more cells.
        gridArray.clear();

        // While chatScreenButtonsState is true the camera cell gets the disabled-style drawable,
        // matching the click handler that skips the camera then.
        if (CallingFragmentActivity.chatScreenButtonsState) {
            gridArray.add(new ConversationGridItem(camera, getString(R.string.camera_title), R.drawable.camera_disable_enable_button_conversation_screen));
        } else {
            gridArray.add(new ConversationGridItem(camera, getString(R.string.camera_title), R.drawable.camera_button_conversation_screen));
        }
        gridArray.add(new ConversationGridItem(gallery, " " + getString(R.string.gallery_title) + "  ", R.drawable.gallery_button_conversation_screen));
        gridArray.add(new ConversationGridItem(file, getString(R.string.file_title), R.drawable.file_button_conversation_screen));
        gridArray.add(new ConversationGridItem(audioImage, " " + getString(R.string.audio_title) + " ", R.drawable.audio_button_conversation_screen));
        gridArray.add(new ConversationGridItem(location, " " + getString(R.string.location_title_grid) + " ", R.drawable.location_button_conversation_screen));
        smileGridView = (GridView) view.findViewById(R.id.chat_fiutcher_grid);
        customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.conversation_func_grid_row, gridArray);
        smileGridView.setAdapter(customGridAdapter);

        smileGridView.setOnItemClickListener((parent, view1, position, id) -> {
            switch (position) {
                case OPEN_CAMERA:
                    // When hasPermission returns true the camera opens at once; the same guarded
                    // action is also handed to it as a lambda taking the permission results.
                    if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, (permissions, results) -> {
                        if (!CallingFragmentActivity.chatScreenButtonsState) {
                            cameraOnClickListener();
                        }
                    })) {
                        if (!CallingFragmentActivity.chatScreenButtonsState) {
                            cameraOnClickListener();
                        }
                    }
                    break;
                case GALLERY:
                    // Same pattern as the camera without the button-state guard: open directly
                    // when permitted, else leave it to the lambda.
                    if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, results) -> galleryOnClickListener())) {
                        galleryOnClickListener();
                    }
                    break;
                case OPEN_FILE:
                    // Documents and media files use the same gallery activity, told apart only by
                    // DestinationType.
                    getScreenService().openLordedexMeFileGalleryActivity(getActivity(), DestinationType.SELECT_DOCUMENT, null);
                    break;
                case AUDIO:
                    getScreenService().openLordedexMeFileGalleryActivity(getActivity(), DestinationType.SELECT_MEDIA_FILE, null);
                    break;
                case LOCATION:
                    locationClickListener();
                    break;
            }
        });

        return view;
    }
}
