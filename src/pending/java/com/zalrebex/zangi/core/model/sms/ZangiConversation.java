/*
 * Holds one chat conversation. It is filled either from a database cursor row with c_-prefixed
 * columns, or by createSingleChat / createSingleChatWithContact for one-to-one chats; otherwise
 * plain getters and setters fill it. The single-chat builders strip '+' from the number, store the
 * result as both e164number and the jid, and mark the object complete. getE164number fills and
 * caches the number from the jid on demand, and isPersonal relies on it. Group members are kept in
 * a map keyed by address, and conversations sort by last message id.
 */
package com.zalrebex.zangi.core.model.sms;

import android.database.Cursor;

import com.zalrebex.zangi.core.d.d;
import com.zalrebex.zangi.core.d.l;
import com.zalrebex.zangi.core.d.s;
import com.zalrebex.zangi.core.model.contact.ZangiContact;
import com.zalrebex.zangi.core.model.contact.ZangiNumber;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Zangi conversetion. 
 *
 */
public class ZangiConversation implements d, Serializable, Comparable<ZangiConversation>  {

	/**
	 * conversetion id in DB
	 */
	long conversationFildId;

	/**
	 * incomplete text
	 */
	String incompleteText;

	/**
	 * conversetion background
	 */
	String backgroundPath;

	/**
	 * conversetion last message id
	 */
	Long lastMessageId;

	/**
	 * conversetion last update date
	 */
	long lastUpdateDate;

	/**
	 * conversetion is group flag
	 */
	boolean group;

	/**
	 * conversetion new flag
	 */
	boolean isNew;
	
	/**
	 * conversetion group id
	 */
	Long groupId;

	/**
	 * conversetion zangi group
	 */
	c_2 zangiGroup;

	/**
	 * zangi message
	 */
	ZangiMessage zangiMessages;

	/**
	 * zangi messages list
	 */
	List<ZangiMessage> zangiMessagesList;

	/**
	 * conversetion jid
	 */
	String conversationJid;
	
	/**
	 * contact id
	 */
	private long contactExtId;

	/**
	 * contact object
	 */
	private ZangiContact zangiContact;

	/**
	 * is Completed
	 */
	private boolean complete;

	/**
	 * system message
	 */
	private boolean isSystemMessage = false;

	/**
	 * Group members keyed by address. Because this is a HashMap, a repeated key replaces the
	 * earlier contact.
	 */
	private Map<String, ZangiContact> members = new HashMap<String, ZangiContact>();

	private String displayNumber;

	private String displayName;

	private int unreadSms;

	/**
	 * Holds the moment the object was built until setDisplayDate replaces it.
	 */
	private Date displayDate = new Date();

	private com.zalrebex.zangi.core.model.b.a_2 currentMute;
	
	private boolean pinned;

	private boolean isChannel;
	
	private boolean isInfo;
	
	private long pinnedDate;
	
	private String e164number;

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

	/**
	 * The cursor constructor uses this long overload. It boxes the value into groupId, so
	 * getGroupId is non-null after that constructor runs.
	 */
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getConversationJid() {
		return conversationJid;
	}

	public void setConversationJid(String conversationJid) {
		this.conversationJid = conversationJid;
	}

	public c_2 getZangiGroup() {
		return zangiGroup;
	}

	public void setZangiGroup(c_2 zangiGroup) {
		this.zangiGroup = zangiGroup;
	}

	public List<ZangiMessage> getZangiMessagesList() {
		return zangiMessagesList;
	}

	public void setZangiMessagesList(List<ZangiMessage> zangiMessagesList) {
		this.zangiMessagesList = zangiMessagesList;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public ZangiMessage getZangiMessages() {
		return zangiMessages;
	}

	public void setZangiMessages(ZangiMessage zangiMessages) {
		this.zangiMessages = zangiMessages;
	}

	public boolean isSystemMessage() {
		return isSystemMessage;
	}

	public void setSystemMessage(boolean isSystemMessage) {
		this.isSystemMessage = isSystemMessage;
	}

	/**
	 * Derived only from whether zangiGroup is set. The group field written by setGroup is not read
	 * here.
	 */
	public boolean isGroup() {
		return (zangiGroup != null);
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	/**
	 * Orders by lastMessageId ascending. Both conversations need a non-null id: the first is
	 * dereferenced and the second is passed to Long.compareTo, so a null in either throws a
	 * NullPointerException.
	 */
	@Override
	public int compareTo(ZangiConversation comparator) {

		return getLastMessageId().compareTo(comparator.getLastMessageId());
	}

	public String getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber(String displayNumber) {
		this.displayNumber = displayNumber;
	}

	public String getDisplayName() {
		if (displayName != null && displayName.length() == 0) {
		}
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ZangiConversation() {
	}

	/**
	 * Sets up a one-to-one chat from a number such as "+12345". Every '+' is removed, giving
	 * "12345" for e164number and conversationJid. When s.a returns the -1 default passed to it,
	 * the display fields get the stripped text as is; otherwise they get "+12345". syncContact
	 * must not be null.
	 */
	public void createSingleChat(String syncContact) {
		if (syncContact.startsWith("+")) {
			syncContact = syncContact.replace("+", "");
		}
		e164number = syncContact;
		if (s.a(syncContact, -1L) == -1L) {
			displayNumber = syncContact;
			displayName = syncContact;
		} else {
			displayNumber = "+" + syncContact;
			displayName = "+" + syncContact;
		}
		conversationJid = syncContact;
		complete = true;
	}

	/**
	 * Works like createSingleChat, but takes the display name and ext id from contact, which must
	 * be non-null. The display number always gets a leading '+' here, with no s.a check.
	 */
	public void createSingleChatWithContact(ZangiContact contact, String syncContact) {
		if (syncContact.startsWith("+")) {
			syncContact = syncContact.replace("+", "");
		}
		e164number = syncContact;
		this.zangiContact = contact;
		contactExtId = zangiContact.getExtId();
		displayName = zangiContact.getName();
		displayNumber = "+" + syncContact;
		conversationJid = syncContact;
		complete = true;
	}

	/**
	 * A jid containing "sid" is passed to l.k on every call, and the result overwrites the cached
	 * field. Otherwise l.a of the jid fills the field only when it is null or empty, and later
	 * calls reuse it.
	 */
	public String getE164number() {
		if (conversationJid != null && conversationJid.contains("sid")) {
			e164number = l.k(getConversationJid());
			return e164number;
		} else if (e164number == null || e164number.length() == 0) {
			e164number = l.a(conversationJid);
		}
		return e164number;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setZangiContact(ZangiContact zangiContact) {
		this.zangiContact = zangiContact;
	}

	public ZangiContact getZangiContact() {
		return zangiContact;
	}

	public Long getContactExtId() {
		return contactExtId;
	}

	/**
	 * contactExtId is a primitive, so passing null throws a NullPointerException when unboxed.
	 */
	public void setContactExtId(Long contactExtId) {
		this.contactExtId = contactExtId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setUnreadSmsCount(int count) {
		unreadSms = count;
	}

	public int getUnreadSmsCount() {
		return unreadSms;
	}

	/**
	 * Reads one row. The cursor must already be positioned on it and must carry these columns.
	 */
	public ZangiConversation(Cursor cur) {
		int conversationFild = cur.getColumnIndex("c_conversation_id");
		int incompleteText = cur.getColumnIndex("c_incomplete_text");
		int backgroundPath = cur.getColumnIndex("c_background");
		int lastMessageId = cur.getColumnIndex("c_last_message_id");
		int lastUpdateDate = cur.getColumnIndex("c_last_update_date");
		int isGroup = cur.getColumnIndex("c_info_state");
		int groupId = cur.getColumnIndex("c_group_id");
		int conversationJidr = cur.getColumnIndex("c_conversation_jid");
		int cPinned = cur.getColumnIndex("c_conv_pinned");
		int cPinnedDate = cur.getColumnIndex("c_conv_pin_date");

		setConversationFildId(cur.getLong(conversationFild));
		setIncompleteText(cur.getString(incompleteText));
		setBackgroundPath(cur.getString(backgroundPath));
		setLastMessageId(cur.getLong(lastMessageId));
		setLastUpdateDate(cur.getLong(lastUpdateDate));
		setGroupId(cur.getLong(groupId));
		// A c_info_state of 1 sets isInfo; the group flag is left untouched.
		setInfo(1 == cur.getInt(isGroup));
		setConversationJid(cur.getString(conversationJidr));
		setPinnedDate(cur.getLong(cPinnedDate));
		// Only a positive group id builds a c_2 from this same row, and that is what makes isGroup
		// true. A group id of 0 leaves zangiGroup null.
		if (getGroupId() > 0) {
			setZangiGroup(new c_2(cur));
		}
		// Any non-zero value counts as pinned.
		setPinned(cur.getInt(cPinned) == 0 ? false : true);
	}

	/**
	 * Keys the contact by its display number plus a fixed suffix. A later contact with the same
	 * display number replaces the earlier one.
	 */
	public void addMember(ZangiContact contact) {
		this.members.put(contact.getDisplayNumber() + "@msg.messenger.example", contact);
	}

	/**
	 * Looks the string up through the a_2.o().x().d chain. When that returns null, a dummy contact
	 * is made whose name and single number are the given string. Either way the contact is stored
	 * through addMember(ZangiContact), which adds the suffixed key.
	 */
	public void addMember(String contact) {
		ZangiContact zc = com.zalrebex.zangi.a_2.o().x().d(contact);
		if (zc == null) {
			zc = new ZangiContact();
			zc.setDummy(true);
			zc.setName(contact);
			ZangiNumber number = new ZangiNumber();
			number.setNumber(contact);
			ArrayList<ZangiNumber> numbers = new ArrayList<>();
			numbers.add(number);
			zc.setNumbers(numbers);
		}
		addMember(zc);
	}

	/**
	 * Stores under the caller's key unchanged, with no suffix added.
	 */
	public void addMember(String key, ZangiContact contact) {
		this.members.put(key, contact);
	}

	public Date getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(Date displayDate) {
		this.displayDate = displayDate;
	}

	public com.zalrebex.zangi.core.model.b.a_2 getCurrentMute() {
		return currentMute;
	}

	public void setCurrentMute(com.zalrebex.zangi.core.model.b.a_2 currentMute) {
		this.currentMute = currentMute;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	@Override
	@JsonIgnore
	public com.zalrebex.zangi.core.enums.a_2 getType() {
		return com.zalrebex.zangi.core.enums.a_2.CHAT_CONTACTS;
	}

	public boolean isChannel() {
		return isChannel;
	}

	public void setChannel(boolean isChannel) {
		this.isChannel = isChannel;
	}

	public boolean isInfo() {
		return isInfo;
	}

	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}
	
	public long getPinnedDate() {
		return pinnedDate;
	}

	public void setPinnedDate(long pinnedDate) {
		this.pinnedDate = pinnedDate;
	}
	
	/**
	 * True when l.c() equals this conversation's number. Because it goes through getE164number,
	 * the call may refill the cached e164number.
	 */
	public boolean isPersonal() {
		return l.c().equals(getE164number());
	}
	
}
