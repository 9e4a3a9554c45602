/*
 * Gives the update screen one object for both of its jobs: opening a store page to get a newer
 * build, and saving or reading the version code kept for the update. It holds no logic of its own;
 * each method forwards to a PlayMarketManager or a SaveVersionCodeForUpdate built in the
 * constructor.
 */
package com.zalrebex.lordedex.screens.update;

import android.content.Context;

import com.zalrebex.lordedex.screens.update.PlayMarket.IPlayMarketManager;
import com.zalrebex.lordedex.screens.update.PlayMarket.PlayMarketManager;
import com.zalrebex.lordedex.screens.update.SaveVersionCodeForUpdate.ISaveVersionCodeForUpdate;
import com.zalrebex.lordedex.screens.update.SaveVersionCodeForUpdate.SaveVersionCodeForUpdate;

public class ActivityPresenter implements IPlayMarketManager,
    ISaveVersionCodeForUpdate {

    private IPlayMarketManager playMarketManager;
    private ISaveVersionCodeForUpdate updateSaveData;


    public ActivityPresenter(Context context) {
        playMarketManager = new PlayMarketManager(context);
        updateSaveData = new SaveVersionCodeForUpdate();
    }

    @Override
    public void openPlayMarket() {
        playMarketManager.openPlayMarket();
    }

    @Override
    public void setVersionCodeForUpdate(int code) {
        updateSaveData.setVersionCodeForUpdate(code);
    }

    @Override
    public int getVersionCodeForUpdate() {
        return updateSaveData.getVersionCodeForUpdate();
    }
}
