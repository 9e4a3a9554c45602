/*
 * Keeps the device phone book, a server-side contact list and local storage in step, and answers
 * contact queries by merging phone-book entries with the stored LordedexMe flags and profiles. A
 * change seen on the contacts URI is debounced for 2 seconds and then runs saveContacts on a new
 * thread. That run uploads every valid E.164 number, marks the contacts the server answers for,
 * queues avatar downloads or copies, stores the list and refreshes the UI. The in-memory
 * number-to-contact map is guarded by contactsMapSync, and avatar runnables are collected in
 * avatarRunnableList by saveUserProfile and drained by saveContacts. The SYNCING and SYNC_DONE
 * flags live in the configuration service and decide how hasContacts, checkContacts and the import
 * or diff paths behave.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.enums.SearchFilterType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContactsSet;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeFavoriteNumber;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.contact.UpdatedContactFromServer;
import com.zalrebex.pinngleme.core.model.contact.UpdatedContactNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.arch.ServiceResultEnum;
import com.zalrebex.pinngleme.core.services.ILordedexMeContactService;
import com.zalrebex.pinngleme.core.services.ILordedexMeProfileService;
import com.zalrebex.pinngleme.core.utils.CopyContactAvatarRunnable;
import com.zalrebex.pinngleme.core.utils.CopyContactAvatarWorker;
import com.zalrebex.pinngleme.core.utils.ImageWorkerManager;
import com.zalrebex.pinngleme.core.utils.LordedexMeBroadcastUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.utils.SaveImageRunnable;
import com.zalrebex.pinngleme.core.utils.SaveImageWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * All working state lives in fields of the single instance built by getInstance, except the
 * observer-registration flag, which is static and so shared across instances.
 */
public class LordedexMeContactService extends LordedexMeBaseService implements ILordedexMeContactService {

    /**
     * Created lazily by getInstance with no locking, and read directly by callers that reach the
     * field.
     */
    public static LordedexMeContactService instance;
    private static final String TAG = LordedexMeContactService.class.getCanonicalName();
    private boolean syncing = false;
    private boolean isStarted = false;
    /**
     * Set to true by the observer's timer task and back to false by checkContacts; checkForChanges
     * reads it only to choose which line to log.
     */
    private boolean contactsChanged = false;
    /**
     * Starts true. The timer task sets it to false, and the next foreground checkContacts then
     * invalidates the contact cache once and sets it back to true.
     */
    private boolean isClearedCacheAfterChange = true;
    /**
     * Replaced on every observed change, because a cancelled Timer cannot schedule again; only the
     * last check in a burst of changes runs.
     */
    Timer contactCheckTimer = new Timer();
    /**
     * Maps a normalized phone number to its contact, so one contact can appear under several keys.
     * Every read and write goes through contactsMapSync.
     */
    private Map<String, LordedexMeContact> contactsMap = new HashMap<>();
    private final Object contactsMapSync = new Object();
    /**
     * Synchronized list filled by saveUserProfile and by the avatar loop in saveContacts, then
     * handed to a thread pool and cleared at the end of each saveContacts run.
     */
    private List<Runnable> avatarRunnableList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Lock that lets only one searchContactsWithNumbers call run at a time.
     */
    private final Object sync_object = new Object();

    /**
     * Static, so a second instance would see the registration done by the first; it stops the
     * observer from being registered twice.
     */
    private static boolean contentObserverRegistred = false;

    /**
     * The first call also starts the background load of the number map, through the constructor.
     */
    public static LordedexMeContactService getInstance() {
        if (instance == null) {
            instance = new LordedexMeContactService();
        }
        return instance;
    }

    private LordedexMeContactService() {
        super();
        initContactsMap();
    }

    /**
     * Keeps the first contact stored under a key; a later call with the same extId leaves the map
     * unchanged, unlike initContactsMap and saveContacts, which overwrite.
     */
    public void putContactInMap(String extId, LordedexMeContact lordedexMeContact) {
        synchronized (contactsMapSync) {
            if (!contactsMap.containsKey(extId)) {
                contactsMap.put(extId, lordedexMeContact);
            }
        }
    }

    /**
     * Rebuilds the number map from stored contacts on the sticker executor, but only when the map
     * is empty. The emptiness check is made outside the lock, so two calls close together can both
     * start a load.
     */
    public void initContactsMap() {
        if (contactsMap.isEmpty()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... s) {
                    // Copies the stored map's values into a list so the loop does not walk the
                    // storage service's map directly.
                    List<LordedexMeContact> contactList = new ArrayList<>(getStorageService().getAllContactsMap().values());
                    for (LordedexMeContact contact : contactList) {
                        List<LordedexMeNumber> numbers = contact.getNumbers();
                        if (numbers != null && !numbers.isEmpty()) {
                            for (LordedexMeNumber number : numbers) {
                                String num = number.getE164Number();
                                // A number that is valid for the current zip code is keyed by its
                                // E.164 form without the plus. Any other number keeps its raw
                                // E.164 string as the key, which getContactFromMap can never
                                // build.
                                boolean isEng = LordedexMeEngineUtils.isValidNumberE164(num, LordedexMeEngineUtils.getZipCode());
                                if (isEng) {
                                    num = LordedexMeEngineUtils.getE164WithoutPlus(num, LordedexMeEngineUtils.getZipCode(), true);
                                }
                                // The lock is taken for each put, so readers can see a partly
                                // filled map while the load runs.
                                synchronized (contactsMapSync) {
                                    contactsMap.put(num, contact);
                                }
                            }
                        }
                    }
                    // Observers are told to refresh profile pictures only after every stored
                    // number has been put in the map.
                    LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.PROFILE_PICTURE_INTENT, "com.zalrebex.lordedex.PROFILE_PICTURE_INTENT", null);
                    return null;
                }
            }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), new Void[0]);
        }
    }

    /**
     * Normalizes the lookup number the same way initContactsMap does. An input that fails
     * isValidNumberE164 leaves key as "" and returns null even when the map holds that raw string.
     */
    public LordedexMeContact getContactFromMap(String uid) {
        String key = "";
        boolean isEng = LordedexMeEngineUtils.isValidNumberE164(uid, LordedexMeEngineUtils.getZipCode());
        if (isEng) {
            key = LordedexMeEngineUtils.getE164WithoutPlus(uid, LordedexMeEngineUtils.getZipCode(), true);
        }

        // A null or empty key returns null without touching the map.
        if (key != null && !key.isEmpty()) {
            synchronized (contactsMapSync) {
                if (contactsMap.containsKey(key)) {
                    return contactsMap.get(key);
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Looks up the key exactly as given, with no number normalization, unlike getContactFromMap.
     */
    public boolean contactMapContains(String extId) {
        synchronized (contactsMapSync) {
            if (contactsMap.containsKey(extId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Empties this map under its lock, then clears the profile service's map outside that lock, so
     * the profile map is cleared even when this map was already empty.
     */
    public void clearContactMap() {
        synchronized (contactsMapSync) {
            if (contactsMap.size() > 0) {
                LordedexMeLog.d(TAG, "PROF_ILE clearContactMap");
                contactsMap.clear();
            }
        }

        LordedexMeEngine.getInstance().getLordedexMeProfileService().clearProfileMap();
    }

    @Override
    public void reset() {

    }

    /**
     * Chooses a diff or a full import by the stored SYNC_DONE flag, and sets the persisted SYNCING
     * flag around the work; hasContacts and checkContacts read that flag.
     */
    private synchronized void syncContacts1() {
        boolean sync_processed = syncing;
        boolean sync_done = getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);
        LordedexMeLog.i(TAG, "syncing contacts: syncing = " + String.valueOf(sync_processed) + ", sync_done = " + String.valueOf(sync_done) + ", changes = " + String.valueOf(contactsChanged));

        // SYNCING is written with true before any work starts, so hasContacts reports true for the
        // whole run.
        getConfigurationService().putBoolean(LordedexMeConstants.SYNCING, true, true);
        if (sync_done) {
            boolean notify = compareChangesPhoneAndDb();
            if (notify) {
                invalidateContactsCache(true);
            }
        } else  { //first sync
            importContacts();
        }
        getConfigurationService().putBoolean(LordedexMeConstants.SYNCING, false, true);
    }

    /**
     * Uploads the whole phone book and, on success, replaces all stored contacts with the server's
     * answer.
     */
    private void importContacts() {
        List<LordedexMeContact> contacts = LordedexMeContactUtils.getPhoneDisplayContacts(context, false);
        // With an empty phone book SYNC_DONE is left unchanged, so the next sync tries the import
        // again.
        if (contacts.size() <= 0) {
            LordedexMeLog.i(TAG, "phone contacts size = 0");
            return;
        }

        try {
            LordedexMeLog.i(TAG, "trying to import contacts");
            LordedexMeContactsSet importedContacts = LordedexMeContactUtils.importContactsToServer(contacts);
            long startTime = System.currentTimeMillis();
            LordedexMeLog.i(TAG, "Duration import startTime");
            if (importedContacts != null) {
                List<LordedexMeContact> importedContactsList = importedContacts.getContacts();

                if (importedContactsList != null) {
                    // Modified dates are copied only on API 18 and above, because the diff
                    // compares them only on those versions and uses versions below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        setModifiedDates(contacts, importedContactsList);
                    }

                    // The profile service is given the server list before storage is replaced with
                    // it.
                    ILordedexMeProfileService pmps = LordedexMeEngine.getInstance().getLordedexMeProfileService();
                    pmps.profileFromServer(importedContactsList);
                    // Removing before adding leaves storage holding exactly the server's contacts.
                    getStorageService().removeAllContacts();
                    getStorageService().addContacts(importedContactsList, true);
                    getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, true, true);
                    // Stores the server's own sync time, which diffContacts later sends back as
                    // its starting point.
                    getConfigurationService().putLong(LordedexMeConstants.SYNC_CONTACT, importedContacts.getSyncTyme(), true);
                    long endTime = System.currentTimeMillis();
                    LordedexMeLog.i(TAG, "Duration import = " + (endTime - startTime));
                    invalidateContactsCache(true);
                    LordedexMeLog.i(TAG, "contacts imported succesfully");
                }
            }
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, "contacts NOT imported: " + ex.getMessage());
            getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, false, true);
        }
    }

    /**
     * Copies each phone contact's modified date onto every server contact with the same ext id. A
     * later diff then compares the phone's current time with the time the phone had when this
     * version was stored. For phone ext id 7 with date 1500, server contact 7 gets 1500. The
     * nested loops cost phone count times server count.
     */
    private void setModifiedDates(List<LordedexMeContact> contacts, List<LordedexMeContact> importedContactsList) {
        for (LordedexMeContact lordedexMeContact : contacts) {
            for (LordedexMeContact importedContact : importedContactsList) {
                if (lordedexMeContact.getExtId().equals(importedContact.getExtId())) {
                    importedContact.setModifiedDate(lordedexMeContact.getModifiedDate());
                }
            }
        }
    }

    private void compareChangesPhoneAndDb1() {
        LordedexMeLog.i(TAG, "Trying to COMPARE1 contacts");
        List<Long> dbContacts = getStorageService().getAllContactsExtIds();
        List<LordedexMeContact> contactsFromContentProvider = LordedexMeContactUtils.getPhoneDisplayContacts(context, true);
        for (LordedexMeContact phone : contactsFromContentProvider) {
            long phoneExtId = phone.getExtId();
            boolean isStored = false;
            for (Long dd : dbContacts) {
                if (dd.equals(phoneExtId)) {
                    isStored = true;
                }
            }
        }
    }

    /**
     * Splits the phone book against storage into added ext ids (on the phone only), updated
     * contacts (stored and newer on the phone, or still marked status 1) and deleted ext ids
     * (stored only). Each group is sent to the server and the result is applied to storage. It
     * returns true when any group is non-empty, even if the server calls then fail.
     */
    private boolean compareChangesPhoneAndDb() {
        LordedexMeLog.i(TAG, "Trying to COMPARE contacts");
        List<LordedexMeContact> dbContacts = getStorageService().getAllContactsList();
        List<LordedexMeContact> contactsFromContentProvider = LordedexMeContactUtils.getPhoneDisplayContacts(context, false);
        List<Long> addedContacts = new ArrayList<>();
        List<LordedexMeContact> updatedContacts = new ArrayList<>();
        List<LordedexMeContact> fillatotList = new ArrayList<>();
        List<Long> deletedContacts = new ArrayList<>();
        for (LordedexMeContact phone : contactsFromContentProvider) {
            long phoneExtId = phone.getExtId();
            LordedexMeContact dbContact = null;
            boolean isStored = false;
            // The loop does not break, so when several stored contacts share an ext id, the last
            // one wins.
            for (LordedexMeContact dd : dbContacts) {
                if (dd.getExtId().equals(phoneExtId)) {
                    dbContact = dd;
                    isStored = true;
                }
            }
            if (dbContact != null) {
                boolean isChanged = false;
                // On API 18 and above the modified date decides; below, the contact version does.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long phoneModtime = phone.getModifiedDate();
                    long dbModtime = dbContact.getModifiedDate();
                    // Example: phone date 1000 and stored date 1000 mean unchanged; a phone date
                    // of 1500 means changed.
                    if (phoneModtime <= dbModtime) { //same as dbContact
                        isChanged = false;
                    } else {
                        // Each number without a full number gets one derived from its raw number
                        // and the zip code. When it is still empty, the contact is sent to the
                        // server alone and phone is replaced by the first contact the server
                        // returns.
                        synchronized (phone) {
                            if (phone != null && phone.getNumbers() != null) {
                                boolean isOk = false;
                                for (int i = 0; i < phone.getNumbers().size(); i++) {
                                    LordedexMeLog.i("INIT_FULLNUMBER_AFTER", phone.getName() + " " + phone.getNumbers().get(i).getFullNumber());
                                    if (TextUtils.isEmpty(phone.getNumbers().get(i).getFullNumber())) {
                                        phone.getNumbers().get(i).setFullNumber(LordedexMeEngineUtils.getFullNumberWithoutPlus(phone.getNumbers().get(i).getNumber(), LordedexMeEngineUtils.getZipCode(), false));
                                    }
                                    if (phone.getNumbers() != null && TextUtils.isEmpty(phone.getNumbers().get(i).getFullNumber())) {
                                        List<LordedexMeContact> f = new ArrayList<>();
                                        f.add(phone);
                                        List<LordedexMeContact> lordedexMeContacts = updateContactsToServer(f);
                                        // isOk is overwritten for every number, so only the last
                                        // number decides it. For numbers [a, b], where a already
                                        // has a full number and b's server call returns null, isOk
                                        // ends false.
                                        if (lordedexMeContacts == null) {
                                            isOk = false;
                                        } else {
                                            phone = lordedexMeContacts.get(0);
                                            isOk = true;
                                        }
                                    } else {
                                        isOk = true;
                                    }
                                    LordedexMeLog.i("INIT_FULLNUMBER_before", phone.getName() + " " + phone.getNumbers().get(i).getFullNumber());

                                }
                                // The contact's favorite flag is the OR of the phone's and the
                                // stored contact's flags, and the first number is given the same
                                // value.
                                if (isOk) {
                                    LordedexMeContact dbnewcontact = getStorageService().getContactByExtId(phone.getExtId());
                                    phone.setFavorite(phone.isFavorite() || (dbnewcontact != null && dbnewcontact.isFavorite()));

                                    if (phone.getNumbers() != null && phone.getNumbers().size() != 0) {
                                        phone.getNumbers().get(0).setFavorite(phone.isFavorite() || (dbnewcontact != null && dbnewcontact.isFavorite()));
                                        boolean isDomestic = phone.getNumbers().get(0).isFavorite();
                                    }

                                    boolean b = phone.isFavorite();
                                    boolean b1 = phone.isLordedexMe();
                                    fillatotList.add(phone);
                                }
                            }
                        }
                        // The contact counts as changed whenever its date is newer, whatever isOk
                        // ended as.
                        isChanged = true;
                    }
                } else {
                    long phoneVersion = phone.getVersion();
                    long dbVersion = dbContact.getVersion();
                    if (phoneVersion <= dbVersion) {
                        isChanged = false;
                    } else {
                        isChanged = true;
                    }
                }
                // Status 1 marks a pending update. It is set on the stored copy too, so the check
                // below picks it up.
                if (isChanged) {
                    phone.setStatus(1);
                    dbContact.setStatus(1);
                    phone.setId(dbContact.getId());
                }
                // A stored contact still at status 1 from an earlier run is sent again even when
                // its dates are equal; status goes back to 0 only after a successful update.
                boolean isMarkedForUpdate = (dbContact.getStatus() == 1);
                if (isMarkedForUpdate) {
                    phone.setId(dbContact.getId());
                    phone.setStatus(dbContact.getStatus());
                    updatedContacts.add(phone);
                }
            } else {
                // Phone contacts with no stored match are recorded by ext id; addContactsToServer
                // finds the full entries again later.
                addedContacts.add(phoneExtId);
            }
        }

        // A stored contact is deleted when no phone contact has its ext id.
        for (LordedexMeContact dd : dbContacts) {
            long dbPExtId = dd.getExtId();
            boolean isDeleted = true;
            for (LordedexMeContact phone : contactsFromContentProvider) {
                if (phone.getExtId().equals(dbPExtId)) {
                    isDeleted = false;
                }
            }
            if (isDeleted) {
                deletedContacts.add(dbPExtId);
            }
        }

        boolean syncDone = false;

        // syncDone is set as soon as a group is non-empty, before the server answers.
        if (addedContacts.size() > 0) {
            LordedexMeLog.i(TAG, "added contacts count = " + String.valueOf(addedContacts.size()));
            syncDone = true;
            // On success the profile service gets the new contacts, the number map is emptied,
            // phone modified dates are copied over and the contacts are stored. A null answer
            // leaves storage unchanged, so these ext ids show up as added again next time.
            List<LordedexMeContact> addcontacts = addContactsToServer(addedContacts, contactsFromContentProvider);
            if (addcontacts != null) {
                ILordedexMeProfileService lordedexMeProfileService = LordedexMeEngine.getInstance().getLordedexMeProfileService();
                lordedexMeProfileService.profileFromServer(addcontacts);
                // The number map is emptied here but not refilled; initContactsMap reloads it only
                // when called later while the map is empty.
                clearContactMap();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setModifiedDates(contactsFromContentProvider, addcontacts);
                }
                getStorageService().addContacts(addcontacts, true);
            }

        } else  {
            LordedexMeLog.i(TAG, "NO ADDED CONTACTS");
        }

        if (updatedContacts.size() > 0) {
            LordedexMeLog.i(TAG, "updated contacts count = " + String.valueOf(updatedContacts.size()));
            syncDone = true;
            List<LordedexMeContact> updatcontacts = updateContactsToServer(updatedContacts);
            if (updatcontacts != null) {
                // The synchronization manager is told about the updates before storage is written.
                SynchronizationManager.INSTANCE.syncUpdateContacts(updatcontacts);
                fillatotList.clear();
                ILordedexMeProfileService lordedexMeProfileService = LordedexMeEngine.getInstance().getLordedexMeProfileService();
                lordedexMeProfileService.profileFromServer(updatcontacts);
                clearContactMap();
                // An empty, non-null answer comes from updateContactsToServer when the server
                // fails with a message naming "invalid" or "contact". Each contact that was sent
                // is then removed from storage.
                if (updatcontacts.size() == 0) {
                    for (LordedexMeContact updated : updatedContacts) {
                        removeContact(updated);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        setModifiedDates(contactsFromContentProvider, updatcontacts);
                    }
                    for (LordedexMeContact contact : updatcontacts) {
                        // Resetting status to 0 clears the pending mark, so the contact is not
                        // sent again until it changes.
                        contact.setStatus(0);
                        getStorageService().updateContact(contact, true);
                    }
                }
            }

        } else  {

            LordedexMeLog.i(TAG, "NO UPDATED CONTACTS");
        }

        if (deletedContacts.size() > 0) {
            LordedexMeLog.i(TAG, "deleted contacts count = " + String.valueOf(deletedContacts.size()));
            syncDone = true;
            // Status 0 (success) and -2 (rejected as invalid) both remove the local rows. -1 keeps
            // them, so the next diff tries the delete again.
            int serviceResultStatus = deleteContactsFromServer(deletedContacts, dbContacts);
            if (serviceResultStatus == 0 || serviceResultStatus == -2) {
                for (Long ddd : deletedContacts) {
                    getStorageService().deleteContact(ddd);
                }
            }
        } else {
            LordedexMeLog.i(TAG, "NO DELETED CONTACTS");
        }

        return syncDone;
    }

    /**
     * Picks the phone contacts whose ext id is in the added list, resets their status to 0 and
     * posts them. It returns the server's list only for SUCCESS with a non-null body, and null
     * otherwise.
     */
    private List<LordedexMeContact> addContactsToServer(List<Long> addedContacts, List<LordedexMeContact> contactsFromContentProvider) {
        List<LordedexMeContact> contactsList = new ArrayList<>();
        for (Long cc : addedContacts) {
            for (LordedexMeContact cp : contactsFromContentProvider) {
                if (cc.equals(cp.getExtId())) {
                    cp.setStatus(0);
                    contactsList.add(cp);
                }
            }
        }
        ServiceResult<List<LordedexMeContact>> serviceResult = null;
        try {
            LordedexMeHTTPServices services = LordedexMeHTTPServices.getInstance();
            serviceResult = services.addContacts(contactsList, true);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        if (serviceResult != null && serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
            List<LordedexMeContact> contacts = serviceResult.getBody();
            if (contacts != null) {
                LordedexMeLog.i(TAG, "Contacts from server" + "!!!!!" + serviceResult.getBody().size());
                return contacts;
            }
        }
        if (serviceResult != null) {
            LordedexMeLog.i(TAG, "!!!!!Contacts from server" + "serviceResult.getStatus()=" + serviceResult.getStatus());
        }
        return null;
    }

    /**
     * Has three outcomes that callers tell apart: the server's list on SUCCESS with a body; an
     * empty list on FAILED when the message, lower-cased, contains "invalid" or "contact"; null
     * otherwise. For example, the message "Invalid contact id" gives an empty list, while a
     * dropped connection gives null.
     */
    public List<LordedexMeContact> updateContactsToServer(List<LordedexMeContact> updatedContacts) {
        ServiceResult<List<LordedexMeContact>> serviceResult = null;
        try {
            LordedexMeHTTPServices services = LordedexMeHTTPServices.getInstance();
            serviceResult = services.updateContacts(updatedContacts);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        if (serviceResult != null) {
            if (serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
                List<LordedexMeContact> contacts = serviceResult.getBody();
                if (contacts != null) {
                    LordedexMeLog.i(TAG, "Contacts from server" + "!!!!!" + serviceResult.getBody().size());
                    return contacts;
                }
            } else if (serviceResult.getStatus() == ServiceResultEnum.FAILED) {
                String errmsg = serviceResult.getMessage();
                if (errmsg != null && (errmsg.toLowerCase().contains("invalid") || errmsg.toLowerCase().contains("contact"))) {
                    return new ArrayList<>();
                }
            }
        }
        return null;
    }

    /**
     * Turns ext ids into server ids through the stored contacts, so one ext id shared by two
     * stored rows sends two ids. It returns 0 for SUCCESS with a body, -2 for FAILED with an
     * "invalid" or "contact" message, and -1 for everything else, including an IOException.
     */
    private int deleteContactsFromServer(List<Long> deletedContacts, List<LordedexMeContact> dbContacts) {
        List<Long> ids = new ArrayList<>();
        for (Long dc : deletedContacts) {
            for (LordedexMeContact contact : dbContacts) {
                if (dc.equals(contact.getExtId())) {
                    ids.add(contact.getId());
                }
            }
        }
        ServiceResult<Boolean> serviceResult = null;
        try {
            LordedexMeHTTPServices services = LordedexMeHTTPServices.getInstance();
            serviceResult = services.deleteContacts(ids, false);
            // Only a body of true notifies the synchronization manager. A SUCCESS with body false
            // still returns 0 below, so the caller deletes the local rows anyway.
            if (serviceResult != null && serviceResult.isOk()) {
                boolean ok = serviceResult.getBody();
                if (ok) {
                    SynchronizationManager.INSTANCE.syncDeleteContacts(ids);
                }
            }
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        if (serviceResult != null) {
            if (serviceResult.getStatus() == ServiceResultEnum.SUCCESS) {
                Boolean contacts = serviceResult.getBody();
                if (contacts != null) {
                    return 0;
                }
            } else if (serviceResult.getStatus() == ServiceResultEnum.FAILED) {
                String errmsg = serviceResult.getMessage();
                if (errmsg != null && (errmsg.toLowerCase().contains("invalid") || errmsg.toLowerCase().contains("contact"))) {
                    return -2;
                }
            }
        }
        if (serviceResult != null) {
            LordedexMeLog.i(TAG, "!!!!!Contacts from server" + "serviceResult.getStatus()=" + serviceResult.getStatus());
        }
        return -1;
    }

    @Override
    public HashMap<Long, LordedexMeContact> getContactsMap() {
        return getStorageService().getAllContactsMap();
    }

    @Override
    public void removeAll() {
        getStorageService().removeAllContacts();
    }

    /**
     * A contact with no numbers is not stored. Each number whose E.164 form is null gets its full
     * number from getE164WithoutPlusAndShortNumbers on the raw number and the current zip code.
     */
    @Override
    public void addContact(LordedexMeContact contact) {
        List<LordedexMeNumber> numbers = contact.getNumbers();
        if (numbers.size() == 0) {
            return;
        }

        for (LordedexMeNumber number : numbers) {
            if (number.getE164Number() == null) {
                number.setFullNumber(LordedexMeEngineUtils.getE164WithoutPlusAndShortNumbers(number.getNumber(), LordedexMeEngineUtils.getZipCode()));
            }
        }
        getStorageService().addContact(contact);
    }

    @Override
    public void removeContact(LordedexMeContact contact) {
        if (contact != null) {
            getStorageService().deleteContact(contact);
        }
    }

    @Override
    public void updateContact(LordedexMeContact contact, boolean notify) {
        if (contact != null) {
            getStorageService().updateContact(contact, notify);
        }
    }

    /**
     * Marks as favorite every stored number whose raw number equals the given contact's display
     * number. If no stored contact has that ext id, nothing changes; numbers are written back with
     * notify false.
     */
    @Override
    public void addFavoriteContact(LordedexMeContact contact) {
        if (contact == null) {
            return;
        }
        LordedexMeContact c = getContactByExtId(contact.getExtId());
        if (c != null) {
            List<LordedexMeNumber> numberList = c.getNumbers();

            for (LordedexMeNumber n : numberList) {
                if (contact.getDisplayNumber().equals(n.getNumber())) {
                    n.setFavorite(true);
                }
            }

            getStorageService().updateNumbers(c, false);
        }
    }

    /**
     * Clears the favorite flag on every number of the stored contact, not only the number held in
     * the favorite entry.
     */
    @Override
    public void removeFavoriteContact(LordedexMeFavoriteNumber contact) {
        if (contact == null) {
            return;
        }
        LordedexMeContact c = getContactByExtId(contact.getContactExtId());

        if (c != null) {
            for (LordedexMeNumber n : c.getNumbers()) {
                n.setFavorite(false);
            }
            getStorageService().updateNumbers(c, false);
        }
    }

    /**
     * Reads both sources on every call and matches them by ext id in nested loops, so the cost
     * grows with the product of the two list sizes.
     */
    @Override
    public List<LordedexMeContact> getContactsSet() {
        List<LordedexMeContact> lordedex = getStorageService().getLordedexMeContactsList();
        List<LordedexMeContact> contacts = LordedexMeContactUtils.getPhoneDisplayContacts(context, true);
        // The phone book decides which contacts appear. Stored LordedexMe contacts only mark and
        // enrich matching phone entries, and the result is sorted by the contact's natural order.
        if (lordedex.size() > 0) {
            for (LordedexMeContact pe : lordedex) {
                for (LordedexMeContact pp : contacts) {
                    if (pp.getExtId().equals(pe.getExtId())) {
                        LordedexMeContactUtils.fillProfileToContact(pp, LordedexMeContactUtils.isShowContactProfile(pp), pe.getPpUriSuffix());
                        pp.setLordedexMe(true);
                    }
                }
            }
        }

        // The timestamps are only used for the log line that reports how long the sort took.
        long startTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "SORTING start");
        Collections.sort(contacts);
        long finishTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "SORTING end dur = " + (finishTime - startTime));

        return contacts;
    }

    @Override
    public List<LordedexMeContact> getNotLordedexMeContactsSet() {
        List<LordedexMeContact> contacts = getStorageService().getLordedexMeContactsList();
        // The inner loop stops at the first stored match, because one match is enough to drop the
        // phone entry.
        List<LordedexMeContact> phoneContacts = LordedexMeContactUtils.getPhoneDisplayContacts(context, false);
        List<LordedexMeContact> result = new ArrayList<>();
        if (contacts.size() > 0) {
            Iterator<LordedexMeContact> iterator = phoneContacts.iterator();

            while (iterator.hasNext()) {
                boolean hasNumber = false;
                LordedexMeContact lc = iterator.next();
                for (int kk = 0; kk < contacts.size(); kk++) {
                    if (lc.getExtId().equals(contacts.get(kk).getExtId())) {
                        hasNumber = true;
                        break;
                    }
                }
                // The phone list itself is filtered and returned, leaving only contacts whose ext
                // id matches no stored LordedexMe contact. With no stored LordedexMe contacts, the
                // full phone list is returned.
                if (hasNumber) {
                    iterator.remove();
                }
            }
        } else  {
            result.addAll(phoneContacts);
        }
        return phoneContacts;
    }

    @Override
    public LordedexMeContact getContact(Long contactId) {
        return getStorageService().getContactById(contactId);
    }

    @Override
    public LordedexMeContact getContactByExtId(Long extId) {
        return getStorageService().getContactByExtId(extId);
    }

    @Override
    public List<LordedexMeContact> getContactsByExtId(Long extId) {
        return getStorageService().getContactsByExtId(extId);
    }

    /**
     * A null or zero ext id returns null. When either the phone entry or the stored one is
     * missing, the phone entry comes back without stored flags or profile, and it may itself be
     * null.
     */
    @Override
    public LordedexMeContact getContactFromPhone(Long extId) {
        if (extId != null && extId != 0) {
            LordedexMeContact contactFromPhone = LordedexMeContactUtils.getPhoneContact(context, extId);
            LordedexMeContact contactFromDb = getContactByExtId(extId);
            if (contactFromPhone != null && contactFromDb != null) {
                LordedexMeContactUtils.fillProfileToContact(contactFromPhone, LordedexMeContactUtils.isShowContactProfile(contactFromPhone), contactFromDb.getPpUriSuffix());
                List<LordedexMeNumber> phoneNumbers = contactFromPhone.getNumbers();
                for (LordedexMeNumber phoneNumber : phoneNumbers) {
                    for (LordedexMeNumber dbNumber : contactFromDb.getNumbers()) {
                        // A number's LordedexMe and favorite flags are copied from the stored
                        // number that compares equal to it.
                        if (dbNumber.compareTo(phoneNumber) == 0) {
                            phoneNumber.setLordedexMe(dbNumber.isLordedexMe());
                            phoneNumber.setFavorite(dbNumber.isFavorite());
                        }
                    }
                }
            }
            return contactFromPhone;
        }
        return null;
    }

    @Override
    public LordedexMeContact getContactById(Long contactId) {
        return getStorageService().getContactById(contactId);
    }

    @Override
    public List<LordedexMeContact> getLordedexMeContacts() {
        // Reads the stored LordedexMe contacts through the storage map variant, and pairs them
        // with the phone contacts loaded with the same flag that getContactsSet uses.
        List<LordedexMeContact> lordedex = getStorageService().getLordedexMeContactsViaMap();
        List<LordedexMeContact> contacts = LordedexMeContactUtils.getPhoneDisplayContacts(context, true);
        List<LordedexMeContact> result = new ArrayList<>();
        // Only phone contacts with a matching stored LordedexMe contact are returned. Each match
        // adds an entry, so repeated ext ids appear more than once.
        if (lordedex.size() > 0) {
            for (LordedexMeContact pe : lordedex) {
                for (LordedexMeContact pp : contacts) {
                    if (pp.getExtId().equals(pe.getExtId())) {
                        pp.setLordedexMe(true);
                        LordedexMeContactUtils.fillProfileToContact(pp, LordedexMeContactUtils.isShowContactProfile(pp), pe.getPpUriSuffix());
                        result.add(pp);
                    }
                }
            }
        }

        long startTime = System.currentTimeMillis();
        Collections.sort(result);
        long finishTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "SORTING end dur = " + (finishTime - startTime));
        return result;
    }

    /**
     * Counts the same ext id pairs that getLordedexMeContacts would add, without building or
     * sorting a list. A phone contact matched by two stored entries therefore counts twice.
     */
    @Override
    public Integer getLordedexMeContactsCount() {
        long startTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "SORTING getLordedexMeContactsCount start");
        List<LordedexMeContact> lordedex = getStorageService().getLordedexMeContactsViaMap();
        List<LordedexMeContact> contacts = LordedexMeContactUtils.getPhoneDisplayContacts(context, true);
        int transcount = 0;
        for (LordedexMeContact pe : lordedex) {
            for (LordedexMeContact pp : contacts) {
                if (pp.getExtId().equals(pe.getExtId())) {
                    transcount++;
                }
            }
        }

        long finishTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "SORTING getLordedexMeContactsCount end dur = " + (finishTime - startTime));
        return transcount;
    }

    /**
     * Starts from the phone numbers that match key and then filters or enriches them by
     * filterType. Numbers are matched by exact raw string, so "+15550100" and "15550100" do not
     * match.
     */
    @Override
    public List<LordedexMeNumber> getNumbersByKey(SearchFilterType filterType, String key) {
        List<LordedexMeNumber> phoneNumbers = LordedexMeContactUtils.getAllNumbersByKey(context, key);
        switch (filterType) {
            // Every phone number is kept; those with a stored match take its LordedexMe flag, id
            // and favorite flag, and the last matching stored number wins.
            case ALL:
                List<LordedexMeNumber> dbNumbers = getStorageService().getNumbers(SearchFilterType.ALL);
                if (dbNumbers.size() > 0) {
                    for (LordedexMeNumber contact : phoneNumbers) {
                        for (LordedexMeNumber number : dbNumbers) {
                            if (number.getNumber().equals(contact.getNumber())) {
                                contact.setLordedexMe(number.isLordedexMe());
                                contact.setId(number.getId());
                                contact.setFavorite(number.isFavorite());
                            }
                        }
                    }
                }
                return phoneNumbers;
            // This drops phone numbers whose raw string exactly matches a stored LordedexMe number.
            case NON_PINNGLEME:
                List<LordedexMeNumber> lordedexMeNumbers = getStorageService().getNumbers(SearchFilterType.PINNGLEME);
                Iterator<LordedexMeNumber> iterator = phoneNumbers.iterator();
                while (iterator.hasNext()) {
                    LordedexMeNumber number = iterator.next();
                    for (LordedexMeNumber interpNumber : lordedexMeNumbers) {
                        if (number.getNumber().equals(interpNumber.getNumber())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Breaking out falls through to the final return of the filtered phone list.
                break;
            // Only phone numbers that match a stored LordedexMe number are returned;
            // resultList.contains keeps one entry when several stored numbers match the same phone
            // number.
            case PINNGLEME:
                List<LordedexMeNumber> interpsList = getStorageService().getNumbers(SearchFilterType.PINNGLEME);
                List<LordedexMeNumber> resultList = new ArrayList<>();
                if (interpsList.size() > 0) {
                    for (LordedexMeNumber contact : phoneNumbers) {
                        for (LordedexMeNumber number : interpsList) {
                            if (number.getNumber().equals(contact.getNumber())) {
                                contact.setLordedexMe(true);
                                contact.setId(number.getId());
                                contact.setFavorite(number.isFavorite());
                                if (!resultList.contains(contact)) {
                                    resultList.add(contact);
                                }
                            }
                        }
                    }
                }

                return resultList;
        }
        // Reached by NON_PINNGLEME and by any filter value the switch does not list, which returns
        // the phone numbers as they stand.
        return phoneNumbers;
    }

    /**
     * Asks the server which of the given numbers are LordedexMe numbers, inserts or flags each one
     * it names, and deletes the others from storage. For input [a, b, c] with answer [b], b is
     * inserted or updated and a and c are deleted. The caller's list is copied, so it is never
     * modified.
     */
    @Override
    public void importUnknownNumbers(List<String> unknownNumbers) {
        if (unknownNumbers == null || unknownNumbers.isEmpty()) {
            return;
        }
        List<String> _s = new ArrayList<>(unknownNumbers);

        // Deletion of the unnamed numbers happens only when the server call succeeded; a failed
        // call leaves storage unchanged.
        ServiceResult<List<String>> serviceResult = LordedexMeHTTPServices.getInstance().checkNumbersIsLordedexMe(_s, false);
        if (serviceResult != null && serviceResult.isOk()) {
            List<String> internalNumbers = serviceResult.getBody();
            if (internalNumbers != null && !internalNumbers.isEmpty()) {
                for (String num : internalNumbers) {
                    LordedexMeNumber interp = LordedexMeEngine.getInstance().getStorageService().getNumber(num);
                    if (interp == null) {
                        LordedexMeNumber newInterp = new LordedexMeNumber();
                        // Ext id 0 marks a number that belongs to no phone contact; the number
                        // itself stands in as its name.
                        newInterp.setContactExtId(0L);
                        newInterp.setLordedexMe(true);
                        newInterp.setName(num);
                        newInterp.setNumber(num);
                        newInterp.setFullNumber(num);
                        LordedexMeEngine.getInstance().getStorageService().insertNumber(newInterp);
                    } else  {
                        interp.setLordedexMe(true);
                        LordedexMeEngine.getInstance().getStorageService().updateNumber(interp);
                    }
                    _s.remove(num);
                }
                // The contact list UI is refreshed only when the server named at least one number.
                LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, "com.zalrebex.lordedex.updateContactListUI", null);
            }

            for (String num : _s) {
                LordedexMeEngine.getInstance().getStorageService().deleteNumber(num);
            }
        }
    }

    @Override
    public SortedSet<LordedexMeFavoriteNumber> getFavoriteNumbers(SearchFilterType filterType) {
        return getStorageService().getFavoriteContacts(filterType);
    }

    /**
     * A null jid gives "". Only a jid containing the fixed suffix has its part before the first
     * "@" used as the number; any other jid looks up "".
     */
    @Override
    public String getContactNameFromJid(String jid) {
        if (jid == null) {
            return "";
        }
        String number = "";
        if (jid.contains("@msg.messaging.example")) {
            number = jid.substring(0, jid.indexOf("@"));
        }
        return getContactName(number);
    }

    /**
     * Returns "" rather than null when no contact is found.
     */
    @Override
    public String getContactName(String number) {
        LordedexMeContact contact = getContactByNumber(number);

        return contact == null ? "" : contact.getName();
    }

    /**
     * Looks the number up in the phone's content provider, fills the profile onto any match and
     * logs how long it took.
     */
    public LordedexMeContact getPhoneContactInfo(String number) {
        long startTime = System.currentTimeMillis();
        LordedexMeContact contactFromPhone = LordedexMeContactUtils.getPhoneContactInfoByNumber(context.getContentResolver(), number);

        if (contactFromPhone != null) {
            LordedexMeContactUtils.fillProfileToContact(contactFromPhone);
        }

        long finishTime = System.currentTimeMillis();
        LordedexMeLog.d(TAG, "getPhoneContactInfo Duration = " + (finishTime - startTime));

        return contactFromPhone;
    }


    @Override
    public LordedexMeContact getContactByNumber(String number) {
        // The system conversation name never resolves to a contact.
        if (number != null && number.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            return null;
        }
        number = LordedexMeEngineUtils.getNumberFromJidWithPlus(number);
        LordedexMeContact contact = getPhoneContactInfo(number);
        if (contact != null) {
            // The contact found by number is loaded again by ext id, so the stored LordedexMe and
            // favorite flags are merged in.
            contact = getContactFromPhone(contact.getExtId());
        }
        return contact;
    }

    /**
     * Same lookup as getContactByNumber; no separate E.164 handling is done here.
     */
    @Override
    public LordedexMeContact getContactByE164Number(String number) {
        return getContactByNumber(number);
    }

    @Override
    public List<LordedexMeContact> searchContactsWithNumbers(String key, int lordedexMeFilterIndex, boolean startWithKey) {
        // Searches are serialized on sync_object. An empty key returns the full list, with the
        // filter index 1 meaning LordedexMe contacts only.
        synchronized (sync_object) {
            if (key == null || key.isEmpty()) {
                if (lordedexMeFilterIndex == 1) {
                    return getLordedexMeContacts();
                }
                return getContactsSet();
            }

            List<LordedexMeContact> result = new ArrayList<>();
            List<LordedexMeContact> phoneContacts = LordedexMeContactUtils.searchPhoneContacts(key, startWithKey);
            // A non-empty key with no phone matches returns an empty list, unlike an empty key,
            // which returns the full list.
            if (phoneContacts.size() > 0) {
                // With filter 1, only phone contacts whose stored match has isLordedexMe set are
                // returned. Stored contacts drive the outer loop, so one phone contact matched by
                // two stored entries is added twice.
                if (lordedexMeFilterIndex == 1) {
                    List<LordedexMeContact> interConatcts = getStorageService().getLordedexMeContactsViaMap();
                    for (LordedexMeContact interContact : interConatcts) {
                        for (LordedexMeContact contact : phoneContacts) {
                            if (interContact.getExtId().equals(contact.getExtId())) {
                                if (interContact.isLordedexMe()) {
                                    contact.setLordedexMe(true);
                                    LordedexMeContactUtils.fillProfileToContact(contact, LordedexMeContactUtils.isShowContactProfile(contact), interContact.getPpUriSuffix());
                                    result.add(contact);
                                }
                            }
                        }
                    }
                } else  {
                    // Without the LordedexMe filter, every matching phone contact is kept, and only
                    // those known as LordedexMe are marked and enriched.
                    List<LordedexMeContact> interConatcts = getStorageService().getLordedexMeContactsViaMap();
                    for (LordedexMeContact contact : phoneContacts) {
                        for (LordedexMeContact interConts : interConatcts) {
                            if (interConts.getExtId().equals(contact.getExtId())) {
                                if (interConts.isLordedexMe()) {
                                    contact.setLordedexMe(true);
                                    LordedexMeContactUtils.fillProfileToContact(contact, LordedexMeContactUtils.isShowContactProfile(contact), interConts.getPpUriSuffix());
                                }
                            }
                        }
                        result.add(contact);
                    }
                }
            }

            long startTime = System.currentTimeMillis();
            LordedexMeLog.d(TAG, "SORTING start");
            Collections.sort(result);
            long finishTime = System.currentTimeMillis();
            LordedexMeLog.d(TAG, "SORTING end dur = " + (finishTime - startTime));
            return result;
        }
    }

    /**
     * Runs its steps in order and returns early: nothing happens while the app is in the
     * background, and a pending cache invalidation runs next, before the registration and SYNCING
     * checks.
     */
    public void checkContacts() {
        LordedexMeLog.i(TAG, "!!!!BackgroundMode=" + LordedexMeEngine.getInstance().isBackGroundMode());
        boolean paused = LordedexMeApplication.isAppInBackground();
        // This local shadows the field; it reflects the signalling service's registration, not
        // whether start was called.
        boolean isStarted = LordedexMeEngine.getInstance().getSignallingService().isRegistered();
        boolean sycing = getConfigurationService().getBoolean(LordedexMeConstants.SYNCING, false);

        if (paused) {
           return;
        }

        // Runs whenever the app is in the foreground, even when signalling is not registered or a
        // sync is in progress.
        if (!isClearedCacheAfterChange) {
            invalidateContactsCache(true);
            isClearedCacheAfterChange = true;
        }

        if (!isStarted) {
            return;
        }

        if (sycing) {
            return;
        }
        // The change flag is reset only after every early-return check has passed.
        contactsChanged = false;

        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        LordedexMeApplication.getInstance().getExecutorLinks().submit(checkRunnable);
    }

    /**
     * Always asks the contact list UI to refresh. With true it also broadcasts the image-cache
     * intent and posts that same intent through NotificationCenter.
     */
    public void invalidateContactsCache(boolean _isImageCache) {
        LordedexMeLog.d(TAG, "invalidateContactsCache() + _isImageCache = " + _isImageCache);
        LordedexMeBroadcastUtils.sendNotificationToObserver(NotificationCenter.NotificationType.UPDATE_CONTACT_LIST_UI_KEY, "com.zalrebex.lordedex.updateContactListUI", null);
        if (_isImageCache) {
            Intent intent = new Intent("com.zalrebex.lordedex.updateImageCache");
            context.sendBroadcast(intent);
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_IMAGE_CACHE_UI_KEY, intent);
        }
    }

    /**
     * Returns true while a sync is running or before the first sync has finished, so callers treat
     * that time as having contacts. Only after a finished sync is storage asked.
     */
    @Override
    public boolean hasContacts() {
        boolean sycing = getConfigurationService().getBoolean(LordedexMeConstants.SYNCING, false);
        boolean syncdone = getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);
        if (!sycing && syncdone) {
            return getStorageService().hasContacts();
        }
        return true;
    }

    /**
     * Repeated calls return at once. The first call clears any SYNCING flag left by an earlier run
     * and starts watching the contacts URI.
     */
    @Override
    public boolean start() {
        if (isStarted) {
            return true;
        }
        LordedexMeLog.i(TAG, "!!!!!Start");
        isStarted = true;
        getConfigurationService().putBoolean(LordedexMeConstants.SYNCING, false);
        startMonitoring();
        return true;
    }

    /**
     * Clearing isStarted also makes a running diffContacts stop after its current contact.
     */
    @Override
    public boolean stop() {
        LordedexMeLog.i(TAG, "Stop");
        isStarted = false;
        stopMonitoring();
        return true;
    }

    /**
     * Registers only when READ_CONTACTS is granted. Without it the flag stays false, and because
     * start returns early once started, a later grant takes effect only after stop and start.
     */
    private void startMonitoring() {
        if (!contentObserverRegistred) {
            LordedexMeLog.i(TAG, "!!!!!REGISTER CONTENT OBSERVER");
            boolean hasAccess = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (hasAccess) {
                LordedexMeApplication.getContext().getContentResolver()
                        .registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contentObserver);
                contentObserverRegistred = true;
            }
        }
    }

    public void stopMonitoring() {
        LordedexMeLog.i(TAG, "!!!!!Stop monitoring");
        if (contentObserverRegistred) {
            LordedexMeApplication.getContext().getContentResolver()
                    .unregisterContentObserver(contentObserver);
            contentObserverRegistred = false;
        }
    }

    /**
     * Built with the instance; the same observer object is registered and unregistered.
     */
    ContactContentObserver contentObserver = new ContactContentObserver();

    /**
     * Each call starts its own thread that reads the phone book, uploads valid numbers and
     * rebuilds flags, the number map, avatars and storage from the answer. Calls close together
     * run in parallel threads.
     */
    public void saveContacts() {

        (new Thread(new Runnable() {

            @Override
            public void run() {
                List<LordedexMeContact> contactsFromContentProvider = LordedexMeContactUtils.getPhoneDisplayContacts(context, false);
                List<UpdatedContactFromServer> contacts = new ArrayList<>();

                for (LordedexMeContact contact : contactsFromContentProvider) {
                    if (contact.getNumbers() != null) {
                        List<UpdatedContactNumber> numbers = new ArrayList<>();

                        for(LordedexMeNumber num : contact.getNumbers()) {
                            // Numbers that fail validation are skipped, and a contact left with no
                            // valid number is not sent at all.
                            String validNumber = LordedexMeEngineUtils.validAndGetE164Number(num.getE164Number());
                            if (validNumber == null) {
                                continue;
                            }
                            UpdatedContactNumber updated = new UpdatedContactNumber(num.isFavorite(), validNumber);
                            numbers.add(updated);
                        }
                        if(numbers.isEmpty()) {
                            continue;
                        }
                        // A null ext id becomes 0 and null names become "", so every entry sent
                        // has non-null fields.
                        UpdatedContactFromServer ucfs = new UpdatedContactFromServer(contact.getExtId() == null ? 0L : contact.getExtId(), contact.getFirstName() == null ? "" : contact.getFirstName(), contact.getLastName() == null ? "" : contact.getLastName(), numbers);
                        contacts.add(ucfs);
                    }
                }

                Collection<UpdatedContactFromServer> answer = LordedexMeContactUtils.saveContactsToServer2(contacts);
                // A null answer skips storage and avatars, but the map reload and the UI refresh
                // below still run.
                if (answer != null) {
                    // Each key is a number the server returned, with its avatar URL and image
                    // hash; when one number appears twice, the later entry wins.
                    Map<String, Pair<String, String>> numbersWithAvatars = new HashMap<>();
                    List<UpdatedContactFromServer> list = new ArrayList<>(answer);
                    for (UpdatedContactFromServer c : list) {
                        for (UpdatedContactNumber fromServer : c.getNumbers()) {
                            numbersWithAvatars.put(fromServer.getNumber(), new Pair<>(fromServer.getAvatar(), fromServer.getImageHash()));
                        }
                    }
                    for (int i = 0; i < contactsFromContentProvider.size(); i++) {
                        LordedexMeContact contact = contactsFromContentProvider.get(i);
                        if (contact != null && contact.getNumbers() != null) {
                            for (LordedexMeNumber n : contact.getNumbers()) {
                                String number = LordedexMeEngineUtils.validAndGetE164Number(n.getE164Number());
                                // Every number is put in the map whether or not the server
                                // returned it, replacing any earlier contact under that number.
                                synchronized (contactsMapSync) {
                                    contactsMap.put(number, contact);
                                }
                                // A number counts as a LordedexMe number only if the server's
                                // answer contains it. If the answer gives an avatar URL, that URL
                                // is downloaded; otherwise the phone's own photo is copied.
                                if (numbersWithAvatars.containsKey(number)) {
                                    n.setLordedexMe(true);
                                    contact.setLordedexMe(true);
                                    Pair<String, String> value = numbersWithAvatars.get(number);
                                    if (value != null && value.first != null && !value.first.isEmpty()) {
                                        saveUserProfile(number, value.first, value.second);
                                    } else  {
                                        avatarRunnableList.add(new CopyContactAvatarRunnable(context, contact.getExtId(), number));
                                    }

                                }
                            }

                        }
                        // A contact with no number in the answer gets an avatar copy from the
                        // phone, using any one of its numbers.
                        if (contact != null && !contact.isLordedexMe()) {
                            avatarRunnableList.add(new CopyContactAvatarRunnable(context, contact.getExtId(), LordedexMeEngineUtils.validAndGetE164Number(contact.getAnyNumber())));
                        }
                    }

                    // A new two-thread pool per run. shutdown lets queued tasks finish, but this
                    // thread does not wait, so contacts are saved before the avatars are done.
                    ThreadPoolExecutor mDecodeThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
                    for (int i = 0; i < avatarRunnableList.size(); i++) {
                        if (avatarRunnableList.get(i) != null) {
                            mDecodeThreadPool.execute(avatarRunnableList.get(i));
                        }
                    }
                    // Cleared after every runnable has been handed to the pool, so the next run
                    // starts with an empty list.
                    avatarRunnableList.clear();

                    mDecodeThreadPool.shutdown();

                    savePhoneContactsToDb(contactsFromContentProvider);
                }
                // initContactsMap reloads only when the map is empty, which here happens only when
                // no answer came and the map had already been cleared.
                LordedexMeEngine.getInstance().getContactService().initContactsMap();
                invalidateContactsCache(true);

            }
        })).start();
    }

    /**
     * Builds a copy-avatar job that needs a network connection, carries the ext id and number, is
     * tagged with the number, and passes it to ImageWorkerManager to run.
     */
    public void initCopyAvatarWorker(long extId, String number) {
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data data = new Data.Builder()
                .putLong("extId", extId)
                .putString("number", number)
                .build();
        OneTimeWorkRequest copyAvatarWorkRequest = new OneTimeWorkRequest.Builder(CopyContactAvatarWorker.class)
                .setInputData(data)
                .addTag(number)
                .setConstraints(myConstraints)
                .build();
        ImageWorkerManager.getInstance().addOneTimeCopyWorkRequest(copyAvatarWorkRequest);
    }

    /**
     * Enqueues the download as unique work named after the number with REPLACE. A second request
     * for the same number before the first runs replaces it, so only the newest URL is fetched.
     */
    public void initSingleAvatarLoadingWorker(String imagePath, String number, boolean isCreateLettersAvatar) {
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data data = new Data.Builder()
                .putString("fileUrl", imagePath)
                .putString("number", number)
                .putBoolean("isCreateLettersAvatar", isCreateLettersAvatar)
                .build();
        OneTimeWorkRequest saveImageWorkRequest = new OneTimeWorkRequest.Builder(SaveImageWorker.class)
                .setInputData(data)
                .addTag(number)
                .setConstraints(myConstraints)
                .build();

        // The number serves both as the unique work name and as the tag.
        WorkManager.getInstance().beginUniqueWork(number, ExistingWorkPolicy.REPLACE, saveImageWorkRequest).enqueue();
    }

    /**
     * Same input as initSingleAvatarLoadingWorker, but the job goes to ImageWorkerManager instead
     * of unique work, so requests for one number are not replaced.
     */
    private void initAvatarLoadingWorkers(String imagePath, String number, boolean isCreateLettersAvatar) {
        Constraints myConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data data = new Data.Builder()
                .putString("fileUrl", imagePath)
                .putString("number", number)
                .putBoolean("isCreateLettersAvatar", isCreateLettersAvatar)
                .build();
        OneTimeWorkRequest saveImageWorkRequest = new OneTimeWorkRequest.Builder(SaveImageWorker.class)
                .setInputData(data)
                .addTag(number)
                .setConstraints(myConstraints)
                .build();
        ImageWorkerManager.getInstance().addOneTimeSaveWorkRequest(saveImageWorkRequest);
    }

    private void savePhoneContactsToDb(List<LordedexMeContact> lordedexMeContactList) {
        // Every stored contact is first cleared of its LordedexMe flag, then the phone list, with
        // flags set from the server answer, is written back. A contact that is no longer on
        // LordedexMe loses the flag this way.
        getStorageService().makeAllContactsNotLordedex();
        getStorageService().addContacts(lordedexMeContactList, true);
        // The sync time recorded here is the device clock, unlike importContacts, which stores the
        // server's sync time.
        getConfigurationService().putBoolean(LordedexMeConstants.SYNC_DONE, true, true);
        getConfigurationService().putLong(LordedexMeConstants.SYNC_CONTACT, new Date().getTime(), true);
        List<LordedexMeContact> cList = new ArrayList<>();
        for (LordedexMeContact c : lordedexMeContactList) {
            if (c.isLordedexMe()) {
                cList.add(c);
            }
        }
        // The synchronization manager is notified only when at least one contact is on LordedexMe,
        // but it then receives the whole list.
        if (cList.size() > 0) {
            // The synchronization manager gets the update call before the add call, both with the
            // full list.
            SynchronizationManager.INSTANCE.syncUpdateContacts(lordedexMeContactList);
            SynchronizationManager.INSTANCE.syncAddContacts(lordedexMeContactList);
        }
    }

    /**
     * A number with no profile gets a new one in state 1 and an image download. An existing
     * profile is refreshed only when a hash is given and either the hash differs or the avatar
     * file is missing. For stored hash "h1" and new hash "h1", nothing happens if the file exists,
     * and the image is fetched again if it does not.
     */
    public void saveUserProfile(String number, String img, String imageHash) {
        Profile profile = getStorageService().getUserProfile(number);

        if (profile == null) {
            profile = new Profile(number);
            if (img != null) profile.setImg(img);
            if (imageHash != null) profile.setImageHash(imageHash);
            profile.setState(1);
            getStorageService().saveUserProfileValues(profile, number);

            // The download is only queued here; it runs when saveContacts hands the list to its
            // thread pool.
            avatarRunnableList.add(new SaveImageRunnable(img, number, false));
        } else {
            if (imageHash == null) {
                return;
            }

            // A stored null hash is treated as "", so any non-null new hash counts as a change.
            if (profile.getImageHash() == null) {
                profile.setImageHash("");
            }

            if (profile.getImageHash().equals(imageHash)) {
                // The avatar is expected at the profile image folder, then the number, then
                // avatar.png.
                final File newFile = new File(LordedexMeStorageService.PROFILE_IMAGE_DIR + number + "/avatar.png");
                if (newFile.exists()) {
                    return;
                }
            }
            if (img != null) profile.setImg(img);
            profile.setImageHash(imageHash);

            getStorageService().updateProfile(profile, number);
            avatarRunnableList.add(new SaveImageRunnable(img, number, false));
        }
    }

    /**
     * On a new thread, collects the phone's E.164 numbers, replaces the short-number list and its
     * file, and then runs compareContacts. The same steps appear twice: in the permission
     * callback, for when the answer arrives later, and directly, for when hasPermission returns
     * true at once.
     */
    @Override
    public void checkForChanges() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                boolean hasRead = LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CONTACTS, true, (requestedPermissions, hasPermission) -> {
                    if (hasPermission) {
                        boolean isSyncDone = getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);
                        LordedexMeContactUtils.getAllContactNumber(context);
                        List<String> addedNum = new ArrayList<>();
                        if (LordedexMeContactUtils.contactNumbersSetE164.size() > 0) {
                            // A fresh list is assigned before filling, so numbers from an earlier
                            // run do not stay in it.
                            LordedexMeContactShortNumber.ShortNumbers = Collections.synchronizedList(new ArrayList<>());
                            for (String s : LordedexMeContactUtils.contactNumbersSetE164) {
                                addedNum.add(s);
                                LordedexMeContactShortNumber.ShortNumbers.add(s);
                            }
                            if (!addedNum.isEmpty()) {
                                LordedexMeContactShortNumber.writeDataToFile(context, addedNum);
                            }
                            // The file just written is read back, and this happens only when at
                            // least one number was found.
                            LordedexMeContactShortNumber.readJsonFromFile(context);
                        }

                        if (contactsChanged) {
                            LordedexMeLog.i(TAG, "!!! changes in background");
                        } else {
                            LordedexMeLog.i(TAG, "no changes");
                        }
                        // compareContacts runs even when the phone had no numbers, so the server
                        // still receives an empty upload.
                        compareContacts();
                    }
                });


                if (hasRead) {
                    LordedexMeLog.i(TAG, "check contacts for changes");
                    boolean isSyncDone = getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);
                    LordedexMeContactUtils.getAllContactNumber(context);
                    List<String> addedNum = new ArrayList<>();
                    if (LordedexMeContactUtils.contactNumbersSetE164.size() > 0) {
                        LordedexMeContactShortNumber.ShortNumbers = Collections.synchronizedList(new ArrayList<>());
                        LordedexMeContactShortNumber.ShortNumbers.addAll(LordedexMeContactUtils.contactNumbersSetE164);
                        addedNum.addAll(LordedexMeContactUtils.contactNumbersSetE164);
                        if (!addedNum.isEmpty()) {
                            LordedexMeContactShortNumber.writeDataToFile(context, addedNum);
                        }
                        LordedexMeContactShortNumber.readJsonFromFile(context);
                    }
                    if (contactsChanged) {
                        LordedexMeLog.i(TAG, "!!! changes in background");
                    } else {
                        LordedexMeLog.i(TAG, "no changes");
                    }

                    compareContacts();
                }
            }
        })).start();
    }

    /**
     * Every detected change runs a full saveContacts upload, not the diff in
     * compareChangesPhoneAndDb.
     */
    public void compareContacts() {
        this.saveContacts();
    }

    @Override
    public void checkWithoutChanges() {
        LordedexMeLog.i(TAG, "check contacts without changes");
    }

    @Override
    public void diffOnly() {
        LordedexMeLog.i(TAG, "contacts diff only");
        boolean sycing = getConfigurationService().getBoolean(LordedexMeConstants.SYNCING, false);
        boolean isStartedl = LordedexMeEngine.getInstance().getSignallingService().isRegistered();
        boolean syncdone = getConfigurationService().getBoolean(LordedexMeConstants.SYNC_DONE, false);

        if (!isStartedl) {
            return;
        }

    }

    /**
     * Asks the server for changes since the stored sync time and copies each changed number's
     * profile and flag onto the stored number with the same raw string, then saves the contact.
     * The sync time moves to the server's value only after every contact is handled. An exception
     * is logged and the time is not advanced.
     */
    @Deprecated
    public void diffContacts() {
        long syncDate = getConfigurationService().getLong(LordedexMeConstants.SYNC_CONTACT, 0);
        long startTime = System.currentTimeMillis();
        try {
            LordedexMeHTTPServices services = LordedexMeHTTPServices.getInstance();
            ServiceResult<LordedexMeContactsSet> serviceResult = services.diffContacts(syncDate, false);
            if (serviceResult == null || serviceResult.getStatus() != ServiceResultEnum.SUCCESS) {
                return;
            }
            LordedexMeContactsSet updatedContacts = serviceResult.getBody();
            // A successful result with a null body throws here and ends in the catch below, so the
            // time is not advanced.
            List<LordedexMeContact> dbContacts = updatedContacts.getContacts();
            if (dbContacts != null && dbContacts.size() > 0) {
                ILordedexMeProfileService profileService = LordedexMeEngine.getInstance().getLordedexMeProfileService();
                for (LordedexMeContact c : dbContacts) {
                    LordedexMeContact pc = getContactById(c.getId());
                    if (pc != null) {
                        Long extId = pc.getExtId();
                        for (LordedexMeNumber n : pc.getNumbers()) {
                            for (LordedexMeNumber nn : c.getNumbers()) {
                                if (n.getNumber().equals(nn.getNumber())) {
                                    n.setProfile(nn.getProfile());
                                    n.setLordedexMe(nn.isLordedexMe());

                                    profileService.profileFromServer(n, extId);

                                }
                            }
                        }

                        updateContact(pc, false);
                    }
                    // Checked after each contact: contacts already handled stay saved, but the
                    // sync time is not advanced, so the next call fetches them again.
                    if (!isStarted) {
                        LordedexMeLog.i(TAG, "!!!!isStarted 3" + " " + isStarted);
                        return;
                    }

                }
                // Only the list UI is refreshed here, not the image cache, although profiles may
                // have changed.
                invalidateContactsCache(false);
            }

            getConfigurationService().putLong(LordedexMeConstants.SYNC_CONTACT, updatedContacts.getSyncTyme(), true);

        } catch (Exception ex) {
            LordedexMeLog.e(TAG, "!!!!!Failed diff contacts" + ex.getMessage(), ex);
        }
    }

    /**
     * Created with a null handler, so onChange is called on the thread that delivers the
     * notification; the work is moved to a Timer thread.
     */
    private class ContactContentObserver extends ContentObserver {
        public ContactContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Sends the one-argument callback into the two-argument one, so both go through the
            // same debounce.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            LordedexMeLog.i(TAG, "!!!!!Contact externally changed =" + selfChange);
            // Each change cancels the pending check and starts a new 2000 ms wait. Changes at t=0
            // and t=1500 ms lead to one run at t=3500 ms.
            contactCheckTimer.cancel();
            contactCheckTimer = new Timer();
            contactCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Both flags are set on the timer thread just before the full upload starts,
                    // so the next foreground checkContacts also refreshes the cache.
                    contactsChanged = true;
                    isClearedCacheAfterChange = false;
                    compareContacts();
                }
            }, 2000);
        }
    }
}
