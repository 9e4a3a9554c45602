/*
 * Launches the device camera for a photo or a video as soon as the activity is first created,
 * choosing which from the static afterBackResult left by an earlier capture or else from the
 * "capture_from_camera" intent extra. Before launching, a timestamped temporary file is created in
 * the incoming directory and its absolute path is kept in mCurrentPhotoPath, which the camera is
 * told to write to. onActivityResult deletes that file and finishes on any result other than
 * RESULT_OK. On success it asks the media scanner to index the file, and sendFile checks the size
 * and passes the path, the current chat's conversation id and its group flag on to the gallery
 * screen. A static weak reference exposes the live instance from onCreate until onDestroy.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TakePhotoActivity extends AppModeNotifierActivity {
	
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult; photos
	 * are dispatched with ACTION_TAKE_PHOTO_S.
	 */
	private static final int ACTION_TAKE_PHOTO_B = 1;
	private static final int ACTION_TAKE_PHOTO_S = 2;
	private static final int ACTION_TAKE_VIDEO = 3;

	private static final String BITMAP_STORAGE_KEY = "viewbitmap";
	private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
	private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";

	private static final String VIDEO_STORAGE_KEY = "viewvideo";
	private static final String PHOTO_PATH_STORAGE_KEY = "currentphotopath";
	
	/**
	 * Prefix and suffix handed to File.createTempFile, which inserts its own unique characters
	 * between them, so a name comes out as IMG_<timestamp>_<unique>.jpg or
	 * MOV_<timestamp>_<unique>.mp4.
	 */
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String MOV__FILE_PREFIX = "MOV_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String MOV_FILE_SUFFIX = ".mp4";
	private static final String TAG = TakePhotoActivity.class.getCanonicalName();

	/**
	 * A weak reference, so this static field does not keep a destroyed activity alive; onDestroy
	 * clears it, and both accessors are synchronized on the class.
	 */
	private static WeakReference<TakePhotoActivity> thisWeak = new WeakReference<TakePhotoActivity>(null);

	public synchronized static TakePhotoActivity getInstance() {
		return thisWeak.get();
	}

	public synchronized static void setInstance(TakePhotoActivity screen) {
		thisWeak = new WeakReference<TakePhotoActivity>(screen);
	}
	
	/**
	 * Directory that receives captured files; files are created here only after
	 * LordedexMeFileUtils.checkFoldersExisting() passes.
	 */
	private String mAlbumStorageDir = LordedexMeStorageService.INCOMING_DIR;
	/**
	 * Absolute path of the file the camera was asked to write, used for both photos and videos. It
	 * is null after a failed file setup or a cancelled capture, and it is saved and restored with
	 * the instance state so it survives recreation while the camera is in front.
	 */
	private String mCurrentPhotoPath;
    private Bitmap mImageBitmap;
    private Uri mVideoUri;
    private VideoView mVideoView;
    
    /**
     * Static, so it outlives this instance: it is set to "photo" or "video" after a successful
     * capture and reset to "" by sendFile and by the error path. chooseAction treats any value
     * longer than two characters as the kind of media to capture.
     */
    private static String afterBackResult = "";
     
    /**
     * True when at least one activity resolves the bare action under MATCH_DEFAULT_ONLY, which is
     * the set an implicit startActivity chooses from.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
    
    private File getAlbumDir() {
        return new File(mAlbumStorageDir);
    }
    
    /**
     * Returns null, without throwing, when LordedexMeFileUtils.checkFoldersExisting() reports
     * false.
     */
    private File createImageFile() throws IOException {
    	if(!LordedexMeFileUtils.checkFoldersExisting()){
    		return null;
    	}
    	// The timestamp has one-second resolution; two files made in the same second still get
    	// different names because createTempFile adds a unique part after the prefix.
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";

        File image = File.createTempFile(
            imageFileName,  /* prefix */
            JPEG_FILE_SUFFIX,         /* suffix */
            getAlbumDir()      /* directory */
        );
        return image;
    }
    
    /**
     * Same steps as createImageFile, but with the MOV_ prefix and the .mp4 suffix; returns null
     * when the folder check fails.
     */
    private File creatMoveFile() throws IOException {
    	if(!LordedexMeFileUtils.checkFoldersExisting()){
    		return null;
    	}
    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = MOV__FILE_PREFIX + timeStamp + "_";

        File image = File.createTempFile(
            imageFileName,  /* prefix */
            MOV_FILE_SUFFIX,         /* suffix */
            getAlbumDir()      /* directory */
        );
        return image;
    }

    /**
     * Turns the null from createImageFile into an IOException, so the caller's catch handles
     * missing folders the same way as a failed file creation, and records the path before
     * returning.
     */
    private File setUpPhotoFile() throws IOException {
    	
    	File f = createImageFile();
    	if (f == null) {
    		throw new IOException("Storage folders are missing");
    	}
        mCurrentPhotoPath = f.getAbsolutePath();
        
        return f;
    }
    
    private File setUpVideoFile() throws IOException {
    	
    	File f = creatMoveFile();
    	if (f == null) {
    		throw new IOException("Storage folders are missing");
    	}
        mCurrentPhotoPath = f.getAbsolutePath();
        
        return f;
    }
    
    /**
     * Broadcasts a media-scanner request for the file at mCurrentPhotoPath so that galleries index
     * it; new File throws on a null path, so both callers check it first.
     */
    private void galleryAddPic() {
    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
    }
    
    /**
     * Builds an ACTION_IMAGE_CAPTURE intent aimed at a fresh temporary file. If file setup throws,
     * the path becomes null and the camera is still launched, but with no EXTRA_OUTPUT.
     */
    private void dispatchTakePictureIntent(int actionCode) {
    	
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       
        File f = null;
        
        try {
            f = setUpPhotoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            Uri uri = null;
            if (Build.VERSION.SDK_INT > 23){
                uri = FileProvider.getUriForFile(this, "com.zalrebex.lordedex.provider", f);
            }else {
                uri = Uri.fromFile(f);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } catch (IOException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        
        takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long)3568813);

        takePictureIntent.addFlags(16777216);
        takePictureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        takePictureIntent.putExtra("return-data", true);


        // ActivityNotFoundException means no app handles the capture action; this screen has
        // nothing else to show, so it finishes after the toast.
        try {
            startActivityForResult(takePictureIntent, actionCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    /**
     * Mirrors dispatchTakePictureIntent for video and always uses the ACTION_TAKE_VIDEO request
     * code; EXTRA_VIDEO_QUALITY 1 selects the high-quality setting.
     */
    private void dispatchTakeVideoIntent() {
    	
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File f = null;
        try {
        	f = setUpVideoFile();
            mCurrentPhotoPath = f.getAbsolutePath();
            Uri uri = null;
            if (Build.VERSION.SDK_INT > 23){
                uri = FileProvider.getUriForFile(this, "com.zalrebex.lordedex.provider", f);
            }else {
                uri = Uri.fromFile(f);
            }
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } catch (IOException e) {
            e.printStackTrace();
            mCurrentPhotoPath = null;
        }
        
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, (long)131428800);

        takeVideoIntent.addFlags(16777216);
        takeVideoIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        try {
            startActivityForResult(takeVideoIntent, TakePhotoActivity.ACTION_TAKE_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
            finish();
        }
        // Suppresses the transition animation; this runs even when the catch above has already
        // called finish.
        overridePendingTransition(0, 0);
    }
    
    /**
     * The camera has already written the photo to mCurrentPhotoPath through EXTRA_OUTPUT, so the
     * only step left is the media scan.
     */
    private void handleBigCameraPhoto() {

        if (mCurrentPhotoPath != null) {
            galleryAddPic();
        }

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Clears the static instance so getInstance returns null once this screen is gone.
    	setInstance(null);
    }
    
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInstance(this);
		// The SWITCH_TO_LEFT setting chooses between the two mirrored layouts.
		boolean isRTL = Engine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.SWITCH_TO_LEFT,false);
		if (isRTL) {
			setContentView(R.layout.file_picker_activity_left);
		} else {
			setContentView(R.layout.file_picker_activity);
		}
		// On Lollipop and later the toolbar shadow view is hidden, when the layout has one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View view = this.findViewById(R.id.toolbar_shadow);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		// add back arrow to toolbar
		getSupportActionBar().setShowHideAnimationEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(R.string.selected_files);
		
    	//Initialized
        mImageBitmap = null;
        mVideoUri = null;
        // The camera is launched straight from the first onCreate; this activity only waits for its
        // result, also after being recreated.
        if (savedInstanceState == null) {
            chooseAction();
        }
    }
    
    /**
     * Gets the size in kilobytes by integer division, for example 3,000,000 bytes gives 2929, and
     * compares it with 4000200. A null mCurrentPhotoPath makes new File throw
     * NullPointerException, which reaches the catch in onActivityResult. Both branches reset
     * afterBackResult, so a later launch falls back to the intent extra.
     */
    private void sendFile() {
    	File fff = new File(mCurrentPhotoPath);
    	long fileSize = fff.length();
		if((fileSize/1024) <= 4000200){
			// Needs the launching intent to carry extras; the same "capture_from_camera" value
			// that chooseAction read decides the destination type. Any value other than "photo" or
			// "video" opens nothing, but the screen still finishes.
			Bundle mBundle = getIntent().getExtras();
			String fromCamera = mBundle.getString("capture_from_camera");
			if ("photo".equals(fromCamera)) {
				Bundle bundle = new Bundle();
				bundle.putString("TAKEN_MEDIA_PATH", mCurrentPhotoPath);
				bundle.putString("DESTINATION_NUMBER_KEY", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
				bundle.putBoolean("IS_FOR_GROUP", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().isGroup());
				getScreenService().openLordedexMeFileGalleryActivity(this, DestinationType.ADD_DESCRIPTION_TO_IMAGE, bundle);
				
			} else if ("video".equals(fromCamera)) {
				Bundle bundle = new Bundle();
				bundle.putString("TAKEN_MEDIA_PATH", mCurrentPhotoPath);
				bundle.putString("DESTINATION_NUMBER_KEY", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().getConversationJid());
				bundle.putBoolean("IS_FOR_GROUP", LordedexMeEngine.getInstance().getMessagingService().getCurrChat().isGroup());
				getScreenService().openLordedexMeFileGalleryActivity(this, DestinationType.ADD_DESCRIPTION_TO_VIDEO, bundle);
			}
			
			afterBackResult = "";
			
			finish();
		} else {
			afterBackResult = "";
			// When the file is too large the activity stays open behind the alert instead of
			// finishing.
			AlertDialogUtils.showAlertWithMessage(this, R.string.file_size, false);
		}
    }
    
    /**
     * afterBackResult takes priority when it holds more than two characters, which "photo" and
     * "video" both do. Otherwise the intent extra decides, and an unrecognised value launches
     * nothing. The image cache is cleared afterwards in either case.
     */
    private void chooseAction() {
    	if (afterBackResult.length() > 2) {
    		if (afterBackResult.equals("photo")) {
    			dispatchTakePictureIntent(ACTION_TAKE_PHOTO_S);
    		} else if (afterBackResult.equals("video")) {
    			dispatchTakeVideoIntent();
    		}
    	} else {
    		Bundle mBundle = getIntent().getExtras();
    		String fromCamera = mBundle.getString("capture_from_camera");
    		if ("photo".equals(fromCamera)) {
    			dispatchTakePictureIntent(ACTION_TAKE_PHOTO_S);
    		} else if ("video".equals(fromCamera)) {
    			dispatchTakeVideoIntent();
    		}
    	}
    	if (ImageLoader.getImageCache() != null) {
			ImageLoader.getImageCache().clearCache();
		}
    }
    
    
	/**
	 * The File is built before resultCode is checked, so a null path throws here and goes to the
	 * catch, which shows camera_error and finishes even for a cancelled capture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			File mCurrentPhotoFile = new File(mCurrentPhotoPath);
			if (resultCode != RESULT_OK) {
				// Removes the temporary file that createTempFile made before the camera was
				// launched, so a cancelled capture leaves nothing behind in the incoming
				// directory.
				mCurrentPhotoFile.delete();
				mCurrentPhotoPath = null;
				finish();
				return;
			}
			LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoPath=" + mCurrentPhotoPath);
			LordedexMeLog.i(TAG, "!!!!!mCurrentPhotoFile length=" + mCurrentPhotoFile.length());
			switch (requestCode) {
			case ACTION_TAKE_PHOTO_B: {
				break;
			} // ACTION_TAKE_PHOTO_B
	
			case ACTION_TAKE_PHOTO_S: {
				if (resultCode == RESULT_OK) {
					afterBackResult = "photo";
					handleBigCameraPhoto();
				}
				break;
			} // ACTION_TAKE_PHOTO_S
	
			// This is the last case, so no break is needed; control falls out of the switch into
			// sendFile.
			case ACTION_TAKE_VIDEO: {
				if (resultCode == RESULT_OK) {
					afterBackResult = "video";
					cameraVideoHandle(data);
				}
			} // ACTION_TAKE_VIDEO
			} // switch
			
			// sendFile runs for every RESULT_OK, including ACTION_TAKE_PHOTO_B and any unlisted
			// request code.
			sendFile();
		} catch (Exception e) {
			LordedexMeLog.e(TAG, "Error during capture from camera");
			afterBackResult = "";
			Toast.makeText(LordedexMeApplication.getContext(), R.string.camera_error, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	/**
	 * The returned Intent is not read, because EXTRA_OUTPUT already placed the video at
	 * mCurrentPhotoPath.
	 */
	private void cameraVideoHandle(Intent data) {
		
		if (mCurrentPhotoPath != null) {
			galleryAddPic();
		}
		
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bitmap, the video Uri, their visibility flags and mCurrentPhotoPath are saved.
		outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
		outState.putString(PHOTO_PATH_STORAGE_KEY, mCurrentPhotoPath);
		outState.putParcelable(VIDEO_STORAGE_KEY, mVideoUri);
		outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null) );
		outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY, (mVideoUri != null) );
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restoring the path lets onActivityResult find the file after recreation; onCreate does
		// not relaunch the camera in that case, because savedInstanceState is non-null.
		mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
		mVideoUri = savedInstanceState.getParcelable(VIDEO_STORAGE_KEY);
		mCurrentPhotoPath = savedInstanceState.getString(PHOTO_PATH_STORAGE_KEY);
	}
	
	@Override
	public void onBackPressed() {
		// back navigation is ignored on this screen
	}
	
	/**
	 * Sends Back to the empty onBackPressed; super.onKeyDown is never called, and false is
	 * returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return false;
	}
	
	/**
	 * Queries external images newest DATE_TAKEN first and expects at least one row. The newest
	 * file and its MediaStore row are deleted only if the file exists and was taken less than
	 * 10000 ms ago: a photo taken 4000 ms ago is removed, one taken 12000 ms ago is kept.
	 */
	private void deleteLastPhotoTaken() {
    	Cursor cursor = null;
		String selection = null;
		String selectionArgs[] = null;
		String[] projection = {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.MIME_TYPE
		};
		String sortorder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		ContentResolver cr = getContentResolver();
		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortorder);
		if (cursor != null) {
			cursor.moveToFirst();
			int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
            String photoPath = cursor.getString(dataColumn);
            long imageTakenTime = cursor.getLong(dateTakenColumn);
            long delta = System.currentTimeMillis() - imageTakenTime;
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            LordedexMeLog.i(TAG, "!!!!! Taken delta=" + delta);
            File mCurrentPhotoFile = new File(photoPath);
            if (mCurrentPhotoFile.exists() && delta < 10000)
            {
                mCurrentPhotoFile.delete();
                // Deletes the MediaStore row by its _ID, with the id concatenated straight into
                // the selection string.
                cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id, null);
            }
			cursor.close();
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
