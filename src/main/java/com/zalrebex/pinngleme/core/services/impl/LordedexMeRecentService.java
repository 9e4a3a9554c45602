/*
 * Records call-history entries through the storage service and reads them back, either bucketed by
 * E.164 number into a map or folded into display groups for a list. A stored missed call also
 * bumps a per-number counter map kept through LordedexMeEngineUtils and increments the global
 * MISSED_CALLS_COUNT setting. When asked, it then sends the missed number as an Android broadcast
 * and through NotificationCenter. removeAll reverses the count side by zeroing that setting and
 * pushing a badge update before clearing storage. addRecent is synchronized, so two calls to it
 * cannot interleave their counter updates.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Intent;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;
import com.zalrebex.pinngleme.core.services.ILordedexMeRecentService;
import com.zalrebex.pinngleme.core.utils.LordedexMeBroadcastUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeDateTimeUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LordedexMeRecentService extends LordedexMeBaseService implements ILordedexMeRecentService {
    private final String TAG = LordedexMeRecentService.class.getCanonicalName();

    /**
     * Holder idiom: the JVM builds instance only when getInstance first touches this class, and
     * class initialization makes that construction happen once.
     */
    static private class InstanceHolder {
        static private final LordedexMeRecentService instance = new LordedexMeRecentService();
    }

    static public LordedexMeRecentService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The number is normalized to E.164 before storing, so later lookups through getE164Number
     * match the stored form. The storage result drives the rest: counters and notifications change
     * only for a MISSED entry that was actually stored, and the same result is returned. A null
     * recent returns false without touching storage.
     */
    @Override
    synchronized public boolean addRecent(LordedexMeRecent recent, boolean showNotification) {
        if (recent == null) return false;
        recent.setE164Number(LordedexMeEngineUtils.getE164(recent.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), true));
        Boolean r = getStorageService().addRecent(recent);
        if (recent.getStatus() == LordedexMeRecentStatus.MISSED) {
            if (r) {
                // per-number missed call counters
                Map<String, Integer> map = LordedexMeEngineUtils.loadMap(LordedexMeApplication.getContext());
                // Counters are keyed by the raw display number, not the E.164 form. Given a stored
                // map {A=2}, a missed call from A saves {A=3}, while one from B saves {A=2, B=1};
                // a fresh copy is filled and saved whole.
                if (map.keySet().size() > 0) {
                    Map<String, Integer> tMap = new HashMap<String, Integer>();
                    boolean add = false;
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        if (key.equals(recent.getDisplayNumber())) {
                            tMap.putAll(map);
                            tMap.put(key, map.get(key) + 1);
                            add = true;
                        }
                    }
                    if (!add) {
                        tMap.putAll(map);
                        tMap.put(recent.getDisplayNumber(), 1);
                    }
                    LordedexMeEngineUtils.saveMap(tMap, LordedexMeApplication.getContext());
                } else {
                    // With an empty map, this number's count starts at 1.
                    map.put(recent.getDisplayNumber(), 1);
                    LordedexMeEngineUtils.saveMap(map, LordedexMeApplication.getContext());
                }
                // Global missed-call total, read with a default of 0 and written back incremented,
                // so 4 becomes 5; removeAll resets it to 0.
                int count = getConfigurationService().getInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
                getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, ++count);
                if(showNotification) {
                    Intent intent = new Intent(LordedexMeConstants.MISSED_PUSH_NOTIFY);
                    // Both numbers drop their first character before being sent, so a display
                    // number "+15550100" travels as "15550100".
                    String displayNumber = recent.getDisplayNumber().substring(1, recent.getDisplayNumber().length());
                    String aliceNumber = null;
                    if (recent.getAliasNumber() != null) {
                        aliceNumber = recent.getAliasNumber().substring(1, recent.getAliasNumber().length());
                    } else {
                        // Without an alias, the extra carries a single space rather than null.
                        aliceNumber = " ";
                    }
                    intent.putExtra(LordedexMeConstants.MISSED_CALL_DISPLAY_NUMBER, displayNumber);
                    intent.putExtra(LordedexMeConstants.MISSED_CALL_ALIAS_NUMBER, aliceNumber);
                    // The same intent goes out twice: as a system broadcast and as the payload of
                    // an in-process NotificationCenter post.
                    LordedexMeApplication.getContext().sendBroadcast(intent);
                    NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.MISSED_PUSH_NOTIFY, intent);
                }
            }
        }
        return r;
    }


    @Override
    public boolean deleteRecentCallById(String id) {
        return getStorageService().deleteLordedexMeRecentByCallId(id);
    }

    @Override
    public LordedexMeRecent getRecentCallById(String id) {
        return getStorageService().getLordedexMeRecentByCallId(id);
    }

    @Override
    public void removeRecent(String id) {
        getStorageService().removeRecent(id);
    }

    @Override
    public void removeAll() {
        // The counter is zeroed and the badge observers are told before the stored entries are
        // deleted.
        LordedexMeEngine.getInstance().getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
        LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_RECENT_BADGE, "com.zalrebex.lordedex.ScreenRecent.badge", null);
        getStorageService().removeAllRecents();
    }

    @Override
    public List<LordedexMeRecent> getRecentHistory() {
        return getStorageService().getRecentHistory();
    }

    @Override
    public List<LordedexMeRecent> getConferanceRecentHistory() {
        return getStorageService().getConferanceRecentHistory();
    }

    @Override
    public Map<String, List<LordedexMeRecent>> getRecentGroupMap() {
        // Buckets the full history by E.164 number, keeping history order inside each list.
        // Entries with a null E.164 number share the null key, which HashMap allows. The map is
        // rebuilt from storage on every call.
        Map<String, List<LordedexMeRecent>> recentMap = new HashMap<String, List<LordedexMeRecent>>();
        List<LordedexMeRecent> recentList = LordedexMeEngine.getInstance().getRecentService().getRecentHistory();
        for (LordedexMeRecent recent : recentList) {
            if (!recentMap.containsKey(recent.getE164Number())) {
                List<LordedexMeRecent> tempList = new ArrayList<LordedexMeRecent>();
                tempList.add(recent);
                recentMap.put(recent.getE164Number(), tempList);
            } else {
                List<LordedexMeRecent> tempList = recentMap.get(recent.getE164Number());
                tempList.add(recent);
                recentMap.put(recent.getE164Number(), tempList);
            }
        }
        return recentMap;
    }

    @Override
    public List<LordedexMeRecent> getRecentByPhone(String phone) {
        // Builds the whole map for one lookup. Returns null when the phone, which must be in the
        // E.164 form used as key, has no entries.
        return getRecentGroupMap().get(phone);
    }

    /**
     * Folds the history, in the order storage returns it, into groups of adjacent entries with the
     * same number, using E.164 where present and the display number otherwise. Only neighbours
     * merge: numbers A, A, B, A give three groups, namely A with two entries, then B, then A
     * again. Each new group takes its display number, status and date from its first entry.
     */
    @Override
    public List<LordedexMeRecentGroup> getRecentGroupList(boolean isGroupChat) {
        String number;
        List<LordedexMeRecentGroup> archive = new ArrayList<LordedexMeRecentGroup>();
        List<LordedexMeRecent> recentList = LordedexMeEngine.getInstance().getRecentService().getRecentHistory();
        LordedexMeRecentGroup tempRecentGroup = null;
        Date lastMessageDate = null;
        String zipCode = LordedexMeEngineUtils.getZipCode();
        String currentDisplayerNumber = null;
        for (LordedexMeRecent recentModel : recentList) {
            if (recentModel.getE164Number() == null) {
                number = recentModel.getDisplayNumber();
            } else {
                number = recentModel.getE164Number();
            }
            int size = archive.size();
            if (tempRecentGroup == null) {
                tempRecentGroup = createNewGroup(number, recentModel);
                lastMessageDate = new Date(recentModel.getStartTime());
            } else {
                // Set once, from the first group, when the second entry arrives. A group display
                // number containing "gid" is compared as it stands instead of being converted to
                // E.164.
                if (currentDisplayerNumber == null) {
                    boolean b = tempRecentGroup.getDisplayNumber().contains("gid");
                    currentDisplayerNumber = tempRecentGroup.getDisplayNumber();
                    if (!b) {
                        currentDisplayerNumber = LordedexMeEngineUtils.getE164(currentDisplayerNumber, zipCode, true);
                    }
                } 
                Date currentMessageDate = new Date(recentModel.getStartTime());
                int lastMessageDay = lastMessageDate.getDay();
                int currentMessageDay = currentMessageDate.getDay();
                // A match continues the most recent group, which is always the last element of
                // archive.
                if(number !=null && number.equals(currentDisplayerNumber)) {
                	tempRecentGroup = archive.get(size - 1);
                } else {
                	 tempRecentGroup = createNewGroup(number, recentModel);
                     archive.add(tempRecentGroup);
                     lastMessageDate = new Date(recentModel.getStartTime());
                     // From here on, the comparison key is the E.164 form of the new group's
                     // display number.
                     currentDisplayerNumber = LordedexMeEngineUtils.getE164(tempRecentGroup.getDisplayNumber(), zipCode, true);
                }
            }

            LordedexMeRecentStatus status = recentModel.getStatus();
            tempRecentGroup.addRecent(recentModel); 
            // An unnamed entry borrows the contact name found for the group's display number. The
            // group then takes the name of each entry in turn, so the last entry of a run decides
            // it, even when that name is null.
            if (recentModel.getDisplayName() == null) {
                LordedexMeContact contact = LordedexMeEngine.getInstance().getContactService().getContactFromMap(tempRecentGroup.getDisplayNumber());
                if (contact != null && (contact != null && contact.getName() != null)) {
                    recentModel.setDisplayName(contact.getName());
                }
            }
            tempRecentGroup.setDisplayName(recentModel.getDisplayName());
            // The first group is appended only here, after its first entry is added; every later
            // group is appended when it is created.
            if (archive.isEmpty()) {
                archive.add(tempRecentGroup);
            }
        }
        return archive;
    }

    /**
     * Builds a group from recentModel's display number, status and start time, and pre-formats
     * that time for the history list. The group starts with no entries; the caller adds
     * recentModel itself.
     */
    @Override
    public LordedexMeRecentGroup createNewGroup(String number, LordedexMeRecent recentModel) {
        LordedexMeRecentGroup tempRecentGroup;
        tempRecentGroup = new LordedexMeRecentGroup();
        tempRecentGroup.setDisplayNumber(recentModel.getDisplayNumber());
        tempRecentGroup.setStatus(recentModel.getStatus());
        tempRecentGroup.setDate(recentModel.getStartTime());
        String dateForConversationHistory = LordedexMeDateTimeUtils.getDateForConversationHistory(tempRecentGroup.getDate(), LordedexMeApplication.getContext());
        tempRecentGroup.setDateString(dateForConversationHistory);
        return tempRecentGroup;
    }

    @Override
    public LordedexMeRecent getRecentInfo() {
        return null;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }

}
