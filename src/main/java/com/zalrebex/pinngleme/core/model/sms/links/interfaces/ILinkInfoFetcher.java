/*
 * Contract for a fetcher that takes a message link and reports back through a FetchURICallback.
 */
package com.zalrebex.pinngleme.core.model.sms.links.interfaces;

import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;

public interface ILinkInfoFetcher {
    String TAG = ILinkInfoFetcher.class.getCanonicalName();

    void FetchWebsiteDataFunction(MessageLink linkToSave, FetchURICallback callback);
}
