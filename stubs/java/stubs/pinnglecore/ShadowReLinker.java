package stubs.pinnglecore;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for ReLinker's loading of the native library pinnglecore: there is no APK to unpack it
 * from and an ARM library can't load here; its natives are answered by ShadowLordedexMeWrapper.
 */
@Implements(ReLinker.class)
public class ShadowReLinker {

    @Implementation
    protected static void loadLibrary(Context context, String library) {
    }
}
