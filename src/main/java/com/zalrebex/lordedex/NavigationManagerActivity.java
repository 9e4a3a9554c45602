package com.zalrebex.lordedex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

/**
 * Opened by the notifications. It hands the notification's extras to MainLordedexMeActivity, whose
 * handleAction reads the number the notification put under PINNGLEME_ACTION from "action"
 * (3 contacts tab, 4 the chat of NOTIFY_UNREAD_MSG, 7 missed calls), and closes itself.
 */
public class NavigationManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainLordedexMeActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
            intent.putExtra("action", extras.getInt(LordedexMeConstants.PINNGLEME_ACTION, MainLordedexMeActivity.ACTION_NONE));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
