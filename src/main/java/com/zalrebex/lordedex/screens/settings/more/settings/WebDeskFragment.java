/*
 * Shows a screen with one scan row that opens the camera capture activity once camera permission
 * is available. It also holds a gzip helper and a holder type for lists of contacts,
 * conversations, messages and recent entries. gzipIt compresses the file at SOURCE_FILE into
 * OUTPUT_GZIP_FILE and then deletes the source; both paths sit under the storage service's
 * PINNGLEME_DIR.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CaptureCameraActivity;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class WebDeskFragment extends BaseScreen {

    public String OUTPUT_GZIP_FILE = LordedexMeStorageService.PINNGLEME_DIR + "/pnuserdata.txt.gz";
    public String SOURCE_FILE = LordedexMeStorageService.PINNGLEME_DIR + "/pnuserdata.txt";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.web_desk_layout, container, false);

        RelativeLayout btnScan = v.findViewById(R.id.scan_code_container);

        // If the permission check returns true, the camera screen starts at once. Otherwise the
        // handler returns, and the callback starts the camera screen later only when granted is
        // true, so a denial opens nothing.
        btnScan.setOnClickListener(view -> {
            if (!LordedexPermissionUtils.hasPermission(getActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CAMERA, true, (permissionRequest, granted) -> {
                if (granted) startActivity(new Intent(getActivity(), CaptureCameraActivity.class));
            })) return;
            startActivity(new Intent(getActivity(), CaptureCameraActivity.class));
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to its enclosing fragment and
     * needs one to be created. The constructor keeps the caller's list references as given.
     */
    public class UserData {
        public List<LordedexMeContact> contacts;
        public List<LordedexMeConversation> conversations;
        public List<LordedexMeMessage> messages;
        public List<LordedexMeRecent> recent;

        public UserData(List<LordedexMeContact> contacts, List<LordedexMeConversation> conversations, List<LordedexMeMessage> messages, List<LordedexMeRecent> recent) {
            this.contacts = contacts;
            this.conversations = conversations;
            this.messages = messages;
            this.recent = recent;
        }
    }


    public void gzipIt() {
        // Copies in 1024-byte chunks until read reports end of stream, so a file of any size
        // passes through a fixed buffer.
        byte[] buffer = new byte[1024];
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(SOURCE_FILE));
             FileOutputStream fos = new FileOutputStream(OUTPUT_GZIP_FILE);
             GZIPOutputStream gzos = new GZIPOutputStream(fos)) {
            int len;
            while ((len = in.read(buffer)) > 0) {
                gzos.write(buffer, 0, len);
            }
            in.close();
            // finish writes the gzip trailer. The source is deleted only after that and only when
            // no IOException was thrown, so on failure the uncompressed file stays in place.
            gzos.finish();
            gzos.close();
            File sourceFile = new File(SOURCE_FILE);
            sourceFile.delete();
        } catch (IOException e) {
            // The exception is printed and not rethrown, and the method returns nothing, so a
            // caller cannot tell success from failure.
            e.printStackTrace();

        }

    }

}
