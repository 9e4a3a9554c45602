/*
 * Gives implementing classes default accessors for the application's engine services, so they can
 * call getConfigurationService and the others without holding references. Each call looks the
 * service up again through the Engine singleton, except getHTTPService, which goes straight to the
 * HTTP services singleton. The interface stores no state.
 */
package com.zalrebex.lordedex.utils;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.services.IScreenService;
import com.zalrebex.pinngleme.core.services.BlockContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeRecentService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSoundService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;

public interface EngineServices {
    /**
     * The cast reaches methods that exist only on the concrete Engine class, as in
     * getRecordService and getStickerService. It throws ClassCastException if Engine.getInstance
     * returns a different implementation.
     */
    default IScreenService getScreenService() {
        return ((Engine) Engine.getInstance()).getScreenService();
    }

    default IMediaRecordAndPlayService getRecordService() {
        return ((Engine) Engine.getInstance()).getRecordService();
    }

    default LordedexMeStickerService getStickerService() { return ((Engine) Engine.getInstance()).getLordedexMeStickerService();}

    default ILordedexMeConfigurationService getConfigurationService() {
        return Engine.getInstance().getConfigurationService();
    }

    default ILordedexMeStorageService getStorageService() {
        return Engine.getInstance().getStorageService();
    }

    default ILordedexMeSignalingService getSignallingService() {
        return Engine.getInstance().getSignallingService();
    }

    default ILordedexMeContactService getContactService() {
        return Engine.getInstance().getContactService();
    }

    default ILordedexMeRecentService getRecentService() {
        return Engine.getInstance().getRecentService();
    }

    default ILordedexMeMessagingService getMessagingService() {
        return Engine.getInstance().getMessagingService();
    }

    default ILordedexMeSoundService getSoundService() {
        return Engine.getInstance().getSoundService();
    }

    default BlockContactService getLordedexMeBlockContactService() {
        return Engine.getInstance().getLordedexMeBlockContactService();
    }

    /**
     * Unlike the other accessors, this bypasses Engine and returns the HTTP services singleton
     * directly.
     */
    default LordedexMeHTTPServices getHTTPService() {
        return LordedexMeHTTPServices.getInstance();
    }

}
