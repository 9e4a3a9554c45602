/*
 * Refreshes the stored audio processing settings on a background thread. It reads the cached
 * serialized settings from the configuration service and asks the HTTP service for settings newer
 * than their updateTs. A successful result is stored and pushed to the wrapper. When the fetch
 * yields nothing and nothing was cached, device defaults from AudioSettingsUtils are stored
 * instead.
 */
package com.zalrebex.pinngleme.core.utils;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.ILordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;

public class AudioSettingsUpdateThread extends Thread {

    final static String TAG = AudioSettingsUpdateThread.class.getCanonicalName();

    public AudioSettingsUpdateThread() {
        super("AudioSettingsUpdateThread");
    }

    @Override
    public void run() {
        ILordedexMeConfigurationService configurationService = LordedexMeEngine.getInstance().getConfigurationService();
        String setting = configurationService.getString("AUDIO_SETTINGScom.beint.lordedex.core.c.b", null);
        // Timestamp sent when nothing is cached; a cached entry replaces it with its own updateTs.
        long updateTs = 116;
        AudioProcessSettings currentAudioSettings = null;
        if(setting != null) {
            currentAudioSettings = AudioProcessSettings.deserialize(setting);
            updateTs = currentAudioSettings.updateTs;
        }
        AudioProcessSettings newAudioSettings = null;
        try {
            ServiceResult<AudioProcessSettings> res = LordedexMeHTTPServices.getInstance().getAudioSettings(updateTs);
            if(res != null && res.isOk()) {
                newAudioSettings = res.getBody();
            }
        } catch (Exception e) {
            // The failure is logged and swallowed, so the fallback branch below still runs.
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        if(newAudioSettings != null) {
            LordedexMeEngine.getInstance().getConfigurationService().putString("AUDIO_SETTINGScom.beint.lordedex.core.c.b", AudioProcessSettings.serialize(newAudioSettings), true);
            LordedexMeWrapper.updateAudioSettings(newAudioSettings);
        } else if(currentAudioSettings == null){
            LordedexMeEngine.getInstance().getConfigurationService().putString("AUDIO_SETTINGScom.beint.lordedex.core.c.b", AudioProcessSettings.serialize(AudioSettingsUtils.getAudioSettings()), true);
        }
    }


}
