/*
 * Decides where a message's media is kept by checking rules in a fixed order. A null message is
 * never saved, and an explicit save option other than DONT_SAVE wins outright. After that, the
 * message type and whether it came from a group or channel choose CACHE, STORAGE or DONT_SAVE.
 */
package com.zalrebex.lordedex.utils;

import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;

public class StorageManager {

    public static SAVE_OPTIONS getStorage(LordedexMeMessage message) {
        if (message == null)
            return SAVE_OPTIONS.DONT_SAVE;

        if (message.getSaveOptions() != SAVE_OPTIONS.DONT_SAVE)
            return message.getSaveOptions();

        if (message.getMsgType() == LordedexMeMessage.MessageType.VIDEO) {
            if (message.isFromGroup() || message.isFromChanel())
                return SAVE_OPTIONS.CACHE;
            return SAVE_OPTIONS.STORAGE;
        }
        // Music files skip this branch and, like any type not listed here, fall through to
        // DONT_SAVE unless they carried an explicit option.
        if (message.getMsgType() == LordedexMeMessage.MessageType.FILE && !message.isMusicFile()) {
            return SAVE_OPTIONS.CACHE;
        }

        if (message.getMsgType() == LordedexMeMessage.MessageType.VOICE) return SAVE_OPTIONS.CACHE;
        if (message.getMsgType() == LordedexMeMessage.MessageType.IMAGE) {
            if (message.isFromGroup() || message.isFromChanel()) {
                return SAVE_OPTIONS.CACHE;
            } else {
                return SAVE_OPTIONS.STORAGE;
            }
        } 

        return SAVE_OPTIONS.DONT_SAVE;
    }
}
