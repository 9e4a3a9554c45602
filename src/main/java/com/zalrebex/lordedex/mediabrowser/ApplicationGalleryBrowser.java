/*
 * Shows a conversation's media messages full screen, one per pager page, with save, share and
 * forward actions for the page in view. onCreate builds the message list in one of two ways: from
 * storage for a chat id, opening at the tapped message, or from a serialized list and position in
 * the intent. It then hands that list to the pager adapter. Broadcasts and NotificationCenter
 * observers replace entries of the list when a message changes and pass transfer ids to the
 * adapter, and most of these paths re-check the toolbar items. The item check does nothing until
 * onCreateOptionsMenu has stored the menu.
 */
package com.zalrebex.lordedex.mediabrowser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.mediabrowser.adapter.ApplicationGalleryBrowserAdapter;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ForwardMessageFragment;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.List;

import kotlin.Unit;

public class ApplicationGalleryBrowser extends AppModeNotifierActivity {

    private static final String TAG = ApplicationGalleryBrowser.class.getCanonicalName();
    public static final String BUNDLE_MSG_JID = "message_jid";
    public static final String BUNDLE_MSG_ID = "message_id";
    /**
     * Message list handed to the adapter. Updates replace entries by index with set, so the size
     * and order stay as loaded and page positions keep pointing at the same slots.
     */
    List<LordedexMeMessage> pinnglemeFiles;
    /**
     * Set in onCreate and cleared to null at the start of onDestroy.
     */
    public static ApplicationGalleryBrowser sInstance;
    private String jid;
    private ViewPager viewPager;
    private ApplicationGalleryBrowserAdapter adapter;
    /**
     * Null until onCreateOptionsMenu runs. checkVisibilityMenuItemBySavingFile returns early while
     * it is null.
     */
    private Menu menu;
    /**
     * Registered in onCreate for two actions. It swaps an updated message into the list and
     * refreshes its visible page in place.
     */
    private BroadcastReceiver updateImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = "msgId";
            // Reads the id from the "msgId" extra when it is present, otherwise from "msgId2". If
            // neither is set, msgId is null and nothing runs, including the menu refresh below.
            String msgId = intent.getStringExtra(intent.getStringExtra(key) == null ? "msgId2" : key);
            LordedexMeLog.i(TAG, "update received");
            if (msgId != null) {
                LordedexMeMessage updateMsg = Engine.getInstance().getStorageService().getMessageById(msgId);
                if (updateMsg != null) {
                    String imagePath = updateMsg.getRel();
                    for (LordedexMeMessage lordedexMeMessage : pinnglemeFiles) {
                        // An entry matches when its id equals the updated message's rel or its own
                        // id. For example, if the entry at index 3 has id A and the update has id
                        // B with rel A, index 3 becomes message B.
                        if (lordedexMeMessage.getMsgId().equals(imagePath) || lordedexMeMessage.getMsgId().equals(updateMsg.getMsgId())) {
                            int index = pinnglemeFiles.indexOf(lordedexMeMessage);
                            // set keeps the list size unchanged, so the enhanced-for iteration
                            // over the same list can continue.
                            pinnglemeFiles.set(index, updateMsg);
                            try {
                                // The holder is looked up by the old entry's id, because that is
                                // the key the adapter's holder map had before the replacement.
                                ApplicationGalleryBrowserAdapter.BaseViewHolder holder = adapter.getHolderMap().get(lordedexMeMessage.getMsgId());
                                if (holder != null) {
                                    // Only video and image holders are refreshed in place. Any
                                    // other holder type keeps showing its old content.
                                    if (holder instanceof ApplicationGalleryBrowserAdapter.VideoViewHolder) {
                                        ((ApplicationGalleryBrowserAdapter.VideoViewHolder) holder).updateItem();
                                    } else if (holder instanceof ApplicationGalleryBrowserAdapter.ImageViewHolder) {
                                        ((ApplicationGalleryBrowserAdapter.ImageViewHolder) holder).updateItem();
                                    }
                                }
                            } catch (ClassCastException e) {
                                LordedexMeLog.d("ApplicationGalleryBrowserAdapter", e.getLocalizedMessage());
                            }
                        }
                    }
                }
                // Runs whenever an id was read, even if no entry matched or the message was not
                // found in storage.
                checkVisibilityMenuItemBySavingFile(false);
            }
        }
    };

    private BroadcastReceiver trasferIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("msgId");
            String relId = intent.getStringExtra("relId");
            int trId = intent.getIntExtra("trId", 0);
            // A missing trId extra defaults to 0, so intents without a positive transfer id are
            // ignored.
            if (trId > 0) {
                adapter.transferIdCreated(msgId, relId, trId);
            }
        }
    };

    public ActionBar getSupportBar() {
        return getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_application_gallery_browser);
        sInstance = this;
        // On Lollipop and later the separate shadow view is hidden, if the layout contains one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View view = findViewById(R.id.toolbar_shadow);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        int position;
        // Without the shared-media flag, the list is loaded from storage for the chat id. With it,
        // both the list and the start page come from the intent.
        if (!getIntent().getBooleanExtra(LordedexMeConstants.IS_FROM_SHARED_MEDIA, false)) {
            jid = getIntent().getStringExtra(BUNDLE_MSG_JID);
            String messageId = getIntent().getStringExtra(BUNDLE_MSG_ID);
            pinnglemeFiles = Engine.getInstance().getStorageService().getConversationFiles(jid, false);
            // Stays 0 when the requested message id is not in the loaded list. For example, if the
            // id is found at index 5, the pager opens on page 5.
            position = 0;
            for (int i = 0; i < pinnglemeFiles.size(); i++) {
                if (pinnglemeFiles.get(i).getMsgId().equals(messageId)) {
                    position = i;
                    break;
                }
            }
        } else {
            pinnglemeFiles = (List<LordedexMeMessage>) getIntent().getExtras().getSerializable(LordedexMeConstants.PINNGLEME_FILE_MESSAGES_ARRAY);
            // Defaults to the first page when no position extra was passed.
            position = getIntent().getIntExtra(LordedexMeConstants.PADGER_ADAPTER_POSITION, 0);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ApplicationGalleryBrowserAdapter(this, pinnglemeFiles, viewPager);
        viewPager.setAdapter(adapter);
        // ViewPager raises limits below 1 to its default of 1, so one page on each side is still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setDrawingCacheEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LordedexMeLog.i("FULL_SCREEN_VIEW_ACTIVITY", "!!!!!!!onPageSelected ============= " + position);
                // Page switches are handled by the adapter.
                adapter.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LordedexMeLog.i("FULL_SCREEN_VIEW_ACTIVITY", "!!!!!!!onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Each scroll state change (dragging, settling, idle) re-checks the menu. It
                // passes true so the adapter knows the call comes from paging.
                checkVisibilityMenuItemBySavingFile(true);
            }
        });
        // Jumps to the start page computed above, after the listener is attached.
        viewPager.setCurrentItem(position);

        IntentFilter imageReceivIntentFilter = new IntentFilter();
        imageReceivIntentFilter.addAction("com.zalrebex.lordedex.XMPP_MESSAGES_REPLACE");
        imageReceivIntentFilter.addAction("com.zalrebex.lordedex.REMOVE_FROM_CACHE_RECEIVER");
        // Both actions are delivered to the same receiver.
        registerReceiver(updateImageReceiver, imageReceivIntentFilter);

        // update file message
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.XMPP_MESSAGES_REPLACE, o -> {
            // The payload is used only when it is an Intent; anything else is ignored. Each lambda
            // returns Unit because the observer callback is a Kotlin function. Unlike the
            // broadcast receiver, this path redraws the whole adapter and does not touch the menu.
            Intent intent = null;
            if (o instanceof Intent) {
                intent = (Intent) o;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String key = "msgId";
            String msgId = intent.getStringExtra(intent.getStringExtra(key) == null ? "msgId2" : key);
            LordedexMeLog.i(TAG, "update received");
            if (msgId != null) {
                LordedexMeMessage updateMsg = Engine.getInstance().getStorageService().getMessageById(msgId);
                if (updateMsg != null) {
                    String imagePath = updateMsg.getRel();
                    for (LordedexMeMessage lordedexMeMessage : pinnglemeFiles) {
                        if (lordedexMeMessage.getMsgId().equals(imagePath) || lordedexMeMessage.getMsgId().equals(updateMsg.getMsgId())) {
                            int index = pinnglemeFiles.indexOf(lordedexMeMessage);
                            pinnglemeFiles.set(index, updateMsg);
                            // Called once for every matched entry.
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            return Unit.INSTANCE;
        });

        // File transfer id created
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.TRANSFER_ID_CREATED_RECEIVER, o -> {
            // Same Intent check as above. A positive transfer id is passed to the adapter and then
            // the menu items are re-checked.
            Intent intent = null;
            if (o instanceof Intent) {
                intent = (Intent) o;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String msgId = intent.getStringExtra("msgId");
            String relId = intent.getStringExtra("relId");
            int trId = intent.getIntExtra("trId", 0);
            if (trId > 0) {
                adapter.transferIdCreated(msgId, relId, trId);
                checkVisibilityMenuItemBySavingFile(false);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_tool_bar, menu);
        this.menu = menu;
        // The first check happens here, once the menu exists. Earlier broadcasts or scrolls
        // skipped it.
        checkVisibilityMenuItemBySavingFile(false);
        return true;
    }

    @Override
    protected void onStop() {
        // The Handler is created on the calling thread's looper, so the video teardown runs after
        // onStop returns. destroyVideoAfterScroll is called with true for every page index.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.destroyVideoAfterScroll(i, true);
                }
            }
        });
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action works on the message of the current page and does nothing when the adapter
        // returns null. The result of super is returned in every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.forward_button:
                LordedexMeMessage forwardFile = adapter.getCurrentItem(viewPager.getCurrentItem());
                if (forwardFile == null) {
                    break;
                }
                forwardMessageFromPhotoBrowser(forwardFile);
                break;
            case R.id.share_dutton:
                LordedexMeMessage shareFile = adapter.getCurrentItem(viewPager.getCurrentItem());
                if (shareFile == null) {
                    break;
                }
                shareFromPhotoBrowser(shareFile.getFilePath());
                break;
            case R.id.save_button:
                LordedexMeMessage savingFile = adapter.getCurrentItem(viewPager.getCurrentItem());
                if (savingFile == null) {
                    break;
                }
                // System-conversation files are fetched by the adapter's download task on the
                // application's sticker executor. Other files are marked for storage saving and
                // handed to the messaging service's downloadFile.
                if (savingFile.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                    new ApplicationGalleryBrowserAdapter.DownloadServiceMessageImgFile(savingFile, null).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
                    break;
                }
                savingFile.setSaveOptions(SAVE_OPTIONS.STORAGE);
                LordedexMeMessagingService.getInstance().downloadFile(savingFile);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the message and the title string resource id into an Intent and opens
     * ForwardMessageFragment through the screen service.
     */
    public void forwardMessageFromPhotoBrowser(LordedexMeMessage message) {
        Intent intent = new Intent();
        intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT, message);
        intent.putExtra(LordedexMeConstants.FORWARD_MESSAGE_TITLE, R.string.forward_title);
        getScreenService().showFragment(ForwardMessageFragment.class, intent, null, false);
    }

    public void shareFromPhotoBrowser(String filePath) {
        File shareFile = new File(filePath);
        try {
            // The authority must match the FileProvider declared for the app. getUriForFile throws
            // IllegalArgumentException for paths outside the provider's configured roots, and the
            // catch below only logs it.
            Uri shareFileUri = FileProvider.getUriForFile(this, "com.zalrebex.lordedex.LordedexFileProvider", shareFile);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // The MIME type is resolved from the file through the provider.
            intent.setType(getContentResolver().getType(shareFileUri));
            // Opens the system chooser, so the user picks the receiving app.
            startActivity(Intent.createChooser(intent, "Share images to.."));
        } catch (IllegalArgumentException e) {
            LordedexMeLog.i(TAG, "shareFromPhotoBrowser file not found or another problem");
        }
    }

    @Override
    protected void onDestroy() {
        sInstance = null;
        // Video players still held by holders are released before the activity goes away. Only
        // video holders with a non-null player are touched.
        for (ApplicationGalleryBrowserAdapter.BaseViewHolder holder : adapter.getHolderMap().values()) {
            if (holder instanceof ApplicationGalleryBrowserAdapter.VideoViewHolder && ((ApplicationGalleryBrowserAdapter.VideoViewHolder) holder).getPlayer() != null) {
                ((ApplicationGalleryBrowserAdapter.VideoViewHolder) holder).getPlayer().release();
            }
        }
        super.onDestroy();
        unregisterReceiver(updateImageReceiver);
        // Both observers registered in onCreate are removed.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.TRANSFER_ID_CREATED_RECEIVER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.XMPP_MESSAGES_REPLACE);
    }

    /**
     * Sets the three toolbar items from the current page's message. Index 0 is the save item, and
     * 1 and 2 are the share and forward items whose titles are set below, so their order in the
     * menu resource matters.
     */
    private void checkVisibilityMenuItemBySavingFile(boolean fromOnPageScroll) {
        if (menu == null) {
            return;
        }
        // The flag is passed on to the adapter's lookup. When there is no current message, the
        // items keep their previous state.
        LordedexMeMessage saveFile = adapter.getCurrentItem(viewPager.getCurrentItem(), fromOnPageScroll);
        if (saveFile == null) {
            return;
        }
        // System-conversation messages hide all three items.
        if (saveFile.getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            return;
        }
        String shareMenuItemString;
        String forwardMenuItemString;
        boolean enabled = true;
        boolean savingMenuItemVisible = true;
        // The save item is hidden for channel and group messages and whenever isValidFile is true.
        if (saveFile.isFromChanel() || saveFile.isFromGroup()) {
            savingMenuItemVisible = false;
        }
        if (saveFile.isValidFile()) {
            savingMenuItemVisible = false;
        }
        File file = new File(saveFile.getFilePath());
        // A missing file disables share and forward and appends the save-it-first text to their
        // titles.
        if (!file.exists()) {
            enabled = false;
            shareMenuItemString = getString(R.string.share) + getString(R.string.save_it_first);
            forwardMenuItemString = getString(R.string.forward_title) + getString(R.string.save_it_first);
        } else {
            shareMenuItemString = getString(R.string.share);
            forwardMenuItemString = getString(R.string.forward_title);
        }
        menu.getItem(0).setVisible(savingMenuItemVisible);
        // Share and forward are enabled only when the file exists and the save item is hidden. For
        // example, a private-chat message with isValidFile false and an existing file shows save
        // but disables share and forward. A group message whose file is missing hides save,
        // disables both items and shows the suffixed titles.
        menu.getItem(1).setEnabled((enabled && !savingMenuItemVisible));
        menu.getItem(2).setEnabled((enabled && !savingMenuItemVisible));
        menu.getItem(1).setTitle(shareMenuItemString);
        menu.getItem(2).setTitle(forwardMenuItemString);
    }
}
