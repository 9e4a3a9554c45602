/*
 * Full-screen ViewPager over a conversation's file messages, with two entry modes. From shared
 * media, a serialized message list and a start index come in the intent. Otherwise the jid's files
 * are read from storage and kept when their id contains the message_id extra, and the pager opens
 * on the exact id match. The screen stays on, and a dim wake lock is held from onResume to
 * onPause. Images decode through an ImageLoader subclass that substitutes a drawable on any error.
 * As an UpdateChatService listener, updateChat reloads the list with the same filter and redraws
 * the pager.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.LordedexMeGalleryAdapter;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class LordedexMeGalleryActivity extends AppModeNotifierActivity implements UpdateChatListener {
    private final static String TAG = LordedexMeGalleryActivity.class.getCanonicalName();
    private ImageLoader mFileImageLoader;
    LordedexMeGalleryAdapter mAdapter;
    private ViewPager mPager;

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set only in the conversation mode; it stays null when opened from shared media.
     */
    private String jid;

    private List<LordedexMeMessage> files;

    private BroadcastReceiver updateImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String messageJid = getIntent().getStringExtra("message_jid");
            getIntent().getStringExtra("message_id");
            if (jid.equals(messageJid)) {
                mPager.getCurrentItem();
                files = getStorageService().getConversationFiles(jid, true);
                mAdapter.update(files);
                mAdapter.startUpdate(mPager);
                mPager.destroyDrawingCache();
                mAdapter.notifyDataSetChanged();
                mPager.invalidate();
                mPager.refreshDrawableState();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // No timeout is given, so the wake lock is held from onResume until onPause releases it,
        // and the keep-screen-on flag until onDestroy clears it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "LordedexMe:My Tag");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.pinngleme_gallery_activity);
        String messageJid;
        int currentFileIndex = 0;
        if (getIntent().getBooleanExtra(LordedexMeConstants.IS_FROM_SHARED_MEDIA, false)) {
            // Empty, so the length check below takes the start-index branch.
            messageJid = "";
            files = (List<LordedexMeMessage>) getIntent().getExtras().getSerializable(LordedexMeConstants.PINNGLEME_FILE_MESSAGES_ARRAY);
            currentFileIndex = getIntent().getIntExtra(LordedexMeConstants.PADGER_ADAPTER_POSITION, 0);
        } else {
            jid = getIntent().getStringExtra("message_jid");
            messageJid = getIntent().getStringExtra("message_id");
            List<LordedexMeMessage> conversationFilesAll = getStorageService().getConversationFiles(jid, true);
            files = new ArrayList<>();
            for (LordedexMeMessage message : conversationFilesAll) {
                // Substring match, so more than one message can be kept for a single message_id.
                if (message.getMsgId().contains(messageJid)) {
                    files.add(message);
                }
            }
        }
        mPager = (ViewPager) findViewById(R.id.myfivepanelpager);
        mAdapter = new LordedexMeGalleryAdapter(LordedexMeGalleryActivity.this, files, mPager);
        mPager.setAdapter(mAdapter);
        if (LordedexMeAVSession.hasActiveSession()) {
            // During an active AV session fewer pages are kept; ViewPager raises a limit below 1
            // to 1, so one page stays on each side instead of 3.
            mPager.setOffscreenPageLimit(0);
            mPager.setDrawingCacheEnabled(false);
        } else {
            mPager.setOffscreenPageLimit(3);
            mPager.setDrawingCacheEnabled(true);
        }
        LordedexMeLog.i(TAG, "!!!!!Page limit=" + mPager.getOffscreenPageLimit());
        // An id longer than one character selects the page whose id equals it exactly. If none
        // equals it, the pager stays on its first page.
        if (messageJid.length() > 1) {
            for (LordedexMeMessage lordedexMsg : files) {
                if (lordedexMsg.getMsgId().equals(messageJid)) {
                    mPager.setCurrentItem(files.indexOf(lordedexMsg));
                    break;
                }
            }
        } else mPager.setCurrentItem(currentFileIndex);
        mFileImageLoader = new ImageLoader(this.getBaseContext(), true, true) {
            @Override
            protected Bitmap processBitmap(Object data) {
                Bitmap bitmap = null;
                try {
                    // data is treated as a file path string; any exception here yields the
                    // drawable below instead of a scaled image.
                    bitmap = LordedexMeFileUtils.scaleImage((String) data, 0);
                } catch (Exception e) {
                    LordedexMeLog.e(LordedexMeGalleryActivity.TAG, e.getMessage(), e);
                    bitmap = BitmapFactory.decodeResource(LordedexMeApplication.getContext().getResources(), R.drawable.deletet_file);
                }
                return bitmap;
            }

        };

        mAdapter.setImageLoader(mFileImageLoader);
        // Removed again in onDestroy.
        UpdateChatService.INSTANCE.addListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired here and released in onPause, so the wake lock calls stay balanced across
        // resume and pause cycles.
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.pause();
        wakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanAdapter();
        // Checked after cleanAdapter; pauses playback only when the adapter still reports it is
        // playing.
        if (mAdapter.isPlaying()) {
            mAdapter.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UpdateChatService.INSTANCE.removeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations rebuild the pages so that they lay out for the new size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAdapter.notifyDataSetChanged();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }


    @Override
    public void updateChat(Intent intent) {
        String messageJid = getIntent().getStringExtra("message_jid");
        String fileUrl = getIntent().getStringExtra("message_id");
        Boolean isFullUpdate = intent.getBooleanExtra("FORCE_UPDATE", true);
        // jid is not set when the gallery was opened from shared media
        if (jid != null && jid.equals(messageJid)) {
            int currentPosition = mPager.getCurrentItem();
            // Reloads the conversation file list with the same filter as onCreate, so the pages
            // keep their messages and the pager its position.
            List<LordedexMeMessage> conversationFilesAll = getStorageService().getConversationFiles(jid, true);
            files = new ArrayList<>();
            for (LordedexMeMessage message : conversationFilesAll) {
                if (message.getMsgId().contains(fileUrl)) {
                    files.add(message);
                }
            }
            // Swaps the adapter's data, then drops the cached drawing and redraws, so pages show
            // the reloaded messages.
            mAdapter.update(files);
            mAdapter.startUpdate(mPager);
            mPager.destroyDrawingCache();
            mAdapter.notifyDataSetChanged();
            mPager.invalidate();
            mPager.refreshDrawableState();
        }
    }
}
