/*
 * Persistence facade for a messaging and calling client: it sends storage requests for contacts,
 * conversations, messages, recents, groups, mutes, likes, links, settings, profiles, sync requests
 * and purchases to one DAO per table, and defines the on-disk folders for media. Most methods
 * forward straight to a DAO. The larger methods combine several DAOs: adding a message creates or
 * revives its conversation, stores the message and its links, and moves the conversation's
 * last-message markers. Deleting a message or conversation removes its dependent rows and queues a
 * synchronization request through SynchronizationManager. A single shared instance comes from
 * getInstance(), and start() and stop() open and close its lifecycle around the database
 * connection.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.style.URLSpan;

import com.zalrebex.lordedex.utils.StorageManager;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.SingleDeleteModel;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.dataaccess.DBConnector;
import com.zalrebex.pinngleme.core.dataaccess.dao.ChannelSubscriptionsDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.ContactDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.ConversationDAO;
import com.zalrebex.pinngleme.core.dataaccess.dao.GetDBHelper;
import com.zalrebex.pinngleme.core.dataaccess.dao.GroupDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.GroupMembersDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.LinkDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.MessageLikesDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.MessageStatusDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.MessagesDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.MuteDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.PurchasesDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.RecentDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.SettingsDao;
import com.zalrebex.pinngleme.core.dataaccess.dao.SynchronizationDAO;
import com.zalrebex.pinngleme.core.dataaccess.dao.UserProfileDAO;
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
import com.zalrebex.pinngleme.core.model.sms.CallInfoItemFromConfCall;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.model.sms.enums.SAVE_OPTIONS;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.model.sms.links.MessageLink;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.contactutils.Utils;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Implements ILordedexMeStorageService on top of LordedexMeBaseService; context,
 * getConfigurationService() and getStorageService() used below come from that base class. Every
 * DAO field belongs to the instance, so all calls made through getInstance() share one set of
 * DAOs.
 */
public class LordedexMeStorageService extends LordedexMeBaseService implements
		ILordedexMeStorageService {

	private static final String TAG = LordedexMeStorageService.class.getCanonicalName();

	/**
	 * 500 * 1024 * 1000 = 512,000,000 bytes. The product is computed in int arithmetic before
	 * widening to long, and it fits well below Integer.MAX_VALUE.
	 */
	public static final long MAX_CACHE_SIZE = 500 * 1024 * 1000;
	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 milliseconds, which is seven days. It is also computed in
	 * int and fits without overflow.
	 */
	public static final long CACHE_EXPIRATION_TIME = 7 * 24 * 3600 * 1000;

	/**
	 * Root folder on external storage. It is not final, but every directory constant below is
	 * built from it once, at class initialization, so assigning a new value later does not move
	 * those directories.
	 */
	public static String PINNGLEME_DIR = Environment.getExternalStorageDirectory() + "/lordedex/";

	/**
	 * Scratch folder returned by getContentShareDir() and used by saveLocationImage() to hold map
	 * snapshots named after message ids.
	 */
	public static final String TEMP_DIR = PINNGLEME_DIR + "/.temp/";
	/**
	 * Public folder for received files. getDirectory() returns it for every save option other than
	 * CACHE and DONT_SAVE, and removeUnneadedFiles() empties it.
	 */
	public static final String INCOMING_DIR = PINNGLEME_DIR + "/Lordedex Files/";
	/**
	 * Lives in the app's private files directory, not on external storage. Computing it needs
	 * LordedexMeApplication.getContext() to be non-null at the moment this class is first loaded.
	 */
	public static final String CACHING_DIR = LordedexMeApplication.getContext().getFilesDir().getAbsolutePath() + "/";
	public static final String STICKERS_DIR = PINNGLEME_DIR + "/.stickers/";
	public static final String CONTACT_DIR = PINNGLEME_DIR + "/.contact/";
	public static final String RECORD_DIR = PINNGLEME_DIR + "/.audiorecord/";
	public static final String LINK_IMAGE_DIR = PINNGLEME_DIR + "/.linktumb/";
	public static final String PROFILE_IMAGE_DIR = PINNGLEME_DIR + "/.profilepicture/";
	/**
	 * Resolves to the same path as STICKERS_DIR.
	 */
	public static final String STICKERS_BACET_DIR = PINNGLEME_DIR + "/.stickers/";
	public static final String GROUP_CHAT_DIR = PINNGLEME_DIR + "/.groupchat/";

	/**
	 * The background folders sit under IMAGES_DIR, and their thumbnails go one level deeper in
	 * THUMB_BACKGROUNDS_DIR.
	 */
	public static final String BACKGROUNDS_DIR = PINNGLEME_DIR + "/.images/.backgrounds/";
	public static final String IMAGES_DIR = PINNGLEME_DIR + "/.images/";
	public static final String STICK_DIR = PINNGLEME_DIR + "/.images/.stickers/";
	public static final String THUMB_BACKGROUNDS_DIR = PINNGLEME_DIR + "/.images/.backgrounds/.thumbs/";

	public static final String CONTACT_CONTACT_SEND_FILE_NAME = "sendContact";
	/**
	 * Evaluates to "sendContact.vcf", the vCard file name used when a contact is shared.
	 */
	public static final String CONTACT_CONTACT_SEND_FILE = CONTACT_CONTACT_SEND_FILE_NAME + ".vcf";

	/**
	 * Maps a save option to its folder. DONT_SAVE gives an empty string, CACHE gives internal
	 * CACHING_DIR, and any other value, STORAGE included, gives INCOMING_DIR. removeAllFiles()
	 * relies on this mapping to find both folders.
	 */
	public static String getDirectory(SAVE_OPTIONS save) {
		if (save == SAVE_OPTIONS.DONT_SAVE) {
			return "";
		}
		return save == SAVE_OPTIONS.CACHE ? CACHING_DIR : INCOMING_DIR;
	}

	/**
	 * Reads back the SAVE_OPTIONS recorded for a stored message, which callers can pass to
	 * getDirectory() to find where its file lives.
	 */
	public SAVE_OPTIONS getMessageStorage(String msgId) {
		return messageDao.getMessageStorage(msgId);
	}

	/**
	 * Parent of the app's files directory, which is the application data folder. It is set once in
	 * the constructor and returned by getCurrentDir().
	 */
	private final String mCurrentDir;
	
	/**
	 * Each DAO is built with the application context when the service instance is constructed, so
	 * the context must already exist the first time getInstance() is called.
	 */
	private ContactDao contactDao = new ContactDao(LordedexMeApplication.getContext());
	private UserProfileDAO userProfileDAO = new UserProfileDAO(LordedexMeApplication.getContext());
	private LinkDao linkDao = new LinkDao(LordedexMeApplication.getContext());
	private MessageStatusDao msgStatusDao = new MessageStatusDao(LordedexMeApplication.getContext());
	private MessagesDao messageDao = new MessagesDao(LordedexMeApplication.getContext());
	private ConversationDAO conversationDAO = new ConversationDAO(LordedexMeApplication.getContext());
	private SynchronizationDAO synchronizationDAO = new SynchronizationDAO(LordedexMeApplication.getContext());
	private GroupDao groupDao = new GroupDao(LordedexMeApplication.getContext());
	private RecentDao recentDao = new RecentDao(LordedexMeApplication.getContext());
	private SettingsDao settingsDao = new SettingsDao(LordedexMeApplication.getContext());
	private GroupMembersDao groupMembersDao = new GroupMembersDao(LordedexMeApplication.getContext());
	private MuteDao muteDao = new MuteDao(LordedexMeApplication.getContext());
	private MessageLikesDao likesDao = new MessageLikesDao(LordedexMeApplication.getContext());
	private ChannelSubscriptionsDao channelSubscriptionsDao = new ChannelSubscriptionsDao(LordedexMeApplication.getContext());
	private PurchasesDao purchasesDao = new PurchasesDao(LordedexMeApplication.getContext());
	
	/**
	 * Initialization-on-demand holder. The JVM creates the instance once, on the first
	 * getInstance() call, and class initialization makes that creation thread-safe without
	 * locking.
	 */
	private static class InstanceHolder { 
	    private static final LordedexMeStorageService instance = new LordedexMeStorageService();
	}
	
	/**
	 * Preferred access point. The constructor is also public, and any instance created through it
	 * gets its own DAOs and runs checkFolders() again.
	 */
	public static LordedexMeStorageService getInstance(){
		return InstanceHolder.instance;
	}
	
	/**
	 * Resolves the data directory, then makes sure the media folders exist, so later file writes
	 * into TEMP_DIR and the other folders find their parents in place.
	 */
	public LordedexMeStorageService(){
		mCurrentDir = LordedexMeApplication.getContext().getFilesDir().getParent();
		checkFolders();
	}
	
	/**
	 * Resets per-account state when a different user has registered since the last start. It
	 * always returns true.
	 */
	@Override
	public boolean start() {
		
		String currentUsername = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
		
		// The stored identity is read with an empty-string default, so on the very first start any
		// non-empty user id counts as a change. Missed calls go to 0, both sync flags are cleared,
		// and the new id is saved for the next comparison.
		if (!currentUsername.equals(getConfigurationService().getString("LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b",""))) {
			getConfigurationService().putInt(LordedexMeConstants.MISSED_CALLS_COUNT, 0);
			getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
			getConfigurationService().putBoolean(LordedexMeConstants.SYNCING, false, true);
			getConfigurationService().putString(
					"LAST_IDENTITY_USERNAME.com.beint.lordedex.core.c.b", currentUsername,
					true);
		}else{
			// Same user as before: only the SYNCING flag is cleared, so a sync that was left
			// marked as running from a previous session does not block a new one. SYNC_DONE and
			// the missed-call count are kept.
			getConfigurationService().putBoolean(LordedexMeConstants.SYNCING, false, true);
		}
		LordedexMeLog.d(TAG, "starting...");
		return true;
	}

	/**
	 * Ends the service's use of the database. After this, a DAO call must reopen the connection
	 * through the helpers.
	 */
	@Override
	public boolean stop() {
		// close the database connection
		LordedexMeLog.d(TAG, "stopping...");
		// getDbConnector is called twice: once to test for null and once to close, so nothing is
		// closed when no connector was ever created.
		if(DBConnector.getDbConnector(context) != null){
			DBConnector.getDbConnector(context).close();
		}
		// Drops the cached helper references after closing, so no DAO keeps using the connection
		// that was just closed.
		GetDBHelper.clearDBReferences();
		return true;
	}

	@Override
	public String getCurrentDir() {
		return this.mCurrentDir;
	}

	@Override
	public String getContentShareDir() {
		// The share folder is the temporary folder, so content placed there for sharing sits next
		// to the cached map snapshots.
		return TEMP_DIR;
	}

	/**
	 * The contact methods from here down to removeAllContacts forward their arguments unchanged to
	 * contactDao and return its result as is.
	 */
	@Override
	public TreeSet<LordedexMeContact> getAllContactsSet() {
		return contactDao.getAllContactsSet();
	}

	@Override
	public List<LordedexMeContact> getAllContactsList() {
		return contactDao.getAllContactsList();
	}
	
	public List<LordedexMeContact> getAllFavoriteContactsList(){
		return contactDao.getAllFavoriteContactsList();
	}

	@Override
	public List<Long> getAllContactsExtIds() {
		return contactDao.getAllContactsExtIds();
	}

	/**
	 * searchFilter is a raw int filter code passed straight to the DAO; it is not checked here.
	 */
	@Override
	public TreeSet<LordedexMeContact> getLordedexMeContactsSet(int searchFilter) {
		return contactDao.getLordedexMeContactsSet(searchFilter);
	}
	
	@Override
	public List<LordedexMeContact> getLordedexMeContactsViaMap() {
		return contactDao.getLordedexMeContactsViaMap();
	}
	
	@Override
	public List<LordedexMeContact> getLordedexMeContactsList() {
		return contactDao.getLordedexMeContactsList();
	}
	
	@Override
	public List<LordedexMeContact> searchContactsWithNumbers(String searchStr, int searchFilter, boolean favorite) {
		return contactDao.searchContactsWithNumbers(searchStr, searchFilter, favorite);
	}
	@Override
	public List<LordedexMeContact> searchContactsByKey(String searchString, int searchBy) {
		return contactDao.searchContactsByKey(searchString, searchBy);
	}
	@Override
	public TreeSet<LordedexMeFavoriteNumber> getFavoriteContacts(SearchFilterType filterType) {
		return contactDao.getFavoriteNumbers(filterType);
	}

	@Override
	public LordedexMeContact getContactByE164Number(String e164number) {
		return contactDao.getContactByE164Number(e164number);
	}
	
	@Override
	public List<LordedexMeNumber> getNumbers(SearchFilterType filterType){
		return contactDao.getNumbers (filterType);
	}

	@Override
	public int getTotalMessageByJid(String jid) {
		return messageDao.getTotalMessageCountByJid(jid);
	}

	@Override
	public LordedexMeContact getContactById(Long id) {
		return contactDao.getById(id);
	}

	@Override
	public LordedexMeContact getContactByExtId(Long extId) {
		return contactDao.getByExtId(extId);
	}
	
	@Override
	public List<LordedexMeContact> getContactsByExtId(Long extId) {
		return contactDao.getAllByExtId(extId);
	}
	
	@Override
	public void addContact(LordedexMeContact contact) {
		contactDao.insert(contact);
	}

	/**
	 * getAllNumbers is passed to multiInsert unchanged, and the DAO decides how many of each
	 * contact's numbers are stored.
	 */
	@Override
	public void addContacts(Collection<LordedexMeContact> contacts, boolean getAllNumbers) {
		contactDao.multiInsert(contacts, getAllNumbers);
	}

	@Override
	public void updateContact(LordedexMeContact contact, boolean contactUpdate) {
		contactDao.update(contact, contactUpdate);
	}

	@Override
	public void updateNumbers(LordedexMeContact contact, boolean flag) {
		contactDao.updateNumbers(contact,flag);
	}
	
    /**
     * Number-level operations work on single phone-number rows, keyed by the number string,
     * without loading the owning contact.
     */
    @Override
    public void insertNumber(LordedexMeNumber contact) {
        contactDao.insertNumber(contact);
    }
    @Override
    public void updateNumber(LordedexMeNumber contact) {
        contactDao.updateNumber(contact);
    }
    @Override
    public LordedexMeNumber getNumber(String phoneNumber) {
        return contactDao.getNumber(phoneNumber);
    }
    @Override
    public void deleteNumber(String dest) {
        contactDao.deleteNumber(dest);
    }
	
	@Override
	public void deleteContact(LordedexMeContact contact) {
		contactDao.delete(contact);
	}
	
	@Override
    public void deleteContact(Long id) {
        contactDao.delete(id);
    }

	@Override
	public void removeAllContacts() {
		contactDao.deleteAll();
	}
	
	@Override
    public String getChannelNameByPid(String pid) {
	    return conversationDAO.getChannelNameByPid(pid);
    }

	@Override
	public void insertPrivateConv(
			LordedexMePrivateConversation lordedexMePrivateConversation) {
		conversationDAO.insertPrivateConv(lordedexMePrivateConversation);
	}
	
	/**
	 * Stores an incoming or outgoing message in a private conversation, creating the conversation
	 * if needed. It returns that conversation, or null when the DAO could not create or find one,
	 * in which case nothing is stored. The steps match addConversation except for how the
	 * conversation is obtained.
	 */
	@Override
	public LordedexMeConversation addPrivateConversation(LordedexMeMessage lordedexMeMessage,
			LordedexMePrivateConversation pmc) {
		String chatName = lordedexMeMessage.getChat();
		// The DAO returns the existing private conversation for this chat name or creates it from
		// pmc.
		LordedexMeConversation conv = conversationDAO.createAndGetPrivate(chatName,pmc);
		// A conversation soft-deleted by deleteConversation is brought back and saved before the
		// message is added, so the new message does not land in a hidden conversation.
		if(conv != null && conv.isdeleted()){
			conv.setDeleted(false);
			updateLordedexMeConversation(conv);
		}
		if (conv != null) {
			// The message row is written first, so the message has its database id when getId() is
			// read below for lastMessageId.
			messageDao.insert(conv, lordedexMeMessage);
			// Jids starting with "pid" also get a likes row for the message, keyed by the
			// conversation jid.
			if (conv.getConversationJid().startsWith("pid")) {
				likesDao.insert(conv.getConversationJid(), lordedexMeMessage);
			}
			// Copies the conversation's row id into the caller's message object, so later calls
			// such as deleteMessage can find the conversation again.
			lordedexMeMessage.setConvId(conv.getConversationFildId());
			// Delete and edit messages are stored, but they never become the conversation's last
			// message and never change its dates. Every other type updates the conversation below.
			if (!(lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG) || lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG))) {
				// A room-call-end message also marks the matching recent call as ended, through
				// convertMessageAndStoreMsg.
				if (lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_CALL_END)) {
					convertMessageAndStoreMsg(lordedexMeMessage);
				}
				// lastMessageId always moves to the newest stored row, even when the message's
				// time is older than the conversation's current date.
				conv.setLastMessageId(lordedexMeMessage.getId());
				// Both checks below compare against the same lastUpdateDate, because the first
				// block does not change it. Example: lastUpdateDate 100 and message time 150 sets
				// lastMsgId, lastMsgDate to 150 and lastUpdateDate to 150. Time 90 changes none of
				// them.
				if (lordedexMeMessage.getTime() > conv.getLastUpdateDate()) {
					conv.setLastMsgId(lordedexMeMessage.getMsgId());
					conv.setLastMsgDate(lordedexMeMessage.getTime());
				}
				// Must stay after the block above. If lastUpdateDate were raised first, the
				// earlier comparison would see the new value and fail, so lastMsgId would never be
				// set.
				if (lordedexMeMessage.getTime() > conv.getLastUpdateDate()) {
					conv.setLastUpdateDate(lordedexMeMessage.getTime());
				}
				// Saves all the markers changed above in one update. Delete and edit messages skip
				// this write.
				conversationDAO.update(conv);
			}
			// Finds URLs in the message text. Each one becomes a MessageLink row, and this runs
			// for every message type, delete and edit included.
			URLSpan[] links = Utils.getLinks(lordedexMeMessage.getMsg()); 
			if (links != null) {
				for (int i = 0; i < links.length; i++) {
					URLSpan l = links[i];
					MessageLink messageLink = new MessageLink(lordedexMeMessage.getMsgId(), l.getURL());
					// The image name is built from the message id plus the link's index i, so
					// several links in one message get distinct thumbnail names.
					messageLink.setImageName(lordedexMeMessage.getMsgId()+i);
					insertMessageLink(messageLink);
				}
			}
		}
		return conv;
	}

	/**
	 * Same flow as addPrivateConversation, for normal, group and channel chats. unread is passed
	 * on to the DAO when it has to create the conversation.
	 */
	@Override
	public LordedexMeConversation addConversation(LordedexMeMessage lordedexMeMessage,
			boolean unread) {
		// Group chats and public channels are both stored as group conversations. Every other base
		// type is stored as a one-to-one chat.
		boolean group = (lordedexMeMessage.getBaseType() == LordedexMeMessage.MessageBaseType.GROUP_CHAT || lordedexMeMessage.getBaseType() == LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL);
		String chatName = lordedexMeMessage.getChat();
		LordedexMeConversation conv = conversationDAO.createAndGet(chatName, group, unread);
		if(conv != null && conv.isdeleted()){
			conv.setDeleted(false);
			updateLordedexMeConversation(conv);
		}
		if (conv != null) {
			messageDao.insert(conv, lordedexMeMessage);
			if (conv.getConversationJid().startsWith("pid")) {
				likesDao.insert(conv.getConversationJid(), lordedexMeMessage);
			}
			lordedexMeMessage.setConvId(conv.getConversationFildId());
			if (!(lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG) || lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG))) {
				if (lordedexMeMessage.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_CALL_END)) {
					convertMessageAndStoreMsg(lordedexMeMessage);
				}
				conv.setLastMessageId(lordedexMeMessage.getId());
				if (lordedexMeMessage.getTime() > conv.getLastUpdateDate()) {
					conv.setLastMsgId(lordedexMeMessage.getMsgId());
					conv.setLastMsgDate(lordedexMeMessage.getTime());
				}
				if (lordedexMeMessage.getTime() > conv.getLastUpdateDate()) {
					conv.setLastUpdateDate(lordedexMeMessage.getTime());
				}
				conversationDAO.update(conv);
			}
			URLSpan[] links = Utils.getLinks(lordedexMeMessage.getMsg()); 
			if (links != null) {
				for (int i = 0; i < links.length; i++) {
					URLSpan l = links[i];
					MessageLink messageLink = new MessageLink(lordedexMeMessage.getMsgId(), l.getURL());
					messageLink.setImageName(lordedexMeMessage.getMsgId()+i);
					insertMessageLink(messageLink);
				}
			}
		}
		return conv;
	}
	
	
	
	/**
	 * Convenience overload: the conversation is created as not unread.
	 */
	@Override
	public LordedexMeConversation addConversation(LordedexMeMessage lordedexMeMessage) {
		return addConversation(lordedexMeMessage,false);
	}

	/**
	 * Marks the conference-call recent for a ROOM_CALL_END message as finished. Messages in the
	 * system conversation are skipped.
	 */
	private void convertMessageAndStoreMsg(LordedexMeMessage msg) {
		if (msg.getChat().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
			return;
		}
		CallInfoItemFromConfCall callInfo = null;
		// A new mapper is built on every call and set up to accept loose JSON: any backslash
		// escape and raw control characters are allowed, and unknown fields are ignored, so extra
		// keys in msgInfo do not stop parsing.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		try {
			// msgInfo holds the call details as JSON. A parse error, or a failure while looking up
			// or updating the recent, falls into the catch below and is only printed, so the
			// caller still stores the message.
			callInfo = mapper.readValue(msg.getMsgInfo(),
					new TypeReference<CallInfoItemFromConfCall>() {
					});
			if (callInfo != null) {
				// The call id from the message is matched against the recent's session id, not its
				// call id. If no recent matches, nothing changes.
				LordedexMeRecent r = getStorageService().getRecentItemBySessionId(callInfo.getCallId());
				LordedexMeLog.i("ROOM_CALL_END_________","PINNGLEME MESSAGEN4 ===== RECENT" + r);
				if (r != null) {
					r.setConfCallEndStatus(true);
					getStorageService().updateRecent(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the conversation for chatName, creating it if needed. Conversations created here
	 * start as not unread.
	 */
	@Override
	public LordedexMeConversation createOrGet(String chatName,
			boolean group) {
		return conversationDAO.createAndGet(chatName, group, false);
	}
	
	@Override
	public LordedexMeConversation createOrGetPrivate(String chatName,
			LordedexMePrivateConversation pmc) {
		return conversationDAO.createAndGetPrivate(chatName, pmc);
	}

	@Override
	public void removeConversationHistory(String conversationItemJid) {
		messageDao.removeConversationHistory(conversationItemJid);
	}

	
	@Override
	public void setMessageReaded(String msgId) {
		messageDao.setMessageReaded(msgId);
	}
	
	@Override
	public void setMessageSeen(String chatName, String seenUserName) {
		messageDao.setMessageSeen(chatName, seenUserName);
	}
	
	@Override
	public void setMessageSeenDelivered(String chatName, String seenUserName) {
		messageDao.setMessageSeenDelivered(chatName, seenUserName);
	}
	
	@Override
	public List<LordedexMeMessage> getSeenUndeliveredMessages(String jid) {
		return messageDao.getSeenUndeliveredMessages(jid);
	}
	
	@Override
	public List<LordedexMeMessage> getUnrededMessages(String jid) {
		return messageDao.getUnrededMessages(jid);
	}
	
	@Override
	public void setChatReaded(String chatJid) {
		messageDao.setUnreadToRead(chatJid);
	}
	
	@Override
	public int totalUnreadMessages() {
		return messageDao.totalUnreadMessages();
	}
	
	@Override
	public int totalChannelUnreadMessages() {
		return messageDao.totalChannelUnreadMessages();
	}
	
	@Override
	public void setConversationStatus(String msgId, int readed) {
		messageDao.setMessageStatus(msgId, readed);
	}

	/**
	 * Deletes one message with its link, status-info and like rows. It then repairs the
	 * conversation's last-message pointer and, when isSynchronizable is true, queues a delete
	 * request for the server. An unknown msgId does nothing.
	 */
	@Override
	public void deleteMessage(String msgId, boolean isSynchronizable) {
		// The message is loaded before deletion because its numeric id and conversation id are
		// needed after its row is gone.
		LordedexMeMessage msg = getMessageById(msgId);
		if (msg != null) {
			// Dependent rows are removed right after the message itself, so no link, delivery
			// status or like stays behind for a message that no longer exists.
			messageDao.deleteMessage(msgId);
			deleteMessageLink(msgId);
			deleteMessageStatusInfo(msgId);
			likesDao.deleteLike(msgId);
			LordedexMeConversation conv = getConversationItemById(msg.getConvId());
			// The last-message pointer is recomputed only if the deleted row was the
			// conversation's last message. Deleting an older message leaves the conversation
			// untouched.
			if (conv != null && msg.getId() == conv.getLastMessageId().longValue()) {
				LordedexMeMessage lastMessage = getLastMessage(conv
						.getConversationJid());
				// Falls back to 0 when the conversation has no messages left, which marks it as
				// having no last message.
				conv.setLastMessageId((lastMessage != null) ? lastMessage.getId()
						: 0L);
				updateLordedexMeConversation(conv);
			}
			// The kind of sync request depends on the conversation type derived from the jid. Each
			// request is sent and also saved by SynchronizationManager, with a freshly generated
			// sync id.
			if (isSynchronizable && conv != null && conv.getConversationJid() != null) {
				if (LordedexMeEngineUtils.getConversationType(conv.getConversationJid()) == LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION) {
					// One-to-one chats use type 0 and an empty extra field.
					SingleDeleteModel singleDeleteModel = 
								new SingleDeleteModel(conv.getConversationJid(), 0, 1,
										msg.getMsgId(), "", SynchronizationManager.INSTANCE.generateSyncId());
					SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(singleDeleteModel));
				} else if (LordedexMeEngineUtils.getConversationType(conv.getConversationJid()) == LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
					// Private conversations use type 1 and carry the third '/'-separated part of
					// the jid. With limit -1, split keeps trailing empty parts: "a/b/c" gives
					// three parts and sends "c", while a jid with fewer than three parts sends no
					// request.
					String[] components = conv.getConversationJid().split("/", -1);
					if (components.length >= 3) {
						SingleDeleteModel singleDeleteModel = 
								new SingleDeleteModel(conv.getConversationJid(), 1, 1,
										msg.getMsgId(), components[2], SynchronizationManager.INSTANCE.generateSyncId());
					SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(singleDeleteModel));
					}
				} else if (LordedexMeEngineUtils.getConversationType(conv.getConversationJid()) == LordedexMeEngineUtils.ConversationType.GROUP_CONVERSATION) {
					// Group conversations use GroupDeleteModel with type 2, the message id, and
					// false as the last flag.
					GroupDeleteModel groupDeleteModel = new GroupDeleteModel(conv.getConversationJid(), 2, msg.getMsgId(),
							SynchronizationManager.INSTANCE.generateSyncId(), false);
					SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(groupDeleteModel));
				}
			}
		}
	}
	
	@Override
	public void deleteLikeByMsgId(String msgId) {
		likesDao.deleteLike(msgId);
	}
	
	/**
	 * Deletes every conversation. For each one with a jid it first queues a server delete request
	 * with an empty message id, meaning the whole conversation. Conversations with a null jid are
	 * deleted locally without a request.
	 */
	@Override
	public void removeAllConversations() {
		List<LordedexMeConversation> list = conversationDAO.getAllConversationsNew();
		for (LordedexMeConversation conv : list) {
			// Any jid containing "gid" is treated as a group and gets a GroupDeleteModel. All
			// others get a SingleDeleteModel carrying the conversation's own SID.
			if (conv.getConversationJid() != null && conv.getConversationJid().contains("gid")) {
				GroupDeleteModel groupDeleteModel = new GroupDeleteModel(conv.getConversationJid(), 2, "",
						SynchronizationManager.INSTANCE.generateSyncId(), false);
				SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(groupDeleteModel));
			} else if (conv.getConversationJid() != null) {
				SingleDeleteModel singleDeleteModel = 
						new SingleDeleteModel(conv.getConversationJid(), conv.getSID(), 1,
								"", "", SynchronizationManager.INSTANCE.generateSyncId());
			SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(singleDeleteModel));
			}
			// Uses the same local delete path as single deletes, so group conversations with a
			// conference-call recent are only marked deleted, not removed.
			deleteConversation(conv);
		}
	}
	
	
	
	/**
	 * Queues a whole-conversation group delete request for each group conversation, then deletes
	 * it locally through deleteConversation.
	 */
	@Override
	public void removeAllGroupConversations() {
		List<LordedexMeConversation> list = getGroupConversationList();
		for (LordedexMeConversation conv : list) {
			GroupDeleteModel groupDeleteModel = new GroupDeleteModel(conv.getConversationJid(), 2, "",
					SynchronizationManager.INSTANCE.generateSyncId(), false);
			SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(groupDeleteModel));
			deleteConversation(conv);
		}
	}
	
	@Override
	public List<LordedexMeMessage> getUndeliveredConversations(String convJid) {
		return messageDao.getUndeliveredConversations(convJid);
	}
	
	@Override
	public List<LordedexMeMessage> getMessagesNearMsg(String conversationJid, String msgId) {
		return messageDao.getMessagesNearMsg(conversationJid, msgId);
	}
	
	@Override
	public List<LordedexMeMessage> getUndeliveredFiles() {
		return messageDao.getUndeliveredFiles();
	}
	
	
	/**
	 * Offset and count page through a conversation's messages. The two overloads below pass the
	 * same DAO method true for getMessages and false for getConvMessagesAfterMsgId, with idmsg as
	 * the anchor row id.
	 */
	@Override
	public List<LordedexMeMessage> getMessages(String jid, int offset, int count) {
		LordedexMeLog.i(TAG,"!!!!!getMessages jid=" + jid);
		return messageDao.getMessages(jid, offset, count);
	}
	
	@Override
	public List<LordedexMeMessage> getMessages(String jid, int count, int order, long idmsg) {
		LordedexMeLog.i(TAG,"!!!!!getMessages jid=" + jid + " msgId = " + idmsg);
		return messageDao.getMessages(jid, count, order, idmsg, true);
	}

	@Override
	public List<LordedexMeMessage> getConvMessagesAfterMsgId(String jid, int offset, int count, long idmsg) {
		LordedexMeLog.i(TAG,"!!!!!getMessages jid=" + jid + " msgId = " + idmsg);
		return messageDao.getMessages(jid, offset, count, idmsg, false);
	}
	
	@Override
	public List<LordedexMeMessage> getChannelConversation(String jid, int offset,
	        int count) {
	    return messageDao.getChannelMessages(jid, offset, count);
	}
	
	/**
	 * Channel paging mirrors the conversation paging above: the anchored overload passes true, and
	 * the after-message variant passes false.
	 */
	@Override
	public List<LordedexMeMessage> getChannelConversation(String jid, int offset,
            int count, long idmsg) {
        return messageDao.getChannelMessages(jid, offset, count, idmsg, true);
    }
	
	@Override
    public List<LordedexMeMessage> getChannelConversationAfterMsgId(String jid, int offset,
            int count, long idmsg) {
        return messageDao.getChannelMessages(jid, offset, count, idmsg, false);
    }

	@Override
	public List<LordedexMeConversation> getSearchGroupsConversationsByName(
			String query, boolean group) {
		return conversationDAO.getAllGroupsConvSearchByName(query, group);
	}
	
	@Override
	public List<LordedexMeConversation> getSearchConversationByName(
			String query) {
		return conversationDAO.getAllConversationsSearchByName(query);
	}

	@Override
	public List<LordedexMeMessage> getSearchConversation(String jid, int limit,String msg) {
		return messageDao.getSearchConversation(jid, limit,msg);
	}
	
	/**
	 * Same query as the three-argument version with no message-text filter (null).
	 */
	@Override
	public List<LordedexMeMessage> getSearchConversation(String jid, int limit) {
		return messageDao.getSearchConversation(jid, limit,null);
	}
	
	@Override
	public List<LordedexMeMessage> getChannelSearchMessages(String msgId) {
	    return messageDao.getChannelSearchConversation(msgId, -1, null);
	}
	
	@Override
	public List<LordedexMeMessage> getChannelSearchMessages(String jid,
	        int limit, String msg) {
	    return messageDao.getChannelSearchConversation(jid, limit, msg);
	}
	
	@Override
	public List<LordedexMeMessage> getSearchConversation(String jid, String query) {
		return messageDao.getSearchConversation(jid, query);
	}
	
	@Override
	public List<LordedexMeMessage> getChannelSearchMessages(String jid, String query) {
	    return messageDao.getChannelSearchConversation(jid, query);
	}
	
	@Override
	public List<LordedexMeMessage> getConversationFiles(String conversarionJid, boolean isImage) {
		return messageDao.getConversationFiles(conversarionJid, isImage);
	}
	
	@Override
	public List<LordedexMeMessage> getConversationFiles(String conversarionJid, String mimeType, SharedMediaTypes type) {
		return messageDao.getConversationFiles(conversarionJid, mimeType, type);
	}
	
	@Override
	public int getSharedMediaCount(String conversarionJid) {
		return messageDao.getSharedMediaCount(conversarionJid);
	}
	
	
	@Override
	public LordedexMeConversation getLastItem() {
		return conversationDAO.getLastItem();
	}

	/**
	 * Returns the DAO's insert result, so callers can tell whether the recent row was written.
	 */
	@Override
	public boolean addRecent(LordedexMeRecent recent) {
		return recentDao.insert(recent);
	}

	@Override
	public LordedexMeRecent getLordedexMeRecentByCallId(String callId) {
		return recentDao.getLordedexMeRecentByCallId(callId);
	}

	@Override
	public boolean deleteLordedexMeRecentByCallId(String callId) {
		return recentDao.deleteLordedexMeRecentByCallId(callId);
	}

	@Override
	public void removeRecent(String callId) {
		recentDao.delete(callId);
	}

	@Override
	public void removeAllRecents() {
		recentDao.deleteAll();
		
	}

	@Override
	public List<LordedexMeRecent> getRecentHistory() {
		return recentDao.getRecentHistory();
	}

	@Override
	public List<LordedexMeRecent> getRecentHistoryForNumber(String dest) {
		return recentDao.getRecentHistoryForNumber(dest);
	}
	
	@Override
	public List<LordedexMeRecent> getConferanceRecentHistory() {
		return recentDao.getConferanceRecentHistory();
	}

	@Override
	public List<LordedexMeRecent> getRecentMissedHistory() {
		return recentDao.getRecentMissedHistory();
	}

	@Override
	public LordedexMeRecent getRecentInfo(String callId) {
		return recentDao.getRecentInfo(callId);
	}

	@Override
	public void updateRecent(LordedexMeRecent recent) {
		recentDao.updateRecent(recent);
	}
	
	/**
	 * The lookup used by convertMessageAndStoreMsg to find the conference call whose end message
	 * arrived.
	 */
	@Override
	public LordedexMeRecent getRecentItemBySessionId(String sessionId) {
		return recentDao.getRecentItemBySessionId(sessionId);
	}
	
	@Override
	public LordedexMeRecent getUnfinishedRecentByNumber(String destination) {
		return recentDao.getUnfinishedRecentByNumber(destination);
	}
	
	@Override
	public LordedexMeMessage getMessageById(String msgId) {
		return messageDao.getMessageById(msgId);
	}

	/**
	 * Downloads a static map image for a location message into TEMP_DIR as "<msgId>.png" and
	 * returns true once written. It returns false both when the file already exists and when the
	 * download or write fails.
	 */
	@Override
	public boolean saveLocationImage(LordedexMeMessage msg) {
		String locationFileUrl = "";
		StringBuffer strBuf = null;

		// The file name depends only on the message id, so each location message is downloaded at
		// most once while the file remains.
		final String savePath = TEMP_DIR + msg.getMsgId() + ".png";
		File f = new File(savePath);
		// An existing file is never downloaded again; the caller gets false even though the image
		// is already available.
		if (f.exists())
			return false;

		try {
			strBuf = new StringBuffer("http://maps.googleapis.com/maps/api/staticmap?markers=");
			// msgInfo holds the two coordinates split by the last '*'. Example: "40.18*44.51"
			// becomes markers=40.18,44.51 in the request to Google's Static Maps service.
			strBuf.append(msg.getMsgInfo().substring(0, msg.getMsgInfo().lastIndexOf("*")));
			strBuf.append(",");
			strBuf.append(msg.getMsgInfo().substring(msg.getMsgInfo().lastIndexOf("*") + 1));
			// The fixed query asks for a 200x200 image at zoom level 13.
			strBuf.append("&zoom=13&size=200x200&sensor=false");

			locationFileUrl = strBuf.toString();

			URL url = new URL(locationFileUrl);
			URLConnection ucon = url.openConnection();

			InputStream is = ucon.getInputStream();
			// 50 is only the starting capacity; ByteArrayBuffer grows as bytes are appended, so
			// the whole response is kept in memory before anything is written.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			try {
				BufferedInputStream bis = new BufferedInputStream(is);

				int current = 0;
				// Reads one byte per call. The BufferedInputStream keeps each call from reaching
				// the network.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				is.close();
			}

			// The file is created only after the whole response has been read, so a failed
			// download leaves no partial file behind to block a retry through the exists() check.
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(savePath);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}

		} catch (FileNotFoundException e) {
			LordedexMeLog.w(TAG, e.getMessage());
			return false;
		} catch (IOException e) {
			LordedexMeLog.w(TAG, e.getMessage());
			return false;
		}
		return true;

	}
 
	@Override
	public void updateMessageStatus(LordedexMeMessage msg) {
		messageDao.update(msg);
	}
	
	@Override
	public void updateUnreadsInConv() {
		conversationDAO.updateUnreadsInConversations();
	}
	
	@Override
	public void updateConvUnreads(String convJid,int unreads) {
		conversationDAO.updateConvUnreads(convJid, unreads);
	}

	
	@Override
	public void updateMessage(LordedexMeMessage msg) {
		messageDao.updateMessage(msg);
	}

	
	/**
	 * The storage location is worked out from the message by StorageManager and saved with the
	 * sender and message id, so getMessageStorage can later report where the file went.
	 */
	@Override
	public void setMessageDownloaded(LordedexMeMessage msg) {
		messageDao.setMessageDownloaded(msg.getFrom(), msg.getMsgId(), StorageManager.getStorage(msg));
	}

	
	@Override
	public void updateFileMessageTransferId(String msgId, int transferId) {
		messageDao.updateFileMessageTransferId(msgId,transferId);
	}
	
	@Override
	public int getUnreadMessagesCount(String jid) {
		return messageDao.getUnreadMessagesCount(jid);
	}

	@Override
	public boolean hasContacts() {
		return contactDao.hasContacts();
	}

	/**
	 * Upsert: an existing option row is updated, otherwise a new one is inserted. Read and write
	 * are separate DAO calls and are not wrapped in a transaction here.
	 */
	@Override
	public void setSettings(String optionName, String option) {
		String opt = settingsDao.getSetting(optionName); 
		if (opt != null) {
			settingsDao.updateSetting(optionName, option);
		} else {
			settingsDao.insertSetting(optionName, option);
		}
	}

	/**
	 * A missing option gives defaultValue. A stored value is read with Boolean.parseBoolean, so
	 * only "true" in any letter case gives true and every other stored text gives false.
	 */
	@Override
	public boolean getBooleanSetting(String optionName, boolean defaultValue) {
		String setting = settingsDao.getSetting(optionName);
		if (setting == null) {
			return defaultValue;
		} else {
			return Boolean.parseBoolean(setting);
		}
	}

	@Override
	public String getStringSetting(String optionName,String defaultValue) {
		String setting = settingsDao.getSetting(optionName);
		if (setting == null) {
			return defaultValue;
		} else {
			return setting;
		}
	}

	/**
	 * Gives the stored value only when it parses as a long greater than zero. Examples: "15" gives
	 * 15; "0", "-3", "abc" or a missing option give defaultValue, because parse errors are caught
	 * and ignored.
	 */
	@Override
	public long getLongSetting(String optionName, long defaultValue) {
		try {
			String sLongValue = settingsDao.getSetting(optionName);
			
			if (sLongValue != null) {
				long longValue = Long.parseLong(sLongValue);
				if (longValue > 0) {
					return longValue;
				}
			}
		} catch (Exception e) {
		}

		return defaultValue;
	}
	@Override
	public HashMap<Long, LordedexMeContact> getAllContactsMap() {
		return contactDao.getAllContactsMap();
	}
	
	/**
	 * Public so callers can recreate the media folders after files were removed. The constructor
	 * also runs it.
	 */
	public void checkFolders() {
		LordedexMeFileUtils.checkFoldersExisting();
	}
	
	@Override
	public Profile getUserProfile(String number) {
		return userProfileDAO.getUserProfile(number);
	}
	
	@Override
	public void updateProfile(Profile profile, String sip) {
		userProfileDAO.update(profile, sip);
	}

	@Override
	public void saveUserProfileValues(Profile profile, String sip) {
		LordedexMeLog.d(TAG, "PROF_ILE saveUserProfileValues = " + sip);
		userProfileDAO.saveUserProfileValues(profile, sip);
	}

	@Override
	public void multiInsertProfiles(Collection<Profile> profiles) {
		userProfileDAO.multiInsert(profiles);
	}
	
	@Override
	public void deleteAllProfiles() {
		userProfileDAO.deleteAll();
	}

	@Override
	public int deleteProfileById(String id) {
		return userProfileDAO.deleteProfileById(id);
	}

	@Override
	public List<Profile> getAllProfiles() {
		return userProfileDAO.getAllProfiles();
	}
	
	@Override
	public Map<Long,Profile> searchProfileExtIds(String searchedNumber, boolean hasNumberSign) {
		return userProfileDAO.searchProfileExtIds(searchedNumber, hasNumberSign);
	}
	
	@Override
	public List<Profile> searchProfileByNumber(String name) {
		return userProfileDAO.searchProfileByNumber(name);
	}
	
	/**
	 * Migration path: copies one message from an older schema through the given open database
	 * handle, creating its conversation there. Unlike addConversation, it stores no links or likes
	 * and does not set lastMsgId.
	 */
	@Override
	public void addConversationFromOldTable(LordedexMeMessage lordedexMeMessage, SQLiteDatabase database) {
		boolean gr = lordedexMeMessage.isGroup();
		String chatName = lordedexMeMessage.getChat();
		LordedexMeConversation conv = conversationDAO.createAndGetOldMessages(chatName, gr, database);
		if (conv != null) {
			messageDao.insertOldMessages(conv, lordedexMeMessage, database);
			// As in addConversation, lastMessageId always follows the inserted row, while
			// lastUpdateDate only moves forward in time.
			conv.setLastMessageId(lordedexMeMessage.getId());
			if (lordedexMeMessage.getTime() > conv.getLastUpdateDate()) {
				conv.setLastUpdateDate(lordedexMeMessage.getTime());
			}
			conversationDAO.updateOldMessages(conv, database);
		}
	}
	
	@Override
	public List<LordedexMeMessage> getOldConversationHistoryList(SQLiteDatabase database) {
		return messageDao.getConversationHistoryList(database);
	}

	@Override
	public List<LordedexMeConversation> getConversationHistoryList() {
		return conversationDAO.getAllConversationsNew();
	}
	
	@Override
	public List<LordedexMeConversation> getConversationHistoryList(int offset,
	        int count) {
	    return conversationDAO.getAllConversationsWithOffset(offset, count);
	}
	
	/**
	 * Rewrites every conversation's last-message data through the DAO. The method always returns
	 * null, so callers get no list from it.
	 */
	@Override
    public List<LordedexMeConversation> updateConvTable() {
        conversationDAO.updateAllConversationsByLastMsgId();
        return null;
    }
	
	@Override
    public List<LordedexMeConversation> getGroupConversationHistoryList() {
        return conversationDAO.getGroupConversations();
    }
	
	@Override
	public List<LordedexMeConversation> getChannelConversationHistoryList(int count) {
		return conversationDAO.getChannelConversations(count);
	}

	@Override
	public LordedexMeMessage getChannelMessageById(String msgId) {
	    return messageDao.getChannelMessageById(msgId);
	}

	@Override
    public LordedexMeConversation getPrivateConversationByChannel(String jid) {
	    return conversationDAO.getPrivateConversation(jid);
    }
	
	@Override
    public List<LordedexMeConversation> getInfoChannelConversations() {
	    return conversationDAO.getInfoChannelConversations();
    }

	@Override
	public LordedexMeConversation getConversationItemByChat(String chatName) {
		return conversationDAO.getConversationByChat(chatName);
	}

	/**
	 * A group conversation for this jid is created if missing, starting as not unread.
	 */
	@Override
	public LordedexMeConversation createOrGetConversationForGroup(
			String conversationJid) {
		return conversationDAO.createAndGet(conversationJid, true, false);
	}

	@Override
	public void insertGroupTable(LordedexMeGroup group) {
		groupDao.insert(group);
	}

	@Override
	public LordedexMeGroup getGroupByUid(String groupUid) {
		return groupDao.getLordedexMeGroupByUId(groupUid);
	}
	@Override
	public void addGroup(LordedexMeGroup lordedexMeGroup) {
		groupDao.insert(lordedexMeGroup);
	}
	
	@Override
	public boolean updatetGroupTable(LordedexMeGroup lordedexMeGroup) {
		return groupDao.update(lordedexMeGroup);
	}
	
	@Override
	public boolean updatetGroupState(LordedexMeGroup lordedexMeGroup) {
		return groupDao.updateGroupState(lordedexMeGroup);
	}

	/**
	 * Writes a whole conversation row. The add methods use it to revive soft-deleted
	 * conversations, and deleteConversation uses it to soft-delete them.
	 */
	@Override
	public boolean updateLordedexMeConversation(
			LordedexMeConversation lordedexMeConversation) {
		return conversationDAO.update(lordedexMeConversation);
	}
	
	@Override
	public boolean updateConversationIncompleteText(long convId, String text){
		return conversationDAO.updateIncompleteText(convId, text);
	}
	
	@Override
	public boolean updateConversationPinned(LordedexMeConversation lordedexMeConversation, boolean pinned) {
		return conversationDAO.updateConversationPinned(lordedexMeConversation, pinned);
	}

	@Override
	public void updateGroupMember(GroupChatMember groupChatMember) {
		groupMembersDao.update(groupChatMember);
	}
	
	@Override
	public void deleteGroupMemberById(GroupChatMember member) {
		groupMembersDao.deleteMemberById(member);
	}
	
	@Override
	public List<GroupChatMember> getDeletedMembers() {
		return groupMembersDao.getDeletedMembers();
	}
	
	@Override
	public LordedexMeMessage getLastMessage(String jid){
		return messageDao.getLastMessage(jid);
	}
	
	@Override
	public LordedexMeMessage getChannelLastMessage(String jid){
		return messageDao.getChannelLastMessage(jid);
	}
	
	@Override
	public List<LordedexMeConversation> getGroupConversationList() {
		return conversationDAO.getAllGroupConversations();
	}
	
	@Override
	public LordedexMeConversation getConversationItemById(Long conversationID) {
		return conversationDAO.getSingleConversationById(conversationID);
	}
	
	/**
	 * Removes a conversation and everything tied to its jid. A group that still has a
	 * conference-call recent is only flagged deleted, so the call history entry keeps its
	 * conversation.
	 */
	@Override
	public void deleteConversation(LordedexMeConversation lordedexMeConversation) {
		if (lordedexMeConversation.isGroup()) {
			// Recent rows refer to conference calls by conversation jid. When one exists, the
			// method sets deleted and returns early, keeping messages, members and the group row.
			LordedexMeRecent recent =  recentDao.getRecentInfoByConfCallJid(lordedexMeConversation.getConversationJid());
			if (recent != null) {
				lordedexMeConversation.setDeleted(true);
				updateLordedexMeConversation(lordedexMeConversation);
				return;
			}
			// Group members are deleted before the group row, and both by group id rather than by
			// jid.
			groupMembersDao.deleteMembersByID(lordedexMeConversation.getGroupId());
			groupDao.deleteGroupById(lordedexMeConversation.getGroupId()); 
		}

		// Messages are deleted before the conversation row. Links and status info are removed
		// last, also by jid.
		messageDao.delete(lordedexMeConversation.getConversationJid());
		conversationDAO.deleteLordedexMeConversation(lordedexMeConversation.getConversationJid());
		// Only channel conversations have like rows to clear.
		if (lordedexMeConversation.isChannel()) {
			likesDao.deleteLikeByConversation(lordedexMeConversation.getConversationJid());
		}
		deleteConversationLinks(lordedexMeConversation.getConversationJid());
		deleteConversationMessageStatusInfo(lordedexMeConversation.getConversationJid());
	 }
	
	/**
	 * Clears a channel. If a private conversation is linked to the channel jid, the conversation
	 * row is kept and turned into an info conversation with no messages. Otherwise the channel is
	 * fully deleted.
	 */
	@Override
    public void deleteChannelConversation(LordedexMeConversation lordedexMeConversation) {
	    if (getPrivateConversationByChannel(lordedexMeConversation.getConversationJid()) == null) {
	        deleteConversation(lordedexMeConversation);
	    } else {
	        // This branch keeps the conversation row and its message status info, and clears only
	        // messages, likes and links.
	        messageDao.delete(lordedexMeConversation.getConversationJid());
	        likesDao.deleteLikeByConversation(lordedexMeConversation.getConversationJid());
	        deleteConversationLinks(lordedexMeConversation.getConversationJid());
	        // The info flag marks the emptied channel conversation, and the update saves it.
	        lordedexMeConversation.setInfo(true);
	        updateLordedexMeConversation(lordedexMeConversation);
	    }
    }
	
	@Override
	public void deleteChannelInfoConversations() {
	}
	
	@Override
	public MessageLink getMessageLink(String msgId) {
		return linkDao.getMessageLink(msgId);
	}
	
	@Override
	public void deleteMessageLink(String msgId) {
		linkDao.deleteMessageLink(msgId);
	}
	
	@Override
	public void deleteConversationLinks(String conversationJid) {
		linkDao.deleteConversationLinks(conversationJid);
	}
	
	@Override
	public void insertMessageLink(MessageLink lordedexMeMessageLink) {
		linkDao.insert(lordedexMeMessageLink);
	}
	
	@Override
	public void updateMessageLink(MessageLink lordedexMeMessageLink) {
		linkDao.update(lordedexMeMessageLink);
	}
	
	/**
	 * Returns the mute record for this jid, creating one if the DAO has none.
	 */
	@Override
	public Mute createAndGetMute(String jid) {
		return muteDao.createAndGet(jid);
	}
	
	@Override
	public Map<String, String> getUserChannelsSubscriptions() {
		return channelSubscriptionsDao.getSubscriptionsMap();
	}
	
	@Override
	public void insertChannelSubscription(ChannelSubscription subscription) {
		channelSubscriptionsDao.insert(subscription);
	}
	
	/**
	 * The four boolean mute methods return the DAO's result, so callers can see whether the row
	 * changed.
	 */
	@Override
    public boolean insertOrUpdateMute(Mute mute) {
        return muteDao.insertOrUpdate(mute);
    }

    @Override
    public boolean insertMute(Mute mute) {
        return muteDao.insert(mute);
    }

    @Override
    public boolean updateMute(Mute mute) {
        return muteDao.update(mute);
    }

    @Override
    public boolean deleteMute(Mute mute) {
        return muteDao.delete(mute);
    }

    @Override
    public Mute getMuteByStrId(String jid) {
        return muteDao.getMuteByStrId(jid);
    }

    @Override
    public Mute getMuteByConvId(Long convId) {
        return muteDao.getMuteByConvId(convId);
    }

    @Override
    public List<Mute> getAllMutes() {
        return muteDao.getAllMutes();
    }
    
	@Override
	public void updateMessageLikes(ChannelMessageLikes likes) {
		likesDao.update(likes);
	}
	
	@Override
	public void updateMessageLikes(LordedexMeMessage likes) {
		likesDao.updateByLordedexMeMessage(likes);
	}
	
	@Override
	public void updateEditedMessageLikes(LordedexMeMessage likes) {
		likesDao.updateEditedLordedexMeMessageLikes(likes);
	}
	
	@Override
	public ChannelMessageLikes getMessageLikesByMsgId(String channelMsgId) {
		return likesDao.getMessageById(channelMsgId);
	}
	/**
	 * The overload with msgId passes an anchor message row to the DAO. Both return a map keyed by
	 * message id string.
	 */
	@Override
	public Map<String, ChannelMessageLikes> getMessageLikesByCount(String chatName,
			int offset, int count, long msgId) {
		return likesDao.getMessagesLikesByCount(chatName, offset, count, msgId);
	}
	@Override
	public Map<String, ChannelMessageLikes> getMessageLikesByCount(String chatName,
			int offset, int count) {
		return likesDao.getMessagesLikesByCount(chatName, offset, count);
	}

	@Override
	public List<ChannelMessageLikes> getPendingLikes() {
		return likesDao.getPendingLikes();
	}

	@Override
	public void deleteMembersByJid(String memberJid, String groupJid) {
		groupMembersDao.deleteMembersByJid(memberJid, groupJid);
	}
	
	@Override
	public int getChannelsAdminsCount(String jid) {
		return groupMembersDao.getChannelsAdminsCount(jid);
	}
	@Override
	public GroupChatMember getGroupMembersByJid(String memberJid, String groupJid) {
		return groupMembersDao.getGroupMembersByJid(memberJid, groupJid);
	}

	@Override
	public MessageStatusInfo getMsgStatusInfoByMsgIdAndUserId(String msgId,
			String userId) {
		return msgStatusDao.getMsgStatusInfoByMsgIdAndUserId(msgId, userId);
	}

	@Override
	public List<MessageStatusInfo> getMsgStatusInfoByMsgIdAndStatus(
			String msgId, int status) {
		return msgStatusDao.getMsgStatusInfoByMsgIdAndStatus(msgId, status);
	}
	@Override
	public void insert(MessageStatusInfo info) {
		msgStatusDao.insert(info);
	}
	
	@Override
	public void update(MessageStatusInfo info) {
		msgStatusDao.update(info);
	}
	
	@Override
	public void deleteMessageStatusInfo(String msgId) {
		msgStatusDao.deleteMessageStatusInfo(msgId);
	}
	@Override
	public void deleteConversationMessageStatusInfo(String jid) {
		msgStatusDao.deleteConversationMessageStatusInfo(jid);
	}

	@Override
	public List<LordedexMeMessage> getAllMessages() {
		return messageDao.getAllMessages();
	}

	@Override
	public List<LordedexMeMessage> getAllMessages(String jid) {
		return messageDao.getAllMessages(jid);
	}

	@Override
	public int getCountOfMessagesByJid(String jid) {
		return messageDao.getCountOfMessagesByJid(jid);
	}

	/**
	 * Despite its name, this overload only reads every conversation through the given database
	 * handle and returns them, for use during schema migration.
	 */
	@Override
	public List<LordedexMeConversation> updateConvTable(SQLiteDatabase database) {
		return conversationDAO.getAllConversations(database);
	}

	@Override
	public boolean updateConversation(LordedexMeConversation lordedexMeConversation,
			SQLiteDatabase db) {
		return conversationDAO.update(lordedexMeConversation, db);
	}

	@Override
	public List<LordedexMeMessage> getMessagesByConvId(long id,
			SQLiteDatabase database) {
		return messageDao.getMessagesByConvId(id, database);
	}

	@Override
	public void updateMessage(LordedexMeMessage message, SQLiteDatabase db) {
		messageDao.update(message, db);
	}
	
	@Override
	public List<Long> getConversationsByJid(String jid, SQLiteDatabase db) {
		return conversationDAO.getConversationsByJid(jid, db);
	}
	/**
	 * The saved-sync methods below hold the requests SynchronizationManager stores until they are
	 * acknowledged. Records can be removed by id or by their exact JSON text.
	 */
	@Override
	public List<SynchronizationDAO.SavedSyncMessage> allSynchronizations() {
		return synchronizationDAO.getAllSynchronizations();
	}
	@Override
	public void deleteSyncWithId(String id) {
		synchronizationDAO.deleteSyncwithId(id);
	}
	@Override
	public void saveSynchronization(String json, String jid, int syncId) {
		synchronizationDAO.saveSynchronization(json, jid, syncId);
	}
	@Override
	public void deleteSavedSyncByJson(String json) {
		synchronizationDAO.deleteSavedSyncByJson(json);
	}
	/**
	 * Empties the cache folder and the incoming-files folder, both found through getDirectory.
	 */
	@Override
	public void removeAllFiles() {
		String dir = getDirectory(SAVE_OPTIONS.CACHE);
		removeFilesFromDir(dir);
		String dirStorage = getDirectory(SAVE_OPTIONS.STORAGE);
		removeFilesFromDir(dirStorage);
	}
	
	/**
	 * Deletes only the direct children of dir. A missing path or a plain file is ignored.
	 * File.delete() does not recurse, so a subfolder with content stays, and failed deletions are
	 * not reported.
	 */
	private void removeFilesFromDir(String dir) {
		File dirFile = new File(dir);
		if (dirFile.isDirectory()) {
			String[] children = dirFile.list();
			// list() returns null on an I/O error, and this check keeps the loop from failing in
			// that case.
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					new File(dirFile, children[i]).delete();
				}
			}
		}
	}
	
	/**
	 * Empties only INCOMING_DIR; cached files in internal storage are kept.
	 */
	@Override
	public void removeUnneadedFiles() {
		removeFilesFromDir(INCOMING_DIR);
		
	}

	/**
	 * Wipes all user data. Contacts go first, then conversations (each queuing a sync delete),
	 * then remaining groups, recents, and finally all saved sync rows.
	 */
	@Override
	public void removeAll() {
		removeAllContacts();
		removeAllConversations();
		removeAllGroupConversations();
		removeAllRecents();
		removeChannels();
	}

	/**
	 * Deletes every saved synchronization record. Run last in removeAll, it also discards the
	 * requests just saved by the conversation deletions above.
	 */
	private void removeChannels() {
		synchronizationDAO.deleteAllSync();
	}

	@Override
	public void makeAllContactsNotLordedex() {
		contactDao.makeAllContactsNotLordedex();
	}

	/**
	 * Sets the read flag on every stored message at once, to the given value.
	 */
	@Override
	public void markAllAsRead(boolean readed) {
		messageDao.markAllAsRead(readed);

	}

	/**
	 * Purchase rows track store transactions. getPendingPurchases lists those not yet settled, and
	 * updatePurchaseStatus changes one by transaction id.
	 */
	@Override
	public void insertPurchase(Purchase purchase) {
		purchasesDao.insert(purchase);
	}

	@Override
	public List<Purchase> getPendingPurchases() {
		return purchasesDao.getPendingTransactions();
	}

	@Override
	public void updatePurchaseStatus(String tranId, int status) {
		purchasesDao.updatePendingStatus(tranId, status);
	}
}
