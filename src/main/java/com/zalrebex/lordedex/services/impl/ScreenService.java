/*
 * Central navigation service that starts the app's screens as activities from the application
 * context. It also keeps a short ring of recently shown screen names. Fragment requests are routed
 * by class: home, chat, contact/recent info and everything else each map to a host activity, and
 * stale instances of related activities are finished before the new one starts. showFragment and
 * showFragmentFromSplash push the requested class's canonical name into a four-slot history, which
 * start() clears and getCurrentScreen reads back by offset. Gallery and image editor launches
 * check storage permission first and either start at once or from the permission callback.
 */
package com.zalrebex.lordedex.services.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.mediabrowser.ApplicationGalleryBrowser;
import com.zalrebex.lordedex.screens.BaseFragmentActivity;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.TakePhotoActivity;
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeFileGalleryActivity;
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeImageEditActivity;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.services.IScreenService;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeBaseService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

/**
 * Implements IScreenService on top of LordedexMeBaseService, whose context field is used for the
 * storage permission checks below.
 */
public class ScreenService extends LordedexMeBaseService implements IScreenService {

    private static final String TAG = ScreenService.class.getCanonicalName();

    /**
     * Index of the newest history slot, or -1 while the history is empty; setCurrentScreen keeps
     * it within 0..3.
     */
    private int mLastScreensIndex = -1;

    /**
     * Fixed four-slot ring of canonical screen names; once full, the oldest slot is overwritten.
     */
    private String[] mLastScreens = {null, null, null, null};

    @Override
    public boolean start() {

        LordedexMeLog.d(TAG, "starting...");

        // Resets the history so a restarted service reports no current screen.
        mLastScreensIndex = -1;
        mLastScreens = new String[]{null, null, null, null};
        return true;
    }

    @Override
    public boolean stop() {
        LordedexMeLog.d(TAG, "stopping...");
        return true;
    }

    /**
     * Each extra is a key/value pair, and arrays of any other length are skipped silently. Any
     * exception during the launch is logged and turns into false.
     */
    @Override
    public boolean bringToFront(int requestCode, String[]... extras) {
        Intent lordedexMEActivity = new Intent(LordedexMeMainApplication.getContext(), MainLordedexMeActivity.class);
        try {
            // NEW_TASK is needed because the launch comes from the application context rather than
            // from an activity.
            lordedexMEActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code travels to MainLordedexMeActivity under "action".
            lordedexMEActivity.putExtra("action", requestCode);
            for (String[] param : extras) {
                if (param.length == 2) {
                    lordedexMEActivity.putExtra(param[0], param[1]);
                }
            }
            LordedexMeMainApplication.getContext().startActivity(lordedexMEActivity);
            return true;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * Packs the session id under the AV_SESSION_ID key and reuses showCallScreen, so it has the
     * same flags and failure handling.
     */
    @Override
    public boolean showIncomingCall(String sessionId) {
        Bundle args = new Bundle();
        args.putString("com.zalrebex.lordedex.AV_SESSION_ID", sessionId);
        return showCallScreen(args);
    }

    @Override
    public boolean showCallScreen() {
        return showCallScreen(null);
    }

    /**
     * Null extras start the call screen without arguments. A failure is logged and returns false
     * instead of propagating.
     */
    @Override
    public boolean showCallScreen(Bundle extras) {
        Intent callIntent = new Intent(LordedexMeApplication.getContext(), CallingFragmentActivity.class);
        try {
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TOP removes any activities stacked above an existing CallingFragmentActivity
            // in its task.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (extras != null) {
                callIntent.putExtras(extras);
            }

            LordedexMeLog.i(TAG, "!!!!!showCallScreen ");
            LordedexMeApplication.getContext().startActivity(callIntent);
            return true;
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    /**
     * The bare intent has no extras, so the router copies neither extras nor flags from it.
     */
    @Override
    public boolean showFragment(Class<?> fragmentClass) {
        return showFragment(fragmentClass, new Intent(LordedexMeApplication.getContext(), BaseFragmentActivity.class), null, false);
    }

    /**
     * Resolves the name by reflection; an unknown class is logged and yields false without
     * launching anything.
     */
    @Override
    public boolean showFragment(String fragmentClassName) {
        try {
            Class c = Class.forName(fragmentClassName);
            return showFragment(c, new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivity.class), null, false);
        } catch (ClassNotFoundException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }

        return false;
    }

    @Override
    public boolean showFragment(Class<?> fragmentClass, Bundle extras) {
        Intent intent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivity.class);
        intent.putExtras(extras);

        return showFragment(fragmentClass, intent, null, false);
    }

    /**
     * Passes id as the "id" extra for the host screen.
     */
    @Override
    public boolean showFragment(Class<?> fragmentClass, String id) {
        Intent intent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivity.class);
        intent.putExtra("id", id);

        return showFragment(fragmentClass, intent, null, false);
    }


    /**
     * Picks the host activity by fragment class, merges in the caller's extras and flags, launches
     * it and records the class name as the current screen. intent must be non-null because its
     * extras are read. It returns true whenever it gets past startActivity, since exceptions there
     * are not caught.
     */
    @Override
    public boolean showFragment(Class<?> fragmentClass, Intent intent, Activity currentActivity, Boolean needFinish) {
        LordedexMeLog.i(TAG, "!!!!! Showing " + fragmentClass);
        LordedexMeLog.i(TAG, "Current Screen!!!!!" + getCurrentScreen(0));
        Intent callIntent = null;
        Context context = LordedexMeApplication.getContext();

        if (fragmentClass.equals(HomeActivity.class)) {
            callIntent = new Intent(context, HomeActivity.class);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With no live HomeActivity it starts in a new task with the stack cleared. Otherwise
            // the existing one is brought forward with CLEAR_TOP and REORDER_TO_FRONT.
            if (HomeActivity.getInstance() == null) {
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            if (BaseFragmentActivity.sInstance != null && HomeActivity.getInstance() != null) {
                LordedexMeLog.i(TAG, "BaseActivity finished!!!!!");
            }
        }
        else if (fragmentClass.equals(ScreenChat.class)) {
            callIntent = new Intent(context, ConversationActivity.class);
            // Closing the open conversation and its photo and file picker children first means the
            // new chat is not stacked on top of an old one.
            if (ConversationActivity.getInstance() != null) {
                ConversationActivity.getInstance().finish();
                if (TakePhotoActivity.getInstance() != null) {
                    TakePhotoActivity.getInstance().finish();
                }
                LordedexMeFileGalleryActivity.finishInstance();

            }
            // The gallery browser and shared media screens are closed whether or not a
            // conversation was open.
            if (ApplicationGalleryBrowser.sInstance != null) {
                ApplicationGalleryBrowser.sInstance.finish();
            }
            if (SharedMediaFragmentActivity.sInstance != null) {
                SharedMediaFragmentActivity.sInstance.finish();
            }
            callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // PREVIOUS_IS_TOP is added only while a call screen is alive.
            if (CallingFragmentActivity.getInstance() != null) {
                callIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            }
            // Stores tab position 3 in MainLordedexMeActivity's shared arguments under the
            // current-tab key.
            MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3);
        }
        else if ((fragmentClass.equals(ScreenInfoContact.class)) || (fragmentClass.equals(ScreenRecentInfo.class))) {
            // Only one single-screen host is kept: an existing one is finished before the new info
            // screen starts.
            if (BaseFragmentActivitySingle.sInstance != null) {
                BaseFragmentActivitySingle.sInstance.finish();
            }
            callIntent = new Intent(context, BaseFragmentActivitySingle.class);
        }
        else {
            callIntent = new Intent(context, BaseFragmentActivity.class);
        }

        // The caller's flags are copied only when its intent carries extras, so a bare intent
        // contributes nothing.
        if (intent.getExtras() != null) {
            callIntent.putExtras(intent.getExtras());
            callIntent.addFlags(intent.getFlags());
            // getInt yields 0 when the action key is absent, so whenever extras exist the action
            // extra is written as an int, 0 by default.
            callIntent.putExtra(LordedexMeConstants.PINNGLEME_ACTION,
                    intent.getExtras().getInt(LordedexMeConstants.PINNGLEME_ACTION));
        }
        // The Class object goes in as a Serializable extra so the started activity can tell which
        // screen was requested.
        callIntent.putExtra("com.zalrebex.lordedex.FragmentName", fragmentClass);
        LordedexMeLog.i(TAG, "Show fragment!!!!!" + fragmentClass.getCanonicalName());
        // NEW_TASK is added on every route because the start uses the application context;
        // NO_ANIMATION suppresses the transition.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        LordedexMeApplication.getContext().startActivity(callIntent);
        // Recorded after the launch. setCurrentScreen ignores it if it equals the current entry.
        setCurrentScreen(fragmentClass.getCanonicalName());
        return true;
    }

    /**
     * Follows showFragment's routing in a lighter form. Home gets no extra flags, and chat gets
     * only SINGLE_TOP with no tab change. Info and recent screens fall through to
     * BaseFragmentActivity, and neither the action extra nor NO_ANIMATION is added.
     */
    @Override
    public boolean showFragmentFromSplash(Class<?> fragmentClass, Intent intent, Activity currentActivity) {
        Intent callIntent = null;
        Context context = LordedexMeApplication.getContext();

        if (fragmentClass.equals(HomeActivity.class)) {
            callIntent = new Intent(context, HomeActivity.class);
        }
        else if (fragmentClass.equals(ScreenChat.class)) {
            callIntent = new Intent(context, ConversationActivity.class);
            if (ConversationActivity.getInstance() != null) {
                ConversationActivity.getInstance().finish();
                if (TakePhotoActivity.getInstance() != null) {
                    TakePhotoActivity.getInstance().finish();
                }
                LordedexMeFileGalleryActivity.finishInstance();

            }
            if (ApplicationGalleryBrowser.sInstance != null) {
                ApplicationGalleryBrowser.sInstance.finish();
            }
            if (SharedMediaFragmentActivity.sInstance != null) {
                SharedMediaFragmentActivity.sInstance.finish();
            }
            callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        else {
            callIntent = new Intent(context, BaseFragmentActivity.class);
        }

        if (intent.getExtras() != null) {
            callIntent.putExtras(intent.getExtras());
            callIntent.addFlags(intent.getFlags());
        }
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("com.zalrebex.lordedex.FragmentName", fragmentClass);
        LordedexMeLog.i(TAG, "Show fragment!!!!!" + fragmentClass.getCanonicalName());
        LordedexMeApplication.getContext().startActivity(callIntent);
        setCurrentScreen(fragmentClass.getCanonicalName());
        return true;
    }

    /**
     * If Engine has no current activity, the runnable is only logged as undeliverable and never
     * runs.
     */
    @Override
    public void runOnUiThread(Runnable runnable) {
        if (Engine.getInstance().getCurrentActivity() != null) {
            Engine.getInstance().getCurrentActivity().runOnUiThread(runnable);
        }
        else {
            LordedexMeLog.e(getClass().getCanonicalName(), "No Main activity");
        }
    }

    /**
     * Pops the newest entry and does nothing when the history is empty. Index 0 drops to -1 rather
     * than wrapping, so after a wrap any older names still in the ring can no longer be read, and
     * the history reads as empty.
     */
    @Override
    public void removeLastScreen() {
        if (mLastScreensIndex < 0) {
            return;
        }
        mLastScreens[mLastScreensIndex] = null;
        --mLastScreensIndex;
    }

    @Override
    public void setCurrentScreen(String lastScreen) {
        // Consecutive duplicates are skipped, so showing the same screen twice leaves one entry.
        if (!getCurrentScreen(0).equals(lastScreen)) {
            // Example: with index 3 the pre-increment gives 4, the name is stored in slot 4 % 4 =
            // 0, and the index is normalised to 0, overwriting the oldest name.
            mLastScreens[++mLastScreensIndex % mLastScreens.length] = lastScreen;
            mLastScreensIndex %= mLastScreens.length;
        }
    }

    /**
     * Delta counts back from the newest entry: 0 is the current screen and 1 the one before it.
     * Example: index 1, delta 2 reads slot (1 - 2 + 4) % 4 = 3, which holds a name only after the
     * ring has wrapped; otherwise the result is "".
     */
    @Override
    public String getCurrentScreen(int delta) {
        if (delta > 0) {
            // With an empty history, or a delta beyond the ring, there is no older entry, so "" is returned.
            if(mLastScreensIndex<0 || delta >= mLastScreens.length){
                return "";
            }
            // Reads the slot delta positions below the index, wrapping around the ring.
            String screen = mLastScreens[(mLastScreensIndex - delta + mLastScreens.length) % mLastScreens.length];
            return screen == null ? "" : screen;
        }
        if (mLastScreensIndex < 0) {
            return "";
        }

        // For delta 0 this reads the newest slot directly.
        return mLastScreens[mLastScreensIndex - delta];
    }

    @Override
    public void setProgressInfoText(String text) {
    }

    /**
     * If hasPermission reports storage access already granted, the gallery opens at once.
     * Otherwise the callback opens it only when the grant succeeds.
     */
    @Override
    public void openLordedexMeFileGalleryActivity(Activity activity, DestinationType destination, Bundle bundle) {

        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, granted) -> {
            if (granted) {
                // The intent comes from checkPermissionAndInitGalleryIntent, which checks the
                // permission again before building it.
                activity.startActivity(checkPermissionAndInitGalleryIntent(activity, destination, bundle));
            }
        })) {
            activity.startActivity(checkPermissionAndInitGalleryIntent(activity, destination, bundle));
        }


    }

    /**
     * Uses the same permission pattern as the gallery. The editor intent is SINGLE_TOP and carries
     * the bundle when one is given.
     */
    @Override
    public void openLordedexMeImageEditActivity(Activity activity, Bundle bundle) {
        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, granted) -> {

            if (granted) {
                Intent intent = new Intent(activity, LordedexMeImageEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        })) {
            Intent intent = new Intent(activity, LordedexMeImageEditActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }


    /**
     * Works like openLordedexMeImageEditActivity, but the editor's result returns to activity
     * under requestId.
     */
    @Override
    public void openLordedexMeImageEditActivityForResult(Activity activity, int requestId, Bundle bundle) {
        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, granted) -> {

            if (granted) {
                Intent intent = new Intent(activity, LordedexMeImageEditActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                activity.startActivityForResult(intent, requestId);
            }
        })) {
            Intent intent = new Intent(activity, LordedexMeImageEditActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, requestId);
        }
    }

    /**
     * Without storage permission nothing launches and no callback is registered, so the caller
     * receives no result for requestId.
     */
    @Override
    public void openLordedexMeFileGalleryActivityForResult(final Activity activity, DestinationType destination, int requestId, Bundle bundle) {
        Intent intent = checkPermissionAndInitGalleryIntent(activity, destination, bundle);
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * Builds the intent with the fragment's host activity but launches through the fragment, so
     * the result is delivered to the fragment.
     */
    @Override
    public void openLordedexMeFileGalleryActivityForResult(Fragment fragment, DestinationType destination, int requestId, Bundle bundle) {
        final Activity activity = fragment.getActivity();
        Intent intent = checkPermissionAndInitGalleryIntent(activity, destination, bundle);
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestId);
    }

    /**
     * Returns null when storage permission is missing, otherwise a SINGLE_TOP gallery intent with
     * the DestinationType enum under DESTINATION_ENUM_KEY.
     */
    private Intent checkPermissionAndInitGalleryIntent(Activity activity, DestinationType destinationType, Bundle bundle) {
        if (!LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
            return null;
        }
        Intent intent = new Intent(activity, LordedexMeFileGalleryActivity.class);
        intent.putExtra("DESTINATION_ENUM_KEY", destinationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The bundle is merged after the destination, so a bundle key named DESTINATION_ENUM_KEY
        // would replace it.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
