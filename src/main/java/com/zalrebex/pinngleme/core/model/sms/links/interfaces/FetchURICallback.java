/*
 * Callback that receives a message link together with a Bitmap image for it.
 */
package com.zalrebex.pinngleme.core.model.sms.links.interfaces;

import android.graphics.Bitmap;

import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;

public interface FetchURICallback {
    void callback(MessageLink linkToSave, Bitmap img);
}
