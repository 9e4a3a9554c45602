/*
 * Opens a place to get the app by walking a fixed list of four targets in order and starting a
 * view intent for the first one that launches. The targets are the store app's market scheme, the
 * Play web page, a second store's web page, and then a direct download of a package file. A target
 * is skipped when it is the second store's page and that store's app is not installed. A target is
 * also skipped when starting the intent throws, for example because no activity handles the
 * scheme.
 */
package com.zalrebex.lordedex.screens.update.PlayMarket;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.Arrays;
import java.util.List;

public class PlayMarketManager implements IPlayMarketManager {

    private final String TAG = this.getClass().getCanonicalName();
    private String MARKET_SHORT_URL;
    private String MARKET_LONG_URL;
    private String BAZAAR_URL;
    private String SITE_URL;
    private Context context;
    private List<String> url_list;


    @Override
    public void openPlayMarket() {

        // Order matters: the first target that starts without an exception ends the loop, so later
        // entries are reached only as fallbacks. If every target fails, nothing is shown and only
        // log lines remain.
        for(String s : url_list) {
            try {
                LordedexMeLog.d(TAG, "openPlayMarket, url = " + s);
                Uri uri = Uri.parse(s);

                if(s.equals(BAZAAR_URL)) {
                    boolean isInstalled = LordedexMeApplication.getInstance().
                            isPackageInstalled("com.farsitel.bazaar");
                    if(isInstalled) {
                        LordedexMeLog.d(TAG, "openPlayMarket, url is bazaar");
                    } else {
                        uri = null;
                    }
                }

                if (uri != null) {
                    LordedexMeLog.d(TAG, "openPlayMarket, uri is not null");
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                } else {
                    LordedexMeLog.d(TAG, "openPlayMarket, uri = null");

                }
            } catch (Exception e) {
                LordedexMeLog.d(TAG, "openPlayMarket, url exception");

            }
        }
    }




    public PlayMarketManager(Context context) {
        this.context = context;
        MARKET_SHORT_URL = "market://details?id=" + context.getPackageName();
        MARKET_LONG_URL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        BAZAAR_URL = "https://cafebazaar.ir/app/com.zalrebex.lordedex";
        SITE_URL = "http://203.0.113.10/release/20190712%20(368)/market/release/app-release.apk";
        url_list = Arrays.asList(MARKET_SHORT_URL,
                MARKET_LONG_URL,
                BAZAAR_URL,
                SITE_URL);
    }
}
