/*
 * Collects the channel name, description and avatar on the first step of channel creation and
 * hands them to the hosting AddChannelActivity. Tapping the icon offers two sources: the camera
 * writes to a fixed temporary file, and the gallery screen returns a file path. Either image then
 * goes through a square crop, and the cropped path is stored on the activity and drawn as a
 * circle. done() checks the name, copies the trimmed fields to the activity and moves on to the
 * settings step. The activity reference exists only between onAttach and onDetach, and every view
 * callback here relies on it.
 */
package com.zalrebex.lordedex.screens.channel.create.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity;
import com.zalrebex.lordedex.screens.channel.create.util.CustomTextInputEditText;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

public class CreateChannelScreen extends BaseScreen {

    public final static String TAG = CreateChannelScreen.class.getCanonicalName();
    private AddChannelActivity activity;
    /**
     * The request codes must be compile-time constants because they are used as switch case
     * labels; a final int field given a constant initializer qualifies. The camera code is 1346 +
     * 9 = 1355, so it stays distinct from the gallery code.
     */
    private final int GROUP_AVA_PICKER_REQUEST_CODE = 1346;
    private final int GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA = GROUP_AVA_PICKER_REQUEST_CODE + 9;
    private TextInputLayout tilChannelName;
    private CustomTextInputEditText etChannelName;
    private TextInputEditText etDescription;
    private ImageView avatar;

    public CreateChannelScreen() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.channel_icon);
        // The avatar path is kept on the activity rather than here, so a recreated view can redraw
        // the chosen image from it.
        avatar.setOnClickListener(view1 -> showEditIconDialog());

        tilChannelName = view.findViewById(R.id.channel_name_til);
        etChannelName = view.findViewById(R.id.channel_name_et);
        etChannelName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared (set to null) as soon as the trimmed text is non-empty.
                // done() treats any remaining error as a blocker. For example, typing "   " shows
                // the empty-text error, and typing "a" clears it.
                tilChannelName.setError(s.toString().trim().isEmpty() ?activity.getResources().getString(R.string.empty_text) : null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etDescription = view.findViewById(R.id.channel_description_et);

        // This restores a previously cropped avatar when the view is rebuilt. It needs onAttach to
        // have run first, which the fragment lifecycle guarantees.
        if (activity.getAvatar() != null) {
            setImage(activity.getAvatar());
        }
    }

    private void showEditIconDialog() {
        final CharSequence[] items = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_photo)};
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string.profile_photo_alert_titile)
                .setItems(items, (dialog1, itemId) -> {
                    switch (itemId) {
                        case 0:
                            // The camera is launched only if the helper reports that the
                            // storage/camera permissions are granted. Otherwise nothing happens on
                            // this tap.
                            if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
                                dispatchTakePictureIntent();
                            }
                            break;
                        case 1:
                            getScreenService().openLordedexMeFileGalleryActivityForResult(this, DestinationType.SELECT_IMAGE_FOR_PROFILE, GROUP_AVA_PICKER_REQUEST_CODE, null);
                            break;
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        LordedexMeFileUtils.checkFoldersExisting();
        File dir = getDir();
        Uri contentUri = Build.VERSION.SDK_INT <= 23 ? Uri.fromFile(dir) : FileProvider.getUriForFile(getContext(), "com.zalrebex.lordedex.provider", dir);
        // The camera app writes the full image to this fixed path. onActivityResult reads it back
        // from the same path rather than from the returned intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3568813L);
        takePictureIntent.putExtra("return-data", true);
        startActivityForResult(takePictureIntent, GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA);
    }

    private String getCurrentPath() {
        return getDir().getAbsolutePath();
    }

    /**
     * The path is the same on every call, so the launch and the result handling agree on where the
     * photo lives. The directory is created on demand if it is missing.
     */
    private File getDir() {
        File file = new File(LordedexMeStorageService.GROUP_CHAT_DIR + "temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file.getPath() + "/avatar.png");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LordedexMeLog.d(TAG, "onActivityResult");
        switch (requestCode) {
            case GROUP_AVA_PICKER_REQUEST_CODE:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // The gallery screen returns a plain file path in this extra, not a URI. A
                        // missing file means no crop is started.
                        String uri = data.getStringExtra("com.zalrebex.lordedex.PHOTO_URI");
                        LordedexMeLog.d(TAG, "onActivityResult URI = " + uri);
                        File file = new File(uri);
                        if (file.exists()) {
                            beginCrop(Uri.fromFile(file));
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    BaseScreen.showCustomToast(getContext(), R.string.camera_error);
                }
                break;
            case GROUP_AVA_PICKER_REQUEST_CODE_FROM_CAMERA:
                try {
                    // The photo path is rebuilt here instead of being read from data, because a
                    // camera given EXTRA_OUTPUT may return no data at all.
                    File takenPhotoFile = new File(getCurrentPath());
                    final Uri contentUri = Uri.fromFile(takenPhotoFile);
                    if (resultCode == Activity.RESULT_OK) {
                        LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + getCurrentPath());
                        LordedexMeLog.i(TAG, "!!!!!contentUri.getPath() = " + contentUri.getPath());
                        beginCrop(contentUri);
                    } else {
                        // On cancel or failure, any partial file is deleted, so a later capture
                        // starts from a fresh file.
                        if (takenPhotoFile.exists()) {
                            takenPhotoFile.delete();
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    BaseScreen.showCustomToast(getContext(), R.string.camera_error);
                }
                break;
            case Crop.REQUEST_CROP:
                try {
                    handleCrop(resultCode, data);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    BaseScreen.showCustomToast(getContext(), R.string.camera_error);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK produces an avatar; a cancelled crop keeps the previous one. The output path
     * goes to the activity first, so the next onViewCreated can restore it.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            String uri = Crop.getOutput(result).getPath();
            activity.setAvatar(uri);
            setImage(uri);
        }
    }

    private void setImage(String uri) {
        try {
            // The image is loaded scaled and turned into a circle before display. On an
            // IOException the old image stays in place.
            Bitmap icon = LordedexMeFileUtils.scaleImageFromPath(uri, 1024);
            Bitmap bitmap = LordedexMeFileUtils.CircleBitmap(icon, 0);
            avatar.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void beginCrop(Uri source) {
        // The type check runs on the source path before cropping, and unsupported files stop here
        // with an alert.
        if (!LordedexMeFileUtils.isSupportedImageType(source.getPath())) {
            showCustomAlertText("Not supported image type");
            return;
        }
        Uri destination = Uri.fromFile(getCroppedFile());
        // asSquare fixes the crop to a 1:1 aspect. The result comes back under Crop.REQUEST_CROP
        // with the output at getCroppedFile().
        startActivityForResult(Crop.of(source, destination).asSquare().getIntent(getContext()), Crop.REQUEST_CROP);
    }

    private File getCroppedFile() {
        File file = new File(LordedexMeStorageService.TEMP_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Every crop writes to the same "cropped" file, overwriting the one before.
        return new File(file.getPath() + "/cropped");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_channel_fragment, null, false);
    }

    public void done() {
        // This check is repeated here because the text watcher only fires on edits. An untouched,
        // empty name field would otherwise carry no error.
        if (String.valueOf(etChannelName.getText()).trim().isEmpty()) {
            tilChannelName.setError(activity.getResources().getString(R.string.empty_text));
            return;
        }

        // Any error still shown on the name field blocks moving to the next step.
        if (tilChannelName.getError() != null) {
            showCustomToast(getContext(), "Error");
            return;
        }

        activity.setName(String.valueOf(etChannelName.getText()).trim());
        activity.setDescription(String.valueOf(etDescription.getText()).trim());
        activity.startCreateChannelSettingsScreen();
        getScreenService();
    }

    public TextInputEditText getInput() {
        return etChannelName;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosting in any other activity fails fast at attach time, because the screen stores its
        // results through AddChannelActivity setters.
        if (!(context instanceof AddChannelActivity)) {
            throw new ClassCastException(
                    getClass().getCanonicalName() + " must be open from AddChannelActivity");
        }

        this.activity = (AddChannelActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped so a detached fragment does not keep its activity alive.
        // Callbacks after this point would see null.
        this.activity = null;
    }
}
