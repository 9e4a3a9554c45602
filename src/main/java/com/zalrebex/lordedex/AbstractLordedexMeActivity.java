/*
 * Base for the app's activities: before creation it rebuilds the context with the stored language
 * and font scale, then each lifecycle step plays shared transitions and logs, and on resume the
 * activity becomes the engine's current one. Receivers registered through it are tracked and
 * released in onDestroy. Key presses pass through processKeyDown, and static helpers open the
 * system contact editor or send the app home.
 */
package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.HashSet;
import java.util.Locale;

@SuppressWarnings("deprecation")
public abstract class AbstractLordedexMeActivity extends AppCompatActivity implements EngineServices {

  protected static final int PICK_CONTACT = 15681;
  /**
   * Static, and reset in onCreate to the creating activity's local class name, so every instance
   * logs under the latest one.
   */
  protected static String TAG = AbstractLordedexMeActivity.class.getCanonicalName();

  /**
   * Holds receivers registered through the two-argument registerReceiver. Being a set, a duplicate
   * registration keeps one entry.
   */
  HashSet<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();

  protected AbstractLordedexMeActivity() {
  }

  protected Engine getEngine() {
    return (Engine) Engine.getInstance();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TAG = getLocalClassName();
    ImageLoader.addImageCache(getSupportFragmentManager(), 0.05f);
    LordedexMeLog.i(TAG, "!!!!!onCreate");
    overridePendingTransition(R.anim.right_in_short, R.anim.fade_out_short);
  }

  @Override
  protected void attachBaseContext(Context base) {
    // Runs before onCreate, so the engine's configuration service must already be usable here. A
    // stored "default" falls back to the device's current language.
    String languageCode = getEngine().getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
    if (languageCode.equals("default")) {
      languageCode = Locale.getDefault().getLanguage();
    }
    Context context = setLocale(base, languageCode);
    super.attachBaseContext(context);
  }


  /**
   * Replaces the JVM default locale and writes into the application resources' own Configuration,
   * so the language and the FONT_SCALE_SIZE font scale apply process-wide. From API 25 a new
   * configuration context is returned; on earlier versions the resources are updated in place and
   * the given context is returned.
   */
  public static Context setLocale(Context context, String language) {
    Locale locale = new Locale(language);
    Locale.setDefault(locale);
    Configuration config = context.getApplicationContext().getResources().getConfiguration();
    config.locale = locale;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      config.setLayoutDirection(locale);
    }
    config.fontScale = Engine.getInstance().getConfigurationService().getFloat("FONT_SCALE_SIZE", config.fontScale);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      context = context.createConfigurationContext(config);
    } else {
      context.getApplicationContext().getResources().updateConfiguration(config, null);
    }

    return context;
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (processKeyDown(keyCode, event)) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Returns true when the key is consumed. A first back press is consumed on every screen type but
   * HOME_T1: HomeActivity goes to the background and other screens go back. Volume keys return
   * false so the system still adjusts the volume; on AV_T screens they are only logged. A first
   * menu press is swallowed.
   */
  public boolean processKeyDown(int keyCode, KeyEvent event) {
    if (TAG == null) {
      return false;
    }

    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && BaseScreen.getType() != BaseScreen.SCREEN_TYPE.HOME_T1) {
      if (this instanceof HomeActivity) {
        goToBackground();
      } else {
        onBackPressed();
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      if (BaseScreen.getType() == BaseScreen.SCREEN_TYPE.AV_T) {
        LordedexMeLog.d(TAG, "intercepting volume changed event");
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
      return true;
    }
    return false;
  }

  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    receivers.add(receiver);
    return super.registerReceiver(receiver, filter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LordedexMeLog.i(TAG, "!!!!!onDestroy");
    // Passing true keeps the receiver in the set while iterating, since removing it here would
    // throw ConcurrentModificationException; the set is cleared afterwards. Failures are logged so
    // the remaining receivers still get released.
    for (BroadcastReceiver receiver : receivers) {
      try {
        unregisterReceiver(receiver, true);
      } catch (Throwable t) {
        LordedexMeLog.e(TAG, t.getMessage() + receiver);
      }
    }
    receivers.clear();
  }

  public boolean isReceiverRegistered(BroadcastReceiver receiver) {
    return receivers.contains(receiver);
  }

  @Override
  public void unregisterReceiver(BroadcastReceiver receiver) {
    unregisterReceiver(receiver, false);
  }

  /**
   * An unknown receiver makes the framework throw IllegalArgumentException, which is only logged.
   * Outside onDestroy the receiver also leaves the set, so isReceiverRegistered then returns
   * false.
   */
  public void unregisterReceiver(BroadcastReceiver receiver, boolean calledFromOnDestroy) {
    try {
      super.unregisterReceiver(receiver);
    } catch (IllegalArgumentException e) {
      LordedexMeLog.e(TAG, "!!!!!Can't remove receiver " + receiver + e.getMessage() + " onDestroy=" + calledFromOnDestroy);
    }
    if (!calledFromOnDestroy) {
      receivers.remove(receiver);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    LordedexMeLog.i(TAG, "!!!!!onResume");
    getEngine().setCurrentActivity(this);
  }

  @Override
  protected void onPause() {
    overridePendingTransition(R.anim.fade_in_short, R.anim.rigth_out_short);
    super.onPause();
    LordedexMeLog.i(TAG, "!!!!!onPause");
  }

  /**
   * Opens the system new-contact editor with the number filled in. If the number converts to E.164
   * without a plus and a profile exists for it, the profile name is prefilled too.
   * finishActivityOnSaveCompleted returns the user here after saving.
   */
  public static void startNativeContactActivity(Activity activity, String dialNumber) {
    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialNumber);

    String remoteContact = LordedexMeEngineUtils.getE164WithoutPlus(dialNumber, LordedexMeEngineUtils.getZipCode(), true);
    if (remoteContact != null) {
      Profile profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(remoteContact);
      if (profile != null) {
        String name = LordedexMeProfileServiceImpl.getNameByProfileWithoutChecking(profile, "");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
      }
    }

    intent.putExtra("finishActivityOnSaveCompleted", true);
    try {
      activity.startActivityForResult(intent, PICK_CONTACT);
    } catch (ActivityNotFoundException ex) {
      LordedexMeLog.e(TAG, ex.getMessage());
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    LordedexMeLog.i(TAG, "!!!!!!!!LOW MEMORY!!!!!!!!");
  }

  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    LordedexMeLog.i(TAG, "!!!!!!!!TRIM ON LOW MEMORY!!!!!!!! level = " + level);
  }

  /**
   * Starts the device home screen from the engine's main context, which need not be an activity,
   * hence FLAG_ACTIVITY_NEW_TASK. The app's task stays in the background.
   */
  public static void goToBackground() {
    try {
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_HOME);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("EXIT", true);
      Engine.getInstance().getMainContext().startActivity(intent);
    } catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    LordedexPermissionUtils.onPermissionActivityResult(this, requestCode, permissions, grantResults);
  }

}
