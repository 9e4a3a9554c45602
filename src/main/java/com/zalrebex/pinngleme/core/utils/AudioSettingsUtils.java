/*
 * Chooses audio processing settings for the running handset and reads back the copy cached in
 * configuration. The device-specific table is the fallback that getCurrentAudioSettings and
 * AudioSettingsUpdateThread use when no server-provided settings are stored.
 */
package com.zalrebex.pinngleme.core.utils;

import android.os.Build;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.http.AudioProcessSettings;

public class AudioSettingsUtils {

    /**
     * Walks one if/else chain and returns on the first match, so earlier entries win over later
     * ones. Device names are checked first, then model names, then a few mixed checks, then the
     * LGE brand and Q391, and finally a fallback keyed on API level. Each call builds a new
     * object.
     */
    public static AudioProcessSettings getAudioSettings() {


        // The values are lowercased here, and equalsIgnoreCase is used below as well, so the
        // mixed-case literals match regardless of how the build reports them.
        String model = Build.MODEL.toLowerCase();
        String device = Build.DEVICE.toLowerCase();
        String brand = Build.BRAND.toLowerCase();

        // This block of checks matches Build.DEVICE. Every hit here returns the no-argument
        // settings.
        if ("GT-S7562".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SCH-I415".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-S5300".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-S6102".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-I9070".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        }  else if ("GT-I9100".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SCH-I415".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SCH-I425".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SCH-I535".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SPH-D710".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-I9300".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SAMSUNG-SGH-I747".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SPH-L710".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SPH-D710".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SGH-T999".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-I8190".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SAMSUNG-SGH-I337".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-N7000".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-N7100".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-N7105".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("SGH-T889".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-P3100".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-P7500".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-P7510".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("GT-I915".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("C6903".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("HTC One".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("MI 4W".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("huawei p7-l10".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("sm-g900h".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("sm-n900".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("D6633".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("D6603".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("D6503".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("kingdom_row".equalsIgnoreCase(device)) {
            return new AudioProcessSettings();
        } else if ("hammerhead".equalsIgnoreCase(device)) {
            // Only this entry and 6037K use the three-argument form, and both pass the same
            // values.
            return new AudioProcessSettings(true, 5, 3);
        } else if ("Nexus 4".equalsIgnoreCase(model)) {
            return new AudioProcessSettings(3, 5, 2, 2, 167, 25, 0, 0, 3, 3);
        } else if ("nexus 6".equalsIgnoreCase(model)) {
            return new AudioProcessSettings();
        } else if ("6037K".equalsIgnoreCase(model)) {
            return new AudioProcessSettings(true, 5, 3);
        } else if ("LGE".equalsIgnoreCase(brand)) {
            return new AudioProcessSettings(3, 5, 7, 3);
        } else if ("Q391".equalsIgnoreCase(device)) {
            return new AudioProcessSettings(3, 5, 3, 3);
        } else {
            // Unmatched handsets on API 22 (LOLLIPOP_MR1) or later get the first set of values.
            // Older ones get the same values as Q391.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                return new AudioProcessSettings(2, 4, 2, 2);
            } else {
                return new AudioProcessSettings(3, 5, 3, 3);
            }
        }
    }

    /**
     * Prefers the serialized copy stored under the shared configuration key, which
     * AudioSettingsUpdateThread writes. The table above is used only when that key is absent, and
     * nothing is written back here.
     */
    public static AudioProcessSettings getCurrentAudioSettings() {

        String setting = LordedexMeEngine.getInstance().getConfigurationService().getString("AUDIO_SETTINGScom.beint.lordedex.core.c.b", null);
        if (setting != null) {
            return AudioProcessSettings.deserialize(setting);
        }


        return getAudioSettings();
    }

}
