package stubs.media;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's microphone and audio encoder behind MediaRecorder (there is no
 * microphone here): Robolectric's media recorder goes through the recorder's states but writes
 * nothing, so this one, when the recording stops, writes the recorded audio (a second of silence)
 * to the recorder's output file, as the encoder would.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder extends ShadowMediaRecorder {

    private static final byte[] A_SECOND_OF_SILENCE = new byte[16000 * 2];

    /** An output given as a file (setOutputFile(File), from Android 8) is recorded by its path. */
    @Implementation(minSdk = 26)
    protected void setOutputFile(File file) {
        super.setOutputFile(file.getAbsolutePath());
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(A_SECOND_OF_SILENCE);
        } catch (IOException e) {
            throw new IllegalStateException("the recording could not be written", e);
        }
    }
}
