/*
 * Declares the persistence contract on top of the base service: contacts and numbers, profiles,
 * conversations and messages, group members, channel likes and subscriptions, mutes, call recents,
 * purchases, message links and status info, saved synchronizations, and key-value settings.
 * Messages and conversations are looked up by String keys such as jid, uid or message id, and
 * contacts by Long ids. Several message queries page with a limit, an int direction and an
 * optional long anchor message id. A subset of calls takes a caller-supplied SQLiteDatabase, so
 * they can run on a handle the caller already holds.
 */
package com.zalrebex.pinngleme.core.services;

import android.database.sqlite.SQLiteDatabase;

import com.zalrebex.pinngleme.core.dataaccess.dao.SynchronizationDAO;
import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.ChannelSubscription;
import com.zalrebex.pinngleme.core.model.Purchase;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@SuppressWarnings("unused")
public interface ILordedexMeStorageService extends ILordedexMeBaseService {

    String getContentShareDir();

    String getCurrentDir();

    void removeAll();

    /**
     * Takes a boxed Long, so null compiles as an argument; the result for null or an unknown id is
     * left to the implementation.
     */
    LordedexMeContact getContactById(Long id);

    /**
     * deleteContact is overloaded for LordedexMeContact and Long. A bare null argument is ambiguous
     * between them and will not compile without a cast.
     */
    void deleteContact(LordedexMeContact contact);

    void deleteAllProfiles();

    /**
     * Settings are written only as String through setSettings, while reads come in String, boolean
     * and long forms, each with a second argument; for getLongSetting that argument is named
     * defaultValue.
     */
    String getStringSetting(String key, String allStringValues);

    boolean hasContacts();

    /**
     * A saved synchronization can be removed here by its JSON text or through deleteSyncWithId by
     * its id; saveSynchronization receives both the JSON and the id together with an int action.
     */
    void deleteSavedSyncByJson(String savedJson);

    void saveSynchronization(String json, String syncId, int action);

    void deleteSyncWithId(String id);

    /**
     * Returns profiles keyed by Long, while searchProfileByNumber returns a plain list; the exact
     * flag is handed to the implementation's matching.
     */
    Map<Long, Profile> searchProfileExtIds(String key, boolean exact);

    Profile getUserProfile(String userId);

    List<Long> getAllContactsExtIds();

   void removeConversationHistory(String number);

   void setChatReaded(String number);

   void markAllAsRead(boolean edit);

    int totalUnreadMessages();

    /**
     * The parameter has a constant-style name but any int compiles here. The result is a TreeSet,
     * so contacts that compare as equal appear once and iteration follows their sort order.
     */
    TreeSet<LordedexMeContact> getLordedexMeContactsSet(int END_USER_CONTACTS);

    List<LordedexMeContact> getLordedexMeContactsViaMap();

    List<LordedexMeNumber> getNumbers(SearchFilterType SEARCH_FILTER_TYPE_FLAG);

    List<LordedexMeRecent> getRecentHistoryForNumber(String number);

    void setSettings(String key, String value);

    /**
     * update and insert are separate overloads for MessageStatusInfo, so the caller picks one;
     * there is no combined insert-or-update for status info as there is for mutes.
     */
    void update(MessageStatusInfo msgStatusInfo);

    void insert(MessageStatusInfo msgStatusInfo);

    void insertNumber(LordedexMeNumber phoneNumber);

    void multiInsertProfiles(Collection<Profile> profileList);

    void insertChannelSubscription(ChannelSubscription channelSubscription);

    /**
     * Pages messages of one jid from a long msgID anchor, with a limit and an int direction;
     * getMessages, getChannelConversation and getChannelConversationAfterMsgId use the same shape,
     * some also without the anchor.
     */
    List<LordedexMeMessage> getConvMessagesAfterMsgId(String jid, int limit, int direction, long msgID);

    int getUnreadMessagesCount(String jid);

    List<LordedexMeMessage> getUndeliveredFiles();

    LordedexMeConversation getConversationItemById(Long id);

    LordedexMeConversation createOrGetConversationForGroup(String groupUid);

    void deleteConversationLinks(String messageId);

    void deleteNumber(String number);

    void removeAllRecents();

    boolean getBooleanSetting(String key, boolean b);

    /**
     * Returns a boolean outcome, while removeRecent takes the same kind of callId and returns
     * nothing.
     */
    boolean deleteLordedexMeRecentByCallId(String callId);

    int totalChannelUnreadMessages();

    void deleteLikeByMsgId(String messageId);

    void deleteChannelInfoConversations();

    /**
     * Mute writes return boolean so callers can check the outcome: deleteMute, insertMute,
     * updateMute and insertOrUpdateMute; createAndGetMute instead returns the Mute for a jid.
     */
    boolean deleteMute(Mute mute);

    void removeAllConversations();

    void setMessageSeenDelivered(String jid, String userId);

    void removeRecent(String callId);

    void deleteMessage(String jid, boolean sendToDestination);

    void deleteMessageStatusInfo(String jid);

    void deleteMessageLink(String jid);

    Mute getMuteByStrId(String jid);

    List<LordedexMeRecent> getConferanceRecentHistory();

    void setMessageSeen(String jid, String userId);

    void setMessageDownloaded(LordedexMeMessage m);

    void insertPurchase(Purchase purchase);

    MessageStatusInfo getMsgStatusInfoByMsgIdAndUserId(String messageId, String userName);

    /**
     * updateMessageLikes is overloaded for LordedexMeMessage and ChannelMessageLikes. A bare null
     * argument is ambiguous and needs a cast.
     */
    void updateMessageLikes(LordedexMeMessage m);

    List<Mute> getAllMutes();

    ChannelMessageLikes getMessageLikesByMsgId(String channelPid);

    void saveUserProfileValues(Profile profile, String userId);

    void updateProfile(Profile profile, String userId);

    List<LordedexMeConversation> getConversationHistoryList();

    /**
     * The public modifier is implicit on interface methods and changes nothing; the same holds for
     * insertMute.
     */
    public boolean insertOrUpdateMute(Mute mute);

    /**
     * Takes the caller's SQLiteDatabase as an argument, as do updateConversation,
     * getConversationsByJid, getOldConversationHistoryList, addConversationFromOldTable,
     * updateConvTable(db) and updateMessage(message, db).
     */
    List<LordedexMeMessage> getMessagesByConvId(long convId, SQLiteDatabase db);

   /**
    * The two overloads differ only by the trailing long msgId; the shorter form gives no anchor
    * message.
    */
   Map<String, ChannelMessageLikes> getMessageLikesByCount(String channelPid, int limit, int count, long msgId);

   Map<String, ChannelMessageLikes> getMessageLikesByCount(String channelPid, int limit, int count);

    List<LordedexMeRecent> getRecentHistory();

    void setMessageReaded(String jid);

    List<LordedexMeContact> searchContactsByKey(String key, int type);

    void updateUnreadsInConv();

    void deleteGroupMemberById(GroupChatMember member);

    LordedexMeConversation getLastItem();

    void updateGroupMember(GroupChatMember groupChatMember);

    void insertGroupTable(LordedexMeGroup group);

    /**
     * The TreeSet result keeps favorite numbers that compare as equal only once, in their
     * comparison order.
     */
    TreeSet<LordedexMeFavoriteNumber> getFavoriteContacts(SearchFilterType contact);

    List<LordedexMeContact> getAllContactsList();

    LordedexMeConversation getConversationItemByChat(String groupId);

    /**
     * Contacts are offered as a HashMap keyed by Long, as Lists, as TreeSets and through
     * getLordedexMeContactsViaMap; the HashMap form gives no iteration order, unlike the TreeSet
     * forms.
     */
    HashMap<Long, LordedexMeContact> getAllContactsMap();

    void updateEditedMessageLikes(LordedexMeMessage m);

    void updateFileMessageTransferId(String jid, int transferId);

    void deleteConversationMessageStatusInfo(String jid);

    void setConversationStatus(String jid, int i);

    void updateMessageLikes(ChannelMessageLikes cml);

    boolean updateMute(Mute mute);

    /**
     * The conversation list comes from two forms: this one with no arguments and one taking a
     * caller-supplied SQLiteDatabase.
     */
    List<LordedexMeConversation> updateConvTable();

    String getChannelNameByPid(String channelPid);

    List<Profile> getAllProfiles();

    List<ChannelMessageLikes> getPendingLikes();

    void makeAllContactsNotLordedex();

    List<LordedexMeContact> getLordedexMeContactsList();

    List<Purchase> getPendingPurchases();

    void updateConvUnreads(String jid, int newValue);

    /**
     * Paged form of getConversationHistoryList, taking offset then limit; both are int, so
     * swapping them still compiles.
     */
    List<LordedexMeConversation> getConversationHistoryList(int offset, int limit);

    /**
     * final on interface parameters does not bind implementations, which may leave it off.
     */
    boolean updateConversationIncompleteText(final long id, final String text);

    boolean updateConversation(final LordedexMeConversation conversation, SQLiteDatabase db);

    int deleteProfileById(String userId);

    void updateContact(LordedexMeContact info, boolean checkName);

    List<LordedexMeMessage> getUnrededMessages(String jid);

    LordedexMeMessage getMessageById(String messageId);

    void updateMessageLink(MessageLink messageLink);

    void removeAllContacts();

    /**
     * The Long overload names its argument extId, matching getContactByExtId rather than
     * getContactById; both keys are Long, so the compiler cannot catch a mix-up.
     */
    void deleteContact(Long extId);

    boolean saveLocationImage(LordedexMeMessage message);

    public boolean insertMute(Mute mute);

    List<LordedexMeMessage> getAllMessages();

    LordedexMeNumber getNumber(String number);

    TreeSet<LordedexMeContact> getAllContactsSet();

    Mute getMuteByConvId(Long convId);

    List<LordedexMeContact> searchContactsWithNumbers(String key, int type, boolean checkId);

    /**
     * Returns a list for one extId, while getContactByExtId returns a single contact for the same
     * Long key.
     */
    List<LordedexMeContact> getContactsByExtId(Long contactId);

    LordedexMeRecent getLordedexMeRecentByCallId(String callId);

    void removeAllGroupConversations();

    /**
     * Three overloads: (uid), (uid, search) and (uid, limit, search); the two String-typed forms
     * differ only in argument count.
     */
    List<LordedexMeMessage> getChannelSearchMessages(String uid, String search);

    LordedexMeRecent getRecentItemBySessionId(String sessionId);

    List<LordedexMeMessage> getAllMessages(String jidStr);

    List<Long> getConversationsByJid(String jidstr, SQLiteDatabase db);

    MessageLink getMessageLink(String jid);

    /**
     * getCountOfMessagesByJid and getTotalMessageByJid have the same String-to-int signature, so
     * the compiler cannot tell a call to one from a call to the other.
     */
    int getCountOfMessagesByJid(String jidstr);

    boolean addRecent(LordedexMeRecent recent);

    void deleteChannelConversation(LordedexMeConversation pc);

    LordedexMeMessage getLastMessage(String jidStr);

    void addContact(LordedexMeContact info);

    void updateMessageStatus(LordedexMeMessage message);

    LordedexMeConversation getPrivateConversationByChannel(String chatId);

    boolean updatetGroupState(LordedexMeGroup group);

    List<LordedexMeMessage> getMessages(String jid, int limit, int direction);

    void deleteMembersByJid(String chatId, String jidstr);

    /**
     * Overloads (uid, limit), (uid, search) and (uid, limit, search); for two arguments,
     * getSearchConversation(uid, 20) picks the limit form and a String second argument picks the
     * search form.
     */
    List<LordedexMeMessage> getSearchConversation(String uid, int limit);

    /**
     * This and addConversationFromOldTable both take the caller's SQLiteDatabase, so a caller can
     * read the message list and pass each message back on the same handle.
     */
    List<LordedexMeMessage> getOldConversationHistoryList(SQLiteDatabase db);

    List<LordedexMeConversation> getInfoChannelConversations();

    void deleteConversation(LordedexMeConversation pc);

    List<LordedexMeMessage> getMessages(String jid, int limit, int direction, long msgID);

    List<LordedexMeConversation> getSearchConversationByName(String key);

    /**
     * Adds a whole collection in one call with an imageUpdate flag, while addContact takes a
     * single contact and no flag.
     */
    void addContacts(Collection<LordedexMeContact> myContacts, boolean imageUpdate);

    void addConversationFromOldTable(LordedexMeMessage lordedexMeMessage, SQLiteDatabase db);

    List<LordedexMeMessage> getUndeliveredConversations(String jid);

    int getTotalMessageByJid(String jidStr);

    /**
     * Filters status records of one message by an int status; getMsgStatusInfoByMsgIdAndUserId
     * instead returns one record for a message and user.
     */
    List<MessageStatusInfo> getMsgStatusInfoByMsgIdAndStatus(String messageId, int status);

    void insertMessageLink(MessageLink messageLink);

    void insertPrivateConv(LordedexMePrivateConversation pPrivateConv);

    LordedexMeMessage getChannelMessageById(String channelPid);

    Map<String, String> getUserChannelsSubscriptions();

    int getSharedMediaCount(String jid);

    List<LordedexMeMessage> getSearchConversation(String uid, int limit, String search);

    LordedexMeMessage getChannelLastMessage(String uid);

    List<LordedexMeMessage> getChannelSearchMessages(String uid, int limit, String search);

    List<LordedexMeConversation> getChannelConversationHistoryList(int messages);

    List<LordedexMeConversation> getGroupConversationHistoryList();

    List<LordedexMeMessage> getSeenUndeliveredMessages(String to);

    LordedexMeGroup getGroupByUid(String gid);

    List<GroupChatMember> getDeletedMembers();

    List<LordedexMeRecent> getRecentMissedHistory();

    void removeUnneadedFiles();

    boolean updateConversationPinned(LordedexMeConversation conversation, boolean isPinned);

    List<LordedexMeMessage> getChannelSearchMessages(String uid);

   List<LordedexMeMessage> getSearchConversation(String uid, String search);

    List<LordedexMeMessage> getChannelConversationAfterMsgId(String uid, int limit, int direction, long msgID);

    LordedexMeRecent getRecentInfo(String callId);

    int getChannelsAdminsCount(String channelPid);

    void removeAllFiles();

    void updateNumbers(LordedexMeContact info, boolean checkDeleted);

    void updateNumber(LordedexMeNumber phoneNumber);

    LordedexMeContact getContactByE164Number(String numberId);

    boolean updatetGroupTable(LordedexMeGroup group);

    List<LordedexMeConversation> updateConvTable(SQLiteDatabase db);

    LordedexMeContact getContactByExtId(Long extId);

    /**
     * Both addConversation forms return the conversation; the second adds a boolean flag whose
     * effect this signature does not fix.
     */
    LordedexMeConversation addConversation(LordedexMeMessage message);

    LordedexMeConversation addConversation(LordedexMeMessage message, boolean flag);

    void addGroup(LordedexMeGroup group);

    LordedexMeConversation addPrivateConversation(LordedexMeMessage message, LordedexMePrivateConversation privateConversation);

    /**
     * Returns a type nested in SynchronizationDAO, so callers compile against that DAO class.
     */
    List<SynchronizationDAO.SavedSyncMessage> allSynchronizations();

    Mute createAndGetMute(String jid);

    /**
     * createOrGet takes a jid and an isGroup flag; groups by uid go through
     * createOrGetConversationForGroup, and private chats through createOrGetPrivate with a
     * LordedexMePrivateConversation.
     */
    LordedexMeConversation createOrGet(String jid, boolean isGroup);

    LordedexMeConversation createOrGetPrivate(String jid, LordedexMePrivateConversation privateConversation);

    List<LordedexMeMessage> getChannelConversation(String channelPid, int limit, int direction);

    List<LordedexMeMessage> getChannelConversation(String channelPid, int limit, int direction, long msgID);

    /**
     * Overloaded with a search string plus SharedMediaTypes filter, or with a single boolean flag;
     * getSharedMediaCount gives an int count for a jid.
     */
    List<LordedexMeMessage> getConversationFiles(String jid, String search, SharedMediaTypes type);

    List<LordedexMeMessage> getConversationFiles(String jid, boolean flag);

    List<LordedexMeConversation> getGroupConversationList();

    GroupChatMember getGroupMembersByJid(String chatId, String jid);

    long getLongSetting(String key, long defaultValue);

    List<LordedexMeMessage> getMessagesNearMsg(String jid, String messageId);

    List<LordedexMeConversation> getSearchGroupsConversationsByName(String key, boolean flag);

    LordedexMeRecent getUnfinishedRecentByNumber(String number);

    List<Profile> searchProfileByNumber(String number);

    void updateMessage(LordedexMeMessage message);

    /**
     * Same as updateMessage(message) but runs on the SQLiteDatabase the caller passes in.
     */
    void updateMessage(LordedexMeMessage message, SQLiteDatabase db);

    boolean updateLordedexMeConversation(LordedexMeConversation conversation);

    /**
     * Purchases are inserted whole, listed through getPendingPurchases, and updated only by id and
     * an int status.
     */
    void updatePurchaseStatus(String purchaseId, int status);

    void updateRecent(LordedexMeRecent recent);
}
