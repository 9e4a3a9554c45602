package com.zalrebex.lordedex.adapter.new_holders;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the link of a message's preview in the browser when the preview is tapped.
 */
public class OpenBrowserByUrl implements View.OnClickListener {

    private final String url;

    public OpenBrowserByUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser on the device: the tap does nothing
        }
    }
}
