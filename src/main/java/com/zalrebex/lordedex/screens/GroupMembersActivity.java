/*
 * Hosts one GroupChatContactsInfoScreen listing the group passed in the launch intent, under a
 * toolbar with an up arrow. onCreate reuses a restored fragment or adds a new one, and keeps it
 * for the key and menu handlers. Back and up first close the fragment's open list; otherwise they
 * pop the fragment back stack and leave only when back() reports it empty.
 */
package com.zalrebex.lordedex.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.groupchat.GroupChatContactsInfoScreen;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;

/**
 * Screen shows list of group members
 */
public class GroupMembersActivity extends AppModeNotifierActivity{

    GroupChatContactsInfoScreen groupChatContactsInfoScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_fragment_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.info_title);

        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();

        // Null when the extra is absent; it is handed to the fragment as is.
        LordedexMeRecentGroup group = (LordedexMeRecentGroup)intent.getSerializableExtra("com.zalrebex.lordedex.EXTRA_RECENT_GROUP");

        Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.main_layout_general);
        // After recreation the fragment manager has already restored the fragment. Reusing it and
        // returning avoids stacking a second copy in the same container, so only the group has to
        // be set again.
        if (restoredFragment instanceof GroupChatContactsInfoScreen) {
            groupChatContactsInfoScreen = (GroupChatContactsInfoScreen) restoredFragment;
            groupChatContactsInfoScreen.setLordedexMeRecentGroup(group);
            return;
        }

        GroupChatContactsInfoScreen tabletGroupChatContactsInfoScreen = new GroupChatContactsInfoScreen();
        tabletGroupChatContactsInfoScreen.setLordedexMeRecentGroup(group);

        getSupportFragmentManager().beginTransaction().add(R.id.main_layout_general, tabletGroupChatContactsInfoScreen).commitAllowingStateLoss();
        // Runs the add now rather than later, so the fragment is attached by the time onCreate
        // returns.
        getSupportFragmentManager().executePendingTransactions();

        groupChatContactsInfoScreen = tabletGroupChatContactsInfoScreen;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even though nothing is inflated; the up arrow is handled
        // in onOptionsItemSelected.
        return true;
    }


    public GroupChatContactsInfoScreen getGroupChatContactsInfoScreen() {
        return  groupChatContactsInfoScreen;
    }

    @Override
    public boolean processKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getGroupChatContactsInfoScreen().isListShown()) {
            getGroupChatContactsInfoScreen().closeButtonClickHandler();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes back while back() reports entries left, and lets it through once the stack
            // is empty.
            return !back();
        }
        // Only reached for keys other than back, so this is always false.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getGroupChatContactsInfoScreen().isListShown()) {
                getGroupChatContactsInfoScreen().closeButtonClickHandler();
            } else {

                if (back()) {
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops at most one entry, then returns true only when no entries remain. With an empty stack
     * nothing is popped and the result is true.
     */
    public boolean back() {

        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
        }
        int count = getSupportFragmentManager().getBackStackEntryCount();

        return (count == 0);
    }
}
