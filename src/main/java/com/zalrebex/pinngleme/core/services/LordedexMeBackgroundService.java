/*
 * Declares three loading calls; one takes a screen-destination string as its selector.
 */
package com.zalrebex.pinngleme.core.services;

public interface LordedexMeBackgroundService extends ILordedexMeBaseService {
    void loadCheckingFile();
    void loadBackgroundThumbnails();
    void loadBackgroundByScreenDestination(String screenDestination);
}
