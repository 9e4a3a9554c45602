/*
 * Dialog that lists recent-call records in a ListView through RecentInfoAdapter. Callers in this
 * package build it with newInstance, give it the list with the chainable setCallsList, then show
 * it. The list is pushed into the adapter once, when the view is created.
 */
package com.zalrebex.lordedex.screens.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.RecentInfoAdapter;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;

import java.util.List;

public class CallHistoryDialog extends DialogFragment {
    public static final String TAG = CallHistoryDialog.class.getCanonicalName();

    private List<LordedexMeRecent> callsList;

    static CallHistoryDialog newInstance() {
        return new CallHistoryDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.call_history, container, false);
        ListView callsLayout = root.findViewById(R.id.numbers_layout);

        RecentInfoAdapter adapter = new RecentInfoAdapter(getActivity(), callsLayout);
        callsLayout.setAdapter(adapter);
        adapter.update(callsList);

        return root;
    }

    /**
     * Must be called before the dialog's view is created, since onCreateView reads callsList only
     * once; a later call does not refresh a list already shown.
     */
    public CallHistoryDialog setCallsList (List<LordedexMeRecent> list) {
        this.callsList = list;
        return this;
    }
}
