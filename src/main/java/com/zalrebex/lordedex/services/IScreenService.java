package com.zalrebex.lordedex.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.pinngleme.core.services.ILordedexMeBaseService;

/**
 * Opens the legacy app's screens: a screen class is shown in the activity that hosts it, and the
 * screens shown are remembered so the app can come back to the last one.
 */
public interface IScreenService extends ILordedexMeBaseService {

    boolean bringToFront(int requestCode, String[]... extras);

    boolean showIncomingCall(String sessionId);

    boolean showCallScreen();

    boolean showCallScreen(Bundle extras);

    boolean showFragment(Class<?> fragmentClass);

    boolean showFragment(String fragmentClassName);

    boolean showFragment(Class<?> fragmentClass, Bundle extras);

    boolean showFragment(Class<?> fragmentClass, String id);

    boolean showFragment(Class<?> fragmentClass, Intent intent, Activity currentActivity, Boolean needFinish);

    boolean showFragmentFromSplash(Class<?> fragmentClass, Intent intent, Activity currentActivity);

    void runOnUiThread(Runnable runnable);

    void removeLastScreen();

    void setCurrentScreen(String lastScreen);

    String getCurrentScreen(int delta);

    void setProgressInfoText(String text);

    void openLordedexMeFileGalleryActivity(Activity activity, DestinationType destination, Bundle bundle);

    void openLordedexMeImageEditActivity(Activity activity, Bundle bundle);

    void openLordedexMeImageEditActivityForResult(Activity activity, int requestId, Bundle bundle);

    void openLordedexMeFileGalleryActivityForResult(Activity activity, DestinationType destination, int requestId, Bundle bundle);

    void openLordedexMeFileGalleryActivityForResult(Fragment fragment, DestinationType destination, int requestId, Bundle bundle);
}
