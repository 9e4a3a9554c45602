/*
 * Static wrappers that forward setting reads and writes by key to the engine's storage service.
 */
package com.zalrebex.pinngleme.core.utils;

import com.zalrebex.pinngleme.LordedexMeEngine;

public class SoundVibrateHelperUtils {
        public static void setSettings(String key, String stringValue) {
                LordedexMeEngine.getInstance().getStorageService().setSettings(key, stringValue);
        }

        /**
         * The second argument is passed on as getBooleanSetting's default value.
         */
        public static boolean getSettings(String key, boolean isAddAccountEnabled) {
                return LordedexMeEngine.getInstance().getStorageService().getBooleanSetting(key, isAddAccountEnabled);
        }
}
