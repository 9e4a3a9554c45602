/*
 * Builds the virtual-numbers page URL off the main thread with the screen's
 * generateVirtualNumbersUrl, then opens it on the main thread in WebViewActivity under the
 * virtual-numbers title. Nothing opens when the URL is null, meaning no context or no stored
 * cookie, or when the screen is no longer attached to an activity.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.webview.WebViewActivity;

class VirtualNumbersTask extends AsyncTask<Void, Void, String> {
    final ScreenTabMore screen;

    VirtualNumbersTask(final ScreenTabMore screen) {
        super();
        this.screen = screen;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return screen.generateVirtualNumbersUrl(screen.getContext());
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        // The screen may have been detached while the URL was built, so the activity is checked
        // here and not earlier.
        Activity activity = screen.getActivity();
        if (url != null && activity != null) {
            final Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("WEB_VIEW_TITLE", screen.getString(R.string.virtual_numbers_text));
            intent.putExtra("WEB_VIEW_LINK", url);
            activity.startActivity(intent);
        }
    }
}
