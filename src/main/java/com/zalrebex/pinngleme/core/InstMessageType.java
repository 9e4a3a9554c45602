package com.zalrebex.pinngleme.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Wire codes for instant-message kinds. The codes have gaps (18 and 23–26 are unused), so lookup
 * goes through a map and not through declaration position.
 */
public enum InstMessageType {

	ZLMessage_UNKNOWN(0), // unknown content
	ZLMessage_REQUEST(1),   // this starts a message stream
	ZLMessage_RECIVED(2),   // this comes from receive of message
	ZLMessage_COMPOSING(3),
	ZLMessage_PAUSED(4),
	ZLUser_ONLINESTATUS(5), // online user status
	ZLUser_VISIBLESTATUS(6),
	ZLChatGroup_CREATE(7),  // ZLC chat group create
	ZLChatGroup_JOIN(8),  // ZLC chat group join
	ZLChatGroup_INVITE(9),  // ZLC chat group invite
	ZLChatGroup_DESTROY(10),  // ZLC chat group destroy
	ZLChatGroup_LEAVE(11),   // ZLC chat group leave
	ZLChatGroup_KICK(12),   // ZLC chat group kick
	ZLChatGroup_INFO(13),   // send info
	ZLChatGroup_MEMBER_JOIN(14), // a new member join to the chat
	ZLChatGroup_MEMBER_LEAVE(15),// a new member leave the chat
	ZLChatGroup_CHANGENAME(16),    // ZLC chat group change name
	ZLChatGroup_CHANGE_GROUP_AVATAR(17),    // ZLC chat group changed his avatar
	ZLMessage_SEEN(19), // mark the message as seen by the recipient
	
	ZLMessage_SWITCH_TO_AUDIO(20), // switch call to audio
			ZLMessage_DECLINE_AUDIO(21),   // decline the audio
			ZLMessage_AUDIO_ACCEPT(22),   // accept the audio call
	ZLUsers_ONLINESTATUS(27), // online user status for list of users
	
						ZLUser_SHOWJOINPUSH(999998); // show join push for chat group
	
	
	/**
	 * Filled once during class initialisation and only read afterwards. Each code appears once, so
	 * no entry is overwritten.
	 */
	static private final Map<Integer, InstMessageType> lookup = new HashMap<Integer, InstMessageType>();
    
    static 
    {
        for(InstMessageType m : EnumSet.allOf(InstMessageType.class))
            lookup.put(m.getOrdinal(), m);
    }

    private final int ordinal;
    /**
     * The field holds the wire code, not Enum.ordinal(). For example, ZLMessage_SEEN has code 19
     * but ordinal() 18.
     */
    private InstMessageType(int ordinal) { this.ordinal = ordinal; }

    public int getOrdinal() { return ordinal; }
    /**
     * Returns null for any undeclared code, such as 18 or 23. It does not fall back to
     * ZLMessage_UNKNOWN.
     */
    public static InstMessageType byOrdinal(int ordinal)
   {
        return lookup.get(ordinal);
   }
}
