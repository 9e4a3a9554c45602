/*
 * Scans a QR code as soon as the activity opens and sends its contents to the server with the
 * stored account identity. onCreate starts the ZXing scanner and onActivityResult receives its
 * result. makeQRcodeRequest sends the request on a new thread, then posts back to the main looper,
 * either to log an analytics event and close, or to show an error dialog that closes on OK. Null
 * contents close the activity at once; empty contents start the thread, which returns without
 * sending anything or closing.
 */
package com.zalrebex.lordedex.screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;

public class CaptureCameraActivity extends AppModeNotifierActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment-host layout is used only for its toolbar; the scanner itself runs as a
        // separate activity.
        setContentView(R.layout.base_fragment_activity);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.web_desk_scan_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        IntentIntegrator integrator = new IntentIntegrator(this);
        // No beep, rotation is allowed, and the scan result includes a saved barcode image.
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(true);
        // Starts the scanner activity for a result, which arrives in onActivityResult.
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
       if(intent == null) finish();
        // Returns null for request codes that are not the integrator's, and those go to the
        // superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            // Null contents, as from a cancelled scan, send nothing and close this activity.
            if(scanResult.getContents() != null) makeQRcodeRequest(scanResult.getContents());
            else finish();

        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu item) {
        // Nothing is inflated, so the menu is empty, but the up button still reaches
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes only when back() reports an empty back stack after its pop.
                if (back()) finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops one back-stack entry if there is any, then reports whether the count is zero.
     * popBackStack is asynchronous, so right after popping a single entry the count can still read
     * 1 and this returns false. This class pushes no entries itself.
     */
    public boolean back() {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
        }
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    private void makeQRcodeRequest(String qrcodeID) {
        // Network I/O runs on a new thread; all UI work is posted back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty id returns without posting anything, so the activity stays open.
                if(LordedexMeStringUtils.isNullOrEmpty(qrcodeID)) return;
                // The stored identity and password are read on every request, with defaults when
                // absent.
                String identity = getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
                String password = getConfigurationService().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", "PASSWORD_PLACEHOLDER");
                // Stays null if sendQR throws an IOException, and the main-thread block treats
                // null as failure.
                ServiceResult<String> res  = null;
                try {
                    res = LordedexMeHTTPServices.getInstance().sendQR(qrcodeID, identity, password, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LordedexMeApplication.getMainHandler();
                // Copied into an effectively final local so the anonymous Runnable can capture it.
                ServiceResult<String> finalRes = res;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                       if(finalRes != null && finalRes.isOk()) {
                           AnalyticsEvents.getInstance().logEvent("QR_CODE_SCAN");
                           back();
                           finish();
                        } else {
                            // A null or not-OK result shows an error dialog whose button closes
                            // the activity.
                            AlertDialogUtils.showAlertWithMessage(CaptureCameraActivity.this, R.string.web_desk_qr_scan_err_title,R.string.web_desk_qr_scan_err_text, R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    back();
                                    finish();
                                }

                            }, false);
                       }
                    }
                });
            }
        }).start();
    }
}
