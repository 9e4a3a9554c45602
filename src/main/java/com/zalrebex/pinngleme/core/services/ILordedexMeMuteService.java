/*
 * Declares muting for conversations. It covers muting with a Mute.MuteType, unmuting, and a
 * mute-check timer that starts for one conversation or with no argument and then stops. It also
 * looks up the mute type or Mute record by conversation or jid.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;

public interface ILordedexMeMuteService extends ILordedexMeBaseService {

    boolean muteConversation(LordedexMeConversation conv, Mute.MuteType menuMuteType);

    void startMuteCheckTimer(LordedexMeConversation conv);

    void startMuteCheckTimer();

    void stopMuteCheckTimer();

    boolean unMuteConversation(LordedexMeConversation conv);

    Mute.MuteType getMutedType(LordedexMeConversation conv);

    Mute.MuteType getMutedType(String jid);

    Mute getMute(LordedexMeConversation conv);

    Mute getMute(String fullJid);

}
