/*
 * Models one group chat or channel, filled from a database cursor row, from a received
 * LordedexMeGroupChatJson, or by createGroupChat for a new group, and turned back into JSON by
 * toJsonObj. Members live in the mutable list membersAll, which getActualMembers, getAdminMembers
 * and the name generator filter by the int member type. The raw members string from the table is
 * kept separately and is not parsed here. Pending sync work is an EnumSet of GroupState that
 * getFiledState and setFiledState convert to and from an int bitmask through encode and decode.
 * When no name is stored, a display name is built on each call from the contacts and profiles of
 * the non-kicked members.
 */
package com.zalrebex.pinngleme.core.model.sms;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember.GroupMemberType;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Group metadata as stored in the g_* table and exchanged as LordedexMeGroupChatJson; members are
 * held in membersAll, kicked ones included.
 */
@SuppressWarnings({"serial", "unused"})
public class LordedexMeGroup implements Serializable {

	private static final String TAG = LordedexMeGroup.class.getCanonicalName();
	
	// Each constant's stored value equals its ordinal, so fromOrdinal indexes values() directly
	// and getOrdinal round-trips; an n outside 0..1 throws ArrayIndexOutOfBoundsException.
	public enum GroupBaseType {
		GROUP_CHAT(0),
		PUBLIC_CHANEL(1);

		private final int value;
	    private static GroupBaseType[] allValues = values();
	    private GroupBaseType(int value) {
	        this.value = value;
	    }
	    public static GroupBaseType fromOrdinal(int n) {
	        return allValues[n];
	    }
	    public int getOrdinal() {
	        return value;
	    }

	}
	
	// Values 0 to 6 match declaration order, which encode relies on because it uses ordinal()
	// rather than getOrdinal; adding or reordering constants changes the meaning of every stored
	// g_state bitmask.
	public enum GroupState {
		SYNCED(0),
		INFO_NEEDED(1),
		GROUP_CREATED(2),
		MEMBER_ADDED(3),
		MEMBER_REMOVED(4),
		NAME_CHANGED(5),
		AVATAR_CHANGED(6);

		private final int value;
	    private static GroupState[] allValues = values();
	    private GroupState(int value) {
	        this.value = value;
	    }
	    public static GroupState fromOrdinal(int n) {
	        return allValues[n];
	    }
	    public int getOrdinal() {
	        return value;
	    }
	}
	
	long filedId;
	// Starts empty rather than null so getFiledName can fall back to a generated name;
	// setFiledName may still store null, which getFiledName turns back into empty.
	String filedName = "";
	String filedUid;
	String filedStatus = "";
	// Raw g_members column text; it is stored and returned as is and does not feed membersAll.
	String members;
	String avatar;
	String imghash;
	int filedType;
	int baseType;
	long chanelFollowersCount;
	long avatarSize;
	LordedexMeConversation lordedexMeConversation;
	GroupChatMember groupChatMemberses;
	// Holds every member, kicked ones included; Jackson skips it, and toJsonObj builds the wire
	// lists from it instead.
	@JsonIgnore
	public List<GroupChatMember> membersAll = new ArrayList<GroupChatMember>();
	// Pending-state flags, persisted as the bitmask from encode; addToStateSet and
	// removeFromStateSet lock on this object, while getStateSet hands out the live set.
	EnumSet<GroupState> stateInt = EnumSet.noneOf(GroupState.class);
	// Set by createGroupChat to the GROUP_CHAT ordinal; separate from baseType, which the cursor
	// constructor fills.
	private int type;
	
	String chanelDescription;
	String chanelWebsite;
	String chanelLocation;
	
	public long getAvatarSize() {
        return avatarSize;
    }

    public void setAvatarSize(long avatarSize) {
        this.avatarSize = avatarSize;
    }
	
    public Long getFiledId() {
		return filedId;
	}

	public void setFiledId(Long filedId) {
		this.filedId = filedId;
	}

	// When no name is stored, it falls back to a comma-joined list of non-kicked member names. The
	// generated text is not saved, so it is rebuilt, with contact and profile lookups, on every
	// call.
	public String getFiledName() {
		if(filedName == null)
			filedName = "";
		if(filedName.isEmpty()) {
			return generateGroupName(getActualMembers(), false);
		}
		return filedName;
	}
	
	// Ignores any stored name and always lists the non-kicked members; with newLineEnable true
	// they are separated by "<br> " for HTML display.
	public String getFiledNameForCall(boolean newLineEnable) {
	    return generateGroupName(getActualMembers(), newLineEnable);
	}

	public void setFiledName(String filedName) {
		this.filedName = filedName;
	}

	public String getFiledUid() {
		return filedUid;
	}

	public void setFiledUid(String filedUid) {
		this.filedUid = filedUid;
	}

	
	// Bitmask of the state set, e.g. {INFO_NEEDED, NAME_CHANGED} gives 2 | 32 = 34.
	public int getFiledState() {
		return encode(stateInt);
	}

	// Replaces the set with a new one decoded from the bitmask, so earlier flags whose bits are
	// absent from e are dropped.
	public void setFiledState(int e) {
		stateInt = decode(e, GroupState.class);
	}
	
	public EnumSet<GroupState> getStateSet() {
		return stateInt;
	}

	public synchronized void addToStateSet(GroupState state) {
		stateInt.add(state);
	}

	public synchronized void removeFromStateSet(GroupState state) {
		stateInt.remove(state);
	}
	
	public String getFiledStatus() {
		return filedStatus;
	}

	public void setFiledStatus(String filedStatus) {
		this.filedStatus = filedStatus;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFiledType() {
		return filedType;
	}

	public void setFiledType(int filedType) {
		this.filedType = filedType;
	}

    public long getChanelFollowersCount() {
        return chanelFollowersCount;
    }

    public void setChanelFollowersCount(long chanelFollowersCount) {
        this.chanelFollowersCount = chanelFollowersCount;
    }

    public String getChanelDescription() {
        return chanelDescription;
    }

    public void setChanelDescription(String chanelDescription) {
        this.chanelDescription = chanelDescription;
    }
    
    public String getChanelLocation() {
        return chanelLocation;
    }

    public void setChanelLocation(String chanelLocation) {
        this.chanelLocation = chanelLocation;
    }

    public String getChanelWebsite() {
        return chanelWebsite;
    }

    public void setChanelWebsite(String chanelWebsite) {
        this.chanelWebsite = chanelWebsite;
    }

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public LordedexMeConversation getLordedexMeConversation() {
		return lordedexMeConversation;
	}
	
	// Returns the live list, so a caller's edits change this group directly.
	public List<GroupChatMember> getAllMembers() {
		return membersAll;
	}
	
	// Builds a fresh list on each call, keeping members whose type is not KICKED_USER, in
	// membersAll order.
	public List<GroupChatMember> getActualMembers() {
        List<GroupChatMember> list = new ArrayList<GroupChatMember>();
        Iterator<GroupChatMember> iter = membersAll.iterator();
        while (iter.hasNext()) {
            GroupChatMember member = iter.next();
            if (member.getMemberType() != GroupMemberType.KICKED_USER.ordinal()) {
                list.add(member);
            }
        }
        return list;
    }

    // Keeps only members whose type equals GROUP_ADMIN; owners and plain users are not included.
    public List<GroupChatMember> getAdminMembers() {
        List<GroupChatMember> list = new ArrayList<GroupChatMember>();
        Iterator<GroupChatMember> iter = membersAll.iterator();
        while (iter.hasNext()) {
            GroupChatMember member = iter.next();
            if (member.getMemberType() != GroupMemberType.KICKED_USER.ordinal()) {
                if(member.getMemberType() == GroupMemberType.GROUP_ADMIN.ordinal()) {
                    list.add(member);
                }
            }
        }
        return list;
    }
	
	// Stores the given list itself, so later changes the caller makes to it show up here.
	public void setAllMembers(List<GroupChatMember> membersAll) {
		this.membersAll = membersAll;
	}

	public String getImghash() {
		return imghash;
	}

	public void setImghash(String imghash) {
		this.imghash = imghash;
	}

	public void setLordedexMeConversation(LordedexMeConversation lordedexMeConversation) {
		this.lordedexMeConversation = lordedexMeConversation;
	}

	public GroupChatMember getGroupChatMember() {
		return groupChatMemberses;
	}

	public void setGroupChatMember(GroupChatMember groupChatMemberses) {
		this.groupChatMemberses = groupChatMemberses;
	}
	
	public LordedexMeGroup() {
	}

	// Reads the current row. Each column is looked up by name and read without a check for -1, so
	// the query must select all fourteen. g_state goes through setFiledState into the state set,
	// while membersAll stays empty and avatarSize stays 0.
	public LordedexMeGroup(Cursor cursor) {
		int idColumn = cursor.getColumnIndex("g_group_id");
		int nameColumn = cursor.getColumnIndex("g_name");
		int uidColumn = cursor.getColumnIndex("g_uid");
		int stateColumn = cursor.getColumnIndex("g_state");
		int statusColumn = cursor.getColumnIndex("g_status");
		int membersColumn = cursor.getColumnIndex("g_members");
		int avatarColumn = cursor.getColumnIndex("g_avatar");
		int filedTypeColumn = cursor.getColumnIndex("g_type");
		int locationColumn = cursor.getColumnIndex("g_location");
		int chanelDescriptionColumn = cursor.getColumnIndex("g_description");
		int channelWebsite = cursor.getColumnIndex("g_website");
		int baseTypeColumn = cursor.getColumnIndex("g_base_type");
		int followersCountColumn = cursor.getColumnIndex("g_followers");
		int imghashColumn = cursor.getColumnIndex("g_imghash");
		
		setFiledId(cursor.getLong(idColumn));
		setFiledName(cursor.getString(nameColumn));
		setFiledUid(cursor.getString(uidColumn));
		setFiledState(cursor.getInt(stateColumn));
		setFiledStatus(cursor.getString(statusColumn));
		setMembers(cursor.getString(membersColumn));
		setAvatar(cursor.getString(avatarColumn));
		setFiledType(cursor.getInt(filedTypeColumn));
		setChanelLocation(cursor.getString(locationColumn));
		setChanelDescription(cursor.getString(chanelDescriptionColumn));
		setChanelWebsite(cursor.getString(channelWebsite));
		setBaseType(cursor.getInt(baseTypeColumn));
		setChanelFollowersCount(cursor.getLong(followersCountColumn));
		setImghash(cursor.getString(imghashColumn));
	}

	// Reads only id, name and uid; state, members and every other field keep their defaults.
	public LordedexMeGroup(Cursor cursor, boolean isCallGroup) {
		int idColumn = cursor.getColumnIndex("g_group_id");
		int nameColumn = cursor.getColumnIndex("g_name");
		int uidColumn = cursor.getColumnIndex("g_uid");

		setFiledId(cursor.getLong(idColumn));
		setFiledName(cursor.getString(nameColumn));
		setFiledUid(cursor.getString(uidColumn));
	}
	
	// A null argument leaves every default in place. Plain members become GROUP_USER entries and
	// owners become GROUP_OWNER entries, with empty strings skipped; they go straight into
	// membersAll without addMember's duplicate check. Base type and follower count are not copied,
	// and the id stays 0.
	public LordedexMeGroup(LordedexMeGroupChatJson group) {
		if (group != null) {
			this.filedType = group.getType();
			this.filedUid = group.getRoomUid();
			this.filedName = group.getTitle();
			this.filedStatus = group.getDescription();
			this.avatarSize = group.getAvatarSize();
			this.chanelDescription = group.getChanelDescription();
            this.chanelLocation = group.getChanelLocation();
            this.chanelWebsite = group.getChanelWebsite();
			for (String key : group.getMembers()) {
				if (key.length() > 0) {
					GroupChatMember mem = new GroupChatMember(key, GroupMemberType.GROUP_USER);
					membersAll.add(mem);
				}
			}
			for (String owner : group.getOwners()) {
				if (owner.length() > 0) {
					GroupChatMember mem = new GroupChatMember(owner, GroupMemberType.GROUP_OWNER);
					membersAll.add(mem);
				}
			}
		}
	}

	// Builds a new group owned by the current user. The uid is "gid" + current millis + "-" + own
	// id, e.g. time 1000 and id "abc" give "gid1000-abc". The owner is added first. If no
	// registered id exists, only an error is logged, no owner is added and filedUid keeps its
	// earlier value, which the members then receive as their group uid.
	public void createGroupChat(List<LordedexMeNumber> members, String groupName, String groupDescription) {
		this.type = LordedexMeGroup.GroupBaseType.GROUP_CHAT.ordinal();
		Context context = null;
		String myJid = LordedexMeEngineUtils.getCurrentRegisteredUserId();
		String zip = LordedexMeEngineUtils.getZipCode();
		if (myJid != null) {
			this.filedUid = "gid" + System.currentTimeMillis() + "-" + myJid;
			GroupChatMember mem = new GroupChatMember(myJid, GroupMemberType.GROUP_OWNER);
			mem.setGroupUid(filedUid);
			membersAll.add(mem);
		} else {
			LordedexMeLog.e(TAG, "!!!!!!!!!!!! IDENTITTY DISPLAY NAME IS NULL");
		}
		setFiledName(groupName);
		setFiledStatus(groupDescription);

		// A member with an E.164 number uses it as is; any other member is normalized with the
		// stored zip code, and a null result drops that entry silently. addMember skips entries
		// equal to one already present.
		if (members != null) {
			for (LordedexMeNumber en : members) {
				if (en.getE164Number() != null) {
					GroupChatMember mem = new GroupChatMember(en.getE164Number(), GroupMemberType.GROUP_USER);
					mem.setGroupUid(filedUid);
					addMember(mem);
				} else {
					String correctNumber = LordedexMeEngineUtils.getE164WithoutPlus(en.getNumber(), zip, false);
					if (correctNumber != null) {
						GroupChatMember mem = new GroupChatMember(correctNumber, GroupMemberType.GROUP_USER);
						mem.setGroupUid(filedUid);
						addMember(mem);
					}
				}
			}
		}
	}

    // For each member the name is the contact name when a contact matches the number taken from
    // the jid; otherwise it is a non-empty profile first name, or else the bare number. E.g. a
    // contact "Ann", a profile "Bo" and an unknown 555 give "Ann, Bo, 555"; an empty list gives
    // "".
    private String generateGroupName(List<GroupChatMember> members, boolean newLine) {
        List<String> listOfParticipantsNames = new ArrayList<String>();
        for (GroupChatMember groupChatMember : members) {
            String number = LordedexMeEngineUtils.getNumberFromJid(groupChatMember.getMemberJid());
            LordedexMeContact contact = LordedexMeEngine.getInstance().getContactService().getContactByNumber(number);
            if (contact != null) {
                listOfParticipantsNames.add(contact.getName());
            } else {
                Profile profile = LordedexMeEngine.getInstance().getLordedexMeProfileService().getUserProfile(number);
                if (profile != null && profile.getFirstName() != null && !profile.getFirstName().isEmpty()) {
                    listOfParticipantsNames.add(profile.getFirstName());
                } else {
                    listOfParticipantsNames.add(number);
                }
            }
        }
        String finalString = "";
        if (newLine) {
            finalString = TextUtils.join("<br> ", listOfParticipantsNames);
        } else {
            finalString = TextUtils.join(", ", listOfParticipantsNames);
        }
        return finalString;
    }
	
	// Sets bit ordinal() for each constant, so it only fits enums with at most 32 constants; an
	// empty set gives 0.
	public static <E extends Enum<E>> int encode(EnumSet<E> e) {
		int w = 0;
		for (Enum<E> n : e) {
			w |= 1 << n.ordinal();
		}
		return w;
	}

	/**
	 * Decodes an int to a bitset of enums
	 * 
	 * @param n
	 *            int to decode
	 * @param e
	 *            enum class to use
	 * @param <E>
	 *            any enum type
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Enum<E>> EnumSet<E> decode(int n, Class<E> e) {
		// Peels off the lowest set bit on each pass: for 34, bit 1 gives INFO_NEEDED and leaves
		// 32, then bit 5 gives NAME_CHANGED and leaves 0. A bit at or above the number of
		// constants throws ArrayIndexOutOfBoundsException. Reflection failures are rethrown
		// unchecked.
		try {
			Method m = e.getMethod("values");
			E[] values = (E[]) m.invoke(null);
			EnumSet<E> s = EnumSet.noneOf(e);
			while (n != 0) {
				int b = Integer.numberOfTrailingZeros(n);
				n ^= Integer.lowestOneBit(n);
				s.add(values[b]);
			}
			return s;
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		} catch (InvocationTargetException ex) {
			throw (RuntimeException) ex.getCause();
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException(ex);
		}
	}

	public boolean containsMember(GroupChatMember member) {
		if(member != null) {
			return membersAll.contains(member);
		}
		
		return false;
	}
	
	// Probes with a new GROUP_USER member, so whether a stored owner or admin with the same id
	// matches rests on how GroupChatMember.equals compares types.
	public boolean containsMember(String member) {
		if(member != null) {
			return containsMember(new GroupChatMember(member, GroupMemberType.GROUP_USER));
		}
		return false;
	}
	
	// Returns false and leaves the list unchanged when a member equal to this one, by
	// GroupChatMember.equals, is already present.
	public boolean addMember(GroupChatMember member) {
		boolean successful = false;
		if(membersAll.contains(member) == false) {
			membersAll.add(member);
			successful = true;
		}
		return successful;
	}

	// The title is the stored name or, if that is empty, the generated member list; a null
	// description becomes "". Only GROUP_USER and GROUP_OWNER entries are exported, as numbers
	// stripped from their jids, so admins and kicked members are left out. Channel fields and base
	// type are not copied.
	public static LordedexMeGroupChatJson toJsonObj(LordedexMeGroup cc) {
		LordedexMeGroupChatJson conf = new LordedexMeGroupChatJson();
		String groupName = cc.getFiledName() == null ? "Group" : cc.getFiledName();
		conf.setTitle(groupName);
		String description = cc.getFiledStatus() == null ? "" : cc.getFiledStatus();
		conf.setDescription(description);
		conf.setType(cc.getFiledType());
		conf.setRoomUid(cc.getFiledUid());
		conf.setAvatarSize(cc.getAvatarSize());

		for (GroupChatMember mem : cc.getAllMembers()) {
			if (mem.getMemberType() == GroupMemberType.GROUP_USER.ordinal()) {
				conf.getMembers().add(LordedexMeEngineUtils.getNumberFromJid(mem.getMemberJid()));
			} else if (mem.getMemberType() == GroupMemberType.GROUP_OWNER.ordinal()) {
				conf.getOwners().add(LordedexMeEngineUtils.getNumberFromJid(mem.getMemberJid()));
			}
		}
		return conf;
	}

	// Removes every entry equal to member, not only the first; removal goes through the iterator
	// so the loop can go on over the same list.
	public void removeMember(GroupChatMember member) {
		ListIterator<GroupChatMember> li = membersAll.listIterator();
		while (li.hasNext()) {
			if (li.next().equals(member)) {
				li.remove();
			}
		}
	}
}
