/*
 * Enum of four keys for additional gallery settings, such as image path.
 */
package com.zalrebex.lordedex.screens.sms.gallery.enums;

public enum AdditionalSettingsKeys {
    IMAGE_PATH,
    PHOTOS,
    VIDEOS,
    VIDEO_ITEM,
}
