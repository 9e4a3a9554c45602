package com.zalrebex.lordedex.screens.update.SaveVersionCodeForUpdate;

public interface ISaveVersionCodeForUpdate {

    /**
     * set versionCode
     */
    public void setVersionCodeForUpdate(int code);

    /**
     * get versionCode
     *
     * @return the stored versionCode, or -1 if none
     */
    public int getVersionCodeForUpdate();

}
