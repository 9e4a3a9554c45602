/*
 * Room data-access object for contact profiles and their phone-number and file rows. Phone-book
 * contacts are inserted as new profiles, and the returned row id is handed to the number and
 * avatar-file factories. Profile bundles have their profile row updated and their numbers and
 * files written. Reads come back as one-shot lists, as LiveData that re-emits when the observed
 * tables change, or as a Flow of blocked profiles. Blocked state is stored as a
 * ProfileBlockedState ordinal, and the sorted list queries keep only NOT_BLOCKED rows.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import kotlinx.coroutines.flow.Flow
import lib.app.utils.AppPrefixHelper
import lib.app.utils.BundleFormatter
import lib.app.utils.contacts.local.model.LocalContact
import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.db.group.GroupParticipantEntity
import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.profile.NumberEntity
import me.lordedex.core_utils.data.models.db.profile.Profile
import me.lordedex.core_utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity
import me.lordedex.core_utils.data.models.db.profile.ShortProfile
import me.lordedex.core_utils.data.models.db.profile.UpdateAvatarData
import timber.log.Timber

@Dao
abstract class ProfileDAO {

    /**
     * Built once per DAO instance and shared by both raw LiveData queries below. A row passes when
     * at least one of the five name columns is a non-empty string. A NULL column does not count,
     * because NULL != '' evaluates to NULL rather than true. Example: firstName '' with nickname
     * 'bob' passes, while all five empty fails.
     */
    private val queryValidProfiles = SimpleSQLiteQuery("""
        SELECT * FROM profiles
        WHERE firstName != '' OR lastName != '' OR phoneBookFirstName != '' OR phoneBookLastName != '' OR nickname != ''
        ORDER BY phoneBookFirstName, phoneBookLastName, firstName, lastName, nickname
        """)

    /**
     * All three writes share one transaction, so if any of them throws, nothing from this contact
     * is kept.
     */
    @Transaction
    open fun createProfileFromContact(contact: LocalContact) {
        // ABORT makes a profile that conflicts with an existing row throw here, so the numbers and
        // file below are never written for it.
        val profileId = insert(ProfileEntity.fromLocalContact(contact))
        // REPLACE means a number or file row with a conflicting key is deleted and rewritten from
        // this contact's data.
        insertOrReplace(NumberEntity.fromLocalNumbersToNumberEntitiesList(contact.numbers, profileId))
        insertOrReplace(FileEntity.fromLocalAvatarPath(contact.avatarPath, contact.avatarId, profileId))
    }

    /**
     * Unlike createProfileFromContact, an existing profile is left untouched. In that case
     * insertIgnore returns -1, and that -1 goes to the number factory unchanged. insertAll logs a
     * failed batch instead of throwing, so a bad number batch does not undo the profile insert.
     */
    @Transaction
    open fun insertOrIgnoreProfileEntityWithNumbers(profileEntity: ProfileEntity, phoneNumbers: List<ContactModel.PhoneNumbers>) {
        val inserted = insertIgnore(profileEntity)
        insertAll(NumberEntity.fromContactPhoneNumbers(phoneNumbers, inserted))
    }

    /**
     * Each raw user id is passed through AppPrefixHelper.addPrefix and matched against the
     * PROFILE_ID column, all in one transaction. Ids with no matching row change nothing, and an
     * empty list does nothing. Profiles missing from the list keep whatever state they already
     * had.
     */
    @Transaction
    open fun updateBlockedProfiles(userIds: List<String>) {
        userIds.forEach {
            setProfileBlockedState(AppPrefixHelper.addPrefix(it), ProfileBlockedState.BLOCKED.ordinal)
        }
    }

    /**
     * Writes all three columns unconditionally, so a null argument stores NULL. Example: (nickname
     * null, firstName '', lastName 'Doe') stores NULL, '' and 'Doe'.
     */
    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_NICKNAME} = :nickname, ${ProfileEntity.PROFILE_FIRST_NAME} = :firstName, ${ProfileEntity.PROFILE_LAST_NAME} = :lastName WHERE id = :idProfile")
    abstract fun updateProfileCredentialsNullable(idProfile : String, nickname : String?, firstName : String?, lastName : String?)

    /**
     * A null argument leaves its column unchanged, but an empty string is written. With (null, '',
     * 'Doe') the nickname is kept, firstName becomes '' and lastName becomes 'Doe'.
     */
    @Transaction
    open fun updateProfileCredentialsAllowEmpty(idProfile : String, nickname : String?, firstName : String?, lastName : String?) {
        nickname?.let { updateProfileNickname(idProfile, it) }
        firstName?.let { updateProfileFirstName(idProfile, it) }
        lastName?.let { updateProfileLastName(idProfile, it) }
    }

    /**
     * Null and empty arguments are both skipped, so this variant can never clear a name. With
     * (null, '', 'Doe') only lastName changes.
     */
    @Transaction
    open fun updateProfileCredentials(idProfile : String, nickname : String?, firstName : String?, lastName : String?) {
        if (!nickname.isNullOrEmpty()) updateProfileNickname(idProfile, nickname)
        if (!firstName.isNullOrEmpty()) updateProfileFirstName(idProfile, firstName)
        if (!lastName.isNullOrEmpty()) updateProfileLastName(idProfile, lastName)
    }

    fun getAllProfilesLD() = BundleFormatter.distinctUntilChanged(getAllProfilesWithNumbersInternal())

    private fun getAllProfilesWithNumbersInternal() = getAllProfiles(queryValidProfiles)

    fun getLDAllProfileEntities() = BundleFormatter.distinctUntilChanged(getAllProfileEntities(queryValidProfiles))

    /**
     * A raw query gives Room no table list, so observedEntities names the profile and number
     * tables. The LiveData re-runs the query whenever either of them changes.
     */
    @RawQuery(observedEntities = [ProfileEntity::class, NumberEntity::class])
    abstract fun getAllProfiles(query: SimpleSQLiteQuery): LiveData<List<Profile>>

    @RawQuery(observedEntities = [ProfileEntity::class, NumberEntity::class])
    abstract fun getAllProfileEntities(query: SimpleSQLiteQuery): LiveData<List<ProfileEntity>>

    /**
     * A null id binds as NULL, and id = NULL matches no row, so the LiveData then carries null.
     */
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE id =:id")
    abstract fun getLDProfileById(id : String?): LiveData<ProfileEntity?>

    /**
     * Returns null when no profile has the user id. A null uid behaves the same, since comparing
     * with NULL never matches.
     */
    @Transaction
    @Query("SELECT ${ProfileEntity.PROFILE_ID} FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_USERID} =:uid")
    abstract fun getProfileIdByUid(uid : String?): Long?

    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_USERID} =:uid")
    abstract fun getProfileEntityByUid(uid: String?): ProfileEntity?

    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_PHONE_BOOK_ID} IN (:ids)")
    abstract fun getProfilesByPhoneBookIds(ids: List<Long>): List<Profile>

    /**
     * Room expands the list into the IN clause, so an empty list matches no rows.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_USERID} IN (:ids)")
    abstract fun getProfilesByIds(ids: List<String>): List<Profile>?

    @Transaction
    @Query("SELECT DISTINCT ${NumberEntity.NUMBER_PROFILE_ID} FROM ${NumberEntity.PHONE_NUMBERS_TABLE_NAME} WHERE ${NumberEntity.NUMBER_E_164} =:number")
    abstract fun getProfileIdByNumber(number: String): Long?

    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_ID} =:id")
    abstract fun getProfileEntityById(id: Long): ProfileEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertAllInternal(numbers: List<NumberEntity>)

    /**
     * On success this returns the new row id. On a conflict it throws instead of returning.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insert(profile: ProfileEntity): Long

    /**
     * IGNORE returns -1 instead of throwing when the row conflicts, and upsert branches on that
     * value.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertIgnore(profile: ProfileEntity): Long

    /**
     * Matches the stored row by primary key. When no row matches, nothing changes and no error is
     * raised.
     */
    @Update
    abstract fun update(profile: ProfileEntity)

    @Transaction
    @RawQuery
    abstract fun updateUserViaQuery(query: SimpleSQLiteQuery): Long

    /**
     * Returns the number of rows changed. This form also overwrites the avatar file id, so a null
     * fileId stores NULL there; the two-argument form below touches only the path. A null
     * profileId matches no row and returns 0.
     */
    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_AVATAR_PATH} = :path, ${ProfileEntity.PROFILE_AVATAR_FILE_ID} = :fileId WHERE id = :profileId")
    abstract fun updateAvatarById(path: String, profileId: String?, fileId: String?) : Int

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_AVATAR_PATH} = :path WHERE id = :profileId")
    abstract fun updateAvatarById(path: String, profileId: String?) : Int

    fun updateProfileFieldWithInt(profileId: String, field: String, typing: Int) = setProfileTyping(profileId, typing)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_TYPING} = :typing WHERE id = :id")
    abstract fun setProfileTyping(id: String, typing: Int)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_NICKNAME} = :nickname WHERE id = :id")
    abstract fun updateProfileNickname(id: String, nickname: String)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_FIRST_NAME} = :firstName WHERE id = :id")
    abstract fun updateProfileFirstName(id: String, firstName: String)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_LAST_NAME} = :lastName WHERE id = :id")
    abstract fun updateProfileLastName(id: String, lastName: String)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_AVATAR_PATH} = :path, ${ProfileEntity.PROFILE_AVATAR_FILE_ID} = :fileId WHERE id = :profileId")
    abstract fun updateProfileAvatar(profileId: String, path: String, fileId: String)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_ID} =:serverId WHERE ${ProfileEntity.PROFILE_ID} =:localId")
    abstract fun updateUserIdWithServerId(localId: String, serverId: String)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_CONNECTION_STATE} = 3 WHERE id = :id")
    abstract fun setUserPinngledById(id: String)

    @Query("DELETE FROM ${NumberEntity.PHONE_NUMBERS_TABLE_NAME} WHERE ${NumberEntity.NUMBER_PROFILE_ID} = :profileId")
    abstract fun removeNumberByProfileId(profileId: Long)

    /**
     * The state is stored as an enum ordinal, so reordering ProfileBlockedState would change the
     * meaning of stored values for every query that compares ordinals.
     */
    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_BLOCKED_STATE} = :state WHERE ${ProfileEntity.PROFILE_ID} = :id")
    abstract fun setProfileBlockedState(id: String, state: Int)

    @Query("UPDATE ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} SET ${ProfileEntity.PROFILE_LAST_ONLINE_TIME} = :ts WHERE id = :id")
    abstract fun setLastOnlineTSByID(id: String, ts: Long)

    @Query("DELETE FROM p_contacts WHERE phoneBookID = :localId")
    abstract fun removeProfileByLocalID(localId: String)

    /**
     * REPLACE deletes any row with a conflicting key before inserting. The single-row overloads
     * below return the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplace(numbers: List<NumberEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplace(number: NumberEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrReplace(file: FileEntity): Long

    /**
     * Deletes by the entity's primary key; the argument's other fields play no part in the match.
     */
    @Delete
    abstract fun removeProfile(profile: ProfileEntity)

    /**
     * A row matches when at least one name column is non-empty and the registered number contains
     * the given number.
     */
    @Transaction
    @Query("""
        SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME}
        WHERE (${ProfileEntity.PROFILE_FIRST_NAME} != '' OR ${ProfileEntity.PROFILE_LAST_NAME} != '' OR ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} != '' OR ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} != '' OR ${ProfileEntity.PROFILE_NICKNAME} != '') AND ${ProfileEntity.PHONE_NUMBER_REGISTERED} LIKE '%' || :number || '%'
        ORDER BY ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME}, ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME}, ${ProfileEntity.PROFILE_FIRST_NAME}, ${ProfileEntity.PROFILE_LAST_NAME}, ${ProfileEntity.PROFILE_NICKNAME}
    """)
    abstract fun searchProfileByNameOrProfileId(number: String): LiveData<List<Profile>>

    /**
     * Keeps only NOT_BLOCKED profiles, one row per PROFILE_ID, capped at 3000 rows.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} GROUP BY ${ProfileEntity.PROFILE_ID} HAVING MAX(${ProfileEntity.PROFILE_PHONE_BOOK_ID}) DESC, COUNT(${ProfileEntity.PHONE_NUMBER_REGISTERED}) DESC LIMIT 3000")
    abstract fun getAllProfiles(onlyWithNumbers : Boolean): List<ProfileEntity>

    /**
     * Each sort key is wrapped in CASE WHEN col != '' THEN col END, which turns empty strings into
     * NULL. SQLite puts NULLs first under ASC and last under DESC. Here, rows with an empty
     * phone-book first name therefore sort after all named ones, and the nickname key runs
     * opposite to the others. Example: phone-book first names 'Ann', '' and 'Zoe' come out as Zoe,
     * Ann, then the empty one.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} GROUP BY ${ProfileEntity.PROFILE_ID} HAVING MAX(${ProfileEntity.PROFILE_PHONE_BOOK_ID}) DESC, COUNT(${ProfileEntity.PHONE_NUMBER_REGISTERED}) DESC ORDER BY CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_FIRST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_NICKNAME} != '' THEN ${ProfileEntity.PROFILE_NICKNAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_LAST_NAME} END DESC LIMIT 3000")
    abstract fun getAllProfilesSortFirstNameDescending(onlyWithNumbers : Boolean): List<Profile>

    /**
     * Mirror of the descending query with every direction flipped. Because NULLs lead under ASC,
     * rows with an empty phone-book first name now come first.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} GROUP BY ${ProfileEntity.PROFILE_ID} HAVING MAX(${ProfileEntity.PROFILE_PHONE_BOOK_ID}) DESC, COUNT(${ProfileEntity.PHONE_NUMBER_REGISTERED}) DESC ORDER BY CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_FIRST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_NICKNAME} != '' THEN ${ProfileEntity.PROFILE_NICKNAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_LAST_NAME} END ASC LIMIT 3000")
    abstract fun getAllProfilesSortFirstNameAscending(onlyWithNumbers : Boolean): List<Profile>

    /**
     * Same filter and ordering as getAllProfilesSortFirstNameDescending, but rows map to bare
     * ProfileEntity objects.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} GROUP BY ${ProfileEntity.PROFILE_ID} HAVING MAX(${ProfileEntity.PROFILE_PHONE_BOOK_ID}) DESC, COUNT(${ProfileEntity.PHONE_NUMBER_REGISTERED}) DESC ORDER BY CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_FIRST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_NICKNAME} != '' THEN ${ProfileEntity.PROFILE_NICKNAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_LAST_NAME} END DESC LIMIT 3000")
    abstract fun getAllProfileEntitiesSortFirstNameDescending(onlyWithNumbers : Boolean): List<ProfileEntity>

    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} GROUP BY ${ProfileEntity.PROFILE_ID} HAVING MAX(${ProfileEntity.PROFILE_PHONE_BOOK_ID}) DESC, COUNT(${ProfileEntity.PHONE_NUMBER_REGISTERED}) DESC ORDER BY CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_FIRST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_FIRST_NAME} != '' THEN ${ProfileEntity.PROFILE_FIRST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_NICKNAME} != '' THEN ${ProfileEntity.PROFILE_NICKNAME} END DESC, CASE WHEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_PHONE_BOOK_LAST_NAME} END ASC, CASE WHEN ${ProfileEntity.PROFILE_LAST_NAME} != '' THEN ${ProfileEntity.PROFILE_LAST_NAME} END ASC LIMIT 3000")
    abstract fun getAllProfileEntitiesSortFirstNameAscending(onlyWithNumbers : Boolean): List<ProfileEntity>

    /**
     * Returns PROFILE_ID values of not-blocked profiles whose avatar URL is NULL. An empty-string
     * URL is not NULL, so it is not returned.
     */
    @Query("SELECT ${ProfileEntity.PROFILE_ID} FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.NOT_BLOCKED.ordinal} AND ${ProfileEntity.PROFILE_AVATAR_URL} IS NULL")
    abstract fun getPotentiallyMissingProfilesUids(): List<String>

    /**
     * Selects exactly the four columns ShortProfile maps. The filter is the given ids with a NULL
     * or empty avatar path.
     */
    @Query("SELECT ${ProfileEntity.PROFILE_USERID}, ${ProfileEntity.PROFILE_PHONE_BOOK_ID}, ${ProfileEntity.PROFILE_AVATAR_PATH}, ${ProfileEntity.PROFILE_AVATAR_FILE_ID} FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_USERID} IN (:ids) AND (${ProfileEntity.PROFILE_AVATAR_PATH} IS NULL OR ${ProfileEntity.PROFILE_AVATAR_PATH} = '')")
    abstract fun getMultipleShortProfilesByIds(ids: Set<String>): List<ShortProfile>

    /**
     * Inner join on participant id, so a participant without a profile row yields nothing. This
     * LiveData re-emits when the queried tables change; the query below runs once instead.
     */
    @Query("SELECT ${ProfileEntity.PROFILE_USERID}, ${ProfileEntity.PROFILE_PHONE_BOOK_ID}, ${ProfileEntity.PROFILE_AVATAR_PATH}, ${ProfileEntity.PROFILE_AVATAR_FILE_ID} FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} JOIN ${GroupParticipantEntity.GROUP_PARTICIPANTS_TABLE_NAME} ON ${ProfileEntity.PROFILE_USERID} = ${GroupParticipantEntity.GROUP_PARTICIPANTS_ID} WHERE ${GroupParticipantEntity.GROUP_PARTICIPANTS_GROUP_ID} = :groupId")
    abstract fun getLDShortProfilesOfGroupMembers(groupId: String): LiveData<List<ShortProfile>>

    @Query("SELECT ${ProfileEntity.PROFILE_USERID}, ${ProfileEntity.PROFILE_PHONE_BOOK_ID}, ${ProfileEntity.PROFILE_AVATAR_PATH}, ${ProfileEntity.PROFILE_AVATAR_FILE_ID} FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} JOIN ${GroupParticipantEntity.GROUP_PARTICIPANTS_TABLE_NAME} ON ${ProfileEntity.PROFILE_USERID} = ${GroupParticipantEntity.GROUP_PARTICIPANTS_ID} WHERE ${GroupParticipantEntity.GROUP_PARTICIPANTS_GROUP_ID} = :groupId")
    abstract fun getShortProfilesOfGroup(groupId: String) : List<ShortProfile>

    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_USERID} = :uid")
    abstract fun getFullProfileByUid(uid: String): Profile?

    @Query("SELECT * FROM ${NumberEntity.PHONE_NUMBERS_TABLE_NAME} WHERE ${NumberEntity.NUMBER_PROFILE_ID} =:profileId")
    abstract fun getNumbersByProfileId(profileId: String): List<NumberEntity>?

    @Query("SELECT * FROM ${NumberEntity.PHONE_NUMBERS_TABLE_NAME} WHERE ${NumberEntity.NUMBER_PROFILE_ID} = :profileId AND ${NumberEntity.NUMBER_E_164} = :numberE164")
    abstract fun checkIfNumberExistForProfile(profileId: Long, numberE164: String): Int

    /**
     * The profile is updated by primary key first. Numbers for which the existence check returns
     * non-zero are already stored and skipped. Every other number is inserted, and a failure is
     * logged so the remaining
     * numbers still run. File entities are replaced unconditionally, and their exceptions
     * propagate.
     */
    open fun updateFullProfile(fullProfile: Profile) {
        val profile = fullProfile.profileEntity
        // If no row has this primary key, the update silently does nothing, yet the numbers and
        // files below are still written.
        update(profile)
        // A null numberEntities list skips the loop entirely.
        fullProfile.numberEntities?.forEach {
            if (checkIfNumberExistForProfile(it.profileId, it.numberE164) != 0) {
                return@forEach
            }
            try {
                insertOrReplace(it)
            } catch (exception: Exception) {
                Timber.m(exception, "numberEntity = $it \n profileEntity = $profile")
            }
        }
        fullProfile.fileEntities?.forEach {
            insertOrReplace(it)
        }
    }

    /**
     * Uses the three-argument updateAvatarById, so a null fileId clears the stored file id. Each
     * update runs on its own and its row count is discarded, so entries whose id matches no
     * profile are silently skipped.
     */
    open fun updateAvatarsPathByIds(profilesForUpdate: List<UpdateAvatarData>) {
        profilesForUpdate.forEach {
            val id = it.profileId
            val path = it.path

            Timber.a("-> updateAvatarsPathByIds: id: $id payj: $path")

            val fileId = it.fileId
            updateAvatarById(path, id, fileId)
        }
    }

    /**
     * Inserts run before updates. Each createProfileFromContact is its own transaction, so when
     * one throws (for example on an ABORT conflict) the loop stops and no update below runs.
     * Contacts already handled stay written unless the caller holds an outer transaction.
     */
    open fun insertAndUpdatePhoneBookProfiles(
        collectionForInsert: List<LocalContact>,
        collectionForUpdate: List<Profile>,
    ) {
        // Logs the full contents of both lists, not only their sizes.
        Timber.i("-> contacts sync:\ncollectionForInsert(${collectionForInsert.size}):${collectionForInsert}\n"
            .plus("collectionForUpdate(${collectionForUpdate.size}):${collectionForUpdate}")
        )
        for (localContact in collectionForInsert)  {
            createProfileFromContact(localContact)
        }
        for (profile in collectionForUpdate) {
            updateFullProfile(profile)
        }
    }

    /**
     * Keeps only entries whose id is above -1; ids -1, 0 and 5 leave 0 and 5. A failure inserting
     * the filtered batch is logged and swallowed, so callers carry on.
     */
    fun insertAll(numbers: List<NumberEntity>) {
        val filteredNumbers = numbers.filter { it.id > -1 }
        try {
            insertAllInternal(filteredNumbers)
        } catch (exception: Exception) {
            Timber.m(exception, "-> Insert filtered numbers failed, filteredNumbers: $filteredNumbers,\\n numbers: $numbers")
        }
    }

    // Returns the new row id, or -1 when an existing row was updated instead.
    fun upsert(entity: ProfileEntity): Long {
        // IGNORE yields -1 when any uniqueness constraint conflicts, not only the primary key, and
        // the update that follows then matches by primary key.
        val id = insertIgnore(entity)

        return if (id == -1L) {
            update(entity)

            -1L
        } else {
            id
        }
    }

    @Query("SELECT COUNT(*) from ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.BLOCKED.ordinal}")
    abstract fun getBlockedCount(): Int

    /**
     * Room re-runs this query and emits a fresh list whenever the profiles table changes, for as
     * long as the Flow is collected.
     */
    @Transaction
    @Query("SELECT * FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.BLOCKED.ordinal}")
    abstract fun getBlockedProfilesFlow(): Flow<List<ProfileEntity>>

    /**
     * Deletes the blocked profile rows themselves rather than resetting their state, after which
     * getBlockedProfilesFlow emits an empty list.
     */
    @Query("DELETE FROM ${ProfileEntity.PROFILE_ENTITY_TABLE_NAME} WHERE ${ProfileEntity.PROFILE_BLOCKED_STATE} = ${ProfileBlockedState.BLOCKED.ordinal}")
    abstract suspend fun clearBlockedList()
}
