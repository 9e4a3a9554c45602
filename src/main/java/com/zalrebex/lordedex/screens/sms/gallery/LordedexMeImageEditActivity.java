package com.zalrebex.lordedex.screens.sms.gallery;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images picked in the gallery (IMAGE_EDIT_ARRAY_LIST) with a caption field and sends
 * them as image messages to DESTINATION_NUMBER_KEY (a group when IS_FOR_GROUP), each with the
 * caption, then returns RESULT_OK to the chat.
 */
public class LordedexMeImageEditActivity extends AppModeNotifierActivity {

    private ArrayList<PhotoEntry> images;
    private EditText captionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity);
        captionView = findViewById(R.id.image_edit_caption);
        images = getIntent().getParcelableArrayListExtra(LordedexMeFileGalleryActivity.IMAGE_EDIT_ARRAY_LIST);
        if (images == null) {
            images = new ArrayList<>();
        }
        LinearLayout imagesLayout = findViewById(R.id.image_edit_images);
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        for (PhotoEntry image : images) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(new File(image.path)).into(imageView);
            imagesLayout.addView(imageView);
        }
        findViewById(R.id.image_edit_send).setOnClickListener(v -> sendImages());
    }

    private void sendImages() {
        final String destination = getIntent().getStringExtra(LordedexMeFileGalleryActivity.DESTINATION_NUMBER_KEY);
        final boolean isGroup = getIntent().getBooleanExtra(LordedexMeFileGalleryActivity.IS_FOR_GROUP, false);
        final String caption = captionView.getText().toString();
        final ArrayList<PhotoEntry> toSend = new ArrayList<>(images);
        if (destination != null) {
            LordedexMeApplication.getInstance().getMainExecutor().submit(() -> {
                for (PhotoEntry image : toSend) {
                    LordedexMeMessage imageMessage = LordedexMeMessagingService.generateImageMessage(destination, image.path, caption, isGroup);
                    getMessagingService().sendFile(imageMessage);
                }
            });
        }
        setResult(RESULT_OK);
        finish();
    }
}
