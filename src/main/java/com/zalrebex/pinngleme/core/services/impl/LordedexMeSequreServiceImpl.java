/*
 * Turns a timestamp from LordedexMeWrapper.getEncriptionKey into a key string. The boolean picks
 * the new (true) or last (false) value, which is treated as seconds and scaled by 1000 to
 * milliseconds before formatting. In the SimpleDateFormat pattern, "mm" is minute-of-hour and "hh"
 * is the 12-hour hour. The text therefore reads day, minute, year, hour, minute, second, minute:
 * 16 digits in the default time zone. start and stop both report false.
 */
package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.core.services.LordedexMeSequreService;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LordedexMeSequreServiceImpl extends LordedexMeBaseService implements LordedexMeSequreService {
    String key;

    @Override
    public String getCurrentKey() {
        return getLastFileModifyDate();
    }

    @Override
    public String getNewKey() {
        return getNewFileModifyDate();
    }

    @Override
    public void setCurrentKey(String key) {
        this.key = key;
    }

    private String getNewFileModifyDate() {
        long lastModified = LordedexMeWrapper.getEncriptionKey(true);
        Date d = new Date(lastModified * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("ddmmyyyyhhmmssmm");
        return sdf.format(d);
    }

    private String getLastFileModifyDate() {
        long lastModified = LordedexMeWrapper.getEncriptionKey(false);
        Date d = new Date(lastModified * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("ddmmyyyyhhmmssmm");
        return sdf.format(d);
    }

    @Override
    public boolean start() {
        return false;
    }

    @Override
    public boolean stop() {
        return false;
    }
}
