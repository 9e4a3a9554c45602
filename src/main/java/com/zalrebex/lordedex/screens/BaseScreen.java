/*
 * Abstract fragment base that bundles shared screen helpers for subclasses: toasts and alert
 * dialogs, opening chats, block and unblock flows, direct calls, call-back and paid call-out with
 * a price dialog, camera, gallery and location launches, avatar and photo loading, keyboard
 * control, and language, font-scale and mute settings. Most helpers reach app-wide services
 * through the Engine singleton and build UI from getActivity(), and many return early when the
 * fragment is detached. The static screen type, toast and timer monitor are shared by every screen
 * instance. Network work runs in AsyncTasks on the application's sticker executor, and results are
 * applied in onPostExecute on the UI thread. The isDestroyed flag is set in onDestroy and checked
 * before back navigation and before the price dialog.
 */
package com.zalrebex.lordedex.screens;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrebex.lordedex.BuyCreditActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.adapter.BottomSheetAdapter;
import com.zalrebex.lordedex.adapter.FontScaleSizeAdapter;
import com.zalrebex.lordedex.adapter.LangageListAdapter;
import com.zalrebex.lordedex.adapter.LanguageAlertListAdapter;
import com.zalrebex.lordedex.adapter.MuteListAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.FullImageLoader;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.items.FontScaleListItem;
import com.zalrebex.lordedex.items.LanguageListItem;
import com.zalrebex.lordedex.items.MultiLanguageListItem;
import com.zalrebex.lordedex.items.MuteListItem;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.recent.CallSelectionDialog;
import com.zalrebex.lordedex.screens.sms.MapLocationPicker;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.TakePhotoActivity;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.InvitesSender;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.model.block.number.LordedexMeBlockNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.CallBackCallOutPriceName;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.IHttpRegistrationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeAsyncTasksService;
import com.zalrebex.pinngleme.core.services.ILordedexMeMuteService;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeContactService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.utils.videoconvert.VideoConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses get these helpers by extending the class. The IBaseScreen and InvitesSender contracts
 * are met partly here (menu defaults, string id) and partly by inherited or subclass code.
 */
public abstract class BaseScreen extends Fragment implements IBaseScreen, InvitesSender {
    /**
     * Static, so it is one value for the whole process. setScreenType on any instance overwrites
     * it, and getType returns whichever screen set it last.
     */
    protected static SCREEN_TYPE mType;
    /**
     * Uses the canonical name of BaseScreen itself, not the runtime subclass, so log lines from
     * every subclass carry the same tag.
     */
    private static String TAG = BaseScreen.class.getCanonicalName();
    public static long time;
    /**
     * Lock object for timer hand-off. setFromTimer(true) calls notify on it, which wakes at most
     * one thread waiting on this monitor.
     */
    public static final Object timerMonitor = new Object();
    protected static Boolean waitingSms = false;
    private static CountDownTimer myTimer = null;
    /**
     * Holds the last toast shown by either showCustomToast overload, so the next call can cancel
     * it first. showCustomAlertText uses a local toast and never touches this field.
     */
    public static Toast toast;
    /**
     * Created in showCallBackProgress on the calling thread. The worker thread there posts its
     * progress updates through it, so those updates run on the thread that made it.
     */
    Handler progressBarHandler;
    private boolean fromTimer;
    /**
     * Keeps the sheet most recently built by initBottomSheet. Each call replaces it.
     */
    private NumbersBottomSheet myBottomSheet;
    protected final String uriRecentAddCredit = "https://paycredit.example/login/loginr?";
    /**
     * Set by setScreenId and returned unchanged by getStringId. It stays null until set.
     */
    protected String mId;
    /**
     * Starts false, set true in onDestroy. back() and showCallOutAlertDialod check it so they do
     * nothing on a destroyed screen.
     */
    private boolean isDestroyed = false;

    public boolean isDestroyed() {
        return isDestroyed;
    }

    public void setIsDestroyed(boolean isDestroyed) {
        this.isDestroyed = isDestroyed;
    }

    /**
     * getClass() gives the runtime subclass, so the startup log names the concrete screen being
     * built, not BaseScreen.
     */
    protected BaseScreen() {
        super();
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | BaseScreen() : 1");
        this.isDestroyed = false;
    }

    /**
     * Writes the shared static field, so this changes what getType reports for all screens, not
     * just this instance.
     */
    public void setScreenType(SCREEN_TYPE type) {
        mType = type;
    }

    public void setScreenId(String id) {
        this.mId = id;
    }

    public static SCREEN_TYPE getType() {
        return mType;
    }

    /**
     * Static methods are hidden, not overridden. A subclass that declares its own static hasBack
     * does not change what code calling BaseScreen.hasBack() sees.
     */
    public static boolean hasBack() {
        return false;
    }

    /**
     * Hands back handling to the hosting activity. It is skipped once onDestroy has run. It still
     * needs an attached activity, since getActivity() is dereferenced directly.
     */
    public void back() {
        if (!isDestroyed) {
            getActivity().onBackPressed();
        }
    }

    protected boolean isFromTimer() {
        return fromTimer;
    }

    /**
     * Only a true value wakes a waiter. Setting false just clears the flag. The synchronized block
     * is required because Object.notify throws IllegalMonitorStateException when the caller does
     * not hold the monitor.
     */
    protected void setFromTimer(boolean fromTimer) {
        this.fromTimer = fromTimer;
        if (fromTimer) {
            synchronized (timerMonitor) {
                LordedexMeLog.i(TAG, "synchronized notify");
                timerMonitor.notify();
            }
        }
    }

    /**
     * Default of no options menu. Screens that want one override this and createOptionsMenu
     * together.
     */
    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        return false;
    }


    /**
     * Screen identifiers passed to setScreenType and read back through getType.
     */
    public static enum SCREEN_TYPE {
        ABOUT_T, AV_QUEUE_T, CHAT_T, CHAT_WITH_T, CHAT_QUEUE_T, CODECS_T, CODERETRIVE_T, CONTACTS_T, CONVERSATION_T, COUNTRY_T,
        DIALER_T, DIFFERENT_T, EDITCONTACT_T, FILETRANSFER_QUEUE_T, FILETRANSFER_VIEW_T, GET_CODE_T, HOME_T, GET_CODE_ERROR,
        HOME_T1 , HAWK_T, IDENTITY_T, INTERCEPT_CALL_T, GENERAL_T, MESSAGING_T, MORE_T, ROAMING, EDITROAMING, ADD_ROAMING, NATT_T,
        NETWORK_T, PRESENCE_T, QOS_T, SETTINGS_T ,SETTINGS1_T, SETUPSPLASH_T, SIGN_T, CHAT_SETTING_T, CHAT_SETTINGS_T,SECURITY_T, SPLASH_T, PROFILE_T, XMPP_CHAT_T,
        TAB_RECENT_T, TAB_CONTACTS, TAB_HISTORY_T,TAB_INFO_T, TAB_ONLINE, TAB_MESSAGES_T, TAB_SMS_T, ADD_CONTACT_NEW, AV_UTILS, CALL_TRYING,
        VIDEO_CALL, INCOMING_CALL, OUTGOING_CALL, IN_CALL, SIGN_IN, PROXITI_BASE, ZNAGI_MESSAGE_DIALOG, USER_PROMOTIONS,  RATE_GET_FRAGMENT  , GETTING_STARTED_FRAGMENT, BALANCE_FRAGMENT, AV_T, STICKER_GRID_VIEW,
        MY_FREE_MINUTES, FREE_MINUTES_LIST, SHARE_FACEBOOK, BASE_AV_CALL_SCREEN, VERIFY_FIRST_LOGIN, JOIN_PINNGLEME, FORGOT_PASS , GROUP_CHAT, RESET_PASS, USER_NUMBER, SCREEN_VERIFY_NUMBER, USER_NUMBER_FORGOT_PASS, SMILE_GRID,
        FILE_TANS_FRAGMENT, FREE_MINUTES_INFO_FRAGMENT, ENTER_PIN_FRAGMENT, STICKERS_LIST, STICKERS_PREVIEW, SCREEN_BUSY, SCREEN_UNAVAILABLE, THUMBNAIL_GALLERRY_FRAGMENT,
        VIDEO_THUMBNAIL_GALLERRY_FRAGMENT, IMAGE_SEND_FRAGMENT, MULTISELECT_LIST, R_SH_IN_RATE, R_SH_IN_SHARE, R_SH_IN_INVITE, STICKER_SHARE, RATES_FRAGMENT, SHARED_MEDIA_FRAGMENT, ABOUT_CREDIT;
    }


    /**
     * Looks the service up on the Engine singleton at every call, without caching it, so it always
     * reflects the engine's current instance.
     */
    public static ILordedexMeSignalingService getSignalingService() {
        return Engine.getInstance().getSignallingService();
    }

    protected ILordedexMeProfileService getLordedexMeProfileService() {
        return Engine.getInstance().getLordedexMeProfileService();
    }

    protected static ILordedexMeAsyncTasksService getAsyncTasksService() {
        return Engine.getInstance().getAsyncTasksService();
    }

    protected static IHttpRegistrationService getRegistrationService() {
        return Engine.getInstance().getRegistrationService();
    }

    protected static ILordedexMeMuteService getLordedexMeMuteService() {
        return Engine.getInstance().getLordedexMeMuteService();
    }

    /**
     * The cast requires Engine.getInstance() to return an Engine. It is used here to reach the
     * block-contact service.
     */
    protected Engine getEngine() {
        return (Engine) Engine.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getStringId() {
        return this.mId;
    }

    /**
     * A null message is dropped without showing anything. Otherwise it goes to
     * showCustomAlertText, which does not cancel a toast already on screen.
     */
    protected void showInfoMessage(String msg) {
        if (msg == null)
            return;

        showCustomAlertText(msg);
    }

    /**
     * The resource-id form goes through showCustomToast, which cancels the previous shared toast.
     * Repeated calls therefore replace one another instead of queuing, unlike the String overload.
     */
    public void showInfoMessage(int msg) {

        showCustomAlert(msg);
    }

    /**
     * Forwards to AlertDialogUtils with the current activity and a false flag. The flag's meaning
     * lives in that utility.
     */
    protected void showAlertWithMessage(int msgId) {
        AlertDialogUtils.showAlertWithMessage(getActivity(), msgId, false);
    }

    /**
     * Passes getActivity() straight through. A detached fragment yields null, and showCustomToast
     * then returns without showing anything.
     */
    public void showCustomAlert(int msg) {
        showCustomToast(getActivity(), msg);
    }

    /**
     * Inflates the shared toast layout, puts the text in its text view, cancels whatever toast the
     * static field holds, then shows a new long toast and stores it. With a null context nothing
     * is inflated or shown.
     */
    public static void showCustomToast(Context context, String messageText) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.toast_layout_text);
        text.setText(messageText);

        toast = BaseScreen.toast;
        // Cancelling first means rapid successive messages replace the visible toast instead of
        // stacking up for their full long duration.
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Same flow as the String overload. setText(int) resolves the string resource in the inflated
     * view's context.
     */
    public static void showCustomToast(Context context, int msgId) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.toast_layout_text);
        text.setText(msgId);

        toast = BaseScreen.toast;
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The toast here is a local, never stored in the static field. A later showCustomToast cannot
     * cancel it, and this call does not cancel an earlier one.
     */
    public void showCustomAlertText(String messageText) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.toast_layout_text);
        text.setText(messageText);

        Toast toast = new Toast(activity);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Asks the user how far to block. The positive button blocks everywhere, the negative button
     * blocks inside the app only, and the neutral button just closes. The dialog is registered as
     * the current dialog with AlertDialogUtils.
     */
    protected void blockContact(List<String> _blockNumbers, RelativeLayout _progressLayout, TextView blockContact) {
        Context c = getActivity();
        if (c == null) {
            return;
        }

        AlertDialog.Builder alert = AlertDialogUtils.getAlertDialog(getActivity());

        alert.setTitle(R.string.bloc_button);
        alert.setMessage(R.string.block_contact_info_text);
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.block_everywhere, (dialog, whichButton) -> {
            blockContact(_blockNumbers, _progressLayout, blockContact, true);
        });
        alert.setNeutralButton(R.string.cancel, (dialog, whichButton) -> {

        });
        alert.setNegativeButton(R.string.block_in_lordedex, (dialog, whichButton) -> {
            blockContact(_blockNumbers, _progressLayout, blockContact, false);
        });
        AlertDialog dialog = alert.create();
        dialog.show();
        AlertDialogUtils.setCurrentDialog(dialog);
    }

    /**
     * Block-everywhere first needs the contacts and call permission group from hasPermission. When
     * that returns false nothing happens here, and the null callback means no retry is wired up
     * from this method. The in-app choice skips the check. The progress overlay is shown before
     * the service call and hidden in its callback, whether the call succeeded or failed.
     */
    private void blockContact(List<String> _blockNumbers, RelativeLayout _progressLayout, TextView _blockContact, boolean everywhere) {
        if (!everywhere || (everywhere && LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CONTACTS_CALL, true, null))) {
            _progressLayout.setVisibility(View.VISIBLE);
            getEngine().getLordedexMeBlockContactService().blockContactNumber(_blockNumbers, LordedexMeEngineUtils.getZipCode(), aBoolean -> {
                if (aBoolean) {
                    // On success each number gets a local block record that remembers the
                    // everywhere choice, and its recent-call history is removed.
                    for (String number : _blockNumbers) {
                        getEngine().getLordedexMeBlockContactService().addNewBlockNumber(new LordedexMeBlockNumber(number, everywhere));
                        deleteCallHistory(number);
                    }

                    // The label is optional. With null only the stored block state changes, and
                    // the caller's UI is left as is.
                    if (_blockContact != null) {
                        _blockContact.setText(getResources().getString(R.string.unblock_contact));
                        _blockContact.setTextColor(getResources().getColor(R.color.unblock_user_color));
                    }
                } else {
                    showErrorDialog();
                }
                _progressLayout.setVisibility(View.GONE);
            });
        }
    }

    /**
     * Generic failure dialog. Its single button has an empty handler because AlertDialog buttons
     * dismiss the dialog by themselves.
     */
    protected void showErrorDialog() {
        Context c = getActivity();
        if (c == null) {
            return;
        }
        AlertDialog.Builder errorDialog = AlertDialogUtils.getAlertDialog(getActivity());
        errorDialog.setTitle(R.string.error_dialog_title);
        errorDialog.setMessage(R.string.error_dialog_message);
        errorDialog.setCancelable(true);

        errorDialog.setPositiveButton(R.string.autostart_ok_btn, (dialog, whichButton) -> {
        });

        AlertDialog alert = errorDialog.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * Removes recents twice, once under the number as normalized with the current zip code and
     * once under the raw string. This clears entries no matter which form was stored.
     */
    protected void deleteCallHistory(String number) {
        getRecentService().removeRecent(LordedexMeEngineUtils.getE164(number, LordedexMeEngineUtils.getZipCode(), true));
        getRecentService().removeRecent(number);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, only by its buttons. On confirm the
     * unblock request runs with the progress overlay shown. Unlike the block path, _blockContact
     * is dereferenced without a null check, so callers must pass a real view.
     */
    public void unblockContactAlertDialog(List<String> _blockNumbers, RelativeLayout _progressLayout, TextView _blockContact) {
        Context c = getActivity();
        if (c == null) {
            return;
        }
        AlertDialog.Builder alert = AlertDialogUtils.getAlertDialog(getActivity());
        alert.setTitle(R.string.unbloc_button);
        alert.setMessage(R.string.unblock_contact_text);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.unbloc_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _progressLayout.setVisibility(View.VISIBLE);
                getEngine().getLordedexMeBlockContactService().unBlockContactNumber(_blockNumbers, LordedexMeEngineUtils.getZipCode(), aBoolean -> {

                    // Success swaps the label back to the block text and color. Failure shows the
                    // generic error dialog. The overlay is hidden in both cases.
                    if (aBoolean) {
                        _blockContact.setText(getActivity().getString(R.string.block_contact));
                        _blockContact.setTextColor(getResources().getColor(R.color.block_user_color));
                    } else {
                        showErrorDialog();
                    }
                    _progressLayout.setVisibility(View.GONE);
                });
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    /**
     * Built with create() and then setButton on the dialog itself. The negative button sends an
     * SMS invite to the number, the neutral button opens credit purchase, and the positive button,
     * labelled cancel, cancels the dialog.
     */
    protected void notLordedexMeNumberAlert(final String number, int messageId, int titleId) {
        Context c = getActivity();
        if (c == null) {
            return;
        }

        final AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        final AlertDialog alert = builder.create();
        alert.setTitle(titleId);
        alert.setCancelable(false);
        alert.setMessage(getString(messageId));
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.invite_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inviteBySMS(getActivity(), number);
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.learn_how), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                buyCredite();
            }
        });

        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                alert.cancel();
            }
        });

        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }


    /**
     * Non-cancelable alert whose only button is OK, which dismisses it. Unlike the single-argument
     * overload, it returns early when the fragment is detached.
     */
    protected void showAlertWithMessage(int titleId, int message) {
        Context c = getActivity();
        if (c == null) {
            return;
        }
        AlertDialog.Builder alert = AlertDialogUtils.getAlertDialog(getActivity());

        alert.setTitle(titleId);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    /**
     * The conversation is stored as the messaging service's current chat before the chat screen is
     * shown. The bundle here carries no extra keys.
     */
    protected void startConversation(LordedexMeConversation conversation) {
        getMessagingService().setCurrChat(conversation);
        Bundle args = new Bundle();
        getScreenService().showFragment(ScreenChat.class, args);
    }

    /**
     * Same as above, plus a message timestamp under the scroll-to-message key for the chat screen
     * to receive.
     */
    protected void startConversation(LordedexMeConversation conversation, long messegeDate) {
        getMessagingService().setCurrChat(conversation);
        Bundle args = new Bundle();
        args.putLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", messegeDate);
        getScreenService().showFragment(ScreenChat.class, args);
    }

    /**
     * Adds both the timestamp and the message id. Callers pass both, so the chat screen gets
     * either one to locate the message.
     */
    protected void startConversation(LordedexMeConversation conversation, long messegeDate, String messageId) {
        getMessagingService().setCurrChat(conversation);
        Bundle args = new Bundle();
        args.putLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", messegeDate);
        args.putString("SCROLL_TO_MESSAGE_ID", messageId);
        getScreenService().showFragment(ScreenChat.class, args);
    }

    protected void startConversation(final LordedexMeContact _lordedexMeContact) {
        List<LordedexMeNumber> loadedNumbers = _lordedexMeContact.getNumbers();
        // The numbers are read again after the fill, so numbers loaded here are used below.
        if (loadedNumbers == null || loadedNumbers.isEmpty()) {
            LordedexMeContactUtils.fillContactNumbers(getActivity(), _lordedexMeContact);
            loadedNumbers = _lordedexMeContact.getNumbers();
        }
        final List<LordedexMeNumber> lordedexMeNumbers = loadedNumbers;

        // With no numbers at all nothing happens. With exactly one, the chat opens directly. With
        // several, a picker lists them. The click index is used directly in lordedexMeNumbers, so
        // the adapter rows must follow that list's order. This picker is not registered as the
        // current dialog.
        if (lordedexMeNumbers != null) {
            if (lordedexMeNumbers.size() > 1) {
                AledtDialogAdapter adapter = new AledtDialogAdapter(getActivity(), _lordedexMeContact, AledtDialogAdapter.LOAD_TYPE.ALL);
                AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
                builder.setTitle(R.string.send_message);
                builder.setAdapter(adapter, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface _dialog, int _which) {
                        startConversation(lordedexMeNumbers.get(_which).getNumber(), _lordedexMeContact.getName(), _lordedexMeContact, false);
                        _dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();
            } else if (lordedexMeNumbers.size() == 1) {
                startConversation(lordedexMeNumbers.get(0).getNumber(), _lordedexMeContact.getName(), _lordedexMeContact, false);
            }
        }
    }

    /**
     * The number is normalized to E.164 without a plus, using the stored zip code. A null result
     * means the input could not be parsed, and the user gets an invalid-number toast. A contact
     * missing or lacking an external id is replaced by a stored-contact lookup on that E.164
     * value. With a contact the one-to-one chat is built around it, otherwise around the bare
     * number, and the same E.164 string is passed as "jid".
     */
    public void startConversation(String number, String contactName, LordedexMeContact contact, boolean MakeCall) {
        String e164 = LordedexMeEngineUtils.getE164WithoutPlus(number,
                LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeLog.i(TAG, "!!!!!Start conversation with " + e164);
        if (e164 == null) {
            showInfoMessage(R.string.invalid_number);
            return;
        }

        String currentUser = LordedexMeEngineUtils.getCurrentRegisteredUserId();

        if (contact == null || contact.getExtId() == null) {
            contact = getStorageService().getContactByE164Number(e164);
        }

        LordedexMeConversation chat = new LordedexMeConversation();
        chat.setGroup(false);
        if (contact != null) {
            chat.createSingleChatWithContact(contact, e164);
            chat.addMember(contact);
        } else {
            chat.createSingleChat(e164);
        }

        getMessagingService().setCurrChat(chat);
        Bundle args = new Bundle();
        args.putString("jid", e164);
        getScreenService().showFragment(ScreenChat.class, args);
    }

    /**
     * Rejects numbers that do not normalize and the user's own registered id. Otherwise it opens
     * the contacts tab in single-chat mode, passing the contact id and raw number only when they
     * are non-null.
     */
    protected void showGroupCreationScreen(String oubNumber, Long contactExtId) {
        String destJid = LordedexMeEngineUtils.getE164WithoutPlus(oubNumber,
                LordedexMeEngineUtils.getZipCode(), false);
        if (destJid == null) {
            showInfoMessage(R.string.invalid_number);
            return;
        } else if (destJid.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
            showInfoMessage(R.string.send_message_same_number);
            return;
        }

        Bundle args = new Bundle();
        if (contactExtId != null) {
            args.putLong("com.zalrebex.lordedex.selectedcontactextid", contactExtId);
        }
        if (oubNumber != null) {
            args.putString("KEY_SELECTED_NUMBER", oubNumber);
        }
        args.putSerializable("FOR_WHICH_SCREEN", ScreenTabContacts.ForWhichScreen.SINGLE_CHAT);
        getScreenService().showFragment(ScreenTabContacts.class, args);
    }

    /**
     * Two paths lead to the same GPS check. If hasPermission returns false, this method returns
     * and the callback runs the check later when the permission result arrives. If it returns
     * true, the check runs inline below.
     */
    protected void locationClickListener() {
        if (!LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_LOCATION, true, (permissions, success) -> {
            if (success) {
                // Only the legacy LOCATION_PROVIDERS_ALLOWED string is consulted. A null value
                // skips the GPS prompt and opens the map picker directly.
                String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if (locationProviders != null && !locationProviders.contains("gps")) {
                    AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
                    builder.setTitle(R.string.GPS_title);
                    builder.setMessage(R.string.GPS_text);
                    builder.setPositiveButton(R.string.turn_on, (dialog, which) -> {
                        final Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    AlertDialogUtils.setCurrentDialog(dialog);
                } else {
                    Intent intent = new Intent(getActivity(), MapLocationPicker.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    // Started from the activity rather than the fragment, so the result arrives in
                    // the activity's onActivityResult with MAP_RESULT_CODE.
                    getActivity().startActivityForResult(intent, LordedexMeConstants.MAP_RESULT_CODE); //opening map location picker
                }
            }
        })) {
            return;
        }

        // Reached only when permission was already granted. It repeats the callback's logic so the
        // user does not have to wait for a permission round trip.
        String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (locationProviders != null && !locationProviders.contains("gps")) {
            AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
            builder.setTitle(R.string.GPS_title);
            builder.setMessage(R.string.GPS_text);
            builder.setPositiveButton(R.string.turn_on, (dialog, which) -> {
                final Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            AlertDialogUtils.setCurrentDialog(dialog);
        } else {
            Intent intent = new Intent(getActivity(), MapLocationPicker.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            getActivity().startActivityForResult(intent, LordedexMeConstants.MAP_RESULT_CODE); //opening map location picker
        }
    }

    /**
     * Index 0 opens the image gallery and index 1 the video gallery, both addressed to the current
     * chat's JID. This dereferences getCurrChat(), so a current chat must already be set. Video is
     * refused while the converter is still working on an earlier file.
     */
    protected void galleryOnClickListener() {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle(R.string.open_galery);
        final CharSequence[] sItems = {LordedexMeApplication.getContext().getString(R.string.photo_galery), LordedexMeApplication.getContext().getString(R.string.vieo_galery)};
        alertDialog.setItems(sItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        Bundle bundle = new Bundle();
                        bundle.putString("DESTINATION_NUMBER_KEY",
                                LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
                        getScreenService().openLordedexMeFileGalleryActivity(getActivity(), DestinationType.SELECT_IMAGE, bundle);
                        break;
                    }
                    case 1: {
                        if (!VideoConverter.getInstance().isConverting()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("DESTINATION_NUMBER_KEY",
                                    LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
                            getScreenService().openLordedexMeFileGalleryActivity(getActivity(), DestinationType.SELECT_VIDEO, bundle);
                        } else {
                            showInfoMessage(R.string.is_on_another_process);
                        }
                        break;
                    }
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }


    /**
     * Both options are ignored while CallingFragmentActivity.chatScreenButtonsState is true. Video
     * capture is also refused during an ongoing conversion, with a toast.
     */
    protected void cameraOnClickListener() {
        AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialog.setTitle("Camera");
        final CharSequence[] sItems = {LordedexMeApplication.getContext().getString(R.string.take_photo_title), LordedexMeApplication.getContext().getString(R.string.take_video_title)};
        alertDialog.setItems(sItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        if (!CallingFragmentActivity.chatScreenButtonsState) {
                            takePhotoclickListener();
                        }
                        break;
                    }
                    case 1:
                        if (!CallingFragmentActivity.chatScreenButtonsState) {
                            if (!VideoConverter.getInstance().isConverting()) {
                                takeVideoClickListener();
                            } else {
                                showInfoMessage(R.string.is_on_another_process);
                            }
                        }
                        break;
                }
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * Needs the storage and camera permission group and returns silently when it is missing.
     * EXTRA_VIDEO_QUALITY 0 is the MediaStore value for low quality. The result goes to the
     * activity under FILE_RESULT_CODE.
     */
    protected void takeVideoClickListener() {
        if (!LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
            return;
        }
        Intent i = new Intent(getActivity(), TakePhotoActivity.class);
        i.putExtra("capture_from_camera", "video");
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        getActivity().startActivityForResult(i, LordedexMeConstants.FILE_RESULT_CODE);
    }

    /**
     * Same launch as the video path, but with "photo" as the capture mode and no quality extra.
     */
    protected void takePhotoclickListener() {
        if (!LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
            return;
        }
        Intent i = new Intent(getActivity(), TakePhotoActivity.class);
        i.putExtra("capture_from_camera", "photo");
        i.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getActivity().startActivityForResult(i, LordedexMeConstants.FILE_RESULT_CODE);
    }

    /**
     * Scales Y from 0 to 1 over 300 ms about the default top-left pivot, so the menu unfolds
     * downward. Already-visible menus are left alone, so repeated taps do not restart the
     * animation.
     */
    public void openDropdown(View mDropdownFoldOutMenu) {
        if (mDropdownFoldOutMenu.getVisibility() != View.VISIBLE) {
            ScaleAnimation anim = new ScaleAnimation(1, 1, 0, 1);
            anim.setDuration(300);
            mDropdownFoldOutMenu.startAnimation(anim);
            mDropdownFoldOutMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks Y from 1 to 0. Visibility becomes GONE only in onAnimationEnd, so the view stays
     * drawn while it folds. The listener is attached right after startAnimation, before the
     * animation runs on later frames, so it still sees the end.
     */
    public void closeDropdown(View mDropdownFoldOutMenu) {
        if (mDropdownFoldOutMenu.getVisibility() == View.VISIBLE) {
            ScaleAnimation anim = new ScaleAnimation(1, 1, 1, 0);
            anim.setDuration(300);
            mDropdownFoldOutMenu.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mDropdownFoldOutMenu.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Each stored number is normalized with the current zip code and compared to the given value,
     * which must already be E.164 without a plus. The first match has its status and last-activity
     * time written onto that number object, and the method returns true. The contact is changed in
     * place. getNumbers() must not return null.
     */
    protected boolean containsNumber(LordedexMeContact contact, String number, int status, long _lastActivity) {
        if (number == null || contact == null || contact.getNumbers().isEmpty()) {
            return false;
        }
        for (LordedexMeNumber contactNumber : contact.getNumbers()) {
            if (contactNumber == null) {
                continue;
            }
            String e164 = LordedexMeEngineUtils.getE164WithoutPlus(contactNumber.getNumber(), LordedexMeEngineUtils.getZipCode(), false);
            if (e164 != null && e164.equals(number)) {
                contactNumber.setStatus(status);
                contactNumber.setLastActivity(_lastActivity);
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty numbers are ignored. Import runs on a new plain thread so the caller is not
     * blocked. Any exception is only logged, and the caller gets no result.
     */
    protected void checkUnknownNumber(String number) {
        if (number == null || number.isEmpty()) {
            return;
        }

        final List<String> numbers = new ArrayList<>();
        numbers.add(number);
        Runnable run = () -> {
            try {
                LordedexMeLog.i(TAG, "importing unknown number");
                getContactService().importUnknownNumbers(numbers);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, "couldnt import unknown number" + e.toString());
            }
        };

        new Thread(run).start();

    }

    /**
     * Returns false for an unparseable number, the user's own number, or no signaling
     * registration. Returns true as soon as the request is queued, which says nothing about
     * whether the call-back succeeds. The raw number is stored under the call-number config key
     * before the registration check, so it is saved even when the call is refused.
     */
    protected boolean makeCallBack(final String _callID, final RelativeLayout _progressLalout, final View _mainLayout) {
        String currentUserId = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        final String e164 = LordedexMeEngineUtils.getE164WithoutPlus(_callID, LordedexMeEngineUtils.getZipCode(), false);

        if (e164 != null) {

            if (e164.equals(currentUserId)) {
                showInfoMessage(R.string.same_number_as_registred);
                return false;
            }
            getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", _callID, true);
            if (!getSignalingService().isRegistered()) {
                LordedexMeLog.e(TAG, "Not registered yet");
                showInfoMessage(R.string.not_connected_system_error);
                return false;
            }

            // The two fields carry results from doInBackground to onPostExecute, which AsyncTask
            // runs in that order. An IOException leaves both null.
            new AsyncTask<Void, Boolean, ServiceResult<String>>() {
                ServiceResult<String> result;
                ServiceResult<Boolean> serviceResult;

                @Override
                protected ServiceResult<String> doInBackground(Void... arg0) {
                    Thread.currentThread().setName("makeCallBack");
                    try {
                        result = LordedexMeHTTPServices.getInstance().callBack(e164, false);
                        serviceResult = LordedexMeHTTPServices.getInstance().isLordedexMeNumber(e164, false);
                    } catch (IOException e1) {
                        LordedexMeLog.e(TAG, e1.getMessage(), e1);
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(ServiceResult<String> result) {
                    super.onPostExecute(result);
                    // A null result means the request failed, and a toast is shown. A failed
                    // result uses the second lookup to choose the alert: an app user gets the
                    // no-balance alert, anyone else gets the invite alert, and both only when
                    // balance is enabled. A successful result changes nothing here, and the
                    // progress overlay's own timer hides it.
                    if (result != null) {
                        if (!result.isOk()) {
                            if (serviceResult != null && serviceResult.getBody() != null) {
                                if (serviceResult.getBody()) {
                                    if (LordedexMeConstants.IS_BALANCE_ENABLE) {
                                        noBalanceAlert(R.string.not_balance_callback, R.string.call_back);
                                    }
                                    hideCallBackProgress(_progressLalout, _mainLayout);
                                } else {
                                    if (LordedexMeConstants.IS_BALANCE_ENABLE) {
                                        notLordedexMeNumberAlert(e164, R.string.not_balance_callback_not_pinngleme, R.string.call_back);
                                    }
                                    hideCallBackProgress(_progressLalout, _mainLayout);
                                }
                            }
                        }
                    } else {
                        showInfoMessage(R.string.unable_to_make_callback);
                    }
                }
            }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
            return true;
        } else {
            showInfoMessage(R.string.invalid_number);
            return false;
        }
    }

    /**
     * Hides the overlay. The main layout is re-enabled only inside the tabLayout null check, so
     * with no tab layout its children keep their current enabled state.
     */
    protected void hideCallBackProgress(final RelativeLayout _progressLalout, final View _mainLayout) {
        _progressLalout.setVisibility(View.GONE);
        if (HomeActivity.tabLayout != null) {
            HomeActivity.tabLayout.setEnabled(true);
            enableDisableView(_mainLayout, true);
        }
    }

    /**
     * The calling activity is finished first, then all sessions are closed and released through
     * the static call with a null argument.
     */
    public void closeCall() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall()");
        LordedexMeLog.i(TAG, "!!!!!Finish time = " + System.currentTimeMillis());
        closeCallingActivity();
        LordedexMeLog.i("LordedexMeAVSession_log_remove", "pre_remove_23 ");
        LordedexMeLog.i("HANG_UP_CALL_L", "  closeCall ___  ");
        LordedexMeAVSession.closeAndReleaseSession(null);
    }

    /**
     * Resets video mode and the CALL_OUT_ACTION flag even when detached. When attached, the static
     * chat-button and from-video flags are cleared too. The cast requires the host to be a
     * CallingFragmentActivity. A call started from the background sends the task back before the
     * activity finishes.
     */
    protected void closeCallingActivity() {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent closeCall() closeCallingActivity()");
        CallHelper.callVideo(false);

        getConfigurationService().putBoolean("CALL_OUT_ACTION", false);

        if (getActivity() != null) {
            CallingFragmentActivity.chatScreenButtonsState = false;
            ScreenVideoCall.fromVideo = false;
            if (((CallingFragmentActivity) getActivity()).isStartedFromBackground()) {
                getActivity().moveTaskToBack(true);
            }
            getActivity().finish();
            LordedexMeLog.i(TAG, "!!!!!Activity finish");
        }
    }


    /**
     * The session is found through getCurrentAvSession, meaning the activity-wide arguments. A
     * fake-call session is ended with hangUpFakeCall, and a real one with hangUpCall. With no
     * session the calling activity is just closed and true is returned.
     */
    protected boolean hangUpCall() {
        LordedexMeLog.i(TAG, "!!!!!hangup call");
        LordedexMeAVSession session = getCurrentAvSession();
        if (session != null) {
            long hangupTime = System.currentTimeMillis();
            LordedexMeLog.i("HANG_UP_CALL_LOG",session.getId());
            LordedexMeLog.i(TAG, "hangUpCall Session Id = " + session.getId() + "getActivityArgs()=" + getActivityArgs().toString());

            LordedexMeLog.i(TAG, "!!!!!HangUp time" + (System.currentTimeMillis() - hangupTime));
            if (session.isInFakeCallState()) {
                session.hangUpFakeCall();
            } else {
                LordedexMeLog.i("HANG_UP_CALL_LOG","CALL_STATE_OFFHOOK bla bla bla");
                session.hangUpCall();
            }
            // If other sessions remain, the busy-case check returns false and the session is also
            // marked failed.
            if (!closeCallingActivityBusyCase()) {
                session.failCall();
            }
            return closeCallingActivityBusyCase();
        } else {
            closeCallingActivity();
        }
        return true;
    }

    /**
     * Any remaining session counted by getSize keeps the calling activity open, and the method
     * returns false. When the count is zero it closes the activity and returns true.
     */
    protected boolean closeCallingActivityBusyCase() {
        if (LordedexMeAVSession.getSize() > 0) {
            return false;
        }

        closeCallingActivity();
        return true;
    }

    protected LordedexMeAVSession getCurrentAvSession() {
        // The id is read from the arguments of MainLordedexMeActivity shared across screens, not
        // from this fragment's own arguments. A missing id gives null.
        String sessionId = getActivityArgs().getString("com.zalrebex.lordedex.AV_SESSION_ID");
        return sessionId != null ? LordedexMeAVSession.getSession(sessionId) : null;
    }

    /**
     * Fake progress that does not track the request. A worker thread raises the value from 1 to
     * 100 with 100 ms sleeps, about 10 s, and posts each value. About 200 ms later it hides the
     * overlay and re-enables the views. Call this from the UI thread, because the Handler is made
     * on the calling thread.
     */
    public void showCallBackProgress(final RelativeLayout _progressLalout, final View _mainLayout, final ProgressBar _progressBar) {
        progressBarHandler = new Handler();
        _progressLalout.setVisibility(View.VISIBLE);

        if (HomeActivity.tabLayout != null) {
            HomeActivity.tabLayout.setEnabled(false);
        }

        enableDisableView(_mainLayout, false);
        // A one-element array so the anonymous runnables can change a counter that is captured as
        // effectively final.
        final int[] myProgress = {0};
        new Thread(new Runnable() {
            public void run() {
                while (myProgress[0] < 100) {
                    myProgress[0]++;
                    // An interrupt is only logged. The loop goes on, so the bar still reaches 100.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        LordedexMeLog.e(TAG, e1.getMessage(), e1);
                    }
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            _progressBar.setProgress(myProgress[0]);
                        }
                    });
                }
                // The extra 200 ms lets the full bar stay visible briefly before the overlay is
                // removed and the controls are re-enabled.
                if (myProgress[0] >= 100) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        LordedexMeLog.e(TAG, e1.getMessage(), e1);
                    }
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            _progressLalout.setVisibility(View.GONE);
                            if (HomeActivity.tabLayout != null) {
                                HomeActivity.tabLayout.setEnabled(true);
                            }
                            enableDisableView(_mainLayout, true);
                            myProgress[0] = 0;
                        }
                    });
                }
            }
        }, "showCallBackThread").start();
    }

    /**
     * Delegates to the application's network check at each call, with no caching.
     */
    public boolean isOnline() {
        return LordedexMeApplication.isNetworkConnected();
    }

    /**
     * Dark grey text marks the selected item, and light grey in setTextUnselected marks the rest.
     * Null views are ignored.
     */
    protected void setTextSelected(TextView tv) {
        if (tv != null) {
            tv.setTextColor(Color.parseColor("#333333"));
        }
    }

    protected void setTextUnselected(TextView tv) {
        if (tv != null) {
            tv.setTextColor(Color.parseColor("#EEEEEE"));
        }
    }

    /**
     * Fills the name label and loads an avatar, returning true when no real name could be shown.
     * The sources are tried in order: a device contact with an external id, then a server profile
     * looked up by number, then the formatted number alone. The avatar is loaded for the E.164
     * form of whichever number the chosen source supplied.
     */
    protected boolean callPhoto(LordedexMeContact lordedexMeContact, ImageView avatar, ImageView call_bg, View view, TextView textContactName, String number, int fromWhere) {
        boolean contactNameNotExist = false;
        String first_name = "";
        Long contId = 0L;
        if (lordedexMeContact != null && lordedexMeContact.getExtId() != null) {
            first_name = lordedexMeContact.getName();
            number = lordedexMeContact.getAnyNumber();
            contId = lordedexMeContact.getExtId();
            textContactName.setText(lordedexMeContact.getName());
        } else {
            ILordedexMeProfileService profileService = Engine.getInstance().getLordedexMeProfileService();
            Profile profile = profileService.getUserProfile(number);
            if (profile != null) {
                String fName = profile.getFirstName();
                String lName = profile.getLastName();
                String full_name = "";
                // Names are joined with a leading space before the last name. For example, first
                // "Ann" and last null gives "Ann", and first null with last "Lee" gives " Lee".
                // Only when both are empty does the label fall back to "+" and the formatted
                // number, with contactNameNotExist set.
                if (!(fName == null || fName.isEmpty())) {
                    full_name += fName;
                }

                if (!(lName == null || lName.isEmpty())) {
                    full_name += " " + lName;
                }

                if (full_name.replaceAll(" ", "").isEmpty()) {
                    textContactName.setText("+" + LordedexMeUtils.localeFormatNumber(number));
                    contactNameNotExist = true;
                } else {
                    textContactName.setText(full_name);
                }
                if (profile.getImg() != null) {
                    if (!profile.getImg().isEmpty()) {

                    }
                }
                first_name = profile.getFirstName();
                number = profile.getNumber();
                contId = profile.getContExtId();
            } else {
                // Without a profile, the formatted number gets a "+" unless it already has one or
                // is a short number. A null format result leaves the label empty.
                String pinChatOutNumbner = LordedexMeUtils.localeFormatNumber(number);
                if (pinChatOutNumbner != null) {
                    if (!pinChatOutNumbner.startsWith("+") && !LordedexMeEngineUtils.isShortNumber(pinChatOutNumbner)) {
                        pinChatOutNumbner = "+" + pinChatOutNumbner;
                    }
                } else {
                    pinChatOutNumbner = "";
                }
                textContactName.setText(pinChatOutNumbner);
                first_name = "";
                contactNameNotExist = true;
            }
        }
        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(number), avatar, first_name, contId);
        return contactNameNotExist;
    }

    /**
     * Same lookup order as the seven-argument overload. The contact branch uses the display number
     * instead of any number. The avatar is keyed on the number that the chosen branch finally
     * assigned.
     */
    protected boolean callPhoto(LordedexMeContact lordedexMeContact, ImageView img, TextView textContactName, String pinChatOutNumbner, int fromWhere) {
        String first_name = "";
        Long b = Long.valueOf(0);
        boolean contactNameNotExist = false;
        if (lordedexMeContact != null && lordedexMeContact.getExtId() != null) {
            pinChatOutNumbner = lordedexMeContact.getDisplayNumber();
            first_name = lordedexMeContact.getName();
            b = lordedexMeContact.getExtId();
            textContactName.setText(lordedexMeContact.getName());
        } else {
            ILordedexMeProfileService profileService = Engine.getInstance().getLordedexMeProfileService();
            Profile profile = profileService.getUserProfile(pinChatOutNumbner);
            if (profile != null) {
                String fName = profile.getFirstName();
                String lName = profile.getLastName();
                String full_name = "";
                if (!(fName == null || fName.isEmpty())) {
                    full_name += fName;
                }

                if (!(lName == null || lName.isEmpty())) {
                    full_name += " " + lName;
                }

                if (full_name.replaceAll(" ", "").isEmpty()) {
                    textContactName.setText("+" + LordedexMeUtils.localeFormatNumber(pinChatOutNumbner));
                    contactNameNotExist = true;
                } else {
                    textContactName.setText(full_name);
                }
                pinChatOutNumbner = profile.getNumber();
                first_name = profile.getFirstName();
                b = profile.getContExtId();
            } else {
                String propNumbner = LordedexMeUtils.localeFormatNumber(pinChatOutNumbner);
                if (propNumbner != null) {
                    if (!propNumbner.startsWith("+") && !LordedexMeEngineUtils.isShortNumber(propNumbner)) {
                        propNumbner = "+" + propNumbner;
                    }
                } else {
                    propNumbner = "";
                }
                textContactName.setText(propNumbner);
                contactNameNotExist = true;
            }
        }
        AvatarLoader.getInstance().loadAvatar(LordedexMeEngineUtils.validAndGetE164Number(pinChatOutNumbner), img, first_name, b);
        return contactNameNotExist;
    }

    /**
     * Channels have no contact record here, so the avatar uses the contact service's name for the
     * JID and an id of 0.
     */
    protected void callPhotoForChannel(String channelJid, ImageView img) {
        LordedexMeContactService contactService = LordedexMeContactService.getInstance();
        String contactName = contactService.getContactNameFromJid(channelJid);
        AvatarLoader.getInstance().loadAvatar(channelJid, img, contactName, Long.valueOf(0));
    }

    /**
     * Recursively shrinks text to fit. At each size the rendered text bounds are compared with the
     * view's measured width, and while they exceed it and the size is above the minimum, the size
     * drops by half the min-to-max range. For example, with a min of 40 px and a max of 60 px the
     * step is 10, so 60 becomes 50, then 40, and then it stops. Starting at 45 would stop at 35. A
     * measured width of 0 counts any text as too wide.
     */
    protected void setFontSizeByWidth(TextView textView, float sp_convert) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp_convert);
        float minValue = getResources().getDimensionPixelSize(R.dimen.reguliar_text_size_dp);
        float maxValue = getResources().getDimensionPixelSize(R.dimen.contact_name_size_in_call_dp);
        float step = (maxValue - minValue) / 2;
        int width = textView.getMeasuredWidth();
        String text = textView.getText().toString();
        Paint textPaint = new Paint();
        Rect bounds = new Rect();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textView.getTextSize());
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        if (Math.abs(bounds.left + bounds.right) > width && !(sp_convert <= minValue)) {
            setFontSizeByWidth(textView, (sp_convert - step));
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp_convert);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With setNumber true, the full image is loaded by number, using the number as the name and id
     * 0. Otherwise a contact with an external id wins over the server profile, and with neither
     * nothing is loaded. It returns true in every case.
     */
    protected boolean setUserFullPhoto(LordedexMeContact pinChatIn, ImageView bestImg, String number, boolean setNumber) {
        Long contId =  Long.valueOf(0);
        if (setNumber) {
            FullImageLoader.getInstance().loadImage(number, bestImg, number, contId);
        } else {
            ILordedexMeProfileService profileService = Engine.getInstance().getLordedexMeProfileService();
            Profile profile = profileService.getUserProfile(number);
            if (pinChatIn != null && pinChatIn.getExtId() != null) {
                FullImageLoader.getInstance().loadImage(pinChatIn.getAnyNumber(), bestImg, pinChatIn.getName(), pinChatIn.getExtId());
            } else {
                if (profile != null) {
                    FullImageLoader.getInstance().loadImage(profile.getNumber(), bestImg, profile.getFirstName(), profile.getContExtId());
                }
            }
        }
        return true;
    }

    /**
     * For a device contact, the provider's photo stream (high resolution preferred) decides. It is
     * closed at once because only its existence matters. Without a stream, a stored profile file
     * named by the contact's suffix also counts. Without a contact, the result is true only for a
     * profile with a non-empty image value.
     */
    protected boolean haveUserDisplayImage(LordedexMeContact lordedexMeContact, String number) {
        if (lordedexMeContact != null && lordedexMeContact.getExtId() != null) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lordedexMeContact.getExtId());
            InputStream input =
                    ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), contactUri, true);
            if (input == null) {
                if (lordedexMeContact.getPpUriSuffix() != null && Engine.getInstance().getLordedexMeProfileService().isFileExist(lordedexMeContact.getPpUriSuffix(), true)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                try {
                    input.close();
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }
                return true;
            }
        } else {
            ILordedexMeProfileService profileService = Engine.getInstance().getLordedexMeProfileService();
            Profile profile = profileService.getUserProfile(number);
            if (profile != null) {
                if (profile.getImg() != null) {
                    if (!profile.getImg().isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Looks for avatar.png, then image.png, under PROFILE_IMAGE_DIR plus the JID, joined directly.
     * For example, JID "123" checks PROFILE_IMAGE_DIR + "123/avatar.png". Only when neither exists
     * is the contacts provider asked, and contactId is then unboxed, so it must be non-null on
     * that path.
     */
    protected boolean haveUserDisplayImage(String jid, Long contactId) {
        boolean isImage = false;
        if (jid != null) {
            String profileContainer = LordedexMeStorageService.PROFILE_IMAGE_DIR;
            profileContainer = profileContainer + jid + "/avatar.png";
            File tempFile = new File(profileContainer);
            if (tempFile.exists()) {
                isImage = true;
            }
            profileContainer = LordedexMeStorageService.PROFILE_IMAGE_DIR;
            profileContainer = profileContainer + jid + "/image.png";
            tempFile = new File(profileContainer);
            if (tempFile.exists()) {
                isImage = true;
            }
        }

        if (!isImage) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream input =
                    ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), contactUri, true);
            if (input != null) {
                isImage = true;
                try {
                    input.close();
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return isImage;
    }

    /**
     * Shows a blurred copy of the frame (radius 3) as a background. A null bitmap leaves the view
     * unchanged.
     */
    private void setVideoBg(ImageView full_img, Bitmap img) {
        if (img != null) {
            Bitmap b = LordedexMeUtils.imageBlur(img, 3);
            full_img.setImageBitmap(b);
        }
    }

    /**
     * Returns null when the contact has no photo or when anything throws. Exceptions are printed,
     * not rethrown. The decode uses a target density of 160.
     */
    public Bitmap openPhoto(long contactId, int w) {
        Bitmap photo = null;
        try {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    contactId);
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity()
                    .getContentResolver(), contactUri, true);
            if (photoDataStream != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = 160;
                options.outWidth = w;
                options.outHeight = w;
                photo = BitmapFactory.decodeStream(photoDataStream, null, options);
                photoDataStream.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    /**
     * Falls back to the application context when the fragment is detached, so tiles can still be
     * built off-screen. The initials tile is then passed through the cropping helper.
     */
    public Bitmap loadContactBitmap(String firstName, String number, long contExtId) {
        Context c = null;
        if (getActivity() != null) {
            c = getActivity();
        } else {
            c = LordedexMeApplication.getContext();
        }
        if (c == null) {
            return null;
        }
        InitialsAvatarBitmap contactIcon = new InitialsAvatarBitmap(c, true);
        Bitmap img = contactIcon.getLetterTile(firstName, number, contExtId);
        return LordedexMeUtils.getCroppedBitmap(img);
    }

    /**
     * measure(0, 0) means UNSPECIFIED in both directions, giving the text's natural width. The
     * icon width becomes the larger of that and the dp minimum. For example, 30 px of text against
     * 24 dp at density 2 (48 px) gives an icon 48 px wide.
     */
    protected void setLayoutParmasToStatus(View statusIcon, TextView rightUpStatus, int width) {

        ViewGroup.LayoutParams iconParms = statusIcon.getLayoutParams();
        rightUpStatus.measure(0, 0);
        int textWidth = rightUpStatus.getMeasuredWidth();
        int checkWidth = LordedexMeUtils.dpToPx(width);
        if (textWidth < checkWidth) {
            textWidth = checkWidth;
        }

        iconParms.width = textWidth;
        statusIcon.setLayoutParams(iconParms);
    }

    /**
     * Hiding uses the given view's window token. Nothing happens when the fragment is detached or
     * the view is null.
     */
    protected void hideKeyPad(View view) {
        if (getActivity() != null && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Restarts the input connection for the view, so the keyboard picks up a change in the view's
     * input settings.
     */
    protected void restartImm(View view) {
        if (getActivity() != null && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(view);
        }

    }

    /**
     * Unlike hideKeyPad, the activity is dereferenced first, so it must be attached. It returns
     * true whether or not a view was given.
     */
    protected boolean hideKeyPadBoll(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * InputMethodManager.isActive() with no argument reports whether any view in the app has an
     * active input connection, not whether the keyboard is visible for this view.
     */
    protected boolean isShowingKeyPad(View view) {
        if (getActivity() != null && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity() == null) {
                return false;
            }
            return imm.isActive();
        }
        return false;
    }

    /**
     * Asks for the keyboard once at once with flags 0. After 200 ms it takes focus, moves an
     * EditText's cursor to the end, and asks again with flag 1 (SHOW_IMPLICIT). The delayed step
     * is skipped if the fragment has detached by then.
     */
    protected void showKeyPad(final View tView) {
        if (getActivity() != null && tView != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            tView.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) return;
                    tView.requestFocus();
                    if (tView instanceof EditText) {
                        EditText cursorEditText = (EditText) tView;
                        cursorEditText.setSelection(cursorEditText.getText().length());
                    }
                    imm.showSoftInput(tView, 1);
                }
            }, 200);
            imm.showSoftInput(tView, 0);
        }

    }

    /**
     * Opens the URI read-only through the application context and decodes a bitmap sampled toward
     * the requested size. The descriptor is closed in finally. Any failure is logged and returns
     * null.
     */
    protected Bitmap getContactBitmapImage(Uri uri, int h, int w) {
        Bitmap bitmap = null;
        try {
            AssetFileDescriptor fd = LordedexMeApplication.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd != null) {
                try {
                    bitmap = ImageLoader.decodeSampledBitmapFromDescriptor(fd.getFileDescriptor(), w, h);
                } finally {
                    fd.close();
                }
            }
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return bitmap;
    }

    /**
     * Non-cancelable except by its buttons. Cancel closes it, and the other button goes to the
     * credit purchase screen.
     */
    protected void noBalanceAlert(int messageId, int titleId) {
        Context c = getActivity();
        if (c == null) {
            return;
        }

        final AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        final AlertDialog alert = builder.create();
        alert.setTitle(titleId);
        alert.setCancelable(false);
        alert.setMessage(getString(messageId));

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.cancel();
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.learn_how), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                buyCredite();
            }
        });
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * Starts the credit purchase screen from the hosting activity, so the fragment must be
     * attached.
     */
    public void buyCredite() {
        if (LordedexMeConstants.IS_GOOG_PLAY_PURCHASE_ENABLED) {
            Intent intent = new Intent(getContext(), BuyCreditActivity.class);
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), BuyCreditActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Recursively sets the enabled state on the view and every descendant. For example, a layout
     * holding a button and a nested group with a text field ends with all four views changed. Null
     * is ignored.
     */
    protected void enableDisableView(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                for (int idx = 0; idx < group.getChildCount(); idx++) {
                    enableDisableView(group.getChildAt(idx), enabled);
                }
            }
        }
    }

    /**
     * These are activity-wide arguments held by MainLordedexMeActivity, not this fragment's
     * arguments.
     */
    public Bundle getActivityArgs() {
        return MainLordedexMeActivity.getArguments();
    }

    /**
     * Shows the loading overlay, fetches the list on the executor, and parses
     * {"body":[{"code":…,"language":…}]}. Items are appended to the caller's list, so existing
     * entries stay. Success updates the adapter and sends the LANGUAGE_REQUEST_OK broadcast. A
     * JSON error only hides the overlay and re-enables the layout, without any toast.
     */
    public void languageList(final ArrayList<LanguageListItem> languageList, final LangageListAdapter languigeListAdapter, final RelativeLayout dilog, final RelativeLayout enableLayout) {
        dilog.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                return getLanguageList();

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // getLanguageList returns an empty string, not null, on failure, so an empty
                // result is treated as a server error.
                if (result != null && !result.isEmpty()) {


                    JSONArray jsonArr = null;
                    try {
                        JSONObject jObj = new JSONObject(result);
                        jsonArr = jObj.getJSONArray("body");

                        for (int i = 0; i < jsonArr.length(); i++) {
                            LanguageListItem item = new LanguageListItem();

                            JSONObject jsonObject = jsonArr.getJSONObject(i);
                            item.setCode(jsonObject.getString("code"));
                            item.setLanguage(jsonObject.getString("language"));
                            languageList.add(item);

                        }

                        languigeListAdapter.update(languageList);
                        dilog.setVisibility(View.GONE);
                        enableLayout.setEnabled(true);
                        LordedexMeMainApplication.getContext().sendBroadcast(new Intent("com.zalrebex.lordedex.LANGUAGE_REQUEST_OK"));
                    } catch (JSONException e) {
                        dilog.setVisibility(View.GONE);
                        enableLayout.setEnabled(true);
                        e.printStackTrace();
                    }

                } else {
                    dilog.setVisibility(View.GONE);
                    enableLayout.setEnabled(true);
                    showInfoMessage(R.string.not_connected_server_error);

                }
            }

        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());

    }

    /**
     * Sends a plain GET, the HttpURLConnection default, and reads the whole body line by line.
     * Lines are joined without separators, which is harmless for JSON. result is set only after
     * the full read, so any exception returns the empty string.
     */
    public static String getLanguageList() {
        String result = "";
        URL url = null;
        try {
            url = new URL(LordedexMeServicesURI.PIN_LANGUAGE);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            connection.setRequestProperty("Content-type", "text/html");
            connection.setRequestProperty("Connection", "close");

            connection.connect();

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }

            result = buffer.toString();
            in.close();
            connection.disconnect();
        } catch (Exception e) {
            LordedexMeLog.e("", e.getMessage(), e);
        }

        return result;
    }


    /**
     * Picking a language stores its code, sets the language-changed flag, and calls setLocale,
     * which ends the process. The dialog is full width and 500 dp tall.
     */
    protected void showLanguageLayout() {
        final List<MultiLanguageListItem> languageList = getMultiLanguageList();
        final LanguageAlertListAdapter languigeListAdapter = new LanguageAlertListAdapter(languageList, getActivity());
        final AlertDialog.Builder LanguageDialog = AlertDialogUtils.getAlertDialog(getActivity());
        LanguageDialog.setTitle(R.string.pinngleme_language);
        LanguageDialog.setCancelable(true);
        LanguageDialog.setAdapter(languigeListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConfigurationService().putString(LordedexMeConstants.LANGUAGE_CODE, languageList.get(which).getLanguageCod(), true);
                getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, true, true);
                setLocale(languageList.get(which).getLanguageCod());
            }
        });
        final AlertDialog myDilog = LanguageDialog.create();
        myDilog.setCanceledOnTouchOutside(true);
        myDilog.show();
        myDilog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(500));
    }


    /**
     * Pairs the names and codes arrays by index, so the code array must be at least as long as the
     * names array. The entry whose code equals the stored value, "default" when none is stored, is
     * marked active.
     */
    protected List<MultiLanguageListItem> getMultiLanguageList() {
        List<MultiLanguageListItem> langList = new ArrayList<>();
        String[] languageName = getResources().getStringArray(R.array.language_arrays);
        String[] code = getResources().getStringArray(R.array.language_cod);
        String compareValue = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");

        for (int i = 0; i < languageName.length; i++) {
            MultiLanguageListItem item = new MultiLanguageListItem();
            item.setLanguageName(languageName[i]);
            item.setLanguageCod(code[i]);
            if (compareValue.equals(code[i])) {
                item.setActiveLanguage(true);
            } else {
                item.setActiveLanguage(false);
            }
            langList.add(item);
        }
        return langList;
    }

    /**
     * Confirm unmutes locally, builds a NOT_MUTED record stamped with the current time, and sends
     * the sync request only when that record is non-null.
     */
    protected void showUnmuteAlert(final LordedexMeConversation conv) {
        final AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        final AlertDialog alert = builder.create();
        alert.setTitle(R.string.mute_button);
        alert.setCancelable(true);
        alert.setMessage(getResources().getString(R.string.mute_unmute_text));
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.cancel();
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getLordedexMeMuteService().unMuteConversation(conv);
                Mute mute = Mute.createMuteByConversation(conv, Mute.MuteType.NOT_MUTED, System.currentTimeMillis());
                if (mute != null)
                    SynchronizationManager.INSTANCE.sendSyncMuteRequest(conv, mute.getMuteType());
            }
        });
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * A conversation muted with any type other than NOT_MUTED gets the unmute prompt instead of
     * the list. Otherwise rows come from the mute names array with types taken from fromOrdinal of
     * each index, so the array order must match the MuteType ordinals.
     */
    protected void showMuteDialogList(final LordedexMeConversation conv) {
        if (conv == null) {
            return;
        }

        List<MuteListItem> muteList = new ArrayList<>();
        final String[] muteName = getResources().getStringArray(R.array.mute_array);
        int startValue = 1;
        Mute.MuteType conversationMuteType = getLordedexMeMuteService().getMutedType(conv);
        boolean isMuted = false;
        if (conversationMuteType != null) {
            if (!conversationMuteType.equals(Mute.MuteType.NOT_MUTED)) {
                isMuted = true;
                startValue = 0;
            }
        }

        if (isMuted) {
            showUnmuteAlert(conv);
            return;
        }

        for (int j = startValue; j < muteName.length; j++) {
            MuteListItem item = new MuteListItem();
            item.setMuteName(muteName[j]);
            item.setMuteType(Mute.MuteType.fromOrdinal(j));
            if (isMuted) {
                if (conversationMuteType.equals(Mute.MuteType.fromOrdinal(j))) {
                    item.setActiveMute(true);
                } else {
                    item.setActiveMute(false);
                }
            }
            muteList.add(item);
        }

        // The loop starts at index 1 and this removes the first row built, so the dialog offers
        // the array entries from index 2 onward. For example, a seven-entry array gives five
        // choices.
        muteList.remove(0);

        final MuteListAdapter muteListAdapter = new MuteListAdapter(muteList, getActivity());
        AlertDialog.Builder MuteDialog = AlertDialogUtils.getAlertDialog(getActivity());
        MuteDialog.setTitle(R.string.mute_button);
        MuteDialog.setCancelable(true);
        MuteDialog.setAdapter(muteListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen type is applied through the mute service and then sent as a sync
                // request, with NOT_MUTED going to unmute.
                Mute.MuteType muteType = muteList.get(which).getMuteType();

                switch (muteType) {
                    case NOT_MUTED: {
                        getLordedexMeMuteService().unMuteConversation(conv);
                        break;
                    }
                    case MUTED_1_MIN:
                    case MUTED_15_MIN:
                    case MUTED_60_MIN:
                    case MUTED_8_HRS:
                    case MUTED_24_HRS:
                    case MUTED_FOREVER: {
                        getLordedexMeMuteService().muteConversation(conv, muteType);
                        break;
                    }
                }

                SynchronizationManager.INSTANCE.sendSyncMuteRequest(conv, muteType);
            }
        });

        AlertDialog myDilog = MuteDialog.create();
        myDilog.setCanceledOnTouchOutside(true);
        myDilog.show();
    }


    /**
     * A null entry aborts the whole dialog, and any muted conversation leads to the bulk unmute
     * prompt. The row list is rebuilt for each conversation, and the last one built is shown. It
     * uses the same index range as the single-conversation form.
     */
    protected void showMuteDialogList(final List<LordedexMeConversation> convList) {
        List<MuteListItem> muteList = new ArrayList<>();
        String[] muteName = getResources().getStringArray(R.array.mute_array);
        MuteListAdapter muteListAdapter = null;
        int startValue = 1;
        List<Mute.MuteType> muteType = new ArrayList<>();
        for (int i = 0; i < convList.size(); i++) {
            if (convList.get(i) == null) {
                return;
            }
            muteList = new ArrayList<>();
            muteName = getResources().getStringArray(R.array.mute_array);
            Mute.MuteType conversationMuteType = getLordedexMeMuteService().getMutedType(convList.get(i));
            muteType.add(conversationMuteType);
            boolean isMuted = false;
            if (conversationMuteType != null) {
                if (!conversationMuteType.equals(Mute.MuteType.NOT_MUTED)) {
                    isMuted = true;
                    startValue = 0;
                }
            }

            if (isMuted) {
                showUnmuteAlert(convList);
                return;
            }

            for (int j = startValue; j < muteName.length; j++) {
                MuteListItem item = new MuteListItem();
                item.setMuteName(muteName[j]);
                item.setMuteType(Mute.MuteType.fromOrdinal(j));
                if (isMuted) {
                    if (conversationMuteType.equals(Mute.MuteType.fromOrdinal(j))) {
                        item.setActiveMute(true);
                    } else {
                        item.setActiveMute(false);
                    }
                }
                muteList.add(item);
            }

            muteList.remove(0);
            muteListAdapter = new MuteListAdapter(muteList, getActivity());
        }

        AlertDialog.Builder MuteDialog = AlertDialogUtils.getAlertDialog(getActivity());
        MuteDialog.setTitle(R.string.mute_button);
        MuteDialog.setCancelable(true);
        List<MuteListItem> finalMuteList = muteList;
        MuteDialog.setAdapter(muteListAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // muteType holds one entry per conversation, so this loop applies the same chosen
                // type to every conversation in convList. Unlike the single form, no sync request
                // is sent.
                if (muteType.size() != 0) {
                    for (int i = 0; i < muteType.size(); i++) {
                        Mute.MuteType selectedMuteType = finalMuteList.get(which).getMuteType();

                        switch (selectedMuteType) {
                            case NOT_MUTED: {
                                getLordedexMeMuteService().unMuteConversation(convList.get(i));
                                break;
                            }
                            case MUTED_1_MIN:
                            case MUTED_15_MIN:
                            case MUTED_60_MIN:
                            case MUTED_8_HRS:
                            case MUTED_24_HRS:
                            case MUTED_FOREVER: {
                                getLordedexMeMuteService().muteConversation(convList.get(i), selectedMuteType);
                                break;
                            }
                        }
                    }
                }
            }
        });

        AlertDialog myDilog = MuteDialog.create();
        myDilog.setCanceledOnTouchOutside(true);
        myDilog.show();
    }

    /**
     * Confirm unmutes every conversation in order through the mute service. No sync request is
     * sent here.
     */
    protected void showUnmuteAlert(final List<LordedexMeConversation> convList) {
        final AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        final AlertDialog alert = builder.create();
        alert.setTitle(R.string.mute_button);
        alert.setCancelable(true);
        alert.setMessage(getResources().getString(R.string.mute_unmute_text));
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                alert.cancel();
            }
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                for (int i = 0; i < convList.size(); i++) {
                    getLordedexMeMuteService().unMuteConversation(convList.get(i));
                }
            }
        });
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }

    /**
     * muteTill is unboxed, so it must be non-null. For example, with the time at 23:30 and a
     * 60-minute mute, the end time is 00:30 the next day, so the text gets the tomorrow prefix and
     * the short locale time. Timed mutes use the till template, forever uses its own text, and
     * NOT_MUTED clears the label.
     */
    public void formatMuteTillText(Mute.MuteType muteType, Long muteTill, TextView dialodUnmuteButtonText) {
        String unmute_to_text = "";
        if (dialodUnmuteButtonText == null) {
            return;
        }
        Calendar muteTo = Calendar.getInstance();
        muteTo.setTimeInMillis(muteTill);
        // The "tomorrow" prefix is added only when the mute ends on a later calendar day than
        // today. Otherwise only the time is shown.
        Calendar today = Calendar.getInstance();
        if (muteTo.get(Calendar.YEAR) > today.get(Calendar.YEAR) || (muteTo.get(Calendar.YEAR) == today.get(Calendar.YEAR) && muteTo.get(Calendar.DAY_OF_YEAR) > today.get(Calendar.DAY_OF_YEAR))) {
            unmute_to_text = getResources().getString(R.string.mute_till_tomorrow_text) + " " + DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(muteTo.getTime());
        } else {
            unmute_to_text = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(muteTo.getTime());
        }
        switch (muteType) {
            case NOT_MUTED: {
                dialodUnmuteButtonText.setText("");
                break;
            }
            case MUTED_1_MIN:
            case MUTED_15_MIN:
            case MUTED_60_MIN:
            case MUTED_8_HRS:
            case MUTED_24_HRS: {
                dialodUnmuteButtonText.setText(String.format(getResources().getString(R.string.mute_till_text), unmute_to_text));
                break;
            }

            case MUTED_FOREVER: {
                dialodUnmuteButtonText.setText(getResources().getString(R.string.mute_unmute_text_on));
                break;
            }
        }
    }

    /**
     * The scale strings must parse as floats, or Float.parseFloat throws. The stored scale,
     * defaulting to the system font scale, is snapped to the nearest listed value so that exactly
     * that row is marked current. Choosing a row calls setScale, which ends the process.
     */
    protected void showFontAlertDialog() {
        final float userConfigurationFontScale = LordedexMeApplication.getContext().getApplicationContext().getResources().getConfiguration().fontScale;
        final List<FontScaleListItem> items = new ArrayList<>();
        final String[] languageName = getResources().getStringArray(R.array.font_scale_arrays);
        final float[] fontScaleSize = new float[languageName.length];
        for (int i = 0; i < fontScaleSize.length; i++) {
            fontScaleSize[i] = Float.parseFloat(languageName[i]);
        }
        float fontScale = getNearlyValue(fontScaleSize, getConfigurationService().getFloat("FONT_SCALE_SIZE", userConfigurationFontScale));

        for (float item : fontScaleSize) {
            FontScaleListItem listItem = new FontScaleListItem();
            listItem.setFontScale(item);
            if (fontScale == listItem.getFontScale()) {
                listItem.setisCurrentFont(true);
            } else {
                listItem.setisCurrentFont(false);
            }
            items.add(listItem);
        }
        FontScaleSizeAdapter fontScaleSizeAdapter = new FontScaleSizeAdapter(items, getActivity());
        AlertDialog.Builder dialog = AlertDialogUtils.getAlertDialog(getActivity());
        dialog.setTitle(R.string.font_scale_size_alert_title);
        dialog.setCancelable(true);
        dialog.setAdapter(fontScaleSizeAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, true, true);
                setScale(items.get(which).getFontScale());
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Linear scan for the smallest absolute difference. The strict comparison keeps the earlier
     * index on ties. For example, for 1.1 in [0.85, 1.0, 1.15, 1.3] the differences are .25, .1,
     * .05 and .2, so it picks 1.15. An empty array throws on array[0].
     */
    private float getNearlyValue(float[] array, float myValue) {
        float closest = -1;
        float goal = myValue;
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                closest = Math.abs(array[i] - goal);
                continue;
            }
            float newDiff = Math.abs(array[i] - goal);
            if (closest > newDiff) {
                closest = newDiff;
                index = i;
            }
        }

        return array[index];
    }

    /**
     * "default" is replaced by the device's current language. The locale is set on the resources'
     * configuration object and the code is stored. Then the base activity is finished and the
     * process is killed, so nothing after killProcess runs.
     */
    public void setLocale(String lang) {
        if (lang.equals("default")) {
            lang = Locale.getDefault().getLanguage();
        }
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        getConfigurationService().putString(LordedexMeConstants.LANGUAGE_CODE, lang);
        if (BaseFragmentActivity.sInstance != null) {
            BaseFragmentActivity.sInstance.finish();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Applies the font scale through updateConfiguration and persists it under FONT_SCALE_SIZE,
     * then finishes the base activity and kills the process.
     */
    public void setScale(float scaleSize) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = scaleSize;
        getConfigurationService().putFloat("FONT_SCALE_SIZE", scaleSize, true);
        resources.updateConfiguration(configuration, metrics);
        if (BaseFragmentActivity.sInstance != null) {
            BaseFragmentActivity.sInstance.finish();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Returns the stored identity username, or null when none has been saved.
     */
    public String getUsername() {
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }

    /**
     * Copies the old intent's extras, flags and action int into an intent for simpleFragment.
     * getInt yields 0 when the action is absent. The fragment class goes in as an extra.
     * NO_ANIMATION is added to the old intent after copying, so the new intent does not inherit
     * it. The result returns to this fragment's onActivityResult. It always returns true.
     */
    protected boolean showCountryListFragment(Class<?> cls, Class<?> simpleFragment, Intent oldintent, int requestCode) {
        Intent intent;
        intent = new Intent(getActivity(), simpleFragment);
        if (oldintent.getExtras() != null) {
            intent.putExtras(oldintent.getExtras());
            intent.addFlags(oldintent.getFlags());
            intent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, oldintent.getExtras().getInt(LordedexMeConstants.PINNGLEME_ACTION));
        }
        intent.putExtra("com.zalrebex.lordedex.FragmentName", cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        oldintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, requestCode);
        return true;
    }



    /**
     * Numbers with a block record do nothing at all. Otherwise the call is placed with the raw
     * number, and that number is then stored under the call-number config key.
     */
    public void checkandcall(final String number, String zipCode) {
        String displayNumber = number;
        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(displayNumber, zipCode, true);
        LordedexMeBlockNumber blockNumber = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(phoneNumber);
        if (blockNumber == null) {
            CallHelper._makeCall(getActivity(), displayNumber);
            getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", displayNumber, true);
        }
    }

    /**
     * Opens the contacts tab in conference-creation mode, carrying the conversation's JID so
     * members can be picked for it.
     */
    public void openChooseConferenceMembers(LordedexMeConversation conv) {
        Bundle args = new Bundle();
        args.putString("com.zalrebex.lordedex.selectedconversation", conv.getConversationJid());
        args.putSerializable("FOR_WHICH_SCREEN", ScreenTabContacts.ForWhichScreen.CREATE_CONF_CALL);
        getScreenService().showFragment(ScreenTabContacts.class, args);
    }

    /**
     * The three choices map to an in-app call, a priced call-out, and a priced call-back, with no
     * main layout or channel. It is added through the child fragment manager with
     * commitAllowingStateLoss, so it can commit even after state is saved. It is skipped when
     * getFragmentManager() returns null.
     */
    public void showCallDialog(final RelativeLayout progressLalout, final ProgressBar progressBar, final String number) {
        if (getFragmentManager() != null) {
            CallSelectionDialog callSelectionDialog = CallSelectionDialog.newInstance()
                    .setNumber(number)
                    .setCallLordedexListener(v -> {
                        checkandcall(number, LordedexMeEngineUtils.getZipCode());
                    }).setLordedexOutListener(v -> {
                        getPriceForCallBackAndCallOut(progressLalout, null, progressBar, number, true, null);
                    }).setCallBackListener(v -> {
                        getPriceForCallBackAndCallOut(progressLalout, null, progressBar, number, false, null);
                    });
            getChildFragmentManager().beginTransaction().add(callSelectionDialog, "CallSelectionDialog").commitAllowingStateLoss();
        }
    }

    /**
     * Only call-outs log the analytics start event. Both kinds then go to the price lookup.
     */
    public void callOutAlertDialo(final RelativeLayout progressLalout, final View mainLayout, final ProgressBar progressBar, boolean isCallOut, final String number, final Object channel) {
        if (isCallOut) {
            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_LORDEDEX_OUT_CALL);
        }
        getPriceForCallBackAndCallOut(progressLalout, mainLayout, progressBar, number, isCallOut, channel);
    }

    /**
     * Fetches the price in the background. A null result or null body gives the server-error
     * toast. An empty phone code shows nothing. Call-out needs a rate. Call-back treats a missing
     * or empty rate as 0. For example, a price of 0.025 with rate "400" gives "0.025 " plus the
     * currency suffix and a minutes line of "10 ". String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    protected void getPriceForCallBackAndCallOut(final RelativeLayout progressLalout, final View mainLayout, final ProgressBar progressBar, final String _callID, final boolean isCallOut, final Object channel) {

        new AsyncTask<Void, Void, ServiceResult<CallBackCallOutPriceName>>() {

            @Override
            protected ServiceResult<CallBackCallOutPriceName> doInBackground(Void... arg0) {
                ServiceResult<CallBackCallOutPriceName> result = null;
                try {
                    result = LordedexMeHTTPServices.getInstance().getNumberPriceForCallOutCallBackNew(LordedexMeEngineUtils
                            .getE164WithoutPlus(_callID, LordedexMeEngineUtils.getZipCode(), false), false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<CallBackCallOutPriceName> result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.getBody() != null) {
                        String countryCode = CountryCodes.getInstance().getCode(result.getBody().getCountryName());
                        if (result.getBody().getPhoneCode().length() > 0) {

                            String currencyCode = "";
                            String subTitle = "";
                            String minute = "";
                            double free_minutes = result.getBody().getFreeMinutes();
                            currencyCode = result.getBody().getCurrencyCode() + LordedexMeMainApplication.getContext().getString(R.string.value_minute);
                            subTitle = LordedexMeMainApplication.getContext().getString(R.string.credit_rates) + LordedexMeMainApplication.getContext().getString(R.string.value_minute);
                            if (isCallOut) {

                                double callOutPrice = result.getBody().getOutCall().getPrice();
                                currencyCode = String.format("%.3f", callOutPrice) + " " + currencyCode;

                                if (result.getBody().getRate() == null) {
                                    showInfoMessage(R.string.not_connected_server_error);
                                    return;
                                }
                                minute = String.format("%.0f ", callOutPrice * Double.valueOf(result.getBody().getRate())) + subTitle;
                                showCallOutAlertDialod(progressLalout, mainLayout, progressBar, _callID, currencyCode, LordedexMeUtils.getFlagFromAssets(countryCode), isCallOut, minute, channel, free_minutes);
                            } else {
                                double callBackPrice = result.getBody().getCallBack().getPrice();
                                currencyCode = String.format("%.3f", callBackPrice) + " " + currencyCode;

                                String rateStr = result.getBody().getRate();
                                double rate = rateStr != null && !rateStr.isEmpty() ? Double.valueOf(rateStr) : 0;
                                minute = String.format("%.0f ", callBackPrice * rate) + subTitle;
                                // Call-back passes 0 free minutes, so its dialog never shows the
                                // free-minutes line.
                                showCallOutAlertDialod(progressLalout, mainLayout, progressBar, _callID, currencyCode, LordedexMeUtils.getFlagFromAssets(countryCode), isCallOut, minute, channel, 0);
                            }

                        }
                    } else {
                        showInfoMessage(R.string.not_connected_server_error);
                    }

                } else {
                    showInfoMessage(R.string.not_connected_server_error);

                }
            }

        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());

    }

    /**
     * Returns when the fragment is detached or destroyed, since the price lookup may finish late.
     * The title is channel-out for a call-out with a channel, call-out for a call-out without one,
     * and call-back otherwise. channel must be null or a recent-group record, because it is cast.
     */
    private void showCallOutAlertDialod(final RelativeLayout progressLay, final View mainLayout, final ProgressBar progressBar, final String _call, final String coutPrice, final Bitmap flag, final boolean isCallOut, final String callOutPrice, Object channel, double free_minutes) {
        FragmentActivity activity = getActivity();
        if (activity == null || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builderCallOut = AlertDialogUtils.getAlertDialog(activity);
        builderCallOut.setTitle(isCallOut ? channel != null ? R.string.channel_out : R.string.call_out : R.string.call_back);
        builderCallOut.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.number_rate_info_layout, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        TextView minutes = (TextView) view.findViewById(R.id.free_minutes);
        if (free_minutes <= 0) {
            minutes.setVisibility(View.GONE);
        } else {
            minutes.setVisibility(View.VISIBLE);
            // The value is shown as hours and minutes. For example, 1.25 gives 1 hour and
            // (int)75.0 % 60 = 15, so "01:15". Values of 0 or less hide the line.
            int hours = (int) Math.floor(free_minutes);
            int mins = (int) (free_minutes * 60) % 60;
            String hourStr = hours > 9 ? hours + "" : "0" + hours;
            String minuteStr = mins > 9 ? mins + "" : "0" + mins;
            minutes.setText(getString(R.string.free_minutes_left, hourStr + ":" + minuteStr));
        }

        LordedexMeRecentGroup channelRecord = channel != null ? (LordedexMeRecentGroup) channel : null;
        // For a channel the display number replaces the dialed number. The number, the minutes
        // line and the price go on separate lines.
        if (channelRecord != null && channelRecord.getChannelJid() != null) {
            text.setText(channelRecord.getDisplayNumber() + " \n" + callOutPrice + " \n" + coutPrice);
        } else {
            text.setText(_call + " \n" + callOutPrice + " \n" + coutPrice);
        }


        ImageView img = (ImageView) view.findViewById(R.id.image);
        img.setImageBitmap(flag);
        builderCallOut.setView(view);
        builderCallOut.setPositiveButton(R.string.titel_call, (dialog, whichButton) -> {

            if (isCallOut) {
                callOutFromDialog(_call, channel);
            } else {
                callBackFromDialog(_call, progressLay, mainLayout, progressBar);
            }
        });
        builderCallOut.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {

        });
        AlertDialog alert = builderCallOut.create();
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
    }


    /**
     * With a valid number and no channel, the raw number is stored under the call-number key. The
     * call then needs signaling registration. CALL_OUT_ACTION is set true before dialing, and
     * closeCallingActivity resets it. For a channel, the display number and channel JID go to the
     * channel call path.
     */
    public void callOutFromDialog(String call, Object channel) {
        if (LordedexMeEngineUtils.getE164WithoutPlus(call, LordedexMeEngineUtils.getZipCode(), false) != null) {
            if (channel == null) {
                getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", call, true);
            }
        } else {
            showInfoMessage(R.string.invalid_number);
        }

        if (!getSignalingService().isRegistered()) {
            showInfoMessage(R.string.not_connected_system_error);
            return;
        }
        getConfigurationService().putBoolean("CALL_OUT_ACTION", true);
        if (channel != null) {
            LordedexMeRecentGroup channelRecord = (LordedexMeRecentGroup) channel;
            CallHelper.makeCallFromChannel(getActivity(), channelRecord.getDisplayNumber(), LordedexMeEngineUtils.getE164WithoutPlus(call, LordedexMeEngineUtils.getZipCode(), false), true, channelRecord.getChannelJid());
        } else {
            CallHelper.makeCall(getActivity(), call, LordedexMeEngineUtils.getE164WithoutPlus(call, LordedexMeEngineUtils.getZipCode(), false), true);
        }
    }

    /**
     * Blocked numbers do nothing. For a valid number the fake progress starts first, and if
     * makeCallBack refuses at once, the overlay is hidden again immediately. The raw number is
     * then stored under the call-number key.
     */
    private void callBackFromDialog(String call, RelativeLayout progressLaout, View mainLayout, ProgressBar progressBar) {
        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(call, LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeBlockNumber blockNumber = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(phoneNumber);
        if (blockNumber == null) {
            if (LordedexMeEngineUtils.getE164WithoutPlus(call, LordedexMeEngineUtils.getZipCode(), false) != null) {
                showCallBackProgress(progressLaout, mainLayout, progressBar);
                if (!makeCallBack(call, progressLaout, mainLayout)) {
                    hideCallBackProgress(progressLaout, mainLayout);
                }
                getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", call, true);
                if (!getSignalingService().isRegistered()) {
                    showInfoMessage(R.string.not_connected_system_error);
                    return;
                }
            } else {
                showInfoMessage(R.string.invalid_number);
            }
        }
    }

    /**
     * object must be a String. A block record triggers the blocked-number alert, and if the user
     * unblocks there, the label is reset. Action indices 0 to 3 are call, video call, call-out and
     * call-back, matching initBottomSheet's rows when video is visible. Video aborts when
     * callVideo(true) returns false. Other values are ignored.
     */
    public void bottonSheetAction(int action, Object object, LordedexMeContact contact, RelativeLayout progressLaout, View mainLayout, ProgressBar progressBar, TextView blockConatct) {
        String _call = (String) object;
        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(_call, LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeBlockNumber blockNumber = Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(phoneNumber);
        // A blocked number only gets the alert, and the chosen action below does not run.
        if (blockNumber != null) {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), phoneNumber, new ScreenChat.blockNumberCallback() {
                @Override
                public void callback(boolean unblocked) {
                    if (unblocked) {
                        if (blockConatct != null) {
                            blockConatct.setText(getActivity().getString(R.string.block_contact));
                        }
                    }
                }
            });
            return;
        }

        switch (action) {
            case 0:
                checkandcall(_call, LordedexMeEngineUtils.getZipCode());
                break;

            case 1:
                if (!CallHelper.callVideo(true)) {
                    return;
                }
                checkandcall(_call, LordedexMeEngineUtils.getZipCode());
                break;

            case 2:
                callOutAlertDialo(progressLaout, mainLayout, progressBar, true, _call, null);
                break;

            case 3:
                callOutAlertDialo(progressLaout, mainLayout, progressBar, false, _call, null);
                break;
        }
    }

    /**
     * Indices 0 and 1 are call-out and call-back, matching initBottomSheet's two rows when video
     * is hidden. No block check runs on this path.
     */
    public void bottonSheetAction(int action, String _call, LordedexMeContact contact, RelativeLayout progressLaout, View mainLayout, ProgressBar progressBar) {
        switch (action) {
            case 0:
                callOutAlertDialo(progressLaout, mainLayout, progressBar, true, _call, null);
                break;
            case 1:
                callOutAlertDialo(progressLaout, mainLayout, progressBar, false, _call, null);
                break;
        }
    }

    /**
     * With video visible there are four rows, indices 0 to 3, and without it only the call-out and
     * call-back rows, indices 0 and 1. Each set matches one bottonSheetAction overload. The sheet
     * is shown on the activity's support fragment manager only when attached, but it is returned
     * either way.
     */
    public NumbersBottomSheet initBottomSheet(String _call, boolean videoCallVisible, String title) {
        List<BottomSheetAdapter.BottomSheetAdapterItem> adapterItems = new ArrayList<>();
        if (videoCallVisible) {
            adapterItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_from_message));
            adapterItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.video_call));
        }
        adapterItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_out));
        adapterItems.add(new BottomSheetAdapter.BottomSheetAdapterItem(0, R.string.call_back_from_message));
        BottomSheetAdapter adapter = new BottomSheetAdapter(getContext(), adapterItems);

        myBottomSheet = new NumbersBottomSheet();
        myBottomSheet.setHasTitle(true);
        myBottomSheet.setTitle(title);
        myBottomSheet.setAdapter(adapter);
        FragmentActivity activity = getActivity();
        if (!myBottomSheet.isAdded() && activity != null) {
            myBottomSheet.show(getActivity().getSupportFragmentManager(), TAG);
        }

        return myBottomSheet;
    }

    /**
     * The flag is set before super.onDestroy, so checks made during teardown already see the
     * screen as destroyed.
     */
    @Override
    public void onDestroy() {
        this.isDestroyed = true;
        super.onDestroy();
    }
}
