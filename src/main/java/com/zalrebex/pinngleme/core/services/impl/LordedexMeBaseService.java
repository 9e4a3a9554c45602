package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.services.ILordedexMeBaseService;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeNetworkService;
import com.zalrebex.pinngleme.core.services.ILordedexMeSignalingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;

/**
 * Base of the engine's services: the application context, and the other services reached through
 * the running engine.
 */
public abstract class LordedexMeBaseService implements ILordedexMeBaseService {

    protected Context context = LordedexMeApplication.getContext();

    public ILordedexMeStorageService getStorageService() {
        return LordedexMeEngine.getInstance().getStorageService();
    }

    public ILordedexMeConfigurationService getConfigurationService() {
        return LordedexMeEngine.getInstance().getConfigurationService();
    }

    public ILordedexMeContactService getContactService() {
        return LordedexMeEngine.getInstance().getContactService();
    }

    public ILordedexMeNetworkService getNetworkService() {
        return LordedexMeEngine.getInstance().getNetworkService();
    }

    public ILordedexMeSignalingService getSignallingService() {
        return LordedexMeEngine.getInstance().getSignallingService();
    }
}
