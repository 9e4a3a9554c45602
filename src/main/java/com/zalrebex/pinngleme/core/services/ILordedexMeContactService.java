/*
 * Declares the contact store. It covers building, checking and diffing the contact set, lists of
 * all, LordedexMe and non-LordedexMe contacts, and lookups by number, jid, id or external id. It
 * also covers a key-to-contact map, single-contact edits and favorite numbers.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;

import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

public interface ILordedexMeContactService extends ILordedexMeBaseService {
    boolean hasContacts();
    void reset();
    void initContactsMap();
    void checkContacts();
    void checkForChanges();
    void checkWithoutChanges();
    void diffContacts();
    void diffOnly();
    void saveContacts();
    List<LordedexMeContact> getContactsSet();
    List<LordedexMeContact> getNotLordedexMeContactsSet();
    List<LordedexMeContact> getLordedexMeContacts();
    /**
     * Returns a boxed Integer; assigning a null result to an int unboxes it and throws
     * NullPointerException.
     */
    Integer getLordedexMeContactsCount();
    List<LordedexMeNumber> getNumbersByKey(SearchFilterType type, String filterString);
    List<LordedexMeContact> searchContactsWithNumbers(String key, int limit, boolean useLowerCase);
    void removeAll();
    void stopMonitoring();
    LordedexMeContact getContactByNumber(String number);
    LordedexMeContact getContactByExtId(Long id);
    /**
     * Takes the same Long external id as getContactByExtId but returns a list rather than one
     * contact.
     */
    List<LordedexMeContact> getContactsByExtId(Long extId);
    LordedexMeContact getContact(Long id);
    String getContactNameFromJid(String jid);
    String getContactName(String jid);
    LordedexMeContact getContactById(Long id);
    LordedexMeContact getContactFromPhone(Long contactId);
    LordedexMeContact getPhoneContactInfo(String jid);
    LordedexMeContact getContactByE164Number(String imr);
    boolean contactMapContains(String key);
    LordedexMeContact getContactFromMap(String key);
    void putContactInMap(String key, LordedexMeContact contact);
    /**
     * Keyed by Long, while contactMapContains, getContactFromMap and putContactInMap take String
     * keys.
     */
    HashMap<Long, LordedexMeContact> getContactsMap();
    void removeContact(LordedexMeContact contact);
    void addContact(LordedexMeContact contact);
    void updateContact(LordedexMeContact contact, boolean commit);
    void addFavoriteContact(LordedexMeContact contact);
    void removeFavoriteContact(LordedexMeFavoriteNumber favoriteNumber);
    /**
     * A SortedSet, so the order of the result comes from the ordering of LordedexMeFavoriteNumber
     * or the comparator of the set.
     */
    SortedSet<LordedexMeFavoriteNumber> getFavoriteNumbers(SearchFilterType filterType);
    void importUnknownNumbers(List<String> unknownFavorites);
}
