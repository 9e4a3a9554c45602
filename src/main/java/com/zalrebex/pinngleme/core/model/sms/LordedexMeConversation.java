/*
 * Holds one chat list entry and fills it from the current row of a conversation cursor, as a
 * one-to-one chat from a bare number, or as a one-to-one chat tied to a known contact. Group
 * status follows the attached LordedexMeGroup object rather than the stored group id, so which
 * constructor built the object decides what isGroup reports. The conversation jid is the shared
 * key: getE164number and getSID both derive from it, and isPersonal compares the number it yields
 * with the registered user id. Members are gathered in a jid-keyed map, and compareTo orders
 * entries by last message id.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.database.Cursor;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A chat list entry, built either from a conversation cursor row or through createSingleChat and
 * createSingleChatWithContact. It counts as a group exactly when lordedexMeGroup is set, and its
 * type defaults to CHAT_CONTACTS.
 */
public class LordedexMeConversation implements Serializable, Comparable<LordedexMeConversation>, ObjectType {
    /**
     * Kept apart from the single lordedexMeMessages below; neither constructor fills either one,
     * so both stay null until a setter is called.
     */
    private List<LordedexMeMessage> lordedexMeMessagesList;
    private LordedexMeMessage lordedexMeMessages;
    private LordedexMeGroup lordedexMeGroup;
    private boolean isSystemMessage = false;
    private long conversationFildId;
    /**
     * Boxed so it can be null: a default-constructed object and setGroupId(Long) with null leave
     * it so, while both cursor constructors store a primitive value read from the row.
     */
    private Long groupId;
    private LordedexMeContact lordedexMeContact;
    private String conversationJid;
    private long lastUpdateDate;
    private String incompleteText;
    private String backgroundPath;
    private Long lastMessageId;
    private String lastMsgId;
    private long lastMsgDate;
    private String displayNumber;
    private String displayName;
    private String channelLink;
    /**
     * Read from c_unread_msg_count by the one-argument constructor only; unreadSms below is a
     * separate counter that changes only through setUnreadSmsCount.
     */
    private int unreadCount;
    private boolean isChannel;
    private boolean isInfo;
    private boolean pinned;
    private long pinnedDate;
    private boolean sync;
    /**
     * Set to true by both create methods; the cursor constructors leave it false.
     */
    private boolean complete;
    /**
     * No constructor or create method touches it; only setNew changes it.
     */
    private boolean isNew;
    /**
     * Primitive, so it is 0 until a contact is attached; the getter boxes it and setContactExtId
     * unboxes, so passing null there throws NullPointerException.
     */
    private long contactExtId;
    private int unreadSms;
    private String e164number;
    /**
     * Keyed by member jid; putting a second contact under an existing key replaces the first.
     */
    private Map<String, LordedexMeContact> members = new HashMap<>();
    /**
     * Starts at the moment of construction, not at any message time.
     */
    private Date displayDate = new Date();
    private Mute currentMute;
    private boolean isDeleted = false;
    /**
     * Returned by getType; no constructor changes it.
     */
    private ObjTypesEnum objTypesEnum = ObjTypesEnum.CHAT_CONTACTS;

    public LordedexMeConversation() {
    }

    /**
     * Reads the row the cursor is currently on without moving or closing it, so the caller
     * positions the cursor first and keeps ownership of it.
     */
    public LordedexMeConversation(Cursor cursor) {
        int conversationFildIdCoulmn = cursor.getColumnIndex("c_conversation_id");
        int incompleteTextCoulmn = cursor.getColumnIndex("c_incomplete_text");
        int backgroundCoulmn = cursor.getColumnIndex("c_background");
        int lastMessageIdCoulmn = cursor.getColumnIndex("c_last_message_id");
        int lastUpdateDateCoulmn = cursor.getColumnIndex("c_last_update_date");
        int infoStateCoulmn = cursor.getColumnIndex("c_info_state");
        int groupIdCoulmn = cursor.getColumnIndex("c_group_id");
        int conversatinJIDCoulmn = cursor.getColumnIndex("c_conversation_jid");
        int conversationPinnedCoulmn = cursor.getColumnIndex("c_conv_pinned");
        int conversationPinnedDataCoulmn = cursor.getColumnIndex("c_conv_pin_date");
        int syncCoulmn = cursor.getColumnIndex("c_sync");
        int isDeletdCoulmn = cursor.getColumnIndex("c_is_deleted");
        int unreadMsgCountCoulmn = cursor.getColumnIndex("c_unread_msg_count");
        setConversationFildId(cursor.getLong(conversationFildIdCoulmn));
        setIncompleteText(cursor.getString(incompleteTextCoulmn));
        setBackgroundPath(cursor.getString(backgroundCoulmn));
        setLastMessageId(cursor.getLong(lastMessageIdCoulmn));
        setLastUpdateDate(cursor.getLong(lastUpdateDateCoulmn));
        setGroupId(cursor.getLong(groupIdCoulmn));
        // Only the value 1 marks an info entry; 0, 2 or any other number gives false.
        setInfo(1 == cursor.getInt(infoStateCoulmn));
        setConversationJid(cursor.getString(conversatinJIDCoulmn));
        setPinnedDate(cursor.getLong(conversationPinnedDataCoulmn));
        // groupId was assigned from the cursor just above, so unboxing it here never meets null.
        // The same row is passed to LordedexMeGroup, so a query returning group rows must also
        // carry the columns that constructor reads.
        if (getGroupId() > 0) {
            setLordedexMeGroup(new LordedexMeGroup(cursor));
        }
        setUnreadCount(cursor.getInt(unreadMsgCountCoulmn));
        // Any non-zero value counts as true here and for sync and deleted below, unlike the info
        // state above.
        setPinned(cursor.getInt(conversationPinnedCoulmn) != 0);
        sync = cursor.getInt(syncCoulmn) != 0;
        setDeleted(cursor.getInt(isDeletdCoulmn) == 0 ? false : true);
    }

    /**
     * With forNotSyncChat true only the group id, jid and sync flag are read. With false, the same
     * columns as the one-argument constructor are read except the unread count, and no
     * LordedexMeGroup is attached, so isGroup returns false even when c_group_id is positive.
     */
    public LordedexMeConversation(Cursor cursor, boolean forNotSyncChat) {
        if (forNotSyncChat) {
            int groupIdCoulmn = cursor.getColumnIndex("c_group_id");
            int conversatinJIDCoulmn = cursor.getColumnIndex("c_conversation_jid");
            int syncCoulmn = cursor.getColumnIndex("c_sync");
            setGroupId(cursor.getLong(groupIdCoulmn));
            setConversationJid(cursor.getString(conversatinJIDCoulmn));
            if (getGroupId() > 0) {
                // The two-argument group constructor matches the narrower column set this branch
                // reads.
                setLordedexMeGroup(new LordedexMeGroup(cursor, forNotSyncChat));
            }
            sync = cursor.getInt(syncCoulmn) != 0;
        } else {
            int conversationFildIdCoulmn = cursor.getColumnIndex("c_conversation_id");
            int incompleteTextCoulmn = cursor.getColumnIndex("c_incomplete_text");
            int backgroundCoulmn = cursor.getColumnIndex("c_background");
            int lastMessageIdCoulmn = cursor.getColumnIndex("c_last_message_id");
            int lastUpdateDateCoulmn = cursor.getColumnIndex("c_last_update_date");
            int infoStateCoulmn = cursor.getColumnIndex("c_info_state");
            int groupIdCoulmn = cursor.getColumnIndex("c_group_id");
            int conversatinJIDCoulmn = cursor.getColumnIndex("c_conversation_jid");
            int conversationPinnedCoulmn = cursor.getColumnIndex("c_conv_pinned");
            int conversationPinnedDataCoulmn = cursor.getColumnIndex("c_conv_pin_date");
            int syncCoulmn = cursor.getColumnIndex("c_sync");
            int isDeletdCoulmn = cursor.getColumnIndex("c_is_deleted");
            setConversationFildId(cursor.getLong(conversationFildIdCoulmn));
            setIncompleteText(cursor.getString(incompleteTextCoulmn));
            setBackgroundPath(cursor.getString(backgroundCoulmn));
            setLastMessageId(cursor.getLong(lastMessageIdCoulmn));
            setLastUpdateDate(cursor.getLong(lastUpdateDateCoulmn));
            setGroupId(cursor.getLong(groupIdCoulmn));
            setInfo(1 == cursor.getInt(infoStateCoulmn));
            setConversationJid(cursor.getString(conversatinJIDCoulmn));
            setPinnedDate(cursor.getLong(conversationPinnedDataCoulmn));
            setPinned(cursor.getInt(conversationPinnedCoulmn) != 0);
            sync = cursor.getInt(syncCoulmn) != 0;
            setDeleted(cursor.getInt(isDeletdCoulmn) == 0 ? false : true);
        }
    }

    public long getConversationFildId() {
        return conversationFildId;
    }

    public void setConversationFildId(long conversationFildId) {
        this.conversationFildId = conversationFildId;
    }

    public String getIncompleteText() {
        return incompleteText;
    }

    public void setIncompleteText(String incompleteText) {
        this.incompleteText = incompleteText;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public Long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(Long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getConversationJid() {
        return conversationJid;
    }

    public void setConversationJid(String conversationJid) {
        this.conversationJid = conversationJid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getChannelLink() {
        return channelLink;
    }

    public void setChannelLink(String channelLink) {
        this.channelLink = channelLink;
    }

    public LordedexMeGroup getLordedexMeGroup() {
        return lordedexMeGroup;
    }

    public void setLordedexMeGroup(LordedexMeGroup lordedexMeGroup) {
        this.lordedexMeGroup = lordedexMeGroup;
    }

    public List<LordedexMeMessage> getLordedexMeMessagesList() {
        return lordedexMeMessagesList;
    }

    public void setLordedexMeMessagesList(List<LordedexMeMessage> lordedexMeMessagesList) {
        this.lordedexMeMessagesList = lordedexMeMessagesList;
    }

    /**
     * Unlike setGroupId(long) this overload accepts null, so code that unboxes getGroupId must
     * check for null first.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public LordedexMeMessage getLordedexMeMessages() {
        return lordedexMeMessages;
    }

    public void setLordedexMeMessages(LordedexMeMessage lordedexMeMessages) {
        this.lordedexMeMessages = lordedexMeMessages;
    }

    public boolean isSystemMessage() {
        return isSystemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        isSystemMessage = systemMessage;
    }

    /**
     * Depends only on the attached group object, not on groupId, so an id with no group object
     * still counts as a one-to-one chat.
     */
    public boolean isGroup() {
        return lordedexMeGroup != null;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public void setLastMsgDate(long lastMsgDate) {
        this.lastMsgDate = lastMsgDate;
    }

    @Override
    public int compareTo(LordedexMeConversation conversation) {
        // Orders by lastMessageId ascending, e.g. ids 5 and 9 give a negative result so 5 sorts
        // first. A null argument or a null id on either side returns 0, so such entries tie with
        // everything; cursor-built objects always have an id, default-constructed ones do not.
        if (conversation != null) {
            if (conversation.getLastMessageId() != null && getLastMessageId() != null) {
                return getLastMessageId().compareTo(conversation.getLastMessageId());
            }
        }
        return 0;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getDisplayName() {
        if (displayName != null)
            displayName.length();
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Expects a non-null number, since startsWith is called on it. replace removes every plus
     * sign, not just the leading one, so the stored number and jid are the bare digits, e.g.
     * "+15550100" is stored as "15550100" and shown as "+15550100".
     */
    public void createSingleChat(String e164number) {
        if (e164number.startsWith("+")) {
            e164number = e164number.replace("+", "");
        }
        this.e164number = e164number;
        // a non-numeric identifier is shown as is, a number gets a leading "+"
        long num = LordedexMeStringUtils.parseLong(e164number, -1L);
        if (num == -1L) {
            this.displayName = e164number;
            this.displayNumber = e164number;
        } else {
            this.displayName = "+" + e164number;
            this.displayNumber = this.displayName;
        }
        this.conversationJid = e164number;
        this.complete = true;
    }

    /**
     * Like createSingleChat but takes the name from the contact and puts "+" before the display
     * number whether or not the value is numeric. The contact must be non-null, since its ext id
     * and name are read at once.
     */
    public void createSingleChatWithContact(LordedexMeContact contact, String e164number) {
        if (e164number.startsWith("+")) {
            e164number = e164number.replace("+", "");
        }
        this.e164number = e164number;
        this.lordedexMeContact = contact;
        this.contactExtId = contact.getExtId();
        this.displayName = contact.getName();
        this.displayNumber = "+" + e164number;
        this.conversationJid = e164number;
        this.complete = true;
    }

    /**
     * Caches its result in the e164number field. A jid containing "sid" is decoded through
     * getNumberFromSid on every call and overwrites any stored value; otherwise the jid is decoded
     * only while the field is null or empty, so a number stored by a create method wins over the
     * jid.
     */
    public String getE164number() {
        if (conversationJid != null && conversationJid.contains("sid")) {
            e164number = LordedexMeEngineUtils.getNumberFromSid(getConversationJid());
            return e164number;
        }
        if (e164number == null || e164number.length() == 0) {
            e164number = LordedexMeEngineUtils.getNumberFromJid(conversationJid);
        }
        return e164number;
    }

    /**
     * Flag form of the same "sid" test used by getE164number: 1 when the jid contains it, 0
     * otherwise, including for a null jid.
     */
    public int getSID() {
        if (conversationJid != null && conversationJid.contains("sid")) {
            return 1;
        }
        return 0;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setLordedexMeContact(LordedexMeContact lordedexMeContact) {
        this.lordedexMeContact = lordedexMeContact;
    }

    public LordedexMeContact getLordedexMeContact() {
        return lordedexMeContact;
    }

    public Long getContactExtId() {
        return contactExtId;
    }

    public void setContactExtId(Long contactExtId) {
        this.contactExtId = contactExtId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }

    public void setUnreadSmsCount(int count) {
        unreadSms = count;
    }

    public int getUnreadSmsCount() {
        return unreadSms;
    }

    /**
     * Keys the contact by its display number plus a fixed server suffix, so two contacts with the
     * same display number share one entry.
     */
    public void addMember(LordedexMeContact contact) {
        members.put(contact.getDisplayNumber() + "@msg.chatserver.example", contact);
    }

    /**
     * Looks the number up through the engine's contact service; a placeholder is built only when
     * no contact is found, so the member map always receives a non-null contact.
     */
    public void addMember(String number) {
        LordedexMeContact contact = LordedexMeEngine.getInstance().getContactService().getContactByNumber(number);
        if (contact == null) {
            // unknown number: use a placeholder contact carrying just that number
            contact = new LordedexMeContact();
            contact.setDummy(true);
            contact.setName(number);
            LordedexMeNumber lordeDexMeNumber = new LordedexMeNumber();
            lordeDexMeNumber.setNumber(number);
            ArrayList<LordedexMeNumber> list = new ArrayList<LordedexMeNumber>();
            list.add(lordeDexMeNumber);
            contact.setNumbers(list);
        }
        addMember(contact);
    }

    /**
     * Stores under the jid exactly as given, with no suffix added, unlike
     * addMember(LordedexMeContact).
     */
    public void addMember(String jid, LordedexMeContact contact) {
        members.put(jid, contact);
    }

    public Date getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(Date displayDate) {
        this.displayDate = displayDate;
    }

    public Mute getCurrentMute() {
        return currentMute;
    }

    public void setCurrentMute(Mute currentMute) {
        this.currentMute = currentMute;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * JsonIgnore on getter and setter keeps the type out of Jackson input and output, so an object
     * rebuilt from JSON carries CHAT_CONTACTS again.
     */
    @JsonIgnore
    @Override
    public ObjTypesEnum getType() {
        return objTypesEnum;
    }

    @JsonIgnore
    public ObjTypesEnum setType(ObjTypesEnum objTypesEnum) {
        // Returns the value just stored, so a caller can assign and read it in one expression.
        this.objTypesEnum = objTypesEnum;
        return this.objTypesEnum;
    }

    public boolean isChannel() {
        return isChannel;
    }

    public void setChannel(boolean channel) {
        isChannel = channel;
    }

    public boolean isInfo() {
        return isInfo;
    }

    public void setInfo(boolean info) {
        isInfo = info;
    }

    public long getPinnedDate() {
        return pinnedDate;
    }

    public void setPinnedDate(long pinnedDate) {
        this.pinnedDate = pinnedDate;
    }

    public boolean isPersonal() {
        // True when this chat's number equals the registered user id; the id is the receiver of
        // equals, so it must be non-null, while a null number simply gives false.
        String userid = LordedexMeEngineUtils.getCurrentRegisteredUserId();
        return userid.equals(getE164number());
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    // true when some member jid in the list contains the given jid
    public boolean isIKickedOrLeavedFromGroup(List<GroupChatMember> members, String jid) {
        // Matching uses contains, not equals, and stops at the first hit; an empty list gives
        // false. Each member jid must be non-null, since contains is called on it.
        boolean isMember = false;
        for (int i = 0; i < members.size(); i++) {
            String memberJid = members.get(i).getMemberJid();
            if (memberJid.contains(jid)) {
                isMember = true;
                break;
            }
        }
        return isMember;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isdeleted() {
        return isDeleted;
    }

    public void setGroup(boolean group) {
    }
}
