package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.core.services.LordedexMeBackgroundService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat backgrounds: the images kept in the backgrounds folder, with their thumbnails, for the
 * bucket of the current screen density.
 */
public class LordedexMeBackgroundServiceImpl extends LordedexMeBaseService implements LordedexMeBackgroundService {

    private static final String TAG = LordedexMeBackgroundServiceImpl.class.getCanonicalName();

    private final List<File> backgrounds = new ArrayList<>();
    private final List<File> thumbnails = new ArrayList<>();
    private String screenDestination;

    private static class InstanceHolder {
        private static final LordedexMeBackgroundServiceImpl instance = new LordedexMeBackgroundServiceImpl();
    }

    public static LordedexMeBackgroundServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

    /**
     * Makes sure the backgrounds folders exist.
     */
    @Override
    public void loadCheckingFile() {
        if (!LordedexMeFileUtils.checkFoldersExisting()) {
            LordedexMeLog.e(TAG, "backgrounds folders can't be created");
        }
    }

    @Override
    public void loadBackgroundThumbnails() {
        thumbnails.clear();
        thumbnails.addAll(LordedexMeFileUtils.getFileCount(LordedexMeStorageService.THUMB_BACKGROUNDS_DIR));
    }

    /**
     * Loads the backgrounds of the bucket for this screen destination.
     */
    @Override
    public void loadBackgroundByScreenDestination(String screenDestination) {
        this.screenDestination = screenDestination;
        loadCheckingFile();
        backgrounds.clear();
        backgrounds.addAll(LordedexMeFileUtils.getFileCount(LordedexMeStorageService.BACKGROUNDS_DIR + screenDestination));
        loadBackgroundThumbnails();
    }

    public List<File> getBackgrounds() {
        return backgrounds;
    }

    public List<File> getThumbnails() {
        return thumbnails;
    }

    public String getScreenDestination() {
        return screenDestination;
    }
}
