package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.services.ILordedexMeBaseService;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;

/**
 * Base of the engine's services: each reaches the other services through the running engine.
 */
public abstract class LordedexMeBaseService implements ILordedexMeBaseService {

    public ILordedexMeStorageService getStorageService() {
        return LordedexMeEngine.getInstance().getStorageService();
    }

    public ILordedexMeConfigurationService getConfigurationService() {
        return LordedexMeEngine.getInstance().getConfigurationService();
    }
}
