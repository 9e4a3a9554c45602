/*
 * Room data-access object for the profiles table and the phone-number and avatar-file rows tied to
 * it; Room generates the abstract queries, and the open @Transaction methods combine them. Contact
 * sync enters through insertAndUpdatePhoneBookProfiles, which creates new profiles with
 * createProfileFromContact and rewrites existing ones with updateFullProfile. Both need the
 * generated profile row id before they write the child rows. The Flow-returning queries re-emit
 * whenever their observed tables change. Blocked state is stored as an enum ordinal in
 * is_blocked_chat.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import contacts.MobileContact
import kotlinx.coroutines.flow.Flow
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.profile.NumberEntity
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.profile.ShortProfile
import me.lordedex.core.utils.data.models.db.profile.UpdateAvatarData
import utils.JidUtils

@Dao
abstract class ProfileDao {

    /**
     * Keeps only rows with at least one non-empty name field, sorted by phone-book names first.
     * Both raw-query flows share it. A row whose name columns are all NULL also drops out, because
     * NULL != '' is not true in SQL.
     */
    private val queryValidProfiles = SimpleSQLiteQuery(
        """
        SELECT * FROM profiles
        WHERE firstName != '' OR lastName != '' OR phoneBookFirstName != '' OR phoneBookLastName != '' OR nickname != ''
        ORDER BY phoneBookFirstName, phoneBookLastName, firstName, lastName, nickname
        """
    )

    @Query("UPDATE profiles SET addedToContacts = :addToContacts WHERE profileId = :profileId")
    abstract suspend fun addToContacts(profileId: String, addToContacts: Boolean)

    /**
     * EXISTS yields only 1 or 0, so callers test for != 0. updateFullProfile uses it to skip
     * numbers that are already stored.
     */
    @Transaction
    @Query("SELECT EXISTS(SELECT 1 FROM phoneNumbers WHERE profileId = :profileId AND numberE164 = :number LIMIT 1)")
    abstract suspend fun checkIfNumberExistForProfile(profileId: Long, number: String): Int

    /**
     * Sets the column to 0 on every row. getBlockedCount and getBlockedProfilesFlow select only
     * the value 1.
     */
    @Query("UPDATE profiles SET is_blocked_chat = 0")
    abstract suspend fun clearBlockedList()

    /**
     * A raw query hides its tables from Room, so observedEntities tells it to re-emit when
     * profiles or phoneNumbers change.
     */
    @RawQuery(observedEntities = [ProfileEntity::class, NumberEntity::class])
    abstract fun getAllProfileEntities(simpleSQLiteQuery: SimpleSQLiteQuery): Flow<List<ProfileEntity>>

    /**
     * Each read of this property builds a new Flow from the shared query.
     */
    val allProfileEntities: Flow<List<ProfileEntity>>
        get() = getAllProfileEntities(queryValidProfiles)

    /**
     * When onlyPinngled is false, ':onlyPinngled = 0' is true and every row passes. When it is
     * true, only rows with is_pinngled = 1 pass. The sort key is the first non-empty value among
     * firstName, nickname, profileId and numberE164: firstName '' with nickname 'bob' sorts as
     * 'bob'.
     */
    @Query(
        """
        SELECT * FROM profiles 
        WHERE (is_pinngled = :onlyPinngled OR :onlyPinngled = 0)
        ORDER BY COALESCE(NULLIF(firstName, ''), NULLIF(nickname, ''), NULLIF(profileId, ''), NULLIF(numberE164, ''), '') ASC
        """
    )
    abstract suspend fun getAllProfileEntitiesSortFirstNameAscending(onlyPinngled: Boolean): List<ProfileEntity>

    @Query(
        """
        SELECT * FROM profiles 
        WHERE (is_pinngled = :onlyPinngled OR :onlyPinngled = 0)
        ORDER BY COALESCE(NULLIF(firstName, ''), NULLIF(nickname, ''), NULLIF(profileId, ''), NULLIF(numberE164, ''), '') DESC
        """
    )
    /**
     * Same filter and key as the ascending variant, in reverse order.
     */
    abstract suspend fun getAllProfileEntitiesSortFirstNameDescending(onlyPinngled: Boolean): List<ProfileEntity>

    /**
     * Profile carries related number and file rows, so the read runs in a transaction and
     * FileEntity is observed as well.
     */
    @RawQuery(observedEntities = [ProfileEntity::class, NumberEntity::class, FileEntity::class])
    @Transaction
    abstract fun getAllProfiles(simpleSQLiteQuery: SimpleSQLiteQuery): Flow<List<Profile>>

    val allProfiles: Flow<List<Profile>>
        get() = getAllProfiles(queryValidProfiles)

    /**
     * Same filter and sort as getAllProfileEntitiesSortFirstNameAscending, but each result loads
     * the related rows of Profile.
     */
    @Query(
        """
        SELECT * FROM profiles 
        WHERE (is_pinngled = :onlyPinngled OR :onlyPinngled = 0)
        ORDER BY COALESCE(NULLIF(firstName, ''), NULLIF(nickname, ''), NULLIF(profileId, ''), NULLIF(numberE164, ''), '') ASC
        """
    )
    @Transaction
    abstract suspend fun getAllProfilesSortFirstNameAscending(onlyPinngled: Boolean): List<Profile>

    @Query(
        """
        SELECT * FROM profiles 
        WHERE (is_pinngled = :onlyPinngled OR :onlyPinngled = 0)
        ORDER BY COALESCE(NULLIF(firstName, ''), NULLIF(nickname, ''), NULLIF(profileId, ''), NULLIF(numberE164, ''), '') DESC
        """
    )
    @Transaction
    abstract suspend fun getAllProfilesSortFirstNameDescending(onlyPinngled: Boolean): List<Profile>

    @Query("SELECT COUNT(*) FROM profiles WHERE is_blocked_chat = 1")
    abstract suspend fun getBlockedCount(): Int

    /**
     * Uses the same fallback sort key as the pinned-profile queries.
     */
    @Query("SELECT * FROM profiles WHERE is_blocked_chat = 1 ORDER BY COALESCE(NULLIF(firstName, ''), NULLIF(nickname, ''), NULLIF(profileId, ''), NULLIF(numberE164, ''), '') ASC")
    abstract fun getBlockedProfilesFlow(): Flow<List<ProfileEntity>>

    /**
     * Returns null when no row has this profileId.
     */
    @Transaction
    @Query("SELECT * FROM profiles WHERE profileId = :uid")
    abstract suspend fun getFullProfileByUid(uid: String): Profile?

    @Query("SELECT id as id, profileId as uid, uId as jid, firstName as firstName, lastName as lastName, avatarPath as avatarPath, publicKey as publicKey FROM profiles WHERE profileId IN (:profileIds) AND (firstName != '' OR lastName != '' OR phoneBookFirstName != '' OR phoneBookLastName != '' OR nickname != '') ORDER BY is_blocked_chat")
    abstract suspend fun getMultipleShortProfilesByIds(profileIds: Set<String>): List<ShortProfile>

    /**
     * IN with one bound string acts as an equality match.
     */
    @Query("SELECT * FROM phoneNumbers WHERE profileId IN (:profileId)")
    abstract suspend fun getNumbersByProfileId(profileId: String): List<NumberEntity>

    /**
     * Returns the profileId of every profile whose uId appears as a userId in members.
     */
    @Query("SELECT profileId FROM profiles WHERE uId IN(SELECT userId FROM members)")
    abstract suspend fun getPotentiallyMissingProfilesUids(): List<String>

    /**
     * Emits null while no row matches and re-emits when the profiles table changes.
     */
    @Query("SELECT * FROM profiles WHERE profileId = :idProfile LIMIT 1")
    abstract fun getProfileById(idProfile: String): Flow<ProfileEntity?>

    /**
     * Exact matches on profileId or numberE164 only, not a partial search.
     */
    @Query("SELECT * FROM profiles WHERE profileId=:searchString OR numberE164=:searchString ORDER BY COALESCE(NULLIF(phoneBookFirstName, ''), NULLIF(firstName, ''), NULLIF(numberE164, 'noName'))")
    @Transaction
    abstract fun getProfileByNameOrProfileId(searchString: String): Flow<List<Profile>>

    @Query("SELECT * FROM profiles WHERE profileId = :uid LIMIT 1")
    abstract suspend fun getProfileEntityByUid(uid: String): ProfileEntity?

    @Query("SELECT * FROM profiles WHERE profileId = :uid LIMIT 1")
    abstract fun getProfileEntityByUidUnsuspend(uid: String): ProfileEntity?

    @Query("SELECT id FROM profiles WHERE profileId = :uid LIMIT 1")
    abstract suspend fun getProfileIdByUid(uid: String): Long

    /**
     * Matches on profileId, the string identifier, not on the numeric id column.
     */
    @Query("SELECT * FROM profiles WHERE profileId IN (:profileIds)")
    abstract suspend fun getProfilesByIds(profileIds: List<String>): List<Profile>

    /**
     * Matches the numeric id column, the same filter as getProfilesEntitiesByIds, but returns full
     * Profile objects.
     */
    @Query("SELECT * FROM profiles WHERE id IN (:ids)")
    abstract suspend fun getProfilesByPhoneBookIds(ids: List<Long>): List<Profile>

    @Query("SELECT * FROM profiles WHERE id IN (:ids)")
    abstract suspend fun getProfilesEntitiesByIds(ids: List<Long>): List<ProfileEntity>

    /**
     * The aliases map uId to ShortProfile.id, cuId to cid and profileId to uid.
     */
    @Query("SELECT uId as id, cuId as cid, profileId as uid, firstName as firstName, lastName as lastName, nickname as nickname, publicKey as publicKey, avatarPath as avatarPath FROM profiles WHERE profileId = :profileId LIMIT 1")
    abstract suspend fun getShortProfileById(profileId: String): ShortProfile?

    @Query("SELECT uId as id, cuId as cid, profileId as uid, firstName as firstName, lastName as lastName, nickname as nickname, publicKey as publicKey, avatarPath as avatarPath FROM profiles JOIN members ON profiles.uId = members.userId WHERE members.groupId = :gid ORDER BY COALESCE(NULLIF(profiles.firstName, ''), NULLIF(profiles.nickname, ''), NULLIF(profiles.numberE164, ''), '') ASC")
    abstract suspend fun getShortProfilesOfGroup(gid: String): List<ShortProfile>

    /**
     * Flow form of getShortProfilesOfGroup. It re-emits when profiles or members change, and its
     * sort key leaves out profileId.
     */
    @Query("SELECT uId as id, cuId as cid, profileId as uid, firstName as firstName, lastName as lastName, nickname as nickname, publicKey as publicKey, avatarPath as avatarPath FROM profiles JOIN members ON profiles.uId = members.userId WHERE members.groupId = :gid ORDER BY COALESCE(NULLIF(profiles.firstName, ''), NULLIF(profiles.nickname, ''), NULLIF(profiles.numberE164, ''), '') ASC")
    abstract fun getShortProfilesOfGroupMembers(gid: String): Flow<List<ShortProfile>>

    /**
     * ABORT throws on a key conflict, and a conflict inside createProfileFromContact rolls back
     * the enclosing transaction.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(profileEntity: ProfileEntity): Long

    /**
     * IGNORE skips conflicting rows without error and keeps the others.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertAllInternal(numbers: List<NumberEntity>)

    /**
     * Returns -1 when the row already exists, which upsert and
     * insertOrIgnoreProfileEntityWithNumbers rely on.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: ProfileEntity): Long

    /**
     * REPLACE deletes the conflicting row and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertOrReplace(numberEntity: NumberEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertOrReplace(numberEntity: List<NumberEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertOrReplace(fileEntity: FileEntity): Long

    /**
     * Deletes by primary key.
     */
    @Delete
    abstract suspend fun removeProfile(profileEntity: ProfileEntity)

    @Query("UPDATE profiles SET lastOnlineTS = :timeMillis WHERE profileId = :idProfile")
    abstract suspend fun setLastOnlineTSById(idProfile: String, timeMillis: Long)

    /**
     * Stores an enum ordinal, so reordering ProfileBlockedState changes the meaning of values
     * already stored.
     */
    @Query("UPDATE profiles SET is_blocked_chat = :blockedStateOrdinal WHERE profileId = :profileId")
    abstract suspend fun setProfileBlockedState(profileId: String, blockedStateOrdinal: Int)

    @Query("UPDATE profiles SET isTyping = :typing WHERE profileId = :idString")
    abstract suspend fun setProfileTyping(idString: String, typing: Int)

    @Query("UPDATE profiles SET is_pinngled = 1 WHERE profileId = :id")
    abstract suspend fun setUserPinngledById(id: String)

    /**
     * Matches by primary key; if no row has the key, nothing changes.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun update(entity: ProfileEntity)

    @Query("UPDATE profiles SET profileId = :to WHERE profileId = :from")
    abstract suspend fun updateUserIdWithServerId(from: String, to: String)

    /**
     * Returns the number of rows changed, so 0 means no profile has this profileId. It also sets
     * isChatContact to 1.
     */
    @Query("UPDATE profiles SET avatarPath = :absolutePath, isChatContact = 1 WHERE profileId = :profileId")
    abstract suspend fun updateAvatarById(absolutePath: String, profileId: String): Int

    /**
     * Like the two-argument form, but also stores the avatar file id.
     */
    @Query("UPDATE profiles SET avatarFileId = :fileId, avatarPath = :absolutePath, isChatContact = 1 WHERE profileId = :profileId")
    abstract suspend fun updateAvatarById(absolutePath: String, profileId: String, fileId: String): Int

    /**
     * Writes phoneBookFirstName, not firstName; updateProfileCredentialsNullable is the method
     * that writes firstName.
     */
    @Query("UPDATE profiles SET phoneBookFirstName = :firstName WHERE profileId = :idProfile")
    abstract suspend fun updateProfileFirstName(idProfile: String, firstName: String)

    @Query("UPDATE profiles SET phoneBookLastName = :lastName WHERE profileId = :idProfile")
    abstract suspend fun updateProfileLastName(idProfile: String, lastName: String)

    @Query("UPDATE profiles SET nickname = :nickname WHERE profileId = :idProfile")
    abstract suspend fun updateProfileNickname(idProfile: String, nickname: String)

    /**
     * A null argument stores NULL in its column, unlike updateProfileCredentials, which skips
     * nulls.
     */
    @Query("UPDATE profiles SET firstName = :firstName, lastName = :lastName, nickname = :nickname WHERE profileId = :profileId")
    abstract suspend fun updateProfileCredentialsNullable(profileId: String, nickname: String?, firstName: String?, lastName: String?)

    @Transaction
    open suspend fun insertOrIgnoreProfileEntityWithNumbers(profileEntity: ProfileEntity, phoneNumbers: List<ContactModel.PhoneNumbers>) {
        // If the profile already exists, this returns -1, and that value is passed to the numbers
        // as their owner id.
        val generatedId = insertIgnore(profileEntity)
        // insertAll then drops every number whose id is below 0.
        insertAll(NumberEntity.fromContactPhoneNumbers(phoneNumbers, generatedId))
    }

    @Transaction
    open suspend fun createProfileFromContact(contact: MobileContact) {
        val profileEntity = ProfileEntity.fromLocalContact(contact)
        // The generated row id becomes the owner of the numbers and avatar file, so those rows can
        // only be written after this insert.
        val id = insert(profileEntity)
        val numbers = NumberEntity.fromLocalNumbersToNumberEntitiesList(contact.phoneNumbers, id)
        insertOrReplace(numbers)
        val fileEntity = FileEntity.fromLocalAvatarPath(contact.avatarPath, contact.avatarFileName, id)
        insertOrReplace(fileEntity)
    }

    private suspend fun insertAll(numbers: List<NumberEntity>) {
        // Keeps entities whose id is 0 or more.
        val filteredNumbers = numbers.filter { it.id > -1 }
        try {
            insertAllInternal(filteredNumbers)
        } catch (e: Exception) {
            // The failure is logged and swallowed, so the enclosing transaction continues and
            // commits the profile row.
            Logger.e(e, "-> Insert filtered numbers failed, filteredNumbers: $filteredNumbers,\\n numbers: $numbers")
        }
    }

    @Transaction
    open suspend fun insertAndUpdatePhoneBookProfiles(collectionForInsert: List<MobileContact>, collectionForUpdate: List<Profile>) {
        // Logs both collections in full, with their sizes.
        Logger.i("-> contacts sync:\ncollectionForInsert(${collectionForInsert.size}):$collectionForInsert\ncollectionForUpdate(${collectionForUpdate.size}):$collectionForUpdate")
        // Inserts run before updates in one transaction; an ABORT conflict on any insert rolls
        // back the whole sync, updates included.
        collectionForInsert.forEach { createProfileFromContact(it) }
        collectionForUpdate.forEach { updateFullProfile(it) }
    }

    @Transaction
    open suspend fun updateAvatarsPathByIds(profilesForUpdate: List<UpdateAvatarData>) {
        profilesForUpdate.forEach { data ->
            val id = data.profileId
            val path = data.path
            val fileId = data.fileId
            Logger.d("-> updateAvatarsPathByIds: id: $id payj: $path")
            // The row count is ignored, so entries with no matching profileId are skipped
            // silently.
            updateAvatarById(path, id, fileId)
        }
    }

    @Transaction
    open suspend fun updateBlockedProfiles(userIds: List<String>) {
        userIds.forEach { rawUid ->
            val uid = JidUtils.normalize(rawUid)
            setProfileBlockedState(uid, ProfileBlockedState.BLOCKED.ordinal)
        }
    }

    @Transaction
    open suspend fun updateFullProfile(fullProfile: Profile) {
        val profileEntity = fullProfile.profileEntity
        // Updates the profile row by primary key before touching its child rows.
        update(profileEntity)
        fullProfile.numberEntities?.forEach { numberEntity ->
            val exists = checkIfNumberExistForProfile(numberEntity.profileId, numberEntity.numberE164) != 0
            if (!exists) {
                try {
                    // An insert failure is logged per number, so one bad number does not stop the
                    // rest.
                    insertOrReplace(numberEntity)
                } catch (e: Exception) {
                    Logger.e(e, "numberEntity = $numberEntity \n profileEntity = $profileEntity")
                }
            }
        }
        // Every file entity is written with REPLACE, with no existence check.
        fullProfile.fileEntities?.forEach { insertOrReplace(it) }
    }

    @Transaction
    open suspend fun updateProfileCredentials(idProfile: String, shortName: String?, firstName: String?, lastName: String?) {
        // Null and empty values are both skipped, so this method cannot clear a name. First and
        // last names go to the phone-book columns.
        if (!shortName.isNullOrEmpty()) updateProfileNickname(idProfile, shortName)
        if (!firstName.isNullOrEmpty()) updateProfileFirstName(idProfile, firstName)
        if (!lastName.isNullOrEmpty()) updateProfileLastName(idProfile, lastName)
    }

    @Transaction
    open suspend fun updateProfileCredentialsAllowEmpty(idProfile: String, shortName: String?, firstName: String?, lastName: String?) {
        // Only null is skipped, so an empty string clears the column.
        if (shortName != null) updateProfileNickname(idProfile, shortName)
        if (firstName != null) updateProfileFirstName(idProfile, firstName)
        if (lastName != null) updateProfileLastName(idProfile, lastName)
    }

    // The field name is not checked; the value is always stored as the typing state.
    suspend fun updateProfileFieldWithInt(profileId: String, field: String, value: Int) {
        setProfileTyping(profileId, value)
    }

    suspend fun upsert(entity: ProfileEntity): Long {
        // insertIgnore returns a new row id, such as 5, for a new row and -1 for an existing key.
        val insertId = insertIgnore(entity)
        return if (insertId != -1L) {
            insertId
        } else {
            // On a conflict the row is rewritten by primary key and -1 is returned. The insert and
            // the update run without a shared transaction.
            update(entity)
            -1L
        }
    }
}
