/*
 * Contact objects are built in two stages: name queries over the Contacts table create
 * LordedexMeContact objects keyed by the provider contact id, stored as extId. Numbers are then
 * attached either one contact at a time by fillContactNumbers, or in bulk by fillNumbersToContact,
 * which joins getContactsNumbers and getContactsVersionsByData on that extId. Every number path
 * strips spaces, dashes and parentheses and drops a number whose compareTo against an already kept
 * one returns 0. searchContacts and fillProfileToContact overlay names and picture suffixes from
 * profiles held by the engine's storage service. getAllContactNumber fills the public
 * contactNumbersSetE164, which nothing in this class clears, so it grows across calls.
 */
package com.zalrebex.pinngleme.core.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContactsSet;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.contact.UpdateContact;
import com.zalrebex.pinngleme.core.model.contact.UpdatedContactFromServer;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.arch.ServiceResultEnum;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that read the device contacts provider and call log into LordedexMeContact and
 * LordedexMeNumber objects, and wrap the contact upload calls. Most queries catch every exception,
 * log it and return what was gathered, an empty result or null.
 */
public class LordedexMeContactUtils {
	/**
	 * Short aliases for provider column names used in projections and where clauses; CONTACT_ID is
	 * the _ID of a Contacts row, while PHONE_CONTACT_ID is the contact id column carried by phone
	 * data rows.
	 */
	private static final String CONTACT_ID = ContactsContract.Contacts._ID;
	private static final String PHONE_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
	private static final String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
	private static final String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
	private static final String TAG = LordedexMeContactUtils.class.getSimpleName();
	/**
	 * Shared and mutable: getAllContactNumber adds numbers to this set and returns this same
	 * instance, so every caller sees all numbers gathered so far and can change them.
	 */
	public static Set<String> contactNumbersSetE164 = new  HashSet<>();

	/**
	 * Fills the modified date and structured name parts (prefix, suffix, middle, given, family)
	 * from the first StructuredName data row of the contact whose id is pnContact's extId, and
	 * returns the same object. On API 17 and below it returns pnContact untouched, because
	 * CONTACT_LAST_UPDATED_TIMESTAMP only exists from API 18. Any failure, including a null
	 * cursor, is logged, and the contact keeps whatever was set before the failure.
	 */
	@SuppressLint("NewApi")
	public static LordedexMeContact fillContactDetailedNameInfo(Context context, LordedexMeContact pnContact) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return pnContact;
		}
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			Long extId = pnContact.getExtId();
			// The extId is concatenated into the SQL text rather than bound as a parameter, so a
			// null extId becomes the literal null and matches no row. The MIME filter keeps only
			// structured-name rows, so phone or email rows of the same contact are skipped.
			String selection = ContactsContract.Data.CONTACT_ID + " = " + extId + " AND " + ContactsContract.Data.MIMETYPE + "=\"" + StructuredName.CONTENT_ITEM_TYPE + "\"";
			cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, null, null);
			// Only the first matching row is read; a contact merged from several raw contacts can
			// have several name rows, and the others are ignored.
			if (cursor.moveToFirst()) {
				// The MIME type is read and discarded; the where clause has already fixed it.
				cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
				pnContact.setModifiedDate(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_LAST_UPDATED_TIMESTAMP)));
				String pn_prefixe = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
				pnContact.setPrefix(pn_prefixe);
				String pn_suffixe = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
				pnContact.setSuffix(pn_suffixe);
				String pn_middlename = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
				pnContact.setMiddleName(pn_middlename);
				String pn_firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
				pnContact.setFirstName(pn_firstName);
				String pn_lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
				pnContact.setLastName(pn_lastName);
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pnContact;
	}

	/**
	 * Replaces pnContact's number list with the phone rows of the contact whose id equals extId,
	 * bound as a query parameter. Each number is stripped of formatting, labelled from its TYPE
	 * and marked as not LordedexMe, and the row's starred flag becomes its favorite flag. Returns
	 * the same object it was given.
	 */
	@SuppressLint("NewApi")
	public static LordedexMeContact fillContactNumbers(Context context, LordedexMeContact pnContact) {
		ContentResolver contentResolver = context.getContentResolver();
		List<LordedexMeNumber> pnNumbersList = new ArrayList<LordedexMeNumber>();
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";
		String[] params = new String[] { String.valueOf(pnContact.getExtId()) };
		String[] proection;
		// NORMALIZED_NUMBER exists only from API 16, so the projection and the read below use the
		// same version check; on older devices fullNumber stays null.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			proection = new String[] { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.Data.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}else{
			proection = new String[] { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}
		Cursor phones = null;
		try {
			phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proection, where, params, null);
			// A null cursor throws here and lands in the catch, so the contact's numbers are left
			// as they were.
			if (phones.moveToFirst()) {
				do {
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String fullNumber =null;
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
						fullNumber= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
					}
					boolean isStarred = phones.getInt(phones.getColumnIndex(ContactsContract.Data.STARRED)) == 1;
					if(phoneNumber !=null){
						// Example: "(555) 010-1234" becomes "5550101234". Dots, slashes and other
						// separators are kept.
						phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
						LordedexMeNumber pnNumber = new LordedexMeNumber();
						pnNumber.setNumber(phoneNumber);
						pnNumber.setLabel(getPhoneLabel(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
						pnNumber.setLordedexMe(false);
						pnNumber.setFavorite(isStarred);
						pnNumber.setFullNumber(fullNumber);
						// isHave stays true only when no kept number compares equal to the new
						// one. The scan covers the whole list for every row, so the cost grows
						// with the square of the contact's number count.
						boolean isHave=true;
						for (LordedexMeNumber number : pnNumbersList) {
							if(pnNumber.compareTo(number)==0){
								isHave=false;
							}
						}
						if(isHave) {
							pnNumbersList.add(pnNumber);
						}
					}
				} while (phones.moveToNext());
			}
			// Runs even when no rows matched, so a contact with no phone rows ends up with an
			// empty list rather than null; after an exception this line is skipped.
			pnContact.setNumbers(pnNumbersList);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, "!!!!!Fail fill numbers from phone " + e.getMessage());
		} finally {
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		return pnContact;
	}

	/**
	 * Bulk form of fillContactNumbers. One query reads every phone row with a nonzero contact id
	 * and groups the rows into a map from contact id to that contact's numbers, and each number
	 * also carries the id as contactExtId. Stripping and compareTo de-duplication apply within one
	 * contact's list only. On failure, the entries gathered before the exception are returned.
	 */
	@SuppressLint("NewApi")
	public static Map<Long, ArrayList<LordedexMeNumber>> getContactsNumbers(ContentResolver contentResolver) {
		Map<Long, ArrayList<LordedexMeNumber>> contactNumbers = new HashMap<Long, ArrayList<LordedexMeNumber>>();
		String[] proection;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			proection = new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.Data.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}else{
			proection = new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}
		String where = PHONE_CONTACT_ID + "<>0";
		Cursor phones = null;
		try {
			phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, proection, where, null, null);
			if (phones.moveToFirst()) {
				do {
					String fullNumber =null;
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
						fullNumber= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
					}
					Long contactId = phones.getLong(phones.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					String phoneLabel = getPhoneLabel(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					boolean isStarred = phones.getInt(phones.getColumnIndex(ContactsContract.Data.STARRED)) == 1;
					if(phoneNumber !=null){
						phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
						LordedexMeNumber pnNumber = new LordedexMeNumber();
						pnNumber.setNumber(phoneNumber);
						pnNumber.setLabel(phoneLabel);
						pnNumber.setLordedexMe(false);
						pnNumber.setFavorite(isStarred);
						pnNumber.setFullNumber(fullNumber);
						pnNumber.setContactExtId(contactId);
						// The first number of a contact creates its list, and later rows are
						// checked against that list only. Example: rows (7, "555 01"), (9, "555
						// 01"), (7, "555-01") give contact 7 one entry "55501" when compareTo of
						// the two stripped numbers returns 0, while contact 9 keeps its own
						// "55501".
						if (contactNumbers.containsKey(contactId)) {
							ArrayList<LordedexMeNumber> contact = contactNumbers.get(contactId);
							boolean isHave = true;
							for (LordedexMeNumber number : contact) {
								if (pnNumber.compareTo(number) == 0) {
									isHave = false;
								}
							}
							if (isHave) {
								contact.add(pnNumber);
							}
						} else {
							ArrayList<LordedexMeNumber> contact = new ArrayList<LordedexMeNumber>();
							contact.add(pnNumber);
							contactNumbers.put(contactId, contact);

						}
					}
				} while (phones.moveToNext());
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, "!!!!!Fail fill numbers from phone " + e.getMessage());
		} finally {
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		return contactNumbers;
	}

	/**
	 * Builds the photo URI without querying the provider: the Contacts content URI, then the id,
	 * then the photo directory. Example: id 42 gives the contacts URI with /42/photo appended. A
	 * null or 0 id returns null.
	 */
	public static Uri getContactAvatar(Long contactId) {
		Uri lookupUri = null;
		if (contactId != null && contactId != 0) {
			lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			lookupUri = Uri.withAppendedPath(lookupUri, Contacts.Photo.CONTENT_DIRECTORY);
		}
		return lookupUri;
	}

	/**
	 * Builds a URI of the form contacts/lookup/<key>/<id>/photo. The Long is unboxed for the
	 * comparison, so a null id throws NullPointerException, and ids of 0 or below return null. The
	 * key comes from a provider query in getContactLookupKey.
	 */
	public static Uri getContactLookedUpImageUri(Long contactId) {
		if (contactId <= 0) {
			return null;
		}
		String lookupKey = getContactLookupKey(contactId);
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
		lookupUri = ContentUris.withAppendedId(lookupUri, contactId);
		// Both branches append the same photo directory, so the result does not depend on the API
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			lookupUri = Uri.withAppendedPath(lookupUri, Contacts.Photo.CONTENT_DIRECTORY);
		} else {
			lookupUri = Uri.withAppendedPath(lookupUri, Contacts.Photo.CONTENT_DIRECTORY);
		}
		return lookupUri;
	}

	/**
	 * Queries the Contacts table through the application context for the LOOKUP_KEY of the given
	 * id. Column 0 is LOOKUP_KEY because it comes first in the projection. Returns an empty string
	 * for a null id, a null cursor, no matching row, or any exception, which is logged at info
	 * level.
	 */
	public static String getContactLookupKey(Long contactId) {
		if (contactId == null) {
			return "";
		}
		String key = "";
		Cursor cursor = null;
		try {
			cursor = LordedexMeApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts._ID, }, ContactsContract.Contacts._ID + " = ?", new String[] { contactId.toString() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					key = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			LordedexMeLog.i(TAG, e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return key;
	}

	/**
	 * Sums DATA_VERSION over all data rows of each contact with a nonzero id, giving one number
	 * per contact that changes when any of its rows is edited, added or removed. Example: a
	 * contact with a name row at version 3 and a phone row at version 5 maps to 8.
	 * fillNumbersToContact stores this sum as the contact's version.
	 */
	public static Map<Long, Integer> getContactsVersionsByData(ContentResolver contentResolver) {
		Map<Long, Integer> contactVersion = new HashMap<Long, Integer>();
		String[] proection = new String[] { Data.DATA_VERSION, Data.CONTACT_ID, Data.MIMETYPE };
		// Phone.CONTACT_ID has the same column name as Data.CONTACT_ID, so this filter applies to
		// data rows of every MIME type, not just phones.
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "<>0";
		Cursor contacts = null;
		try {
			contacts = contentResolver.query(ContactsContract.Data.CONTENT_URI, proection, where, null, null);
			if (contacts.moveToFirst()) {
				do {
					long id = contacts.getLong(contacts.getColumnIndex(Data.CONTACT_ID));
					int version = contacts.getInt(contacts.getColumnIndex(Data.DATA_VERSION));
					String MIMETYPE = contacts.getString(contacts.getColumnIndex(Data.MIMETYPE));
					if (contactVersion.containsKey(id)) {
						int ver = contactVersion.get(id);
						ver += version;
						contactVersion.put(id, ver);
					} else {
						contactVersion.put(id, version);
					}

					// Rows that are not structured names only produce a log line; they still count
					// toward the sum above.
					if (!StructuredName.CONTENT_ITEM_TYPE.equals(MIMETYPE)) {
						LordedexMeLog.i(TAG, "123123123123");
					}
				} while (contacts.moveToNext());
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		} finally {
			if (contacts != null) {
				contacts.close();
			}
		}
		return contactVersion;
	}

	/**
	 * Maps each contact id to RawContacts.VERSION, skipping version 0. When a contact has several
	 * raw contacts, each put overwrites the previous one, so the value is the version of whichever
	 * raw contact the cursor returned last, not a sum.
	 */
	public static Map<Long, Integer> getContactsVersionsByRawContacts(ContentResolver contentResolver) {
		Map<Long, Integer> contactVersion = new HashMap<Long, Integer>();
		String[] proection = new String[] { ContactsContract.RawContacts.VERSION, Data.CONTACT_ID };
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "<>0" + " AND " + ContactsContract.RawContacts.VERSION + "<>0";
		Cursor contacts = null;
		try {
			contacts = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, proection, where, null, null);
			if (contacts.moveToFirst()) {
				do {
					long id = contacts.getLong(contacts.getColumnIndex(Data.CONTACT_ID));
					int version = contacts.getInt(contacts.getColumnIndex(ContactsContract.RawContacts.VERSION));
					contactVersion.put(id, version);
				} while (contacts.moveToNext());
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		} finally {
			if (contacts != null) {
				contacts.close();
			}
		}
		return contactVersion;
	}

	/**
	 * Maps each contact id that has a raw contact with DIRTY set to that flag value. The where
	 * clause excludes 0, so every value in the map is nonzero, and several raw contacts under one
	 * contact id overwrite each other.
	 */
	public static Map<Long, Integer> getDirtyContacts(ContentResolver contentResolver) {
		Map<Long, Integer> dirtyContacts = new HashMap<Long, Integer>();
		String[] proection = new String[] { ContactsContract.RawContacts.DIRTY, Data.CONTACT_ID };
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "<>0" + " AND " + ContactsContract.RawContacts.DIRTY + "<>0";
		Cursor contacts = null;
		try {
			contacts = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, proection, where, null, null);
			if (contacts.moveToFirst()) {
				do {
					long id = contacts.getLong(contacts.getColumnIndex(Data.CONTACT_ID));
					int dirty = contacts.getInt(contacts.getColumnIndex(ContactsContract.RawContacts.DIRTY));
					dirtyContacts.put(id, dirty);
				} while (contacts.moveToNext());
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		} finally {
			if (contacts != null) {
				contacts.close();
			}
		}
		return dirtyContacts;
	}

	/**
	 * Lists contacts that have phones, sorted by SORT_KEY_PRIMARY. Each contact is built from its
	 * Contacts row alone: name, extId, last update time, thumbnail URI, status 0 and a first/last
	 * split of the display name. Numbers are not attached here. Any exception clears the list, so
	 * callers get either every contact or none.
	 */
	public static List<LordedexMeContact> getContactsNamesExtIds(ContentResolver contentResolver) {
		List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
		String[] projection;
		// CONTACT_LAST_UPDATED_TIMESTAMP needs API 18; below that the column is left out of the
		// projection and timestamp stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			projection = new String[] { CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_SOURCE, HAS_PHONE_NUMBER, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
		} else {
			projection = new String[] { CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_SOURCE, HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
		}
		String where = HAS_PHONE_NUMBER + "<>0 AND " + CONTACT_ID + "<>0";
		String sort = ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC";
		Cursor mCursor = null;
		try {
			mCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, where, null, sort);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						long id = mCursor.getLong(mCursor.getColumnIndex(CONTACT_ID));
						String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						int isName = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));
						String photoUri = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
						long timestamp = 0;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							timestamp = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
						}
						// With the platform's DisplayNameSources values, a source above 10 drops
						// names with no source or taken from an email address. It keeps names
						// derived from a phone number, organization, nickname or structured name.
						if (isName > 10) {
							LordedexMeContact contact = new LordedexMeContact();
							contact.setName(name);
							contact.setExtId(id);
							contact.setModifiedDate(timestamp);
							// Splits on single spaces: "Ann Lee" gives first name Ann and last
							// name Lee, while "Ann Marie Lee" or "Ann" keep the whole name as the
							// first name with an empty last name. A null display name throws, and
							// through the catch the whole list is emptied.
							String[] names = name.split(" ");
							if (names.length == 2) {
								contact.setFirstName(names[0]);
								contact.setLastName(names[1]);
							} else {
								contact.setFirstName(name);
								contact.setLastName("");
							}
							contact.setStatus(0);
							if (photoUri != null) {
								contact.setImageUri(Uri.parse(photoUri));
							}
							contacts.add(contact);
						}
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage(), e);
			contacts.clear();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Raw-contact form of the name listing, with no filter or sort. Here extId is the raw contact
	 * _ID, not the aggregate contact id used by the other methods in this class. The VERSION value
	 * is read and discarded. The name-source filter above 10, the name split and the clearing on
	 * failure match getContactsNamesExtIds.
	 */
	private static List<LordedexMeContact> getRawContactsNamesExtIds(ContentResolver contentResolver) {
		List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
		String[] projection = new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.Contacts.DISPLAY_NAME_SOURCE, ContactsContract.RawContacts.VERSION };
		Cursor mCursor = null;
		try {
			mCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						long id = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.RawContacts._ID));
						String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
						int isName = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));
						mCursor.getInt(mCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
						if (isName > 10) {
							LordedexMeContact contact = new LordedexMeContact();
							contact.setName(name);
							contact.setExtId(id);
							String[] names = name.split(" ");
							if (names.length == 2) {
								contact.setFirstName(names[0]);
								contact.setLastName(names[1]);
							} else {
								contact.setFirstName(name);
								contact.setLastName("");
							}
							contact.setStatus(0);
							contacts.add(contact);
						}
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage(), e);
			contacts.clear();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Looks up one contact by id and builds it like getContactsNamesExtIds, but without a
	 * timestamp. Returns null when the id matches nothing, when the name source is 10 or below, or
	 * when the query fails. _ID is unique, so the loop sees at most one row.
	 */
	private static LordedexMeContact getPhoneContactName(ContentResolver contentResolver, Long contactid) {
		String[] projection = new String[] { CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_SOURCE, HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
		String where = ContactsContract.Contacts._ID + " = ?";
		Cursor mCursor = null;
		LordedexMeContact contact = null;
		try {
			mCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, where, new String[] { String.valueOf(contactid) }, null);
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
					do {
						long id = mCursor.getLong(mCursor.getColumnIndex(CONTACT_ID));
						String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						int isName = mCursor.getInt(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));
						String photoUri = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
						if (isName > 10) {
							contact = new LordedexMeContact();
							contact.setName(name);
							contact.setExtId(id);
							String[] names = name.split(" ");
							if (names.length == 2) {
								contact.setFirstName(names[0]);
								contact.setLastName(names[1]);
							} else {
								contact.setFirstName(name);
								contact.setLastName("");
							}
							if (photoUri != null) {
								contact.setImageUri(Uri.parse(photoUri));
							}
							contact.setStatus(0);
						}
					} while (mCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage(), e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return contact;
	}

	/**
	 * Resolves a number through PhoneLookup's filter URI, which matches by phone number rather
	 * than by exact text. Returns a contact with name, name split, extId and thumbnail, or null
	 * for a null or empty number, no match, or a failure. When several contacts match, each row
	 * replaces contact, so the last row wins. This is the only synchronized method in the class,
	 * so it serializes only with its own concurrent calls.
	 */
	public static synchronized LordedexMeContact getPhoneContactInfoByNumber(ContentResolver contentResolver, String number) {
		if (number == null || number.isEmpty()) {
			return null;
		}
		Long extId = 0L;
		if (number != null && !number.equals("")) {
			Uri MY_RESULT_URI = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			Cursor mCursor = null;
			String[] names = null;
			LordedexMeContact contact = null;
			try {
				mCursor = contentResolver.query(MY_RESULT_URI, new String[] { ContactsContract.Contacts.DISPLAY_NAME, CONTACT_ID, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI }, HAS_PHONE_NUMBER + "<>0", null, null);
				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {
							String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							long id = mCursor.getLong(mCursor.getColumnIndex(CONTACT_ID));
							String photoUri = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
							contact = new LordedexMeContact();
							contact.setName(name);
							names = name.split(" ");
							if (names.length == 2) {
								contact.setFirstName(names[0]);
								contact.setLastName(names[1]);
							} else {
								contact.setFirstName(name);
								contact.setLastName("");
							}
							contact.setExtId(id);
							if (photoUri != null) {
								contact.setImageUri(Uri.parse(photoUri));
							}
						} while (mCursor.moveToNext());
					}
				}
			} catch (Exception e) {
				LordedexMeLog.e(TAG, e.getMessage(), e);
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return contact;
		}
		return null;
	}

	/**
	 * Returns name-only contacts from getContactsNamesExtIds. Versions and numbers are attached
	 * only when all is false, so passing true is the cheaper call and leaves numbers unset. The
	 * elapsed time is logged in milliseconds.
	 */
	public static List<LordedexMeContact> getPhoneDisplayContacts(Context context, boolean all) {
		long startTime = System.currentTimeMillis();
		ContentResolver contentResolver = context.getContentResolver();
		List<LordedexMeContact> contacts = getContactsNamesExtIds(contentResolver);
		if(! all) {
            fillNumbersToContact(contentResolver, contacts);
        }
		LordedexMeLog.i(TAG, "!!!!!getPhoneDisplayContacts duration= " + (System.currentTimeMillis() - startTime));
		return contacts;
	}

	/**
	 * Runs two queries: the name lookup first, then the phone rows for the same id. Returns null
	 * when the name lookup yields nothing, in which case numbers are never fetched.
	 */
	public static LordedexMeContact getPhoneContact(Context context, Long contactid) {
		ContentResolver contentResolver = context.getContentResolver();
		LordedexMeContact contact = getPhoneContactName(contentResolver, contactid);
		if (contact != null) {
			fillContactNumbers(context, contact);
		}
		return contact;
	}

	/**
	 * Lists phone rows as standalone numbers that carry the display name and contact id, sorted by
	 * name. A non-empty filter switches to Phone.CONTENT_FILTER_URI, which matches the text
	 * against names and numbers; a null or empty filter returns every phone row. De-duplication by
	 * compareTo runs over the whole result, not per contact.
	 */
	public static List<LordedexMeNumber> getAllNumbersByKey(Context context, String filter) {
		List<LordedexMeNumber> pnNumbersList = new ArrayList<LordedexMeNumber>();
		ContentResolver contentResolver = context.getContentResolver();
		String[] proection;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			proection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}else{
			proection = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.STARRED, ContactsContract.CommonDataKinds.Phone.TYPE };
		}
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		if(filter!=null && !filter.isEmpty()) {
            uri= Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        }
        String sortOrder= ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" ASC";
		Cursor phones = null;
		try {
			phones = contentResolver.query(uri, proection, null,null,sortOrder);
			if(phones !=null) {
                if (phones.moveToFirst()) {
                    do {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String phoneName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneId = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String fullNumber =null;
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            fullNumber= phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER));
                        }
                        boolean isStarred = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED)) == 1;
                        String phoneLabel = getPhoneLabel(phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                        if (phoneNumber != null) {
                            phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                            LordedexMeNumber pnNumber = new LordedexMeNumber();
                            pnNumber.setName(phoneName);
                            pnNumber.setNumber(phoneNumber);
                            // CONTACT_ID is read as a string and parsed; a non-numeric value
                            // throws NumberFormatException, ends the loop through the catch, and
                            // the numbers gathered so far are returned.
                            pnNumber.setContactExtId(Long.parseLong(phoneId));
                            pnNumber.setLabel(phoneLabel);
                            pnNumber.setLordedexMe(false);
                            pnNumber.setFavorite(isStarred);
                            pnNumber.setFullNumber(fullNumber);
                            boolean isHave = true;
                            for (LordedexMeNumber number : pnNumbersList) {
                                if (pnNumber.compareTo(number) == 0) {
                                    isHave = false;
                                }
                            }
                            if (isHave) {
                                pnNumbersList.add(pnNumber);
                            }
                        }
                    } while (phones.moveToNext());
                }
            }
		} catch (Exception e) {
			LordedexMeLog.e(TAG, "!!!!!Fail getAllNumbersByKey from phone " + e.getMessage());
		} finally {
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		return pnNumbersList;
	}

	/**
	 * Attaches versions and numbers to contacts already built from Contacts rows. It uses two
	 * whole-table queries and map lookups by extId instead of one query per contact. Each number's
	 * fullNumber is overwritten with getE164Number(), converted to E.164 without the plus when
	 * isValidNumberE164 accepts it for the configured zip code, and otherwise kept unconverted.
	 * Contacts missing from either map keep their earlier version or numbers.
	 */
	private static void fillNumbersToContact(ContentResolver contentResolver, List<LordedexMeContact> contacts) {
		Map<Long, Integer> contactsVersions = getContactsVersionsByData(contentResolver);
		Map<Long, ArrayList<LordedexMeNumber>> contactsNumbers = getContactsNumbers(contentResolver);
		for (LordedexMeContact contact : contacts) {
			// The map keys are Long and extId is a Long, so the lookup matches by value; a null
			// extId finds nothing.
			Integer version = contactsVersions.get(contact.getExtId());
			if (version != null) {
				contact.setVersion(version);
			}
			ArrayList<LordedexMeNumber> numbers = contactsNumbers.get(contact.getExtId());
			if (numbers != null) {
				for (LordedexMeNumber number : numbers) {
					String numberE164 = number.getE164Number();
					if (LordedexMeEngineUtils.isValidNumberE164(number.getE164Number(),LordedexMeEngineUtils.getZipCode())) {
						numberE164 = LordedexMeEngineUtils.getE164WithoutPlus(number.getE164Number(),LordedexMeEngineUtils.getZipCode(), false);
					}
					number.setFullNumber(numberE164);
				}
			}
			if (numbers != null) {
				contact.setNumbers(numbers);
			}
		}
	}

	/**
	 * Matches through the provider's contact filter URI and skips empty names, contacts without
	 * phones and ids of 0 or below. Duplicates are dropped by LordedexMeContact.equals.
	 */
	public static List<LordedexMeContact> searchPhoneContacts(String filter, boolean withNumber) {
		ContentResolver contentResolver = LordedexMeEngine.getInstance().getMainContext().getContentResolver();
		List<LordedexMeContact> contacts = new ArrayList<LordedexMeContact>();
		// Uri.encode stops spaces and slashes in the filter from breaking the URI path, and
		// CONTENT_FILTER_URI matches the filter against contact names.
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(filter));
		String[] proection = new String[] { CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME };
		String where = ContactsContract.Contacts.DISPLAY_NAME + "<>''" + " AND " + HAS_PHONE_NUMBER + "<>0";
		String sort = ContactsContract.Contacts.SORT_KEY_PRIMARY + " ASC";
		Cursor mCursor = null;
		try {
			mCursor = contentResolver.query(uri, proection, where, null, sort);
			// A null cursor throws here, and after logging the empty list is returned.
			if (mCursor.moveToFirst()) {
				do {
					long id = mCursor.getLong(mCursor.getColumnIndex(CONTACT_ID));
					String name = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (id > 0) {
						LordedexMeContact contact = new LordedexMeContact();
						String[] names = name.split(" ");
						if (names.length == 2) {
							contact.setFirstName(names[0]);
							contact.setLastName(names[1]);
						} else {
							contact.setFirstName(name);
							contact.setLastName("");
						}
						contact.setExtId(id);
						if (!contacts.contains(contact)) {
							contacts.add(contact);
						}
					}
				} while (mCursor.moveToNext());
			}
			// Numbers are attached through two whole-table queries, so even a search with one
			// match reads every phone row and data row.
			if (withNumber) {
				fillNumbersToContact(contentResolver, contacts);
			}
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage(), e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Searches stored contacts through the storage service, stripping formatting from a numeric
	 * query first. With needSearchByNumber, each result is expanded to one entry per number. A
	 * contact with one number is kept, with that number as displayNumber. A contact with several
	 * numbers yields new single-number contacts, filtered by prefix when the query is numeric.
	 * Example: query "55" with numbers 5550, +5521 and 7788 gives entries for 5550 and +5521.
	 */
	public static List<LordedexMeContact> searchContacts(String query, int limit, boolean needSearchByNumber) {
		// isNumeric calls startsWith on the query, so a null query throws NullPointerException.
		boolean isNumber = isNumeric(query);
		if(isNumber) {
            query = query.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
        }
        List<LordedexMeContact> searchResult = LordedexMeEngine.getInstance().getStorageService().searchContactsWithNumbers(query, limit, needSearchByNumber);
		if (needSearchByNumber) {
            List<LordedexMeContact> ll = new ArrayList<>();
            for (LordedexMeContact lordedexMeContact1 : searchResult) {
                lordedexMeContact1.setNumberSearch(isNumber);
                // Results without numbers are filled from the provider by extId; if that finds
                // none, the list is empty and the loop below adds nothing for this contact.
                if (lordedexMeContact1.getNumbers() == null || lordedexMeContact1.getNumbers().size() == 0) {
                    lordedexMeContact1 = fillContactNumbers(LordedexMeApplication.getContext(), lordedexMeContact1);
                }
                // The single-number case skips the prefix test, so such a contact is returned even
                // when its number does not start with a numeric query.
                if (lordedexMeContact1.getNumbers().size() == 1) {
                    lordedexMeContact1.setDisplayNumber(lordedexMeContact1.getNumbers().get(0).getNumber());
                    ll.add(lordedexMeContact1);
                } else {
                    for (int i = 0; i < lordedexMeContact1.getNumbers().size(); i++) {
                        String newNumber = lordedexMeContact1.getNumbers().get(i).getNumber().replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                        // Non-numeric queries accept every number; numeric ones match with or
                        // without a leading plus.
                        if ((!isNumber) || newNumber.startsWith(query) || newNumber.startsWith("+" + query)) {
                            LordedexMeContact lordedexMeContact = new LordedexMeContact();
                            lordedexMeContact.setName(lordedexMeContact1.getName());
                            List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<>();
                            lordedexMeNumbers.add(lordedexMeContact1.getNumbers().get(i));
                            lordedexMeContact.setNumbers(lordedexMeNumbers);
                            lordedexMeContact.setExtId(lordedexMeContact1.getExtId());
                            lordedexMeContact.setDisplayNumber(lordedexMeContact1.getNumbers().get(i).getNumber());
                            // The copy holds only name, numbers, extId and displayNumber.
                            // isShowContactProfile always reports the picture flag as false, so
                            // the picture suffix is copied whenever the stored profile has an
                            // image. The name is replaced only when the copy's name is empty or
                            // numeric.
                            boolean[] isShowProfileEnabled = isShowContactProfile(lordedexMeContact);
                            fillProfileToContact(lordedexMeContact, isShowProfileEnabled, lordedexMeContact1.getPpUriSuffix());
                            ll.add(lordedexMeContact);
                        }
                    }
                }
            }
            return ll;
        }
        return searchResult;
	}

	/**
	 * Gathers the raw number strings of contacts whose HAS_PHONE_NUMBER is above 0. Each is
	 * converted with getE164WithoutPlus under the zip code read from configuration, and non-null
	 * results are added to the shared contactNumbersSetE164, which is returned. Phone rows are
	 * first grouped by contact id, and the Contacts query then picks which groups to include. A
	 * null resolver returns a new empty set instead of the shared one.
	 */
	public static Set<String> getAllContactNumber(Context context){
		ContentResolver cr = context.getContentResolver(); //Activity/Application android.content.Context
		if (cr == null){
			return new HashSet<>();
		}
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
		if (pCur != null) {
			if (pCur.getCount() > 0) {
				Map<Integer, ArrayList<String>> numbers = new HashMap<>();

				while (pCur.moveToNext()) {
					// Ids are boxed to Integer here and looked up with an int below, so both sides
					// use the same type for the map match.
					Integer id = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

					ArrayList<String> n = new ArrayList<>();
					if (numbers.containsKey(id)) {
						n = numbers.get(id);
					}
					n.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					numbers.put(id, n);
				}
				pCur.close();

				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ ContactsContract.Contacts._ID , ContactsContract.Contacts.HAS_PHONE_NUMBER}, ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, null);
				if (cur != null) {

					if (cur.getCount() > 0) {
						List<String> numberList = new ArrayList<>();
						while (cur.moveToNext()) {
							int  id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
							if (numbers.containsKey(id)) {
								// The toString result is discarded.
								numbers.get(id).toString();
								numberList.addAll(numbers.get(id));

							}

						}
						// getE164WithoutPlus is called twice per number: once to test for null and
						// once to get the value to store.
						for ( int  j = 0 ; j< numberList.size() ; j++){
							if(LordedexMeEngineUtils.getE164WithoutPlus(numberList.get(j),LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", ""),false)!=null){
								contactNumbersSetE164.add(LordedexMeEngineUtils.getE164WithoutPlus(numberList.get(j),LordedexMeEngine.getInstance().getConfigurationService().getString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", ""),false));
							}
						}
					}
					cur.close();
				}
			}
			// When rows existed, pCur was closed above; this closes it in the zero-row case.
			if ((!pCur.isClosed())){
				pCur.close();
			}
		}
		return contactNumbersSetE164;
	}

	/**
	 * True when the text, after one optional leading plus, parses as a long. "+123" and "-5" are
	 * true, since parseLong accepts a minus sign; "12 3", "" and "+" are false. Digit strings
	 * beyond Long.MAX_VALUE overflow and report false. A null argument throws
	 * NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		if(str.startsWith("+")){
			str = str.substring(1);
		}
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns {picture flag, name flag}. The picture flag is always false. The name flag is true
	 * only for a non-empty name that is not numeric once spaces are removed. Example: "Ann Lee"
	 * gives {false, true}, and "+1 555 0100" gives {false, false}.
	 */
	public static boolean[] isShowContactProfile(LordedexMeContact contact){
		boolean isShowPPEnabled = false;
		boolean isShowNameEnabled = false;
		String name = contact.getName();
		if (name != null && !name.isEmpty()) {
			isShowNameEnabled = !(isNumeric(name.replaceAll(" ", "")));
		}
		return new boolean[]{isShowPPEnabled, isShowNameEnabled};
	}

	/**
	 * The picture flag from isShowContactProfile is always false, so this condition always holds.
	 * The stored contact for a non-null extId is always fetched, and its ppUriSuffix drives the
	 * profile fill.
	 */
	public static void fillProfileToContact(LordedexMeContact contact){
		boolean[] isShowProfileEnabled = isShowContactProfile(contact);
		if(!isShowProfileEnabled[0] || !isShowProfileEnabled[1]){
			LordedexMeContact lordedexMeContact = null;
			if(contact.getExtId()!=null) {
				lordedexMeContact = LordedexMeEngine.getInstance().getStorageService().getContactByExtId(contact.getExtId());
			}
			if(lordedexMeContact !=null) {
				fillProfileToContact(contact, isShowProfileEnabled, lordedexMeContact.getPpUriSuffix());
			}
		}
	}

	/**
	 * Does nothing for a null or empty suffix, or when no profile is stored under it. A false
	 * picture flag copies the suffix onto contact only when the profile has a non-empty image. A
	 * false name flag replaces first name, last name, full name and group with values from the
	 * profile's display name.
	 */
	public static void fillProfileToContact(LordedexMeContact contact, boolean[] isShowProfileEnabled, String lordedexMePpUri){
		if(lordedexMePpUri == null || lordedexMePpUri.isEmpty()){
			return;
		}
		Profile profile = LordedexMeEngine.getInstance().getStorageService().getUserProfile(lordedexMePpUri);
		if (profile != null) {
			if(!isShowProfileEnabled[0]) {
				String pImg = profile.getImg();
				if (pImg != null && !pImg.isEmpty()) {
					contact.setPpUriSuffix(lordedexMePpUri);
				}
			}
			if(!isShowProfileEnabled[1]) {
				String displayName = LordedexMeProfileServiceImpl.getNameByProfileWithoutChecking(profile, "");
				if(!displayName.isEmpty()) {
					// The last name is everything after the first space: "Ann Marie Lee" gives
					// first name Ann and last name "Marie Lee". A name starting with a space gives
					// an empty first name and the rest as the last name.
					String[] arr = displayName.split(" ");
					String firstName = arr[0];
					String lastName = "";
					if (arr.length >= 2) {
						lastName = displayName.substring(arr[0].length() + 1);
					}
					contact.setFirstName(firstName);
					contact.setLastName(lastName);
					contact.setName(displayName);
					try {
						// The group is the first character of the display name, for example "A"
						// for "Ann Lee".
						contact.setGroup(displayName.substring(0, 1));
					} catch (Exception e){
						LordedexMeLog.e(TAG, "GROUPP");
					}
				}
			}
		}
	}

	/**
	 * Reads call log entries dated at or after checkingTimestamp, oldest first. For each entry
	 * that is not outgoing and has no cached name, it adds the number to the result and deletes
	 * every call log row with that exact NUMBER, so the method both reports and removes such
	 * calls. Returns null on any exception, including a missing call log permission, and finally
	 * closes the cursor.
	 */
	@SuppressWarnings("deprecation")
	public static List<String> getRecentContacts(Context context, long checkingTimestamp) {
		Cursor mCallCursor = null;
		try {
			List<String> recentContacts = new ArrayList<String>();
			String[] strFields;
			strFields = new String[] { CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NORMALIZED_NUMBER, CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE, CallLog.Calls.DATE };
			// The timestamp is compared with CallLog.Calls.DATE, which is in milliseconds, and is
			// concatenated into the selection as a number.
			String selection =  "(" + CallLog.Calls.DATE + (">=") + checkingTimestamp + " )";
			Log.d("ZGcmListener", "selection: "+selection);
			mCallCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, selection, null, CallLog.Calls.DATE);
			int indexNumber = mCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
			int indexType = mCallCursor.getColumnIndex(CallLog.Calls.TYPE);
			int indexDate = mCallCursor.getColumnIndex(CallLog.Calls.DATE);
			int indexName = mCallCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			// This index also points at the NUMBER column, so phNormNumber holds the raw number,
			// and the deletion below matches on that same text.
			int indexNormalizedNumber = mCallCursor.getColumnIndex(CallLog.Calls.NUMBER);
			if (mCallCursor.moveToFirst()) {
				do {
					mCallCursor.getString(indexNumber);
					String type = mCallCursor.getString(indexType);
					String callDate = mCallCursor.getString(indexDate);
					String phName = mCallCursor.getString(indexName);
					String phNormNumber =mCallCursor.getString(indexNormalizedNumber);
					// TYPE is parsed from its string form; a null or non-numeric value throws and
					// makes the method return null, although rows already deleted from the log
					// stay deleted.
					int callType = Integer.parseInt(type);
					if(callType != CallLog.Calls.OUTGOING_TYPE){
						LordedexMeLog.d("ZGcmListener_block", "LordedexMeContactUtils deleteNumber   phName: " + phName);
						Long elapsedTime = System.currentTimeMillis() - Long.valueOf(callDate);
						if (phName == null) {
							// SQLite column names are case-insensitive, so NUMBER matches the call
							// log's number column.
							String query = "NUMBER=?";
							LordedexMeLog.d("ZGcmListener_block", "LordedexMeContactUtils deleteNumber   phName: " + phName+"  query:  "+query);
							// A number is added once for every matching row read, so the result
							// can hold the same number more than once.
							recentContacts.add(phNormNumber);
							context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, query, new String[] { String.valueOf(phNormNumber) });
						}
					}
				} while (mCallCursor.moveToNext());
			}
			mCallCursor.close();
			return recentContacts;
		} catch (SecurityException e) {
			LordedexMeLog.e(TAG, e.getMessage());
			return null;
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
			return null;
		} finally {
			if (mCallCursor != null && !mCallCursor.isClosed()) {
				mCallCursor.close();
			}
		}
	}

	/**
	 * Sends the list through the HTTP service and returns the server's collection only on SUCCESS.
	 * An exception, a null result or any other status returns null, and in the last case the
	 * status is logged.
	 */
	public static Collection<UpdateContact> saveContactsToServer(List<UpdateContact> list) {
		ServiceResult<Collection<UpdateContact>> serviceResult = null;
		try {
			serviceResult = LordedexMeHTTPServices.getInstance().saveContacts(list);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
		if (serviceResult != null && serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
			LordedexMeLog.i(TAG, "Contacts from server!!!!!" + serviceResult.getBody().size());
			return serviceResult.getBody();
		} else if (serviceResult != null){
			LordedexMeLog.i(TAG, "!!!!!Contacts from server serviceResult.getStatus()=" + serviceResult.getStatus());
		}
		return null;
	}

	/**
	 * Same flow as saveContactsToServer, for UpdatedContactFromServer items sent through
	 * saveContacts2.
	 */
	public static Collection<UpdatedContactFromServer> saveContactsToServer2(List<UpdatedContactFromServer> list) {
		ServiceResult<Collection<UpdatedContactFromServer>> serviceResult = null;
		try {
			serviceResult = LordedexMeHTTPServices.getInstance().saveContacts2(list);
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
		if (serviceResult != null && serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
			LordedexMeLog.i(TAG, "Contacts from server!!!!!" + serviceResult.getBody().size());
			return serviceResult.getBody();
		} else if (serviceResult != null){
			LordedexMeLog.i(TAG, "!!!!!Contacts from server serviceResult.getStatus()=" + serviceResult.getStatus());
		}
		return null;
	}

	/**
	 * Same flow for importContacts, except that only IOException is caught here, so other
	 * exceptions from the call reach the caller. On success, the logged count comes from
	 * getContacts() of the returned set.
	 */
	public static LordedexMeContactsSet importContactsToServer(Collection<LordedexMeContact> list) {
		ServiceResult<LordedexMeContactsSet> serviceResult = null;
		try {
			LordedexMeLog.i(TAG, "trying importContacts startttttt ");
			serviceResult = LordedexMeHTTPServices.getInstance().importContacts(list);
			LordedexMeLog.i(TAG, "trying importContacts endd ");

		} catch (IOException e) {
			LordedexMeLog.e(TAG, e.getMessage());
		}
		if (serviceResult != null && serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
			LordedexMeLog.i(TAG, "Contacts from server!!!!!" + serviceResult.getBody().getContacts().size());
			return serviceResult.getBody();
		} else if (serviceResult != null){
			LordedexMeLog.i(TAG, "!!!!!Contacts from server serviceResult.getStatus()=" + serviceResult.getStatus());
		}
		return null;
	}

	/**
	 * Matches by exact string equality with each stored number, so "555-0100" does not match a
	 * stored "5550100". When both arguments are non-null, getNumbers() is iterated directly and
	 * must not be null.
	 */
	public static boolean isNumberFavorite(LordedexMeContact pnContact, String number) {
		if (pnContact != null && number != null) {
			for (LordedexMeNumber num : pnContact.getNumbers()) {
				if (number.equals(num.getNumber()) && num.isFavorite()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same matching rule as isNumberFavorite, checking the LordedexMe flag instead.
	 */
	public static boolean isNumberLordedexMe(LordedexMeContact pnContact, String number) {
		if (pnContact != null && number != null) {
			for (LordedexMeNumber num : pnContact.getNumbers()) {
				if (number.equals(num.getNumber()) && num.isLordedexMe()) {
					return true;
				}
			}
		}
		return false;
	}

	public static String convertNumber(String number, String lordedexMeZipCode) {
		return LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(number, lordedexMeZipCode);
	}

	/**
	 * Maps each platform Phone.TYPE constant to a lowercase label; for example TYPE_MOBILE gives
	 * "mobile". Any value outside the switch gives "default". TYPE_CUSTOM gives "custom", since
	 * the row's custom LABEL text is not read.
	 */
	public static String getPhoneLabel(int type){
		String label = "default";
		switch (type) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
				label = "assistant";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
				label = "callback";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
				label = "car";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
				label = "company_main";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
				label = "custom";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
				label = "fax_home";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
				label = "fax_work";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
				label = "home";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
				label = "isdn";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
				label = "main";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
				label = "mms";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
				label = "mobile";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
				label = "other";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
				label = "other_fax";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
				label = "pager";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
				label = "radio";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
				label = "telex";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
				label = "tty_tdd";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
				label = "work";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				label = "work_mobile";
				break;
			case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
				label = "work_pager";
				break;
		}
		return label;
	}
}
