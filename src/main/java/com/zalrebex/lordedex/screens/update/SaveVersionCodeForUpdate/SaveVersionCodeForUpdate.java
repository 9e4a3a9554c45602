/*
 * Persists one integer, the version code tied to an update prompt, under a fixed key in the app's
 * configuration service, and reads it back.
 */
package com.zalrebex.lordedex.screens.update.SaveVersionCodeForUpdate;

import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class SaveVersionCodeForUpdate implements ISaveVersionCodeForUpdate{

    public final String TAG = this.getClass().getCanonicalName();

    private final String UPDATE_VERSION = "UPDATE_VERSION";

    public SaveVersionCodeForUpdate() {

    }

    @Override
    public void setVersionCodeForUpdate(int code) {
        LordedexMeLog.d(TAG, "save versionCode = " + code);
        LordedexMeConfigurationService.getInstance().putInt(UPDATE_VERSION, code);
        LordedexMeConfigurationService.getInstance().commit();
    }

    @Override
    public int getVersionCodeForUpdate() {
        LordedexMeLog.d(TAG, "get versionCode");
        // Returns -1 when nothing has been stored under the key, matching the interface contract.
        return  LordedexMeConfigurationService.getInstance().getInt(UPDATE_VERSION, -1);
    }
}
