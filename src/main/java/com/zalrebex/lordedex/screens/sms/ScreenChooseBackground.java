/*
 * Lets the user choose a chat background and saves it either for one conversation or as the global
 * default. A choice can be a thumbnail from the backgrounds directory, the literal "def", or an
 * image from a system picker. onCreate reads the current path and the optional user JID, then
 * either asks the background service to load its checking file (online) or fills the grid from
 * thumbnails already on disk (offline). While the activity is resumed, NotificationCenter
 * observers rebuild the grid or compare background versions to decide whether to request new
 * downloads. Picker results come back through onActivityResult, are scaled and written by
 * saveImage and saveBitmap, and each successful choice ends in changeBackground, which stores the
 * path, notifies listeners and finishes the activity.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.BackgroundGridViewAdapter;
import com.zalrebex.lordedex.items.BackgroundItem;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.LordedexMeBackgroundService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.Unit;

public class ScreenChooseBackground extends AppModeNotifierActivity {

    /**
     * Request code for the picker used below API 19; onActivityResult matches it to read the file
     * path from the MediaStore DATA column.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private RelativeLayout openGallery;
    private RelativeLayout defaultBg;
    private RelativeLayout clDefaultBg;
    private FrameLayout progressLayout;

    Intent intent = new Intent(
            "send_new_background");
    private static final String TAG = ScreenChooseBackground.class.getCanonicalName();
    /**
     * Request code for the ACTION_OPEN_DOCUMENT picker used on API 19 and up; onActivityResult
     * sends its result through path resolution or descriptor decoding.
     */
    private final static int GALLERY_KITKAT_INTENT_CALLED = 21233;

    /**
     * Taken from the Engine singleton in the constructor, so it is set before onCreate runs;
     * onCreate and the version observer use it to request the checking file, backgrounds and
     * thumbnails.
     */
    private LordedexMeBackgroundService mLordedexMeBackgroundService;

    /**
     * Built in onCreate with the same directory scan the onResume observers perform.
     */
    private BroadcastReceiver downloadCompeteReceiver;
    private BroadcastReceiver backgroundVersionReceiver;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    GridView gridView;
    /**
     * Backing list shared with customGridAdapter; each item holds a thumbnail's absolute path and
     * file name, and the click listener reads items back by grid position.
     */
    ArrayList<BackgroundItem> gridArray = new ArrayList<BackgroundItem>();

    BackgroundGridViewAdapter customGridAdapter;
    private final static int ACTION_TAKE_PHOTO_S = 2;
    /**
     * Path of the picked image after it has been scaled and saved; set in onActivityResult, reset
     * to an empty string by changeBackground, and read by galleryAddPic.
     */
    private String mCurrentPhotoPath;

    private LordedexMeConversation lordedexMeConversation;
    /**
     * Number form of the JID from the launch extras; when non-empty, choices apply to that
     * conversation instead of the global default.
     */
    private String userJid;

    public ScreenChooseBackground() {
        mLordedexMeBackgroundService = Engine.getInstance().getLordedexMeBackgroundService();
    }

    /**
     * API below 19 opens a chooser over ACTION_GET_CONTENT; 19 and up opens ACTION_OPEN_DOCUMENT.
     * Both are limited to image MIME types. If no app handles the intent, the error is logged and
     * the screen stays as it is.
     */
    private void galleryButtonHandler() {
        try {
            if (android.os.Build.VERSION.SDK_INT < 19) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(
                        Intent.createChooser(i, "select_picture"), RESULT_LOAD_IMAGE);
            } else {
                Intent i = new Intent(
                        Intent.ACTION_OPEN_DOCUMENT);
                // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
                // getBitmapFromUri relies on when no file path can be resolved.
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, GALLERY_KITKAT_INTENT_CALLED);
            }
        } catch (ActivityNotFoundException e) {
            LordedexMeLog.e(TAG, "Error startActivityForResult", e);
        }

    }

    /**
     * Sets up the toolbar, resolves which background is currently selected, fills or requests the
     * thumbnails, and wires the click handlers and receivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_choose_background);

        // remove shadow from toolbar (android 5.0)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            View view = findViewById(R.id.toolbar_shadow);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        Toolbar toolbarMain;
        toolbarMain = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarMain);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.chat_bg);

        // The stored setting wins. If it is absent, the configuration value is used, and if that
        // is absent too, "bg03.jpg". The adapter gets this path as the current selection when no
        // conversation-specific path applies.
        String backgroundPath = Engine.getInstance().getStorageService().getStringSetting("DEFAULT_BACKGROUND_PATH", Engine.getInstance().getConfigurationService().getString("DEFAULT_BACKGROUND_PATH", "bg03.jpg"));
        // Precondition: the activity must be started with an extras bundle, because getExtras() is
        // dereferenced directly. A missing or empty JID means the global default is being edited.
        userJid = getIntent().getExtras().getString(LordedexMeConstants.USER_INDIVIDUAL_BACKGROUND);
        if (userJid != null && userJid.length() > 0) {
            // The number is normalized without the plus sign using the device zip code, and this
            // form is the key passed to getConversationItemByChat below.
            userJid = LordedexMeEngineUtils.getE164WithoutPlus(userJid, LordedexMeEngineUtils.getZipCode(), false);
        }

        openGallery = (RelativeLayout) findViewById(R.id.open_gallery);
        defaultBg = (RelativeLayout) findViewById(R.id.default_bg);
        clDefaultBg = (RelativeLayout) findViewById(R.id.clear_default_bg);
        progressLayout = (FrameLayout) findViewById(R.id.progress_layout);
        // The spinner stays up while thumbnails are awaited; the offline branch hides it at once
        // because the grid is filled synchronously.
        progressLayout.setVisibility(View.VISIBLE);

        gridView = (GridView) findViewById(R.id.choose_background_grid_view);
        // Online: the grid stays empty here and is filled later by the observers registered in
        // onResume, which also hide the progress layout.
        if (Engine.getInstance().getNetworkService().isOnline()) {
            mLordedexMeBackgroundService.loadCheckingFile();
        } else {
            progressLayout.setVisibility(View.GONE);
            File openFile = new File(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR);
            // Only regular files whose lowercased path ends in ".jpg" become items. For example,
            // "BG03.JPG" is accepted, while "bg.png" and subdirectories are skipped.
            if (openFile.exists() && openFile.listFiles().length > 0) {
                for (File file : openFile.listFiles()) {
                    if (!file.isDirectory() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                        gridArray.add(new BackgroundItem(file.getAbsolutePath(), file.getName()));
                    }
                }
            }
        }
        // The adapter highlights the conversation's own background when it has one and otherwise
        // the global default.
        if (userJid != null && userJid.length() > 0) {
            lordedexMeConversation = getStorageService().getConversationItemByChat(userJid);
            // A found conversation must return a non-null background path; an empty string falls
            // back to the global default path.
            if (lordedexMeConversation != null && lordedexMeConversation.getBackgroundPath().length() > 0) {
                customGridAdapter = new BackgroundGridViewAdapter(this,
                        R.layout.row_background_grid, gridArray, lordedexMeConversation.getBackgroundPath());
            } else {
                customGridAdapter = new BackgroundGridViewAdapter(this,
                        R.layout.row_background_grid, gridArray, backgroundPath);
            }
        } else {
            customGridAdapter = new BackgroundGridViewAdapter(this,
                    R.layout.row_background_grid, gridArray, backgroundPath);
        }
        // show thumbnails already cached on disk (offline case)
        if (gridArray.size() > 0) {
            // The adapter is attached only when at least one thumbnail was found; otherwise an
            // observer attaches it once files arrive.
            gridView.setAdapter(customGridAdapter);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = gridArray.get(position).getTitle();
                // The item's title, which is the file name, is saved as the background, not its
                // absolute path. For example, tapping the item for ".../bg03.jpg" stores
                // "bg03.jpg", the same form as the "bg03.jpg" fallback.
                changeBackground(gridArray.get(position).getTitle());
            }
        });

        openGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                galleryButtonHandler();
            }

        });

        defaultBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The literal "def" is stored in place of a file name.
                changeBackground("def");
            }
        });

        // Hides the progress layout, appends each matching .jpg to gridArray as it stands, and
        // re-attaches the adapter after every file it adds.
        downloadCompeteReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                progressLayout.setVisibility(View.GONE);
                File openFile = new File(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR);
                if (openFile.exists() && openFile.listFiles().length > 0) {
                    for (File file : openFile.listFiles()) {
                        if (!file.isDirectory() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                            gridArray.add(new BackgroundItem(file.getAbsolutePath(), file.getName()));
                            gridView.setAdapter(customGridAdapter);
                        }
                    }
                }
            }
        };

        // Compares the version in the intent extra with the locally stored one, which defaults to
        // "-1". Equal versions with thumbnails on disk fill the grid. Equal versions with a
        // missing or empty directory request the current bucket and its thumbnails. A different
        // version is stored first and then both are requested. The spinner is hidden in every
        // case.
        backgroundVersionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String stringExtra = intent.getStringExtra(LordedexMeConstants.BACKGROUNDS_VERSION_VALUE);
                if (stringExtra.equals(Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.BACKGROUNDS_VERSION_LOCALE_VALUE, "-1"))) {
                    File openFile = new File(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR);
                    if (openFile.exists() && openFile.listFiles().length > 0) {
                        for (File file : openFile.listFiles()) {
                            if (!file.isDirectory() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                                gridArray.add(new BackgroundItem(file.getAbsolutePath(), file.getName()));
                            }
                        }
                        gridView.setAdapter(customGridAdapter);
                    } else {
                        String currentScreenDestination = LordedexMeFileUtils.getBackgroundsBucketDestination();
                        mLordedexMeBackgroundService.loadBackgroundByScreenDestination(currentScreenDestination);
                        mLordedexMeBackgroundService.loadBackgroundThumbnails();
                    }
                } else {
                    String currentScreenDestination = LordedexMeFileUtils.getBackgroundsBucketDestination();
                    Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.BACKGROUNDS_VERSION_LOCALE_VALUE, stringExtra);
                    mLordedexMeBackgroundService.loadBackgroundByScreenDestination(currentScreenDestination);
                    mLordedexMeBackgroundService.loadBackgroundThumbnails();
                }
                progressLayout.setVisibility(View.GONE);
            }

            // Children are deleted depth-first before their parent, because File.delete does not
            // remove a directory that still has entries.
            public void deleteRecursive(File fileOrDirectory) {
                if (fileOrDirectory.isDirectory())
                    for (File child : fileOrDirectory.listFiles())
                        deleteRecursive(child);

                fileOrDirectory.delete();
            }
        };
    }

    /**
     * Observers are added here and removed in onPause, so callbacks that touch views run only
     * between onResume and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.THUMBNAIL_DOWNLOAD_COMLETE, obj -> {
            // The payload must be an Intent, and anything else is ignored. Each lambda returns
            // Unit.INSTANCE because the observer is a Kotlin function type.
            Intent intentObj = obj instanceof Intent ? (Intent) obj : null;
            if (intentObj == null) {
                return Unit.INSTANCE;
            }
            progressLayout.setVisibility(View.GONE);
            File openFile = new File(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR);
            if (openFile.exists() && openFile.listFiles().length > 0) {
                gridArray.clear();
                for (File file : openFile.listFiles()) {
                    if (!file.isDirectory() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                        // gridArray is cleared first, so each notification lists every file
                        // found in the directory once.
                        gridArray.add(new BackgroundItem(file.getAbsolutePath(), file.getName()));
                        // The adapter is re-set after each added file, so the grid redraws as the
                        // list grows.
                        gridView.setAdapter(customGridAdapter);
                    }
                }
            }
            return Unit.INSTANCE;
        });

        // Applies the same version logic as backgroundVersionReceiver, driven through
        // NotificationCenter.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.BACKGROUNDS_VERSION, backgroundVersion -> {
            Intent intentObj = backgroundVersion instanceof Intent ? (Intent) backgroundVersion : null;
            if (intentObj == null) {
                return Unit.INSTANCE;
            }
            String stringExtra = intentObj.getStringExtra(LordedexMeConstants.BACKGROUNDS_VERSION_VALUE);
            // The extra must be non-null. Because the stored default is "-1", the first version
            // received triggers a download unless it is itself "-1".
            if (stringExtra.equals(Engine.getInstance().getConfigurationService().getString(LordedexMeConstants.BACKGROUNDS_VERSION_LOCALE_VALUE, "-1"))) {
                File openFile = new File(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR);
                if (openFile.exists() && openFile.listFiles().length > 0) {
                    for (File file : openFile.listFiles()) {
                        if (!file.isDirectory() && file.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
                            gridArray.add(new BackgroundItem(file.getAbsolutePath(), file.getName()));
                        }
                    }
                    gridView.setAdapter(customGridAdapter);
                } else {
                    String currentScreenDestination = LordedexMeFileUtils.getBackgroundsBucketDestination();
                    mLordedexMeBackgroundService.loadBackgroundByScreenDestination(currentScreenDestination);
                    mLordedexMeBackgroundService.loadBackgroundThumbnails();
                }
            } else {
                String currentScreenDestination = LordedexMeFileUtils.getBackgroundsBucketDestination();
                // The new version is stored before the loads are requested, so a later
                // notification carrying the same version takes the equal branch.
                Engine.getInstance().getConfigurationService().putString(LordedexMeConstants.BACKGROUNDS_VERSION_LOCALE_VALUE, stringExtra);
                mLordedexMeBackgroundService.loadBackgroundByScreenDestination(currentScreenDestination);
                mLordedexMeBackgroundService.loadBackgroundThumbnails();

            }
            progressLayout.setVisibility(View.GONE);

            return Unit.INSTANCE;
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes both types added in onResume, so no callbacks reach this activity's views while
        // it is paused.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.BACKGROUNDS_VERSION);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.THUMBNAIL_DOWNLOAD_COMLETE);

    }

    /**
     * Clears the shared image cache so views reload the new background. It then saves the path
     * either to the conversation (when a JID was given) or as the global default setting, and
     * finishes. With a JID but no stored conversation, nothing is saved, yet the activity still
     * closes.
     */
    private void changeBackground(String path) {
        if (ImageLoader.getImageCache() != null) {
            ImageLoader.getImageCache().clearCache();
        }
        if (userJid != null && userJid.length() > 0) {
            if (lordedexMeConversation != null) {
                lordedexMeConversation.setBackgroundPath(path);
                Engine.getInstance().getStorageService().updateLordedexMeConversation(lordedexMeConversation);
                Intent intentBroadcast = new Intent("com.zalrebex.lordedex.UPDATE_PINNGLEME_CONVERSATION");
                sendBroadcast(intentBroadcast);
                // Listeners are told through a system broadcast and an in-process
                // NotificationCenter post, and both carry the same action string.
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_PINNGLEME_CONVERSATION, new Intent("com.zalrebex.lordedex.UPDATE_PINNGLEME_CONVERSATION"));
            }
        } else {
            Engine.getInstance().getStorageService().setSettings("DEFAULT_BACKGROUND_PATH", path);
            // After the setting is stored, the application reloads the default background.
            LordedexMeMainApplication.loadDefaultBackgroundRunnable();
        }
        LordedexMeLog.i(TAG, "!!!!!Change Background to " + path);
        mCurrentPhotoPath = "";
        finish();
    }

    /**
     * Asks the media scanner to index the file at mCurrentPhotoPath through a file URI built from
     * that path.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Acts only on RESULT_OK with non-null data, so a cancelled picker leaves the background
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (null == data) return;

            if (requestCode == GALLERY_KITKAT_INTENT_CALLED) {
                Uri originalUri = data.getData();
                // The path helper tries to map the URI to a file path. When it returns null, the
                // code takes a persistable permission and decodes through a file descriptor
                // instead of scaling from a path.
                String testPath = LordedexMeFileUtils.getPath(getApplicationContext(), originalUri);
                mCurrentPhotoPath = testPath;
                if (testPath == null) {
                    // The mask keeps only the grant flags the picker actually set. For example, a
                    // read-only grant yields just FLAG_GRANT_READ_URI_PERMISSION, and that is the
                    // only permission persisted.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(originalUri, takeFlags);

                    try {
                        mCurrentPhotoPath = saveBitmap(getBitmapFromUri(originalUri));
                    } catch (IOException e) {
                        LordedexMeLog.e(TAG, "!!!!!IOException e=" + e.toString());
                    }
                } else {
                    mCurrentPhotoPath = saveImage(testPath);
                }
                LordedexMeLog.i(TAG, "!!!!!GALLERY_KITKAT_INTENT_CALLED testPath=" + mCurrentPhotoPath);
            } else {
                if (requestCode == RESULT_LOAD_IMAGE) {
                    Uri selectedImage = data.getData();
                    // Both constants name the MediaStore "_data" column. The path is read through
                    // the index of the first constant, while column 1 is only logged.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
                            null, null, null);
                    // Precondition: the query must return a non-null cursor with at least one row
                    // before the path is read.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mCurrentPhotoPath = cursor.getString(columnIndex);
                    LordedexMeLog.i(TAG, "!!!!!ImageColumns DATA=" + cursor.getString(1));
                    cursor.close();
                    mCurrentPhotoPath = saveImage(mCurrentPhotoPath);
                }
            }
            // A null or empty path means resolving, decoding or saving failed, so the background
            // is left as it was and the screen stays open.
            if (mCurrentPhotoPath != null && mCurrentPhotoPath.length() > 0) {
                changeBackground(mCurrentPhotoPath);
            }
        }
    }

    /**
     * Decodes in two passes. The bounds-only pass fills outWidth and outHeight without allocating
     * pixels, those sizes give a sample size toward the target, and the second pass decodes the
     * pixels. Returns null when no descriptor is opened.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        if (parcelFileDescriptor == null) return null;
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        final int DP_3200 = 1636;
        WindowManager windowManager = (WindowManager) LordedexMeMainApplication.getContext().getSystemService(WINDOW_SERVICE);
        int mheight = windowManager.getDefaultDisplay().getHeight();
        // The target is the smaller of the constant and the display height. For example, a
        // 1920-pixel-high display gives 1636, and a 1280-pixel display gives 1280.
        int OTC = Math.min(DP_3200, mheight);

        // The same target is passed for both width and height, so the sample size is based on a
        // square limit.
        int inSampleSize = LordedexMeFileUtils.calculateInSampleSize(options.outWidth,
                options.outHeight,
                OTC,
                OTC);
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        parcelFileDescriptor.close();

        return image;
    }

    /**
     * Scales the file at the given path to the same display-based target as getBitmapFromUri, then
     * saves it through saveBitmap. Returns null for a null or empty path or when an IOException is
     * thrown.
     */
    String saveImage(String testPath) {
        if (testPath == null || testPath.length() == 0) {
            return null;
        }
        try {
            final int DP_3200 = 1636;
            WindowManager windowManager = (WindowManager) LordedexMeMainApplication.getContext().getSystemService(WINDOW_SERVICE);
            int mheight = windowManager.getDefaultDisplay().getHeight();
            int OTC = Math.min(DP_3200, mheight);

            Bitmap resizedBm = LordedexMeFileUtils.scaleImage(testPath, OTC);
            return saveBitmap(resizedBm);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Names the file from getCurrentRegisteredUserId("customBackground") plus ".jpg" and writes
     * the bitmap twice: into the thumbnail directory and into the current bucket subdirectory of
     * the backgrounds directory. It returns the bucket path, or null when the bitmap is null or a
     * write throws.
     */
    String saveBitmap(Bitmap resizedBm) {
        String path = null;
        if (resizedBm != null) {
            String strMyImagePath = null;
            String stNumber = null;
            File myImageFile = null;

            stNumber = LordedexMeEngineUtils.getCurrentRegisteredUserId("customBackground") + ".jpg";
            strMyImagePath = LordedexMeStorageService.BACKGROUNDS_DIR + stNumber;
            myImageFile = new File(strMyImagePath);
            try {
                if (myImageFile.exists()) {
                    myImageFile.delete();
                    myImageFile.createNewFile();
                }
                LordedexMeFileUtils.writeBitmapToFile(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR + stNumber, resizedBm, false);

                LordedexMeFileUtils.writeBitmapToFile(LordedexMeStorageService.BACKGROUNDS_DIR + LordedexMeFileUtils.getBackgroundsBucketDestination() + "/" + stNumber, resizedBm, true);
                // The returned path is built exactly like the second write's target, so
                // changeBackground stores the full-size copy.
                path = LordedexMeStorageService.BACKGROUNDS_DIR + LordedexMeFileUtils.getBackgroundsBucketDestination() + "/" + stNumber;
            } catch (IOException e) {
                LordedexMeLog.e(TAG, "e = " + e.toString());
            }
        }
        return path;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * The Up arrow closes the screen without changing any background.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
