/*
 * Starts calls requested from outside the main flow. A CALLING_ACTION extra dials directly, after
 * optionally hiding a message or missed-call notification. Intent data, such as a tel: URI, is
 * normalized and left in configuration for the home screen when the "continue" flag is set;
 * otherwise the main activity is started. finish does not return, so an intent carrying both an
 * extra and data goes through both branches.
 */
package com.zalrebex.lordedex.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class CallActivity extends AbstractLordedexMeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentNew = getIntent();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null when the extra is absent, so this branch runs only when the
            // intent carries a calling action, even an empty number.
            String callingAction = extras.getString(LordedexMeConstants.CALLING_ACTION);
            if (callingAction != null) {
                if (getIntent().getBooleanExtra(LordedexMeConstants.HIDE_MSG_NOTIFICATION,false)) {
                    // Drops the first character and appends a fixed domain to form the chat id
                    // whose notification is hidden; for example, "+12345" yields "12345" followed
                    // by that domain.
                    String jid = callingAction.substring(1, callingAction.length()) + "@msg.chat.example";
                    ((Engine) Engine.getInstance()).hideMSGNotification(jid);
                }
                if (getIntent().getBooleanExtra(LordedexMeConstants.HIDE_MSG_NOTIFICATION_FROM_MISSED,false)) {
                    ((Engine) Engine.getInstance()).hideRecentNotif();
                }
                // A leading plus is added when missing: "12345" becomes "+12345", while "+12345"
                // is passed unchanged.
                CallHelper.makeCall(this, !callingAction.startsWith("+") ? "+" + callingAction : callingAction);
                finish();
            }
        }
        Uri uri = intentNew.getData();
        if (uri != null) {
            String data = uri.toString();
            LordedexMeAVSession activeSession = LordedexMeAVSession.getActiveSession();
            if (uri.getScheme() != null && uri.getScheme().equals("tel")) {
                // strip the "tel:" prefix and number formatting characters
                String phone = data.substring(4, data.length());
                // Removes spaces, dashes and parentheses; for example, "+1 (555) 123-4567" left
                // after the prefix is stripped becomes "+15551234567".
                phone = phone.replace(" ", "");
                phone = phone.replace("-", "");
                phone =phone.replace("(","");
                phone = phone.replace(")", "");

                // When the "continue" flag is false, the number is dropped and the main activity
                // is only started in a new task.
                if (getConfigurationService().getBoolean("continue", false)) {
                    // An active AV session blocks a new call: a toast is shown, nothing is stored
                    // and the activity closes.
                    if (activeSession != null) {
                        LordedexMeLog.e("CALL_LOG_TRACE", CallingFragmentActivity.chatScreenButtonsState + "CallActivity__  " + LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());
                        BaseScreen.showCustomToast(CallActivity.this,R.string.is_on_anoter_call);
                        finish();
                    } else {
                        // Selects tab 1 in the main activity's shared arguments, opens the home
                        // screen, and stores a marker flag and the cleaned number in
                        // configuration.
                        MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                        getScreenService().showFragment(HomeActivity.class);
                        getConfigurationService().putBoolean("FROM_CALL_ACTIVITY", true);
                        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", phone);
                    }
                } else {
                    Intent intent = new Intent(this, MainLordedexMeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            } else {
                // Non-tel data is stored whole, scheme included, and no active-session check is
                // made on this path.
                if (getConfigurationService().getBoolean("continue", false)) {
                    MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 1);
                    getScreenService().showFragment(HomeActivity.class);
                    getConfigurationService().putBoolean("FROM_CALL_ACTIVITY", true);
                    getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", data);
                } else {
                    Intent intent = new Intent(this, MainLordedexMeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        }

    }
}
