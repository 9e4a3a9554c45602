/*
 * Shows, for the message id in the host activity's intent, a list of its status entries split into
 * two sections: status 3 first, then status 2. Each non-empty section is a ListSection header
 * followed by its MessageStatusInfo rows, all in one mixed list given to GroupMsgStatusAdapter.
 * loadInfo reads the rows through the storage service on the application's executor and then posts
 * the list to the adapter on the main looper. A GROUP_MSG_STATUS_CHANGE notification for the same
 * id triggers a reload. The observer is added in onCreateView and removed in onDestroyView.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.GroupMsgStatusAdapter;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class GroupMsgStatusInfoScreen extends Fragment {
    /**
     * Created in onCreateView; the runnable that loadInfo posts writes each reloaded list into it.
     */
    private GroupMsgStatusAdapter adapter;
    private String mMsgId;
    private BroadcastReceiver updateStatusReceiver = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.group_msg_status_info_layout, container, false);
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new GroupMsgStatusAdapter(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The host activity's intent must carry extras holding this key, because mMsgId is
        // dereferenced by the equals checks in the observer.
        mMsgId = getActivity().getIntent().getExtras().getString("com.zalrebex.lordedex.msg_id");
        loadInfo(mMsgId);
        updateStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("com.zalrebex.lordedex.msg_id");
                if (mMsgId.equals(id)) {
                    loadInfo(id);
                }
            }
        };
        // The observer is keyed by this fragment so that onDestroyView can remove it. Payloads
        // that are not an Intent, or that carry a different msg_id, are ignored. The Kotlin
        // function type must return Unit.INSTANCE.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.GROUP_MSG_STATUS_CHANGE, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) {
                return Unit.INSTANCE;
            }
            String id = intent.getStringExtra("com.zalrebex.lordedex.msg_id");
            // equals returns false for a null id, so an Intent without the extra causes no reload.
            if (mMsgId.equals(id)) {
                loadInfo(id);
            }
            return Unit.INSTANCE;
        });
        return rootView;
    }

    /**
     * Builds the list in the background, then hands it to the adapter on the main thread. Each
     * call replaces the adapter's whole item list rather than merging into it.
     */
    private void loadInfo(final String _msgId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<MessageStatusInfo> items = Engine.getInstance().getStorageService().getMsgStatusInfoByMsgIdAndStatus(_msgId, 2);
                List<MessageStatusInfo> itemDelivered = Engine.getInstance().getStorageService().getMsgStatusInfoByMsgIdAndStatus(_msgId, 3);
                // Raw list mixing headers and rows. For example, 2 entries with status 3 and 1
                // with status 2 give [ListSection(3), a, b, ListSection(2), c], which is 5 items.
                final List objects = new ArrayList();
                // A null or empty result adds no header, so a section never appears without rows.
                if (itemDelivered != null) {
                    if (!itemDelivered.isEmpty()) {
                        objects.add(new ListSection(3));
                        objects.addAll(itemDelivered);
                    }
                }
                if (items != null) {
                    if (!items.isEmpty()) {
                        objects.add(new ListSection(2));
                        objects.addAll(items);
                    }
                }
                // The adapter is only touched on the main looper, whatever thread the executor ran
                // the queries on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(objects);
                    }
                });
            }
        };
        // The storage queries run inside the task, so this call returns without waiting for them.
        LordedexMeApplication.getInstance().getMainExecutor().execute(task);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the addObserver call in onCreateView, so later status notifications no longer
        // trigger loadInfo.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.GROUP_MSG_STATUS_CHANGE);
    }

    /**
     * Header item in the adapter's list, holding the status value of the rows that follow it. It
     * is an inner class, so each instance keeps a reference to the fragment.
     */
    public class ListSection {
        int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        ListSection(int status) {
            this.status = status;
        }
    }
}
