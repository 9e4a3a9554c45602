package com.zalrebex.lordedex.screens;

import android.os.Bundle;

import com.zalrebex.lordedex.screens.recent.CallHistoryDialog;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.utils.SerializableBundle;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;

import java.util.ArrayList;

/**
 * Full call history with one contact or number. The callers hand the whole call list under TAG,
 * wrapped in a SerializableBundle; CallHistoryDialog lists it as this screen's content.
 */
public class CallHistoryActivity extends AppModeNotifierActivity {

    public static final String TAG = CallHistoryActivity.class.getCanonicalName();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SerializableBundle<ArrayList<LordedexMeRecent>> calls = (SerializableBundle<ArrayList<LordedexMeRecent>>) getIntent().getSerializableExtra(TAG);
            CallHistoryDialog historyFragment = new CallHistoryDialog().setCallsList(calls != null ? calls.getData() : new ArrayList<>());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, historyFragment, CallHistoryDialog.TAG).commit();
        }
    }
}
