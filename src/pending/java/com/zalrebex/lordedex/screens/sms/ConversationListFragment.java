/*
 * Hosts a conversation list. The layout is inflated in onCreateView, and once the view exists the
 * adapter given earlier through setAdapter is attached to the ListView. The list stacks from the
 * bottom and always scrolls to the newest row. setAdapter must therefore be called before
 * onViewCreated, while setJid only stores the id.
 */
package com.zalrebex.lordedex.screens.sms;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ConversationAdapter;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;

public class ConversationListFragment extends ListFragment {

    private static final String TAG = ConversationListFragment.class.getSimpleName();
    private ConversationAdapter mAdapter;
    private String jid;

    public ConversationListFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.conversation_list_fragment, container, false);



        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is set on the ListView directly rather than through setListAdapter; if
        // setAdapter was not called first, null is set and the list stays empty.
        getListView().setAdapter(mAdapter);
        getListView().setStackFromBottom(true);
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }

    private ILordedexMeStorageService getStorageService() {
        return Engine.getInstance().getStorageService();
    }


    public void setAdapter(ConversationAdapter mAdapter) {
        this.mAdapter = mAdapter;

    }

    public void setJid(String jid) {
        this.jid = jid;

    }


}
