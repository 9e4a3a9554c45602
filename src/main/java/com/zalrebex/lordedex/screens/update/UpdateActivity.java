/*
 * Shows the update screen: it reads an optional version code from the starting intent, saves it
 * through the presenter, and lets a button open the store page.
 */
package com.zalrebex.lordedex.screens.update;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class UpdateActivity extends AppCompatActivity
    implements View.OnClickListener {

    public final String TAG = this.getClass().getCanonicalName();
    private ActivityPresenter presenter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LordedexMeLog.d(TAG, "UpdateActivity onCreate");
        setContentView(R.layout.activity_update_version);

        int this_version;
        // -1 marks a missing extra, so a launch without VERSION leaves any earlier stored code
        // untouched.
        this_version = getIntent().getIntExtra(VERSION, -1);

        LordedexMeLog.d(TAG, "UpdateActivity this_version = " + this_version);

       presenter = new ActivityPresenter(this);

        // store the version code passed in the intent, if any
        if (this_version != -1) {
            presenter.setVersionCodeForUpdate(this_version);
        }

        findViewById(R.id.open_play_market).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        if ( v.getId() == R.id.open_play_market) {
            presenter.openPlayMarket();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so Back leaves
        // the app instead of returning to the screen that opened this one.
        finishAffinity();
    }


    public static final String VERSION  = "versionCode";
}
