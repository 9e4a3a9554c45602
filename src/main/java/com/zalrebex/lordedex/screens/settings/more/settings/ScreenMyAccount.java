/*
 * Shows the signed-in user's own account and lets them edit their name and photo, set or change a
 * password, link Facebook, sign out and delete the account. onCreateView wires every view and
 * listener. A photo passes through a chain: a gallery, camera or ProfileImageActivity result goes
 * to beginCrop, the crop activity, and then handleCrop, which hands the cropped path to the
 * profile service; the service reports the finished picture through a PROFILE_PICTURE_INTENT
 * notification that refreshes the avatar. The fields hashcode, isphotochange and isWithoutMenu
 * carry the pending photo state between the photo dialog, that notification and the commit step.
 * The commit step is either leaving edit mode through the menu item or, for photo flows started
 * outside edit mode, editProfileWithoutMenu. Sign-out clears the configuration except for a few
 * saved values and restarts the main activity in a fresh task.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.FullCircleImageLoader;
import com.zalrebex.lordedex.enums.ActivityNavigation;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.ProfileImageActivity;
import com.zalrebex.lordedex.screens.register.RegistrationActivity;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import kotlin.Unit;

import org.json.JSONException;

public class ScreenMyAccount extends BaseScreen {

    private static final String TAG = ScreenMyAccount.class.getCanonicalName();
    /**
     * These request codes tell the results apart in onActivityResult. The password flow uses the
     * literal 4854 instead of a field, so any new code must differ from all of these and from the
     * crop library's REQUEST_CROP.
     */
    private final int PROFILE_PICKER_REQUEST_CODE = 1945;
    private final int PROFILE_PICKER_REQUEST_CODE_FROM_CAMERA = 1954;
    private final int PROFILE_IMAGE_REQUEST_CODE = 2017;

    private EditText editFirstName;
    private EditText editLastName;
    private View editInfoContainer;
    private View accountContainer;
    private TextView accountFirstName;
    private TextView accountLastName;

    /**
     * True while the edit views are shown. Only setEditProfileViewsVisibility writes it.
     * profileEditDoneClickFunctional reads it after toggling to decide whether a click entered or
     * left edit mode.
     */
    private boolean isInEditMode = false;
    private View.OnClickListener editPhotoClickListener;
    private TextView editPhoto;
    private ProgressBar progressBarAccountIcon;

    private RelativeLayout signOut;
    private RelativeLayout deleteAccount;
    private RelativeLayout loadingProgres;

    private Profile myProfile;
    /**
     * Set true when a new picture is reported by the notification or when the user picks delete.
     * The next commit then uploads or deletes the remote image and resets it. Entering edit mode
     * through the menu also resets it.
     */
    private boolean isphotochange = false;
    /**
     * Image identifier of the user's own profile. Null or empty means no photo: that selects the
     * "Add" label and a photo dialog with two items instead of three. On commit it is copied into
     * the profile with setImg, and a null value there makes the commit delete the remote image.
     */
    private String hashcode = null;

    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private AccessTokenTracker tokenTracker;

    /**
     * Absolute path of the camera output file. dispatchTakePictureIntent sets it before launching
     * the camera, and the camera case of onActivityResult builds a File from it, so it must
     * already be set when that result arrives.
     */
    private String mCurrentPhotoPath;

    private ImageView avatarIcon;
    private MenuItem menuItem;
    /**
     * True when a photo flow started from an avatar tap or from ProfileImageActivity instead of
     * the edit menu. In that case the notification handler commits as soon as the picture arrives.
     * Cancelling the photo dialog or using the menu item clears it.
     */
    boolean isWithoutMenu = false;

    private TextView fbProfileTextView;

    private BroadcastReceiver profileBroadcastReceiver;

    /**
     * Baseline names. They are captured right after the first fill in onCreateView and again after
     * each name-only commit. A commit counts as a name edit only when the text fields differ from
     * these.
     */
    private String firstnameforchange;
    private String lastnameforchange;
    String userId;
    String zipCode;
    boolean isUserEnteredPassword;
    /**
     * Registered user id, read once at construction. It is the key for avatar loading and image
     * upload, and the filter that drops picture notifications about other numbers.
     */
    private String mye164number;
    TextView passcode_title;
    TextView passcode_desc;
    private Uri photoUri;

    /**
     * Shared by the recent-calls row and its label, and attached only when call history is
     * enabled.
     */
    private View.OnClickListener myRecentCallsOnClickListener = view -> {
        redirectToLordedexMeWab();
    };

    /**
     * Final and set to false in the constructor, so the referral row is always hidden and
     * setReferralCode always returns at once.
     */
    private final boolean isReferralEnabled;

    /**
     * Reads the cached profile before any view exists. When there is no profile, hashcode stays
     * null, so the photo dialog offers no delete option until a picture is reported.
     */
    public ScreenMyAccount() {
        editPhotoClickListener = view -> editPhotoClickFunctional();
        myProfile = getLordedexMeProfileService().getMyProfile();
        if (myProfile != null) {
            hashcode = myProfile.getImg();
        }
        mye164number = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.BALANCE_FRAGMENT);
        isReferralEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setReferralCode(isReferralEnabled);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_my_account, container, false);
        setHasOptionsMenu(true);
        LinearLayout fbProfilePicker = (LinearLayout) view.findViewById(R.id.facebook_profile_picker);
        // The Facebook row is hidden unless the IS_FB flag is on. When shown, a tap forwards to
        // the LoginButton, so the login result comes back through callbackManager.
        if (LordedexMeConstants.IS_FB) {
            fbProfilePicker.setOnClickListener(v -> loginButton.callOnClick());
        } else {
            fbProfilePicker.setVisibility(View.GONE);
        }

        passcode_title = view.findViewById(R.id.pass_code_title);
        passcode_desc = view.findViewById(R.id.pass_code_text_desc);
        // Must follow the passcode lookups just above, because it writes the title and description
        // into those views.
        updatePasswordManually();
        RelativeLayout passcode_container = view.findViewById(R.id.pass_code_container);
        passcode_container.setOnClickListener(view1 -> {
            Intent intent = new Intent(getContext(), RegistrationActivity.class);
            // A user whose password was entered by hand goes to ENTER_PASSWORD_SCREEN; a user with
            // a generated or unknown password goes to RESET_PASSWORD. The result returns under
            // request code 4854.
            intent.putExtra("BUNDLE_REGISTRATION_ENUM_KEY", (isUserEnteredPassword ? RegistrationActivity.StackEnum.ENTER_PASSWORD_SCREEN : RegistrationActivity.StackEnum.RESET_PASSWORD));
            intent.putExtra("BUNDLE_REGISTRATION_IS_PASSWORD_MANUALLY_MODE", true);
            startActivityForResult(intent, 4854);
        });

        if (!LordedexMeConstants.IS_PASSWORD_ENABLE) {
            passcode_container.setVisibility(View.GONE);
        }

        loadingProgres = (RelativeLayout) view.findViewById(R.id.progress_bar_rel);
        progressBarAccountIcon = (ProgressBar) view.findViewById(R.id.progress_bar_account_icon);
        editPhoto = (TextView) view.findViewById(R.id.edit_photo);
        editInfoContainer = view.findViewById(R.id.edit_info_container);
        accountContainer = view.findViewById(R.id.account_container);
        editFirstName = (EditText) view.findViewById(R.id.edit_first_name);
        editLastName = (EditText) view.findViewById(R.id.edit_last_name);
        editPhoto.setOnClickListener(editPhotoClickListener);
        // The screen always opens in view mode with the edit fields hidden.
        setEditProfileViewsVisibility(false);

        // The callback manager only receives login results because onActivityResult forwards every
        // result to it before its own switch.
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) view.findViewById(R.id.login_with_facebook_original_button);
        loginButton.setPublishPermissions(LordedexMeConstants.FB_USER_FIELD_ID);
        loginButton.setPublishPermissions(LordedexMeConstants.FB_USER_FIELD_EMAIL);
        loginButton.setPublishPermissions(LordedexMeConstants.FB_USER_FIELD_PICTURE);
        loginButton.setPublishPermissions(LordedexMeConstants.FB_USER_FIELD_MANAGE_PAGE);
        loginButton.setFragment(this);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The spinner shown here is hidden by the PROFILE_PICTURE_INTENT handler once a
                // picture notification for this number arrives.
                progressBarAccountIcon.setVisibility(View.VISIBLE);
                getFBProfileData();
            }

            @Override
            public void onCancel() {
                progressBarAccountIcon.setVisibility(View.GONE);
            }

            @Override
            public void onError(FacebookException exception) {
                progressBarAccountIcon.setVisibility(View.GONE);
            }
        });

        fbProfileTextView = (TextView) view.findViewById(R.id.facebook_profile_picker_textView);
        // Reacts only when the access token becomes null, as on a Facebook logout. It blanks both
        // names, sets state 6, deletes the avatar and refreshes the labels. A newly issued token
        // is ignored. If there is no cached profile, nothing happens.
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    if (myProfile == null) {
                        return;
                    }
                    myProfile.setState(6);
                    myProfile.setFirstName("");
                    myProfile.setLastName("");
                    getLordedexMeProfileService().deleteProfileImage(myProfile, myProfile.getNumber(), "avatar");
                    setFirstLastName(myProfile);
                }
            }
        };
        // Tracking starts with the view and stops in onDestroyView, because the callback writes
        // into this view's widgets.
        tokenTracker.startTracking();
        signOut = (RelativeLayout) view.findViewById(R.id.sign_out_btn);
        deleteAccount = (RelativeLayout) view.findViewById(R.id.deleteAccount);
        avatarIcon = view.findViewById(R.id.account_icon_id);
        TextView account = (TextView) view.findViewById(R.id.account);
        accountFirstName = (TextView) view.findViewById(R.id.account_id);
        // Tapping the name toggles edit mode the same way the menu item does, using the item saved
        // in onCreateOptionsMenu.
        accountFirstName.setOnClickListener(view1 -> profileEditDoneClickFunctional(menuItem));
        accountLastName = (TextView) view.findViewById(R.id.last_name_visible);
        View recentCallsLayout = view.findViewById(R.id.my_recent_calls);
        RelativeLayout referralCodeLayout = view.findViewById(R.id.referral_code_layout);
        View recentCallsTextView = view.findViewById(R.id.my_recent_calls_text);
        setFirstLastName(myProfile);
        lastnameforchange = editLastName.getText().toString();
        firstnameforchange = editFirstName.getText().toString();
        // The formatter's output gets a leading plus sign. The same string is passed to the avatar
        // loader below.
        String mye164numberAccount = "+" + LordedexMeUtils.localeFormatNumber(mye164number);
        account.setText(mye164numberAccount);
        account.setText(mye164numberAccount);
        signOut.setOnClickListener(view12 -> signOutAlertDialog());
        deleteAccount.setOnClickListener(view1 -> deleteAccountDialog());

        if (isReferralEnabled) {
            referralCodeLayout.setVisibility(View.VISIBLE);
            referralCodeLayout.setOnClickListener(view1 -> getScreenService().showFragment(ReferralCodeFragment.class));
        } else {
            referralCodeLayout.setVisibility(View.GONE);
        }

        if (LordedexMeConstants.IS_CALL_HISTORY_ON) {
            recentCallsLayout.setVisibility(View.VISIBLE);
            recentCallsTextView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider_line_0).setVisibility(View.VISIBLE);
            recentCallsLayout.setOnClickListener(myRecentCallsOnClickListener);
            recentCallsTextView.setOnClickListener(myRecentCallsOnClickListener);
        } else {
            recentCallsLayout.setVisibility(View.GONE);
            recentCallsTextView.setVisibility(View.GONE);
            view.findViewById(R.id.divider_line_0).setVisibility(View.GONE);
        }

        // Loads the avatar stored for the user's own number into the round image view.
        FullCircleImageLoader.getInstance().loadImage(mye164number, avatarIcon, mye164numberAccount, 0L);
        // Ignores any payload that is not an Intent and any number other than the user's own. An
        // Intent carrying PROFILE_PICTURE_TYPE is a status report, where only the deletion flag
        // matters. An Intent without it means a new picture is ready. Both cases reload the
        // profile from the service and refresh the names at the end.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, notify -> {
            Intent intent = notify instanceof Intent ? (Intent)notify : null;
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String number = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
            if (number != null && number.equals(mye164number)) {
                myProfile = Engine.getInstance().getLordedexMeProfileService().getMyProfile();
                if (intent.hasExtra("com.zalrebex.lordedex.PROFILE_PICTURE_TYPE")) {
                    if (intent.hasExtra("com.zalrebex.lordedex.PROFILE_PICTURE_IS_DELETEED")) {
                        boolean isDeleted = intent.getBooleanExtra("com.zalrebex.lordedex.PROFILE_PICTURE_IS_DELETEED", false);
                        // Both spinners are hidden whether or not the deletion succeeded. The
                        // placeholder avatar and "Add" label are applied only when isDeleted is
                        // true.
                        loadingProgres.setVisibility(View.GONE);
                        if (progressBarAccountIcon.getVisibility() == View.VISIBLE) {
                            progressBarAccountIcon.setVisibility(View.GONE);
                        }
                        if (isDeleted) {
                            avatarIcon.setImageResource(R.drawable.default_contact_avatar);
                            editPhoto.setText(R.string.string_add);
                        }
                    }

                } else {
                    loadingProgres.setVisibility(View.GONE);
                    if (progressBarAccountIcon.getVisibility() == View.VISIBLE) {
                        progressBarAccountIcon.setVisibility(View.GONE);
                    }
                    String path = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_URI");
                    if (intent.hasExtra("com.zalrebex.lordedex.PROFILE_PICTURE_HASH")) {
                        // Takes the new hash only when the service sent one. Otherwise the
                        // previous hashcode stays and decides the label below.
                        hashcode = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_HASH");
                    }
                    photoUri = Uri.parse(path);
                    // Marks the picture as pending, so the next commit uploads it instead of only
                    // saving names.
                    isphotochange = true;
                    FullCircleImageLoader.getInstance().loadImage(mye164number, avatarIcon, mye164numberAccount, 0L);
                    if ((hashcode == null) || (hashcode != null && hashcode.isEmpty())) {
                        editPhoto.setText(R.string.string_add);
                    } else {
                        editPhoto.setText(R.string.my_account_photo_edit);
                    }
                    // When the flow started outside edit mode, commit at once. Otherwise the
                    // change waits until the user taps Done.
                    if (isWithoutMenu) {
                        editProfileWithoutMenu();
                    }
                }
                setFirstLastName(myProfile);
            }
            return Unit.INSTANCE;
        });


        avatarIcon.setOnClickListener(view13 -> {
            // If the user already has an image, open it full screen; its results, including
            // replace or delete, come back under PROFILE_IMAGE_REQUEST_CODE. With no image, the
            // photo dialog opens directly and isWithoutMenu makes the picture commit without edit
            // mode.
            if (haveUserDisplayImage(null, mye164number)) {
                Intent intent = new Intent(getActivity(), ProfileImageActivity.class);
                Bundle profile_image = new Bundle();
                profile_image.putString("profile_image", "profile_image");
                intent.putExtras(profile_image);
                intent.putExtra("com.zalrebex.lordedex.PROFILE_IMAGE_KEY", mye164number);
                startActivityForResult(intent, PROFILE_IMAGE_REQUEST_CODE);
            } else {
                editPhotoClickFunctional();
                isWithoutMenu = true;
            }
        });

        RelativeLayout blocklist = (RelativeLayout) view.findViewById(R.id.blockList);
        blocklist.setOnClickListener(view14 -> getScreenService().showFragment(BlockListFragment.class));
        RelativeLayout privacyLayout = (RelativeLayout) view.findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(view15 -> getScreenService().showFragment(PrivacySettingsFragment.class));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_account, menu);
        // Kept so that a tap on the name label can toggle the same item.
        menuItem = menu.findItem(R.id.edit_profile);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.edit_profile) {
            // The menu path clears isWithoutMenu, so a picture arriving during a menu edit waits
            // for Done instead of committing on its own.
            isWithoutMenu = false;
            profileEditDoneClickFunctional(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first, so Facebook login results reach their callback whatever request code
        // they carry.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        LordedexMeLog.d(TAG, "onActivityResult");

        switch (requestCode) {
            // The gallery returns a file path in PHOTO_URI. A path whose file does not exist is
            // skipped without cropping. Any exception, including a null data Intent, ends in the
            // log and the camera error toast.
            case PROFILE_PICKER_REQUEST_CODE:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        loadingProgres.setVisibility(View.VISIBLE);
                        String path = data.getStringExtra("com.zalrebex.lordedex.PHOTO_URI");
                        final File file = new File(path);
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            beginCrop(uri);
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            // The spinner is shown before the result is checked. On cancel the empty capture file
            // is deleted and the spinner hidden again. On success the captured file goes to
            // cropping.
            case PROFILE_PICKER_REQUEST_CODE_FROM_CAMERA:
                try {
                    loadingProgres.setVisibility(View.VISIBLE);
                    File mCurrentPhotoPathFile = new File(mCurrentPhotoPath);

                    Uri contentUri = Uri.fromFile(mCurrentPhotoPathFile);
                    if (resultCode == Activity.RESULT_OK) {
                        LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + mCurrentPhotoPath);
                        LordedexMeLog.i(TAG, "!!!!!contentUri.getPath() = " + contentUri.getPath());
                        beginCrop(contentUri);
                    } else {
                        if (mCurrentPhotoPathFile.exists()) {
                            mCurrentPhotoPathFile.delete();
                        }
                        loadingProgres.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            // A crop result goes to handleCrop. Any exception there is reported with the same
            // toast as camera errors.
            case Crop.REQUEST_CROP:
                try {
                    handleCrop(resultCode, data);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            // The viewer can return three independent extras, each checked separately: PHOTO_URI
            // (a picture chosen from the gallery), "delete", and take_photo (a path from the
            // camera).
            case PROFILE_IMAGE_REQUEST_CODE:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        final String path = data.getStringExtra("com.zalrebex.lordedex.PHOTO_URI");
                        String take_photo = data.getStringExtra("take_photo");
                        if (path != null) {
                            LordedexMeLog.d(TAG, "onActivityResult URI = " + path);
                            final File file = new File(path);
                            if (file.exists()) {
                                Uri uri = Uri.fromFile(file);
                                beginCrop(uri);
                            }
                            isWithoutMenu = true;
                        }
                        // Deleting from the viewer commits immediately: a null hashcode with
                        // isphotochange set sends editProfileWithoutMenu down the delete-image
                        // branch.
                        if (data.getStringExtra("delete") != null && data.getStringExtra("delete").equals("delete")) {
                            isphotochange = true;
                            hashcode = null;
                            avatarIcon.setImageResource(R.drawable.default_contact_avatar);
                            editProfileWithoutMenu();
                        }
                        if (take_photo != null) {
                            loadingProgres.setVisibility(View.VISIBLE);
                            Uri contentUri = Uri.fromFile(new File(take_photo));
                            LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + mCurrentPhotoPath);
                            LordedexMeLog.i(TAG, "!!!!!contentUri.getPath() = " + contentUri.getPath());
                            beginCrop(contentUri);
                            isWithoutMenu = true;
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
            // The navigation value from the password flow is logged. The only listed case,
            // SHOW_HOME_SCREEN, takes no further action here.
            case 4854:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data.hasExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY")) {
                            ActivityNavigation result = (ActivityNavigation) data.getSerializableExtra("BUNDLE_REGISTRATION_FINISH_RESULT_KEY");
                            LordedexMeLog.i(TAG, "onActivityResult() ActivityNavigation = " + result.name());
                            switch (result) {
                                case SHOW_HOME_SCREEN:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error during capture from camera e = " + e.getMessage());
                    Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onDestroyView() {
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT);
    }

    /**
     * Sign-out runs only after the positive button is confirmed. Cancel just dismisses.
     */
    private void signOutAlertDialog() {
        AlertDialog signOutAlertDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.are_you_sure_from_sign_out).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        }).setPositiveButton(R.string.sign_out, (dialogInterface, i) -> {
            signOutClickHandler(getActivity());
        }).create();
        signOutAlertDialog.show();
    }

    /**
     * The OK button does nothing until the confirmation box is checked. Checking attaches the
     * delete listener and the highlight color; unchecking removes both. This path always asks for
     * local files to be deleted as well.
     */
    private void deleteAccountDialog() {
        AlertDialog deleteAccount = new AlertDialog.Builder(getContext()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete_account, null);
        deleteAccount.setView(view);
        CheckBox confirmation = view.findViewById(R.id.confirmation);
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        TextView okButton = view.findViewById(R.id.okButton);

        confirmation.setOnCheckedChangeListener((compoundButton, isActive) -> {
            if (isActive) {
                okButton.setTextColor(getContext().getResources().getColor(R.color.getting_started_learnMore_color));
                okButton.setOnClickListener(v -> {
                    deleteAccount(getActivity(), true);
                });
            } else {
                okButton.setTextColor(getContext().getResources().getColor(R.color.color_black_sub_text_color));
                okButton.setOnClickListener(null);
            }
        });
        cancelButton.setOnClickListener(v -> {
            deleteAccount.dismiss();
        });
        deleteAccount.show();
        // Registering the dialog lets deleteAccount dismiss it through AlertDialogUtils once the
        // server confirms.
        AlertDialogUtils.setCurrentDialog(deleteAccount);
    }

    /**
     * A non-cancelable variant of the sign-out prompt. It returns early when the fragment is not
     * attached to an activity.
     */
    protected void logOutAlert(int massageResID, int titleResID) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(titleResID);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(massageResID));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sign_out), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                signOutClickHandler(getActivity());
            }
        });
        alertDialog.show();
        AlertDialogUtils.setCurrentDialog(alertDialog);
    }

    /**
     * Registration info is looked up by the zip code and the stored phone id joined into one
     * string. A generated password (flag 1) or missing info counts as not entered by the user,
     * which shows the "set password" texts; anything else shows the "change password" texts.
     */
    private void updatePasswordManually() {
        zipCode = LordedexMeEngineUtils.getZipCode();
        userId = getConfigurationService().getString("IDENTITY_PHONE_NUMBER.com.beint.lordedex.core.c.b", "");
        RegistrationInfo registrationInfo = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getRegistrationInfoByUserId(zipCode + userId);
        isUserEnteredPassword = false;
        if (registrationInfo != null) {
            // Only the exact value 1 means generated; any other stored value counts as a password
            // the user entered.
            isUserEnteredPassword = (registrationInfo.getIsGeneratedPassword() == 1) ? false : true;
        }
        if (isUserEnteredPassword) {
            passcode_title.setText(R.string.my_account_change_password_title);
            passcode_desc.setText(R.string.my_account_change_password_desc);
        } else {
            passcode_title.setText(R.string.my_account_set_password_title);
            passcode_desc.setText(R.string.my_account_set_password_desc);
        }
    }

    /**
     * With referral enabled, it reads the stored referral code, but the value it gets is not kept
     * anywhere.
     */
    private void setReferralCode(boolean isReferralEnabled) {
        if (!isReferralEnabled) {
            return;
        }

        getStorageService().getStringSetting(LordedexMeConstants.REFERRAL_CODE, "");
    }

    /**
     * The name shown is decided by LordedexMeProfileServiceImpl.setNameByProfile with an empty
     * default. An empty result shows the "your name" placeholder and clears every name field.
     * Otherwise the first and last names are copied into the labels and edit fields, with null
     * names shown as empty. If a name comes back but p is null, the name views keep their old
     * text.
     */
    private void setFirstLastName(Profile p) {
        String lastName = "";
        String name = LordedexMeProfileServiceImpl.setNameByProfile(p, "");
        if (name == null || name.isEmpty()) {
            accountFirstName.setText(Engine.getInstance().getMainContext().getResources().getString(R.string.your_name));
            accountLastName.setText("");
            editFirstName.setText("");
            editLastName.setText("");
        } else if (p != null) {
            String firstName = "";
            if (p.getFirstName() != null) {
                firstName = p.getFirstName();
            }
            if (p.getLastName() != null) {
                lastName = p.getLastName();
            }

            accountFirstName.setText(firstName);
            accountLastName.setText(lastName);
            editFirstName.setText(firstName);
            editLastName.setText(lastName);
        }
        // The Facebook row offers to clear profile data while an access token exists, and
        // otherwise offers to use the Facebook info.
        if (AccessToken.getCurrentAccessToken() != null) {
            fbProfileTextView.setText(R.string.fb_clean_profile_data);
        } else {
            fbProfileTextView.setText(R.string.my_account_use_fb_info);
        }
    }

    /**
     * Each inserted chunk is rejected whole if it holds any character that is not a letter or
     * digit. For example, typing "Ann" is kept, but pasting "Ann-Marie" or anything with a space
     * inserts nothing. The second filter caps each field at 30 characters.
     */
    private void setfilters(EditText... edits) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        for (EditText editText : edits) {
            editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(30)});
        }
    }

    /**
     * Toggles first, then branches on the new state. On leaving edit mode it compares the fields
     * with the baseline names, creates a Profile for the user's number if none is cached, and
     * copies hashcode into it. A pending photo takes precedence: state 3 plus an upload of
     * temp/image.png when an image is set, or state 6 plus deletion when it is null. In that
     * branch changed names are saved only through setMyProfile and the baselines are not updated.
     * A name-only change sets state 4, calls editOrAddProfile and moves the baselines.
     */
    private void profileEditDoneClickFunctional(MenuItem item) {
        setEditProfileViewsVisibility(!isInEditMode);
        if (!isInEditMode) {
            item.setIcon(R.drawable.edit_button);
            item.setTitle(R.string.edit);
            hideKeyPad(editFirstName);
            String firstName = editFirstName.getText().toString();
            String lastName = editLastName.getText().toString();
            boolean edit = false;
            if (myProfile != null) {
                if (!firstName.equals(firstnameforchange) || !lastName.equals(lastnameforchange)) {
                    myProfile.setFirstName(firstName);
                    myProfile.setLastName(lastName);
                    edit = true;
                }
                myProfile.setImg(hashcode);
            } else {
                myProfile = new Profile(mye164number);

                if (!firstName.equals(firstnameforchange) || !lastName.equals(lastnameforchange)) {
                    myProfile.setFirstName(firstName);
                    myProfile.setLastName(lastName);
                    edit = true;
                }
                myProfile.setImg(hashcode);
            }
            setFirstLastName(myProfile);
            if (isphotochange || edit) {
                if (isphotochange) {

                    if ((myProfile.getImg() != null)) {
                        myProfile.setState(3);
                        // Any upload still running for this number is stopped before a new upload
                        // or a delete starts.
                        getLordedexMeProfileService().stopupload(myProfile.getNumber());
                        Engine.getInstance().getLordedexMeProfileService().uploadProfileImage(myProfile, LordedexMeStorageService.PROFILE_IMAGE_DIR + "temp/image.png", mye164number, "image");
                    } else {
                        myProfile.setState(6);
                        getLordedexMeProfileService().stopupload(myProfile.getNumber());
                        getLordedexMeProfileService().deleteProfileImage(myProfile, myProfile.getNumber(), "avatar");

                    }
                    getLordedexMeProfileService().setMyProfile(myProfile);
                    isphotochange = false;
                } else {
                    myProfile.setState(4);
                    getLordedexMeProfileService().setMyProfile(myProfile);
                    getLordedexMeProfileService().editOrAddProfile(myProfile.getFirstName(), myProfile.getLastName(), myProfile.getImg(), false);
                    firstnameforchange = myProfile.getFirstName();
                    lastnameforchange = myProfile.getLastName();

                }
            }
        } else {
            item.setIcon(R.drawable.confirm);
            item.setTitle(R.string.done_btn);
            showKeyPad(editFirstName);
            // Entering edit mode drops any photo change still pending from an earlier flow, so
            // only changes made during this edit are committed.
            isphotochange = false;


        }
    }

    /**
     * Runs the same commit as leaving edit mode in profileEditDoneClickFunctional, without
     * touching the menu item or the edit views. It is called when a picture arrives with
     * isWithoutMenu set and after a delete from the image viewer.
     */
    private void editProfileWithoutMenu() {
        hideKeyPad(editFirstName);
        String firstName = editFirstName.getText().toString();
        String lastName = editLastName.getText().toString();
        boolean edit = false;
        if (myProfile != null) {
            if (!firstName.equals(firstnameforchange) || !lastName.equals(lastnameforchange)) {
                myProfile.setFirstName(firstName);
                myProfile.setLastName(lastName);
                edit = true;
            }
            myProfile.setImg(hashcode);
        } else {
            myProfile = new Profile(mye164number);
            if (!firstName.equals(firstnameforchange) || !lastName.equals(lastnameforchange)) {
                myProfile.setFirstName(firstName);
                myProfile.setLastName(lastName);
                edit = true;
            }
            myProfile.setImg(hashcode);
        }
        setFirstLastName(myProfile);
        if (isphotochange || edit) {
            if (isphotochange) {

                if ((myProfile.getImg() != null)) {
                    myProfile.setState(3);
                    getLordedexMeProfileService().stopupload(myProfile.getNumber());
                    Engine.getInstance().getLordedexMeProfileService().uploadProfileImage(myProfile, LordedexMeStorageService.PROFILE_IMAGE_DIR + "temp/image.png", mye164number, "image");
                } else {
                    myProfile.setState(6);
                    getLordedexMeProfileService().stopupload(myProfile.getNumber());
                    getLordedexMeProfileService().deleteProfileImage(myProfile, myProfile.getNumber(), "avatar");
                }
                getLordedexMeProfileService().setMyProfile(myProfile);
                isphotochange = false;
            } else {
                myProfile.setState(4);
                getLordedexMeProfileService().setMyProfile(myProfile);
                getLordedexMeProfileService().editOrAddProfile(myProfile.getFirstName(), myProfile.getLastName(), myProfile.getImg(), false);
                firstnameforchange = myProfile.getFirstName();
                lastnameforchange = myProfile.getLastName();
            }
        }
    }

    /**
     * Besides switching views, this keeps isInEditMode in step. Entering edit mode also refreshes
     * the photo label from hashcode: "Add" when null or empty, "Edit" otherwise.
     */
    private void setEditProfileViewsVisibility(boolean show) {
        if (show) {
            isInEditMode = true;
            if (hashcode == null || (hashcode != null && hashcode.isEmpty())) {
                editPhoto.setText(R.string.string_add);
            } else {
                editPhoto.setText(R.string.my_account_photo_edit);
            }
            editPhoto.setVisibility(View.VISIBLE);
            editInfoContainer.setVisibility(View.VISIBLE);
            accountContainer.setVisibility(View.GONE);
        } else {
            isInEditMode = false;
            editPhoto.setVisibility(View.GONE);
            editInfoContainer.setVisibility(View.GONE);
            accountContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog shows two items when hashcode is null or empty and three otherwise, so index 2
     * (delete) can only be chosen when an image exists. Delete only marks the change as pending;
     * it is committed on Done.
     */
    private void editPhotoClickFunctional() {
        AlertDialog.Builder alertBuilder = AlertDialogUtils.getAlertDialog(getActivity());
        alertBuilder.setTitle(R.string.profile_photo_alert_titile);
        CharSequence[] items = (hashcode == null || (hashcode != null && hashcode.isEmpty())) ? new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_photo)} : new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_photo), getString(R.string.delete_photo)};
        alertBuilder.setItems(items, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    // The camera is launched only when the permission check returns true;
                    // otherwise the choice does nothing here.
                    if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE_CAMERA, true, null)) {
                        dispatchTakePictureIntent(PROFILE_PICKER_REQUEST_CODE_FROM_CAMERA);
                    }
                    break;
                case 1:
                    getScreenService().openLordedexMeFileGalleryActivityForResult(this, DestinationType.SELECT_IMAGE_FOR_PROFILE, PROFILE_PICKER_REQUEST_CODE, null);
                    break;
                case 2:
                    isphotochange = true;
                    hashcode = null;
                    avatarIcon.setImageResource(R.drawable.default_contact_avatar);
                    editPhoto.setText(R.string.string_add);
                    break;
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
        AlertDialogUtils.setCurrentDialog(alert);
        // Dismissing the dialog by cancelling clears isWithoutMenu, so a later picture is not
        // committed without the menu.
        alert.setOnCancelListener(dialogInterface -> isWithoutMenu = false);

    }

    /**
     * Does nothing without a current access token. The request asks only for id, first name and
     * last name. jsonObject.get throws JSONException when a field is missing, and that exception
     * is only printed. A non-empty id hands the download and name update to the profile service,
     * which later posts the picture notification.
     */
    private void getFBProfileData() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (jsonObject, response) -> {
            if (response.getError() == null) {
                try {
                    String userId = (String) jsonObject.get(LordedexMeConstants.FB_USER_FIELD_ID);
                    String firstName = (String) jsonObject.get(LordedexMeConstants.FB_USER_FIELD_FIRST_NAME);
                    String lastName = (String) jsonObject.get(LordedexMeConstants.FB_USER_FIELD_LAST_NAME);
                    if (userId != null && !userId.isEmpty()) {
                        getLordedexMeProfileService().downloadImageFromFB(userId, firstName, lastName);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else {
                // The error toast is skipped when the fragment has already detached, because
                // getContext would be null then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.not_connected_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString(LordedexMeConstants.FB_USER_FIELDS, LordedexMeConstants.FB_USER_FIELD_ID + "," + LordedexMeConstants.FB_USER_FIELD_FIRST_NAME + "," +
                LordedexMeConstants.FB_USER_FIELD_LAST_NAME);

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The engine is stopped and the server delete is requested on the executor thread. The user
     * name is "pn" followed by the stored display name. Any exception returns null, and
     * onPostExecute treats null like a failed result and shows the error dialog.
     */
    private void deleteAccount(Activity activity, boolean isDeleteFiles) {
        if (activity == null) {
            LordedexMeLog.e(TAG, "__deleteAccount___activity == null");
            return;
        }

        new AsyncTask<Void, Void, ServiceResult<String>>() {
            @Override
            protected ServiceResult<String> doInBackground(Void... params) {
                try {
                    Engine.getInstance().stop();
                    String userName = "pn" + getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
                    return LordedexMeHTTPServices.getInstance().deleteAccount(userName);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                if (result != null && result.isOk()) {
                    // Local storage is wiped on a separate thread so the UI thread can go on to
                    // dismiss the dialog and sign out.
                    new Thread(() -> {
                        if (isDeleteFiles) {
                            getStorageService().removeAllFiles();
                        }
                        getStorageService().removeAll();
                    }).start();
                    AlertDialogUtils.dismissCurrentDialog();
                    signOutClickHandler(activity);
                } else {
                    showErrorDialog();
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }


    /**
     * The values that must survive sign-out are read before clear(), because clear() would erase
     * them: the user id (stored as the last identity), the language code (default "default"), the
     * missed-call count and the push registration id. deviceId and regId read the same key.
     * deviceId defaults to an empty string and is passed to unregister; the null default of regId
     * decides whether the key is written back.
     */
    private void signOutClickHandler(Activity activity) {
        if (activity == null) {
            LordedexMeLog.e(TAG, "__signOut___activity == null");
            return;
        }

        LordedexMeMainApplication.callFacebookLogout(activity);
        getConfigurationService().putBoolean(LordedexMeConstants.FIRST_LOGIN_SUCCSES, false);
        final String userId = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
        String langCode = getConfigurationService().getString(LordedexMeConstants.LANGUAGE_CODE, "default");
        final String deviceId = getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, "");
        final String regId = getConfigurationService().getString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, null);
        int count = getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        MainLordedexMeActivity.getArguments().clear();
        getConfigurationService().clear();
        getConfigurationService().putString("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", userId, true);
        getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, count);
        getConfigurationService().putString(LordedexMeConstants.LANGUAGE_CODE, langCode);
        if (null != regId) {
            getConfigurationService().putString(LordedexMeConfigurationEntry.PROPERTY_REG_ID, regId);
        }

        LordedexMeLog.e(TAG, "AsyncTaskAsyncTask start");
        // Unregistering push notifications and stopping the HTTP services run on the executor.
        // Errors are only logged, so sign-out continues locally either way.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    LordedexMeLog.e(TAG, "AppHTTPServicesAppHTTPServices");
                    LordedexMeHTTPServices.getInstance().unRegisterPushNotification(deviceId, false);
                    LordedexMeHTTPServices.getInstance().stop();
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, "Error" + e.getMessage());
                }

                return null;
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
        // These flags are written after clear(), so the next start sees an unregistered user who
        // has already finished getting started.
        getConfigurationService().putBoolean("isRegistred", false, true);
        getConfigurationService().putBoolean("GETTING_STARTED_IS_ENDED", true, true);

        getConfigurationService().putBoolean("continue", false, true);
        MainLordedexMeActivity.firstLogin = true;
        MainLordedexMeActivity.actionHandled = false;
        MainLordedexMeActivity.getArguments().putBoolean("com.zalrebex.lordedex.fromLogin", false);
        // The home activity is finished if present, then the main activity; this activity is
        // finished only when no main activity is recorded.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().finish();
        }
        if (Engine.getInstance().getMainActivity() != null) {
            Engine.getInstance().getMainActivity().finish();
            Engine.getInstance().setMainActivity(null);
        } else {
            activity.finish();
        }
        ((Engine) Engine.getInstance()).clearAllNotif();
        // The engine is stopped on its own thread, away from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Engine.getInstance().stop();
            }
        }).start();
        // The Intent is started from the application context, so NEW_TASK is required; with
        // CLEAR_TASK the main activity opens in a fresh task with nothing behind it.
        Intent intent = new Intent(LordedexMeApplication.getContext(), MainLordedexMeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LordedexMeMainApplication.getContext().startActivity(intent);


    }

    /**
     * Builds a login URL from the display name with the zip code prefix removed, and the zip code
     * as the country. substring throws StringIndexOutOfBoundsException if the stored name is
     * shorter than the zip code. The URL is opened through ACTION_VIEW.
     */
    private void redirectToLordedexMeWab() {
        String username = getConfigurationService().getString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", "");
        String zip_code = getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", "");
        // the stored display name starts with the zip code
        username = username.substring(zip_code.length());
        String password = "PASSWORD_PLACEHOLDER";
        String country = zip_code;
        Uri uri = Uri.parse("https://topup.example/login/loginr?" + "username=" + username + "&password=" + password + "&country=" + country + "&uri_string=recents");
        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent1);

    }

    /**
     * Returns silently when the folder check fails. Every capture writes to the same
     * temp/avatar.png, so a new shot overwrites the previous one. Up to API 23 a file Uri is
     * passed; above that a FileProvider content Uri is used, because newer Android versions throw
     * FileUriExposedException when a file Uri is handed to another app.
     */
    private void dispatchTakePictureIntent(int REQUEST_CODE) {
        if (!LordedexMeFileUtils.checkFoldersExisting()) {
            return;
        }
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File storageDir = new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + "temp");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir.getPath() + "/avatar.png");
        mCurrentPhotoPath = image.getAbsolutePath();
        Uri uriForFile = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) ?Uri.fromFile(image):FileProvider.getUriForFile(getActivity(), "com.zalrebex.lordedex.provider", image);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uriForFile);
        pictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3568813L);
        // The camera's result is read from mCurrentPhotoPath, not from the returned data Intent.
        pictureIntent.putExtra("return-data", true);

        startActivityForResult(pictureIntent, REQUEST_CODE);
    }

    /**
     * Paths of unsupported image types are rejected with an alert, and the spinner is hidden
     * because no crop result will arrive to hide it. Otherwise the crop library produces a square
     * image at getCroppedFile and reports back under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri uri) {
        if (!LordedexMeFileUtils.isSupportedImageType(uri.getPath())) {
            showCustomAlertText("Not supported image type");
            loadingProgres.setVisibility(View.GONE);
            return;
        }
        startActivityForResult(Crop.of(uri, Uri.fromFile(getCroppedFile())).asSquare().getIntent(getActivity()), Crop.REQUEST_CROP);
    }

    /**
     * On success only the cropped file's path goes to the profile service; the picture
     * notification that follows drives the avatar refresh and commit. On cancel or failure the
     * partial output is deleted and the spinner hidden.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            getLordedexMeProfileService().downloadImageFromStorage(uri.getPath());
        } else {
            deleteCroppedFile();
            loadingProgres.setVisibility(View.GONE);
        }
    }

    /**
     * Always the same TEMP_DIR/cropped path, so each crop overwrites the previous output. The
     * folder is created on demand.
     */
    private File getCroppedFile() {
        File folder = new File(LordedexMeStorageService.TEMP_DIR);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder.getPath() + "/cropped");
    }

    /**
     * Removes the crop output only when both the folder and the file exist; otherwise it does
     * nothing.
     */
    private void deleteCroppedFile() {
        File folder = new File(LordedexMeStorageService.TEMP_DIR);
        if (folder.exists()) {
            File dir = new File(folder.getPath() + "/cropped");
            if (dir.exists())
                dir.delete();
        }
    }
}
