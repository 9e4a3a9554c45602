/*
 * Builds the mixed result lists for conversation, contact, message and channel search, and renders
 * the text of group and channel system messages. The search methods read conversation history and
 * message search results from the storage service. They filter and decorate those results in place
 * and match contacts from the contact service to one-to-one conversations by normalised number.
 * Each returns one flat List<Object> in which ObjTypesEnum section titles sit before the
 * conversations, contacts or messages they head. setInfoText resolves the names in a system
 * message through getContactNameAsync, which answers at once from the contact service's map or
 * looks the name up on a background executor, then fills the localised templates held in the
 * static fields.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchUtils {

    private static final String TAG = SearchUtils.class.getCanonicalName();
    static List<LordedexMeContact> otherContacts = new ArrayList<>();
    static List<LordedexMeConversation> chatContacts = new ArrayList<>();
    /**
     * Cache behind getUsername; it is public and static, so a write from anywhere changes the name
     * every later call returns.
     */
    public static String username = null;

    /**
     * The templates below are resolved once, when the class is initialised, from the application
     * context. That context must exist before first use, and the templates keep the language
     * active at that moment. Those taking arguments are filled by String.format in
     * setInfoMessageText with a sender name, a target name or a channel name.
     */
    private static final String addedSomeone = LordedexMeApplication.getContext().getString(R.string.member_you_added);
    private static final String someoneAddedMe = LordedexMeApplication.getContext().getString(R.string.member_added_you);
    private static final String someoneAddedSomebody = LordedexMeApplication.getContext().getString(R.string.member_added);

    private static final String removedSomeone = LordedexMeApplication.getContext().getString(R.string.member_you_kicked);
    private static final String someoneRemovedMe = LordedexMeApplication.getContext().getString(R.string.member_kicked_you);
    private static final String someoneRemovedSomebody = LordedexMeApplication.getContext().getString(R.string.member_kicked);

    private static final String meLeave = LordedexMeApplication.getContext().getString(R.string.member_you_left);
    private static final String someoneLeave = LordedexMeApplication.getContext().getString(R.string.member_left);

    private static final String meChangeName = LordedexMeApplication.getContext().getString(R.string.you_changed_name);
    private static final String someoneChangeName = LordedexMeApplication.getContext().getString(R.string.member_changed_name);

    private static final String deletedMessage = LordedexMeApplication.getContext().getString(R.string.deleted_message);
    private static final String youDeletedMessage = LordedexMeApplication.getContext().getString(R.string.you_deleted_dessage);

    private static final String meChangeAvatar = LordedexMeApplication.getContext().getString(R.string.you_changed_avatar);
    private static final String someoneChangeAvatar = LordedexMeApplication.getContext().getString(R.string.member_changed_avatar);

    private static final String youLeftConfCall = LordedexMeApplication.getContext().getString(R.string.you_left_the_conf_call);
    private static final String someoneLeftConfCall = LordedexMeApplication.getContext().getString(R.string.someone_left_the_conf_call);

    private static final String youJoinConfCall = LordedexMeApplication.getContext().getString(R.string.you_join_the_conf_call);
    private static final String someoneJoinConfCall = LordedexMeApplication.getContext().getString(R.string.someone_join_the_conf_call);


    private static final String someoneChangedChannelAvatar = LordedexMeApplication.getContext().getString(R.string.channel_changed_avatar);

    private static final String confCallEnd = LordedexMeApplication.getContext().getString(R.string.conf_call_end);


    /**
     * Receives a resolved display name; depending on the path taken in getContactNameAsync it runs
     * on the caller's thread or on a background executor thread.
     */
    public interface ContactNameCallback {
        void onFindName(String name);

    }

    /**
     * Reads the identity user name from the configuration service on the first call and caches it
     * in username. While the stored value is missing the result stays null and the lookup is
     * repeated on every call.
     */
    public static String getUsername() {
        if (username == null) {
            username =  LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
        }
        return username;
    }

    /**
     * Returns the conversation list, or with a non-empty key a sectioned search result: matching
     * chats, then other matching contacts, then matching messages. forward restricts the source to
     * group conversations. Otherwise, lastCount and count both 0 load the whole history, and any
     * other pair goes to the storage service's ranged history call. The same count is also the
     * limit passed to the message search, and values of 20 or more suppress the contact sections
     * and the messages title.
     */
    public static List<Object> getChatSearchList(String key, boolean forward, boolean my, int lastCount, int count) {
        long startTime = System.currentTimeMillis();
        List<Object> chatList = new ArrayList<>();
        List<LordedexMeConversation> contacts = forward ? Engine.getInstance().getStorageService().getGroupConversationHistoryList() : (lastCount == 0 && count == 0 ?
                Engine.getInstance().getStorageService().getConversationHistoryList() :
                Engine.getInstance().getStorageService().getConversationHistoryList(lastCount, count));

        // Removal goes through the iterator because the list is changed while it is walked, so
        // deleted conversations never reach the result.
        for (Iterator<LordedexMeConversation> iterator = contacts.iterator(); iterator.hasNext(); ) {
            LordedexMeConversation conversation = iterator.next();
            if (conversation.isdeleted()){
                iterator.remove();
                continue;
            }
            // The last message text is replaced in place with its emoji-parsed form, so the
            // conversation objects handed to the caller already carry the display text.
            if (conversation.getLordedexMeMessages() != null && conversation.getLordedexMeMessages().getMsg() != null) {
                conversation.getLordedexMeMessages().setMsg(ChatUtils.parseEmojis(conversation.getLordedexMeMessages().getMsg()));
            }
            // With my set and a known user name, a group conversation is kept only if
            // getActualMembers contains a member equal to one built from the user name with the
            // GROUP_OWNER type. One-to-one conversations are never removed here.
            if (my && getUsername() != null) {
                GroupChatMember groupChatMember = new GroupChatMember(
                        getUsername(), GroupChatMember.GroupMemberType.GROUP_OWNER);
                if (conversation.isGroup() && !conversation.getLordedexMeGroup().getActualMembers().contains(groupChatMember))
                    iterator.remove();
            }
        }

        // Without a search key, return all conversations
        if ((TextUtils.isEmpty(key))) {
            chatList.addAll(contacts);
            return chatList;
        }
        // The country code brings address book numbers into the same E.164-without-plus form as
        // the numbers taken from conversation JIDs.
        String countryCode = LordedexMeEngineUtils.getZipCode();
        // Messages are fetched before the contact matching but are appended last, after both
        // contact sections.
        List<LordedexMeMessage> lordedexMeMessages = Engine.getInstance().getStorageService().getSearchConversation(key, count);
        Map<String, LordedexMeConversation> lordedexMeConversationMap = new HashMap<>();
        List<String> contacNumbers = new ArrayList<>();
        String searchKey = key.toLowerCase();
        // The leading space turns the second test into a word-start match: key "Team" matches
        // "team x" through startsWith and "my team chat" through " team", but not "steam".
        String searchKeyTmp = " " + searchKey;
        List<LordedexMeConversation> chatContacts = new ArrayList<>();
        List<LordedexMeContact> otherContacts = new ArrayList<>();
        // Group conversations are matched by display name only. One-to-one conversations are
        // indexed by the number in their JID for the contact pass, and a later conversation with
        // the same number replaces an earlier one in the map.
        for (LordedexMeConversation lordedexMeConversation : contacts) {
            if (lordedexMeConversation.isGroup()) {
                String conversation = lordedexMeConversation.getDisplayName();

                if (!TextUtils.isEmpty(conversation)) {
                    conversation = conversation.toLowerCase();
                    if ((conversation.startsWith(searchKey)) || (conversation.contains(searchKeyTmp))) {
                        chatContacts.add(lordedexMeConversation);
                    }
                }
            } else {
                String number = LordedexMeEngineUtils.getNumberFromJid(lordedexMeConversation.getConversationJid());
                lordedexMeConversationMap.put(number, lordedexMeConversation);
            }
        }

        // Contact sections are built only while count is below 20; larger counts return just the
        // messages.
        if (count < 20) {

            List<LordedexMeContact> contacts1 = Engine.getInstance().getContactService().searchContactsWithNumbers(key, 1, true);
            for (LordedexMeContact lordedexMeContact : contacts1) {
                boolean isOtherContact = true;
                // A contact joins a conversation when any of its normalised numbers equals a
                // conversation key. The contact is then attached to that conversation and the
                // number is recorded once in contacNumbers, so when several contacts match, the
                // last one stays attached. Contacts with no matching number are listed as other
                // contacts.
                for (LordedexMeNumber lordedexMeNumber : lordedexMeContact.getNumbers()) {
                    String number = lordedexMeNumber.getNumber();
                    String convertedNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, countryCode, false);
                    if (lordedexMeConversationMap.containsKey(convertedNumber)) {
                        isOtherContact = false;
                        if (!contacNumbers.contains(convertedNumber))
                            contacNumbers.add(convertedNumber);
                        LordedexMeConversation con = lordedexMeConversationMap.get(convertedNumber);
                        con.setLordedexMeContact(lordedexMeContact);
                        lordedexMeConversationMap.put(convertedNumber, con);
                    }
                }
                if (isOtherContact)
                    otherContacts.add(lordedexMeContact);
            }

            // Matched one-to-one conversations follow the name-matched groups in chatContacts
            // before sorting, in the order their numbers were first seen.
            if (!contacNumbers.isEmpty()) {
                for (String lordedexMeNumber : contacNumbers) {
                    LordedexMeConversation c = lordedexMeConversationMap.get(lordedexMeNumber);
                    chatContacts.add(c);
                }
            }

            // Both lists use their elements' natural ordering. Each section title is added only
            // when its section has entries, so callers must expect titles to be absent.
            Collections.sort(chatContacts);
            Collections.sort(otherContacts);
            if (!chatContacts.isEmpty()) {
                chatList.add(ObjTypesEnum.TITLE_CHAT_CONTACTS);
                chatList.addAll(chatContacts);
            }

            if (!otherContacts.isEmpty()) {
                chatList.add(ObjTypesEnum.TITLE_OTHER_CONTACTS);
                chatList.addAll(otherContacts);
            }
        }

        // The messages title needs both a non-empty result and count below 20, while the messages
        // themselves are always appended.
        if (lordedexMeMessages.size() > 0 && count < 20) {
            chatList.add(ObjTypesEnum.TITLE_MESSAGES);
        }

        chatList.addAll(lordedexMeMessages);
        LordedexMeLog.d(TAG, "2 SEARCH DURATION = " + (System.currentTimeMillis() - startTime));
        return chatList;
    }

    /**
     * Name-based variant. key must not be null, since equals is called on it, and an empty key
     * returns the unfiltered history from getChatSearchList. The message search here is limited to
     * pId.
     */
    public static List<Object> getChatSearchList1(String key, boolean forward, boolean my, int lastCount, int count, String pId){
            if(key.equals("")  || key.isEmpty())
                return getChatSearchList(key,forward,my,lastCount,count);
        long startTime = System.currentTimeMillis();
        List<Object> chatList = new ArrayList<>();

        if(count < 20){

            // While count is below 20, conversations found by name go under the chat contacts
            // title. The matching groups are sorted and appended right after them with no title of
            // their own, so when no conversation matches they appear without any heading.
            List<LordedexMeConversation> listConvers = Engine.getInstance().getStorageService().getSearchConversationByName(key);
            List<LordedexMeConversation> listGroup = Engine.getInstance().getStorageService().getSearchGroupsConversationsByName(key, true);
            Collections.sort(listGroup);
            if(!listConvers.isEmpty()){
                chatList.add(ObjTypesEnum.TITLE_CHAT_CONTACTS);
                chatList.addAll(listConvers);
            }
            if(!listGroup.isEmpty()){
                chatList.addAll(listGroup);
            }
        }

        List<LordedexMeMessage> lordedexMeMessages = Engine.getInstance().getStorageService().getSearchConversation(key, count, pId);

        if(lordedexMeMessages.size() > 0 && count < 20){
            chatList.add(ObjTypesEnum.TITLE_MESSAGES);
        }
        chatList.addAll(lordedexMeMessages);
        return chatList;

    }

    /**
     * Applies the same conversation and contact matching as getChatSearchList, but without the
     * owner filter, ranged loading, count limit or message search. The whole history, or only
     * groups when forward is set, is cleared of deleted conversations. It is then either returned
     * as is for an empty key or split into the chat contacts and other contacts sections.
     */
    public static List<Object> getChatsBySearchKey(String key, boolean forward) {

        long startTime = System.currentTimeMillis();
        List<Object> chatList = new ArrayList<>();

        List<LordedexMeConversation> contacts = forward ? Engine.getInstance().getStorageService().getGroupConversationHistoryList() : Engine.getInstance().getStorageService().getConversationHistoryList();

        // As in getChatSearchList, the storage list itself is trimmed and its last message texts
        // are replaced with emoji-parsed versions.
        for (Iterator<LordedexMeConversation> iterator = contacts.iterator(); iterator.hasNext(); ) {
            LordedexMeConversation conversation = iterator.next();
            if(conversation.isdeleted()){
                iterator.remove();
                continue;
            }
            if (conversation.getLordedexMeMessages() != null && conversation.getLordedexMeMessages().getMsg() != null) {
                conversation.getLordedexMeMessages().setMsg(ChatUtils.parseEmojis(conversation.getLordedexMeMessages().getMsg()));
            }
        }

        // Without a search key, return all conversations
        if ((TextUtils.isEmpty(key))) {
            chatList.addAll(contacts);
            return chatList;
        }
        String countryCode = LordedexMeEngineUtils.getZipCode();

        Map<String, LordedexMeConversation> lordedexMeConversationMap = new HashMap<>();
        List<String> contacNumbers = new ArrayList<>();
        String searchKey = key.toLowerCase();
        String searchKeyTmp = " " + searchKey;
        List<LordedexMeConversation> chatContacts = new ArrayList<>();
        List<LordedexMeContact> otherContacts = new ArrayList<>();
        for (LordedexMeConversation lordedexMeConversation : contacts) {
            if (lordedexMeConversation.isGroup()) {
                String conversation = lordedexMeConversation.getDisplayName();

                if (!TextUtils.isEmpty(conversation)) {
                    conversation = conversation.toLowerCase();
                    if ((conversation.startsWith(searchKey)) || (conversation.contains(searchKeyTmp))) {
                        chatContacts.add(lordedexMeConversation);
                    }
                }
            } else {
                String number = LordedexMeEngineUtils.getNumberFromJid(lordedexMeConversation.getConversationJid());
                lordedexMeConversationMap.put(number, lordedexMeConversation);
            }
        }

        // Every contact search result is classified here; with no count threshold, both sections
        // are always considered.
        List<LordedexMeContact> contacts1 = Engine.getInstance().getContactService().searchContactsWithNumbers(key, 1, true);
        for (LordedexMeContact lordedexMeContact : contacts1) {
            boolean isOtherContact = true;
            for (LordedexMeNumber lordedexMeNumber : lordedexMeContact.getNumbers()) {
                String number = lordedexMeNumber.getNumber();
                String convertedNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, countryCode, false);
                if (lordedexMeConversationMap.containsKey(convertedNumber)) {
                    isOtherContact = false;
                    if (!contacNumbers.contains(convertedNumber))
                        contacNumbers.add(convertedNumber);
                    LordedexMeConversation con = lordedexMeConversationMap.get(convertedNumber);
                    con.setLordedexMeContact(lordedexMeContact);
                    lordedexMeConversationMap.put(convertedNumber, con);
                }
            }
            if (isOtherContact)
                otherContacts.add(lordedexMeContact);
        }

        if (!contacNumbers.isEmpty()) {
            for (String lordedexMeNumber : contacNumbers) {
                LordedexMeConversation c = lordedexMeConversationMap.get(lordedexMeNumber);
                chatContacts.add(c);
            }
        }

        Collections.sort(chatContacts);
        Collections.sort(otherContacts);
        if (!chatContacts.isEmpty()) {
            chatList.add(ObjTypesEnum.TITLE_CHAT_CONTACTS);
            chatList.addAll(chatContacts);
        }
        if (!otherContacts.isEmpty()) {
            chatList.add(ObjTypesEnum.TITLE_OTHER_CONTACTS);
            chatList.addAll(otherContacts);
        }
        LordedexMeLog.d(TAG, "2 SEARCH DURATION = " + (System.currentTimeMillis() - startTime));
        return chatList;
    }

    /**
     * searchKey must not be null. With an empty key, only search == 3 loads channels; any other
     * value returns an empty list.
     */
    public static List<Object> getChannelSearchList(String searchKey, int search, int count, String pId) {

        // Lower-casing happens before the empty check, so the storage searches below receive the
        // lowered key.
        String key = searchKey.toLowerCase();

        long startTime = System.currentTimeMillis();
        List<Object> chatList = new ArrayList<>();
        List<LordedexMeConversation> groupConversations = new ArrayList<>();

        if (TextUtils.isEmpty(key)) {
            if (search == 3) {
                // Only this empty-key branch parses emojis in the last message texts.
                groupConversations = Engine.getInstance().getStorageService().getChannelConversationHistoryList(count);
            }
            for (LordedexMeConversation conversation: groupConversations){
                if (conversation.getLordedexMeMessages() != null && conversation.getLordedexMeMessages().getMsg() != null) {
                    conversation.getLordedexMeMessages().setMsg(ChatUtils.parseEmojis(conversation.getLordedexMeMessages().getMsg()));
                }
            }
            chatList.addAll(groupConversations);
            return chatList;
        }

        // Channel conversations are looked up by name only when count is 0. For any other count
        // groupConversations stays empty and the result holds messages alone.
        if(count == 0) {
            groupConversations = Engine.getInstance().getStorageService().getSearchGroupsConversationsByName(key, false);
        }

        String countryCode = LordedexMeEngineUtils.getZipCode();
        List<LordedexMeMessage> lordedexMeMessages = Engine.getInstance().getStorageService().getChannelSearchMessages(key, count, pId);

        Map<String, LordedexMeConversation> lordedexMeConversationMap = new HashMap<>();
        List<String> contacNumbers = new ArrayList<>();
        List<LordedexMeConversation> chatContacts = new ArrayList<>();

        for (LordedexMeConversation lordedexMeConversation : groupConversations) {
            String conversation = lordedexMeConversation.getDisplayName().toLowerCase();
            if (lordedexMeConversation.isGroup()) {

                if (!TextUtils.isEmpty(conversation)) {
                    if (conversation.startsWith(key) || conversation.contains(" " + key)) {
                        chatContacts.add(lordedexMeConversation);
                    }
                }
            } else {
                String number = LordedexMeEngineUtils.getNumberFromJid(lordedexMeConversation.getConversationJid());
                lordedexMeConversationMap.put(number, lordedexMeConversation);
            }
        }

        // Every conversation from the name search is added ahead of the messages, with no section
        // title.
        if (!groupConversations.isEmpty()) {
            chatList.addAll(groupConversations);
        }

        // The messages title follows the same rule as the chat search: results must be present and
        // count below 20. The messages themselves are always added.
        if (lordedexMeMessages.size() > 0 && count < 20) {
            chatList.add(ObjTypesEnum.TITLE_MESSAGES);
        }
        chatList.addAll(lordedexMeMessages);

        LordedexMeLog.d(TAG, "4 SEARCH DURATION = " + (System.currentTimeMillis() - startTime));
        return chatList;
    }

    /**
     * Fills view with the text of a group or channel system message. Two flags are derived first.
     * The sender is the current user when the message is outgoing or its sender contains the user
     * name. The current user is the target when the message's msgInfo contains the user name.
     */
    public static void setInfoText(final Context context, final TextView view, final LordedexMeMessage e, String chenalName) {
        if (e == null || context == null || view == null) {
            return;
        }
        boolean myAddOrRemove = false;
        boolean myLeaveOrChangeName = false;

        if (e.getFrom() != null && (!e.isIncoming() || e.getFrom().contains(SearchUtils.getUsername()))) {
            myLeaveOrChangeName = true;
        }
        if (e.getMsgInfo() != null) {
            myAddOrRemove = e.getMsgInfo().contains(SearchUtils.getUsername());
        }
        // Both JIDs are turned into plus-prefixed numbers, which are the inputs to the two name
        // lookups below.
        final String fromName = LordedexMeEngineUtils.getNumberFromJidWithPlus(e.getFrom());
        final String msgInfoName = LordedexMeEngineUtils.getNumberFromJidWithPlus(e.getMsgInfo());

        final boolean finalMyAddOrRemove = myAddOrRemove;
        final boolean finalMyLeaveOrChangeName = myLeaveOrChangeName;
        // The weak reference lets a late background answer skip a view that has been released
        // instead of keeping it alive.
        final WeakReference<TextView> tvwr = new WeakReference<TextView>(view);
        // Channel chats, whose chat id starts with "pid", are rendered at once from the channel
        // name without any name lookup.
        if (e.getChat() != null && e.getChat().startsWith("pid")) {
            view.setText(setInfoMessageText("", "", e, chenalName, finalMyLeaveOrChangeName, finalMyAddOrRemove));
        } else {
            // Sender and target names are resolved one after the other. Each lookup may answer on
            // the calling thread from the map or later on an executor thread. No TextView is
            // passed, so only the callback writes the text.
            getContactNameAsync(fromName, null, new ContactNameCallback() {
                        @Override
                                public void onFindName(final String fromName) {

                            getContactNameAsync(msgInfoName, null, new ContactNameCallback() {
                                public void onFindName(final String msgName) {
                                    final String type = setInfoMessageText(msgName, fromName, e, "", finalMyLeaveOrChangeName, finalMyAddOrRemove);
                                    // The text is set directly only on the main thread; from any
                                    // other thread it is posted to the view, if the view is still
                                    // reachable.
                                    boolean isMain = Thread.currentThread().equals(Looper.getMainLooper().getThread());
                                    if (isMain) {
                                        view.setText(type);
                                    } else {
                                        TextView tv = tvwr.get();
                                        if (tv != null) {
                                            tv.post(new Runnable() {
                                                public void run() {
                                                    tv.setText(type);
                                                }
                                            });
                                        }
                                    }

                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Chooses the template by message type and fills it with the resolved names. fromMe selects
     * the first-person form. addedKicked, meaning the current user is the target, selects the
     * second form for joins and kicks, and anything else selects the third-person form. For
     * example, a JOIN_ROOM from someone else that names the user gives someoneAddedMe filled with
     * fromName. Message types without a case yield the empty string.
     */
    private static String setInfoMessageText(String msgName, String fromName, LordedexMeMessage lordedexMeMessage, String conversName, boolean fromMe, boolean addedKicked) {
        String text = "";
        switch (lordedexMeMessage.getMsgType()) {
            case JOIN_ROOM:
                if (fromMe) {
                    text = String.format(addedSomeone, msgName);
                } else if (addedKicked) {
                    text = String.format(someoneAddedMe, fromName);
                } else {
                    text = String.format(someoneAddedSomebody, fromName, msgName);
                }
                break;
            case KICK_ROOM:
                if (fromMe) {
                    text = String.format(removedSomeone, msgName);
                } else if (addedKicked) {
                    text = String.format(someoneRemovedMe, fromName);
                } else {
                    text = String.format(someoneRemovedSomebody, fromName, msgName);
                }
                break;
            case LEAVE_ROOM:
                if (fromMe) {
                    text = meLeave;
                } else {
                    text = String.format(someoneLeave, msgName);
                }
                break;
            case CHANGE_ROOM:
                if (fromMe) {
                    text = meChangeName;
                } else {
                    text = String.format(someoneChangeName, fromName);
                }
                break;
            case CHANGE_ROOM_AVATAR:
                // Channel avatar changes name the channel through conversName instead of the
                // sender.
                if (lordedexMeMessage.getChat() != null && lordedexMeMessage.getChat().startsWith("pid")) {
                    text = String.format(someoneChangedChannelAvatar, conversName);
                } else {
                    if (fromMe) {
                        text = meChangeAvatar;
                    } else {
                        text = String.format(someoneChangeAvatar, fromName);
                    }
                }
                break;
            case DELETED_MSG:
                text = fromMe ? youDeletedMessage : deletedMessage;
                break;
            case ROOM_CALL_JOIN:
                text = fromMe ? youJoinConfCall : String.format(someoneJoinConfCall, fromName);
                break;
            case ROOM_CALL_LEAVE:
                text = fromMe ? youLeftConfCall : String.format(someoneLeftConfCall, fromName);
                break;
            case ROOM_CALL_DECLINE:
                text = "Conference call decline";
                break;
            case ROOM_CALL_END:
                text = confCallEnd;
                break;
            case ROOM_CALL_START:
                // The resource is chosen by fromMe, and either one is formatted with a single
                // argument: the literal "You" or the sender name.
                String startedTemplate = LordedexMeApplication.getContext().getString(fromMe ? R.string.you_started_conf_call : R.string.user_started_conf_call);
                text = fromMe ? String.format(startedTemplate, "You") : String.format(startedTemplate, fromName);
                break;
        }
        return text;
    }

    /**
     * Resolves a display name for a JID or number, writes it to tv when one is given and passes it
     * to the callback. A number found in the contact service's map is answered synchronously on
     * the caller's thread. Otherwise the lookup runs on the application's link executor and the
     * callback fires on that executor thread, so callers must move to the main thread before
     * touching views.
     */
    public static void getContactNameAsync(final String number, final TextView tv, final ContactNameCallback contactNameCallback) {
        final String ph = LordedexMeEngineUtils.getNumberFromJidWithPlus(number);
        final ILordedexMeContactService cs = Engine.getInstance().getContactService();
        final ILordedexMeProfileService ps = LordedexMeEngine.getInstance().getLordedexMeProfileService();
        // A number known to the map whose entry yields no contact is named by
        // UIUtils.setNameByProfile from the profile map instead.
        if (cs.contactMapContains(ph)) {
            LordedexMeContact con = cs.getContactFromMap(ph);
            if (tv != null) {
                if (con == null) {
                    tv.setText(UIUtils.setNameByProfile(ps.getProfileFromMap(ph), ph));
                } else {
                    tv.setText(con.getName());
                }
            }
            if (contactNameCallback !=null){
                if (con == null) {
                    String display = UIUtils.setNameByProfile(ps.getProfileFromMap(ph), ph);
                    contactNameCallback.onFindName(display);
                    return;
                } else {
                    contactNameCallback.onFindName(con.getName());
                    return;
                }
            }
        } else {
            final WeakReference<TextView> tvwr = new WeakReference<TextView>(tv);
            LordedexMeApplication.getInstance().getExecutorLinks().submit(new Runnable() {
                @Override
                public void run() {
                    final String name;
                    // Fallback order: the contact name, then the profile's first and last name,
                    // then its first name alone, then the plus-prefixed number itself.
                    LordedexMeContact con = cs.getContactByNumber(ph);
                    if (con != null) {
                        name = con.getName();
                    } else {
                        Profile profile = LordedexMeEngine.getInstance().getLordedexMeProfileService().getUserProfile(ph);
                        if (profile != null) {
                            if (!LordedexMeStringUtils.isNullOrEmpty(profile.getFirstName()) && !LordedexMeStringUtils.isNullOrEmpty(profile.getLastName())) {
                                name = profile.getFirstName() + " " + profile.getLastName();
                            } else if(!LordedexMeStringUtils.isNullOrEmpty(profile.getFirstName())){
                                name = profile.getFirstName();
                            }else {
                                name = ph;
                            }

                            // The profile is stored in the profile service's map under the number.
                            // A null entry is stored when no profile was found.
                            LordedexMeEngine.getInstance().getLordedexMeProfileService().putProfileInMap(ph, profile);

                        } else {
                            LordedexMeEngine.getInstance().getLordedexMeProfileService().putProfileInMap(ph, null);
                            name = ph;
                        }
                    }

                    // The text is posted to the view's thread and written only if the view still
                    // exists and is shown at that time.
                    TextView tv = tvwr.get();
                    if (tv != null) {
                        tv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (tv.isShown()) {
                                    tv.setText(name);

                                }
                            }
                        });
                    }
                    // The callback runs here on the executor thread, after the post has been
                    // queued but not necessarily after it has run.
                    ContactNameCallback contactNameCallbackResult = contactNameCallback;
                    if (contactNameCallbackResult != null){
                        contactNameCallbackResult.onFindName(name);

                    }
                }

            });
        }
    }


}
