/*
 * Shows a fixed device-not-supported layout. Pressing back calls finishAffinity, which closes this
 * activity and the activities below it in the task that share its affinity.
 */
package com.zalrebex.lordedex.screens;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrebex.lordedex.R;

public class ArchNotSupportedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_not_supported);
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
