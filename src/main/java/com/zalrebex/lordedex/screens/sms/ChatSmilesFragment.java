/*
 * Builds the emoji and sticker picker shown under a message input in code: a delete key, a
 * horizontal strip of tabs, and a pager of pages above it. Tab positions run one ahead of pager
 * positions, so the click listener, onPageSelected and the reload paths all convert with plus or
 * minus one and track the highlighted tab in lastTabHostPos. Sticker bucket tabs are rebuilt off
 * the main thread. The first rebuild comes from loadAsyncThread after the activity is created, and
 * later ones from loadAsync whenever a sticker notification arrives. Each rebuild filters the
 * stored buckets, requests missing files and hands the surviving items to the UI thread, which
 * keeps the fixed leading pages and replaces the bucket pages. Observers registered in
 * onCreateView are removed, and the pending task is cancelled, in onDestroyView.
 */
package com.zalrebex.lordedex.screens.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ConversationTabAdapter;
import com.zalrebex.lordedex.extended.dragndrop.DragNDropListActivity;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ChatFragmentActivity;
import com.zalrebex.lordedex.screens.channel.create.fragment.CreateChannelScreen;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.sms.smile.interfaces.ISmileItem;
import com.zalrebex.lordedex.screens.sms.smile.interfaces.SmileScreenManager;
import com.zalrebex.lordedex.screens.sms.smile.model.SmileItem;
import com.zalrebex.lordedex.screens.sms.smile.model.SmileType;
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sticker.Bucket;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Implements SmileScreenManager by keeping the tab strip adapter and the pager adapter in step, so
 * tab n+1 and page n describe the same item.
 */
public class ChatSmilesFragment extends BaseScreen implements ViewPager.OnPageChangeListener, SmileScreenManager<ISmileItem> {
    private static final String TAG = ChatSmilesFragment.class.getName();
    private RecyclerView recyclerTabHostView;
    private ViewPager viewPager;
    private ImageView deleteKeyboard;
    private SmilesTabHostAdapter smilesTabHostAdapter;
    private ConversationTabAdapter viewPagerAdapter;
    private AsyncTask asyncTask;
    /**
     * Computed once per fragment instance from the application context, then appended to bucket
     * keys to form per-density sticker folder paths and download ids.
     */
    private String densityName = LordedexMeFileUtils.getDensityName(LordedexMeMainApplication.getContext());
    private BroadcastReceiver updateTabHostReceiver = null;
    private BroadcastReceiver featuredBucketDownloadReceiver = null;
    private BroadcastReceiver stickerDownloadReceiver = null;
    /**
     * Shared by the delete key and every tab view, since the tab host adapter receives it in
     * onCreateView; any view other than the delete key is assumed to be a direct child of
     * recyclerTabHostView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) return;

            int i = v.getId();
            // The delete key sends one ACTION_DOWN DEL key event to the active input, which an
            // EditText handles as a single backspace.
            if (i == R.id.delete_keyboard_emoji) {
                TextInputEditText fragment = getCreateChannelScreenFragment();
                // When this fragment is not nested in CreateChannelScreen, the host activity is
                // cast to ChatFragmentActivity and its chat fragment's messageInput receives the
                // key.
                if (fragment == null) {
                    ((ChatFragmentActivity)getActivity()).getChatFragment().messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    fragment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            } else {
                SmilesTabHostAdapter.ViewHolder viewHolder = (SmilesTabHostAdapter.ViewHolder) recyclerTabHostView.getChildViewHolder(v);
                final int layoutPosition = recyclerTabHostView.getChildLayoutPosition(v);
                // Tab positions are pager positions plus one; for example, tapping tab 3 selects
                // page 2 and makes 3 the highlighted tab.
                smilesTabHostAdapter.setCurrentPosition(layoutPosition);

                switch (viewHolder.getSmileType()) {
                    case BUCKET:
                        viewPager.setCurrentItem(layoutPosition - 1);
                        updateSelectedItem(lastTabHostPos, layoutPosition);
                        lastTabHostPos = layoutPosition;
                        deleteKeyboard.setVisibility(View.GONE);
                        break;
                    case EMOJI:
                        updateSelectedItem(lastTabHostPos, layoutPosition);
                        viewPager.setCurrentItem(layoutPosition - 1);
                        lastTabHostPos = layoutPosition;
                        deleteKeyboard.setVisibility(View.VISIBLE);
                        break;
                    case RECENT:
                        updateSelectedItem(lastTabHostPos, layoutPosition);
                        viewPager.setCurrentItem(layoutPosition - 1);
                        lastTabHostPos = layoutPosition;
                        deleteKeyboard.setVisibility(View.GONE);
                        break;
                    // Market opens no page: when online and storage permission is granted it
                    // starts StickersTabActivity, and in either case the selection resets to tab 1
                    // and page 0 with the delete key shown. A missing permission returns early and
                    // leaves selection and highlight unchanged.
                    case MARKET: {
                        if (Engine.getInstance().getNetworkService().isOnline()) {
                            if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, null)) {
                                return;
                            }
                            Intent stickersTabIntent = new Intent(getActivity(), StickersTabActivity.class);
                            getActivity().startActivity(stickersTabIntent);
                        } else {
                            showInfoMessage(R.string.not_connected);
                        }
                        updateSelectedItem(lastTabHostPos, 1);
                        viewPager.setCurrentItem(0);
                        deleteKeyboard.setVisibility(View.VISIBLE);
                    }
                    break;
                    // Settings opens DragNDropListActivity and, like market, resets the highlight
                    // to tab 1 and page 0; the settings item is only added to the tab strip, so it
                    // has no page of its own.
                    case SETTINGS:
                        Intent intent = new Intent(getActivity(), DragNDropListActivity.class);
                        getActivity().startActivity(intent);
                        updateSelectedItem(lastTabHostPos, 1);
                        viewPager.setCurrentItem(0);
                        deleteKeyboard.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Tab position currently highlighted, used as the old position to unhighlight on the next
     * change; it starts at 1, the tab paired with page 0, which holds the emoji item added first
     * in onCreateView.
     */
    private int lastTabHostPos = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView must run first because it assigns deleteKeyboard, recyclerTabHostView and
        // viewPager, which the following lines dereference.
        View root = createView();
        deleteKeyboard.setOnClickListener(onClickListener);
        smilesTabHostAdapter = new SmilesTabHostAdapter(getContext(), onClickListener);
        recyclerTabHostView.setAdapter(smilesTabHostAdapter);

        updateTabHostReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, false)) {
                    loadAsync(false);
                }
            }
        };

        featuredBucketDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadAsync(false);
            }
        };

        // Each observer is keyed by this fragment plus its type and is removed in onDestroyView;
        // all three only trigger loadAsync(false), so these rebuilds never offer the retry prompt.
        NotificationCenter.INSTANCE.addObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.STICKER_FEATURED_BUCKET_COMPLETE, objects -> {
            loadAsync(false);
            return Unit.INSTANCE;
        });

        // The payload must be an Intent whose UPDATE_VIEW_AFTER_DOWNLOAD extra is true; any other
        // payload, including null, is ignored.
        NotificationCenter.INSTANCE.addObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY, objects -> {
            Intent intent = null;
            if(objects instanceof Intent)
                intent = (Intent) objects;

            if (intent == null)
                return Unit.INSTANCE;

            if (intent.getBooleanExtra(LordedexMeConstants.UPDATE_VIEW_AFTER_DOWNLOAD, false)) {
                loadAsync(false);
            }
            return Unit.INSTANCE;
        });

        stickerDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("download_complite", false)) loadAsync(false);
            }
        };

        // Reloads when a single-file download reports completion through the download_complite
        // extra, so a bucket skipped for a missing icon, avatar or preview can appear once its
        // files arrive.
        NotificationCenter.INSTANCE.addObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, objects -> {
            Intent intent = null;
            if(objects instanceof Intent)
                intent = (Intent) objects;

            if(intent == null)
                return Unit.INSTANCE;

            if(intent.getBooleanExtra("download_complite", false))
                loadAsync(false);
            return Unit.INSTANCE;
        });

        viewPagerAdapter = new ConversationTabAdapter(getActivity(), getFragmentManager());
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(viewPagerAdapter);

        // Emoji must be added before recent, and both before any bucket, because removeAllBuckets
        // keeps exactly these first one or two pager items; settings goes only into the tab strip.
        addItem(new SmileItem(SmileType.EMOJI));
        if (LordedexMeConstants.IS_RECENT_STIKERS_TAB_VISIBLE) {
            addItem(new SmileItem(SmileType.RECENT));
        }
        smilesTabHostAdapter.addItem(new SmileItem(SmileType.SETTINGS));
        // Scrolls the strip to tab 1, the emoji tab.
        recyclerTabHostView.smoothScrollToPosition(1);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private View createView() {
        // 10dp of padding around the delete icon.
        int margin = LordedexMeUtils.dpToPx(10);

        RelativeLayout mainLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(layoutParams);

        deleteKeyboard = new ImageView(getContext());
        deleteKeyboard.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        deleteKeyboard.setImageResource(R.drawable.keyboard_delete);
        deleteKeyboard.setBackgroundResource(R.drawable.conversation_tab_unselected_background);
        deleteKeyboard.setPadding(margin, margin, margin, margin);
        RelativeLayout.LayoutParams deleteImageViewParam = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(48), LordedexMeUtils.dpToPx(48));
        deleteImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The start and end rules exist from API 17. The bottom alignment sits inside the same
        // check, so below API 17 only the right-alignment rule applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            deleteImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_END);
            deleteImageViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        deleteKeyboard.setLayoutParams(deleteImageViewParam);
        // The id must be set before the tab strip's LEFT_OF and START_OF rules read it, and it is
        // also what onClickListener compares against to detect the delete key.
        deleteKeyboard.setId(R.id.delete_keyboard_emoji);
        mainLayout.addView(deleteKeyboard);

        recyclerTabHostView = new RecyclerView(getContext());
        recyclerTabHostView.setBackgroundResource(R.drawable.conversation_tab_unselected_background);
        recyclerTabHostView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The strip is 48dp high and fills the width up to the start of the 48dp delete key.
        RelativeLayout.LayoutParams recyclerTabHostViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LordedexMeUtils.dpToPx(48));
        recyclerTabHostViewParam.addRule(RelativeLayout.LEFT_OF, deleteKeyboard.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            recyclerTabHostViewParam.addRule(RelativeLayout.START_OF, deleteKeyboard.getId());
            recyclerTabHostViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        recyclerTabHostView.setLayoutParams(recyclerTabHostViewParam);
        recyclerTabHostView.setId(R.id.recycler_tab_host_view);
        mainLayout.addView(recyclerTabHostView);

        viewPager = new ViewPager(getContext());
        RelativeLayout.LayoutParams viewPagerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager takes the remaining height above the strip, which needs recyclerTabHostView's
        // id to be set first.
        viewPagerParams.addRule(RelativeLayout.ABOVE, recyclerTabHostView.getId());
        viewPager.setLayoutParams(viewPagerParams);
        viewPager.setId(R.id.view_pager_emoji);
        mainLayout.addView(viewPager);

        return mainLayout;
    }

    /**
     * Both lookups return null for positions that are not laid out, such as a tab scrolled off
     * screen, and that tab is then skipped. The background swaps are posted to each holder's
     * background view. If oldPos equals newPos, both posts target the same holder and the selected
     * background, posted last, wins.
     */
    public void updateSelectedItem(int oldPos, int newPos) {
        final SmilesTabHostAdapter.ViewHolder oldHolder = (SmilesTabHostAdapter.ViewHolder) recyclerTabHostView.findViewHolderForAdapterPosition(oldPos);
        if (oldHolder != null) {
            oldHolder.getBackground().post(new Runnable() {
                @Override
                public void run() {
                    oldHolder.setBackgroundResource(R.drawable.conversation_tab_unselected_background);
                }
            });
        }
        final SmilesTabHostAdapter.ViewHolder holder = (SmilesTabHostAdapter.ViewHolder) recyclerTabHostView.findViewHolderForAdapterPosition(newPos);
        if (holder != null) {
            holder.getBackground().post(new Runnable() {
                @Override
                public void run() {
                    holder.setBackgroundResource(R.drawable.conversation_tab_selected_background);
                }
            });
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial bucket load runs once the activity exists, because the worker thread exits
        // at once when getActivity() is null.
        loadAsyncThread();
    }

    /**
     * cancel(false) only marks the task: a doInBackground that is already running continues, but
     * AsyncTask then calls onCancelled instead of onPostExecute and skips its progress updates.
     */
    private void cancelTask() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(false);
        }
    }

    /**
     * Cancels any earlier reload before starting a new one, so only the latest task delivers its
     * result; withCheck true also searches for a bucket to offer a re-download for.
     */
    private void loadAsync(final boolean withCheck) {
        cancelTask();

        asyncTask = new AsyncTask<Void, Object, Bucket>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Bucket bucket) {
                super.onPostExecute(bucket);

                if (bucket != null) {
                    showRetryDownloadBucketAlert(R.string.retry_download_text, bucket);
                }
                updateSelectedItem(lastTabHostPos, 1);
                viewPager.setCurrentItem(0);
                smilesTabHostAdapter.setCurrentPosition(1);
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                if (getActivity() == null) return;
                // Existing bucket pages are cleared before the fresh ones are added, so repeated
                // reloads do not duplicate tabs.
                removeAllBuckets();
                if (values[0] != null) {
                    addItems((List<ISmileItem>) values[0], (Boolean) values[1]);
                    smilesTabHostAdapter.addItem(new SmileItem(SmileType.SETTINGS));
                    smilesTabHostAdapter.notifyDataSetChanged();
                    viewPagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected Bucket doInBackground(Void... params) {
                LordedexMeLog.d(TAG, "loadAsync doInBackground ");
                List<Bucket> buckets = getStickerService().getAllBuckets();
                List<ISmileItem> menuItems = new ArrayList<>();
                boolean isAnyNewSticker = false;
                for (Bucket bucket : buckets) {
                    if (bucket.isFake() || !(LordedexMeConstants.IS_FEATURED_STICKERS_ENABLED || bucket.isDownloaded())) continue;
                    if (!bucket.isShow()) continue;

                    File icon;
                    File avatar;
                    File preview;
                    long bacetKey = bucket.getKey();

                    boolean isShowNewLabel = false;
                    boolean all_icons_exists = true;

                    // Downloaded buckets that are not info-only are listed without the new label
                    // and without any file check. Info-only or not-downloaded buckets need their
                    // icon, avatar and preview on disk.
                    if (!(bucket.isForInfoOnly() || !bucket.isDownloaded())) {
                        isShowNewLabel = false;
                    } else {
                        // For key 42 the icon path is STICKERS_DIR + "42" + densityName +
                        // "/icon.png"; the same key-plus-density string is the download id passed
                        // for each missing file.
                        icon = new File(LordedexMeStorageService.STICKERS_DIR + bacetKey + densityName + "/icon.png");
                        avatar = new File(getStickerService().getBucketAvatarPath(bacetKey + ""));
                        preview = new File(LordedexMeStorageService.STICKERS_DIR + bucket.getKey() + densityName + "/preview.jpg");

                        // A missing file only triggers a download request, so the bucket is
                        // skipped in this pass; a later reload can include it.
                        if (!icon.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "icon.png", "");
                            all_icons_exists = false;
                        }
                        if (!avatar.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "avatar.png", "");
                        }
                        if (!preview.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "preview.jpg", "");
                        }

                        // The icon must also decode as a bitmap; a file that exists but is not a
                        // readable image keeps the bucket out of the list.
                        if (BitmapFactory.decodeFile(icon.getAbsolutePath()) == null) {
                            all_icons_exists = false;
                        }

                        // Example: with icon and avatar present but no preview, this is false, so
                        // the preview is requested and the bucket is left out. With all three
                        // present and a decodable icon, the bucket is added with the new label and
                        // isAnyNewSticker becomes true.
                        boolean result = (avatar.exists() && preview.exists() && icon.exists());

                        if (result) {
                            isShowNewLabel = true;
                            if (!isAnyNewSticker) {
                                isAnyNewSticker = true;
                            }
                        } else {
                            continue;
                        }
                    }
                    if (all_icons_exists) {
                        menuItems.add(new SmileItem(SmileType.BUCKET, bucket, isShowNewLabel));
                    }
                }
                // An empty result publishes nothing, so the previous bucket tabs stay on screen
                // rather than being cleared.
                if (!menuItems.isEmpty()) {
                    publishProgress(menuItems, isAnyNewSticker);
                }
                // Only runs when the market is enabled and the device is online. It returns the
                // first bucket that is neither downloaded nor info-only, provided no download is
                // running, Later has not been chosen on the prompt, and ScreenVideoCall.fromVideo
                // is false.
                if (withCheck) {
                    if (LordedexMeConstants.IS_STICKER_MARKET_ENABLED && Engine.getInstance().getNetworkService().isOnline()) {
                        for (Bucket bucket : buckets) {
                            if (!bucket.isDownloaded()) {
                                if (!bucket.isForInfoOnly()) {
                                    if (getStickerService().getDownloadingItems().size() == 0) {
                                        // The stored setting defaults to the configuration value
                                        // for the same key, which itself defaults to false.
                                        if (!getStorageService().getBooleanSetting(LordedexMeConstants.BUCKET_REDOWNLOAD_SHOWN, getConfigurationService().getBoolean(LordedexMeConstants.BUCKET_REDOWNLOAD_SHOWN, false))) {
                                            if (!ScreenVideoCall.fromVideo) {
                                                return bucket;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }
        };
        // Runs on the application's sticker executor.
        asyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Uses the same bucket filtering as loadAsync's doInBackground, but on a plain thread with no
     * cancel handle and no retry check; results reach the UI through the fragment's
     * publishProgress.
     */
    void loadAsyncThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked only once at the start, which is why publishProgress checks the activity
                // again before and after the hop to the UI thread.
                if (getActivity() == null) return;

                List<Bucket> buckets = getStickerService().getAllBuckets();
                List<ISmileItem> menuItems = new ArrayList<>();
                boolean isAnyNewSticker = false;
                for (Bucket bucket : buckets) {
                    if (bucket.isFake() || !(LordedexMeConstants.IS_FEATURED_STICKERS_ENABLED || bucket.isDownloaded())) continue;
                    if (!bucket.isShow()) continue;

                    File icon;
                    File avatar;
                    File preview;
                    long bacetKey = bucket.getKey();

                    boolean isShowNewLabel = false;
                    boolean all_icons_exists = true;

                    if (!(bucket.isForInfoOnly() || !bucket.isDownloaded())) {
                        isShowNewLabel = false;
                    } else {
                        icon = new File(LordedexMeStorageService.STICKERS_DIR + bacetKey + densityName + "/icon.png");
                        avatar = new File(getStickerService().getBucketAvatarPath(bacetKey + ""));
                        preview = new File(LordedexMeStorageService.STICKERS_DIR + bucket.getKey() + densityName + "/preview.jpg");

                        if (!icon.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "icon.png", "");
                            all_icons_exists = false;
                        }
                        if (!avatar.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "avatar.png", "");
                        }
                        if (!preview.exists()) {
                            getStickerService().downloadSingleSticker(bacetKey + densityName, "preview.jpg", "");
                        }

                        if (BitmapFactory.decodeFile(icon.getAbsolutePath()) == null) {
                            all_icons_exists = false;
                        }

                        boolean result = (avatar.exists() && preview.exists() && icon.exists());

                        if (result) {
                            isShowNewLabel = true;
                            if (!isAnyNewSticker) {
                                isAnyNewSticker = true;
                            }
                        } else {
                            continue;
                        }
                    }
                    if (all_icons_exists) {
                        menuItems.add(new SmileItem(SmileType.BUCKET, bucket, isShowNewLabel));
                    }
                }
                if (!menuItems.isEmpty()) {
                    publishProgress(menuItems, isAnyNewSticker);
                }
            }
        }).start();
    }

    /**
     * Hops to the UI thread; if the fragment has detached by then, the items are dropped silently.
     */
    private void publishProgress(final List<ISmileItem> smileItems, final boolean isAnyNewSticker) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    // Performs the same rebuild as onProgressUpdate: fixed leading pages are kept,
                    // bucket pages are replaced, and the settings tab is appended after the
                    // buckets.
                    removeAllBuckets();
                    if (smileItems != null) {
                        addItems(smileItems, isAnyNewSticker);
                        smilesTabHostAdapter.addItem(new SmileItem(SmileType.SETTINGS));
                        smilesTabHostAdapter.notifyDataSetChanged();
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending reload and unregisters the three observers added in onCreateView, so no
        // callback reaches the destroyed views.
        cancelTask();
        NotificationCenter.INSTANCE.removeObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.STICKER_BUCKET_IS_READY);
        NotificationCenter.INSTANCE.removeObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.STICKER_FEATURED_BUCKET_COMPLETE);
        NotificationCenter.INSTANCE.removeObserver(ChatSmilesFragment.this, NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the emoji page and the only one where the delete key is shown.
        if (position == 0) {
            deleteKeyboard.setVisibility(View.VISIBLE);
        } else {
            deleteKeyboard.setVisibility(View.GONE);
        }
        // When moving forward the strip scrolls one tab past the new tab, and when moving back one
        // tab before it, so the neighbouring tab stays visible. For example, going from page 2
        // (tab 3) to page 3 scrolls to tab 5, while going back to page 1 scrolls to tab 1.
        if (lastTabHostPos < position + 1) {
            recyclerTabHostView.smoothScrollToPosition(position + 2);
        } else {
            recyclerTabHostView.smoothScrollToPosition(position);
        }
        // Tab equals page plus one, mirroring the minus one in onClickListener.
        smilesTabHostAdapter.setCurrentPosition(position + 1);
        updateSelectedItem(lastTabHostPos, position + 1);
        lastTabHostPos = position + 1;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void addItem(ISmileItem item) {
        smilesTabHostAdapter.addItem(item);
        viewPagerAdapter.addItem(item);
    }

    @Override
    public void addItems(List<ISmileItem> items, boolean isAnyNewSticker) {
        // A null or empty list changes neither adapter.
        if (items == null || items.isEmpty()) return;
        smilesTabHostAdapter.addItems(items);
        viewPagerAdapter.addItems(items);
    }

    @Override
    public void removeItem(int pos) {
        // Removes the pager adapter item and the pager's child view at the same index.
        viewPagerAdapter.remove(pos);
        viewPager.removeViewAt(pos);
    }

    public void removeAllBuckets() {
        // The list is read before setItems so that its first one or two entries can be passed
        // back.
        List<ISmileItem> smileItems = viewPagerAdapter.getItems();
        smilesTabHostAdapter.refreshListItems();
        LordedexMeLog.d(TAG, "viewPagerAdapter setItems ");
        // Keeps the fixed pager items added in onCreateView before any bucket: the emoji item, and
        // the recent item when that tab is visible. Bucket items are always appended after them.
        viewPagerAdapter.setItems(smileItems.subList(0, LordedexMeConstants.IS_RECENT_STIKERS_TAB_VISIBLE ? 2 : 1));
    }

    @Override
    public void updateItem(ISmileItem item) {
        // Finds the first pager item of type BUCKET whose bucket key matches; items of other types
        // never match, so passing an emoji or recent item changes nothing.
        if (item == null) return;

        List<ISmileItem> smiles = viewPagerAdapter.getItems();
        int smilePos = -1;

        for (int i = 0; i < smiles.size(); i++) {
            ISmileItem iSmileItem = smiles.get(i);
            boolean isSame = false;
            if (iSmileItem.getSmileType() == item.getSmileType()) {
                switch (iSmileItem.getSmileType()) {
                    case BUCKET:
                        // Both sides must be SmileItem instances, since they are cast to read the
                        // bucket key.
                        if ((((SmileItem) iSmileItem).getBucket()).getKey() == (((SmileItem) item).getBucket()).getKey()) {
                            isSame = true;
                        }
                        break;
                }
            }
            if (isSame) {
                smilePos = i;
                break;
            }
        }

        if (smilePos != -1) {
            // The matched page is replaced in place by an emoji item, and only the pager adapter
            // is notified.
            viewPagerAdapter.getItems().set(smilePos, new SmileItem(SmileType.EMOJI));
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    private void showRetryDownloadBucketAlert(int text, final Bucket bucket) {
        // No dialog is shown once the fragment has detached.
        if (getActivity() == null) return;
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
        builder.setTitle(R.string.titel_pinngleme);
        builder.setMessage(text);
        // The dialog is not cancelable, so the user must choose Later or Retry.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.later_txt, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Later stores BUCKET_REDOWNLOAD_SHOWN as true, which the check in loadAsync reads
                // to stop offering the prompt.
                getStorageService().setSettings(LordedexMeConstants.BUCKET_REDOWNLOAD_SHOWN, String.valueOf(true));
            }
        });
        builder.setNegativeButton(R.string.retry_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts a bucket download using the key plus the activity's density name as
                // the id and the key plus ".zip" as the file, for example "42.zip" for key 42.
                getStickerService().loadStickersBucket(bucket.getKey() + LordedexMeFileUtils.getDensityName(getActivity()), bucket.getKey() + ".zip", "", bucket.getKey(), getActivity(), null);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Registers the dialog with AlertDialogUtils as the current one after it is shown.
        AlertDialogUtils.setCurrentDialog(dialog);
    }

    /**
     * Returns the parent CreateChannelScreen's input when this fragment is nested in one, and null
     * otherwise, in which case the delete key goes to the chat input.
     */
    private TextInputEditText getCreateChannelScreenFragment() {
        CreateChannelScreen fragment = null;
        if (getParentFragment() instanceof CreateChannelScreen) {
            fragment = (CreateChannelScreen) getParentFragment();
        }
        if (fragment != null)
            return fragment.getInput();
        return null;
    }
}
