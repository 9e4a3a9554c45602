/*
 * Declares the recent history: adding with a move-to-top flag, and deletion by id or jid. It also
 * lists recents overall, for conferences or by phone, and groups them into LordedexMeRecentGroup
 * lists or a map of lists keyed by string.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;

import java.util.List;
import java.util.Map;

public interface ILordedexMeRecentService extends ILordedexMeBaseService {
    /**
     * The needMoveTop flag is set by the caller on each add.
     */
    boolean addRecent(LordedexMeRecent recent, boolean needMoveTop);
    boolean deleteRecentCallById(String ids);
    LordedexMeRecent getRecentInfo();
    List<LordedexMeRecent> getConferanceRecentHistory();
    List<LordedexMeRecent> getRecentHistory();
    List<LordedexMeRecent> getRecentByPhone(String number);
    LordedexMeRecent getRecentCallById(String id);
    void removeRecent(String recentJid);
    void removeAll();
    Map<String, List<LordedexMeRecent>> getRecentGroupMap();
    LordedexMeRecentGroup createNewGroup(String phone, LordedexMeRecent recent);
    /**
     * The havePhone flag is the only input; the grouping takes no phone argument here.
     */
    List<LordedexMeRecentGroup> getRecentGroupList(boolean havePhone);
}
