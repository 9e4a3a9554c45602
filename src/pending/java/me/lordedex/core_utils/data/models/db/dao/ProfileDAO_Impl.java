/*
 * Implements ProfileDAO over a RoomDatabase, reading and writing the SQLite tables profiles,
 * numbers and files, and reading conversations and group_members in a few joins. The constructor
 * builds the insertion, deletion and update adapters and the shared single-purpose statements
 * once; write methods bind their arguments, run inside a transaction, and return any shared
 * statement in a finally block. Plain readers turn each profiles row into a ProfileEntity. Full
 * Profile readers work in two passes: the first collects row ids, two relation helpers fill per-id
 * lists of numbers and files through batched IN queries, and the second builds each Profile from
 * its row and those lists. LiveData and Flow readers run their query again whenever the
 * invalidation tracker reports a change in the tables they name, and several overrides only open a
 * transaction around the inherited ProfileDAO method.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import app.contacts.data.models.local.phonebook.LocalContact;
import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel;
import me.lordedex.core_utils.data.models.db.message.FileEntity;
import me.lordedex.core_utils.data.models.db.profile.NumberEntity;
import me.lordedex.core_utils.data.models.db.profile.Profile;
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity;
import me.lordedex.core_utils.data.models.db.profile.ShortProfile;
import me.lordedex.core_utils.data.models.db.profile.UpdateAvatarData;

/**
 * Final subclass of ProfileDAO. The methods overridden here either run their own SQL through the
 * adapters, shared statements and queries below, or wrap the inherited implementation in a
 * transaction without adding logic of their own.
 */
public final class ProfileDAO_Impl extends ProfileDAO {
  /**
   * The one database that every adapter, shared statement and query in this class runs against. It
   * also supplies the transactions the write methods open and the invalidation tracker behind the
   * LiveData readers.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertOrReplace(FileEntity). Under INSERT OR REPLACE, SQLite deletes any row that
   * clashes on a unique key and then writes the new row in its place, so a repeated insert of the
   * same file leaves one row holding the latest values.
   */
  private final EntityInsertionAdapter<FileEntity> __insertionAdapterOfFileEntity;

  /**
   * The OR IGNORE adapter for numbers, used by insertAllInternal. A number row that clashes with a
   * stored unique key is skipped and the stored row kept. The suffix pattern is not consistent:
   * for numbers _1 is the ignore variant, for profiles _1 is the replace variant.
   */
  private final EntityInsertionAdapter<NumberEntity> __insertionAdapterOfNumberEntity_1;

  /**
   * Despite having no suffix, this is the OR IGNORE profile adapter, and insertIgnore uses it.
   * insert(ProfileEntity) uses __insertionAdapterOfProfileEntity_1, the OR REPLACE adapter.
   * Swapping the two fields would change whether an existing profile is kept or overwritten.
   */
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity;

  /**
   * The OR REPLACE adapter for numbers. Both insertOrReplace overloads that take NumberEntity use
   * it, the single form returning a row id and the list form writing all rows in one transaction.
   */
  private final EntityInsertionAdapter<NumberEntity> __insertionAdapterOfNumberEntity;

  /**
   * The OR REPLACE profile adapter used by insert(ProfileEntity). It has the same column list and
   * binding as the ignore adapter; only the conflict clause differs.
   */
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity_1;

  /**
   * Deletes by the entity's id alone. All other fields of the passed ProfileEntity are ignored, so
   * an entity holding only the right id is enough. Used by removeProfile.
   */
  private final EntityDeletionOrUpdateAdapter<ProfileEntity> __deletionAdapterOfProfileEntity;

  /**
   * Rewrites every profiles column of the row whose id matches the entity's id. Used by
   * update(ProfileEntity).
   */
  private final EntityDeletionOrUpdateAdapter<ProfileEntity> __updateAdapterOfProfileEntity;

  /**
   * Each shared statement below is compiled for one method and reused across calls. The method
   * acquires it, binds its arguments, executes it, and releases it in a finally block; until it is
   * released, the next caller gets a newly compiled statement instead of this one.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveNumberByProfileId;

  private final SharedSQLiteStatement __preparedStmtOfSetUserPinngledById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserIdWithServerId;

  private final SharedSQLiteStatement __preparedStmtOfSetProfileTyping;

  private final SharedSQLiteStatement __preparedStmtOfSetLastOnlineTSByID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileAvatar;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileFirstName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileLastName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileNickname;

  /**
   * Serves the two-argument updateAvatarById. The _1 statement next to it has the same SQL as
   * __preparedStmtOfUpdateProfileAvatar and serves the three-argument overload.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvatarById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAvatarById_1;

  private final SharedSQLiteStatement __preparedStmtOfRemoveProfileByLocalID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileCredentialsNullable;

  private final SharedSQLiteStatement __preparedStmtOfSetProfileBlockedState;

  private final SharedSQLiteStatement __preparedStmtOfClearBlockedList;

  /**
   * Creates every adapter and shared statement against the given database. Only objects are built
   * here; no SQL runs until a method uses them.
   */
  public ProfileDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns in a fixed order. bind below must fill placeholders 1 to 14 in this
        // same order, or values land in the wrong columns without any error, since SQLite checks
        // only the placeholder count.
        return "INSERT OR REPLACE INTO `files` (`fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileEntity value) {
        // Each nullable object field gets bindNull when it is null, because the bindString call of
        // the Android SQLite binding rejects a null value.
        if (value.getFileId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFileId());
        }
        if (value.getFileType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileType());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        // fileSize is bound with no null branch because it is a primitive value; the relation
        // reader gives 0 when the column is missing.
        stmt.bindLong(4, value.getFileSize());
        if (value.getMsgId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMsgId());
        }
        if (value.getOwnerFileId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOwnerFileId());
        }
        if (value.getFileRemotePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFileRemotePath());
        }
        if (value.getFileLocalPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileLocalPath());
        }
        if (value.getPreviewBase64() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPreviewBase64());
        }
        // Booleans are stored as the integers 1 and 0. Every reader in this class turns any
        // non-zero integer back into true, so a stored 2 would also read as true.
        final int _tmp;
        _tmp = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        if (value.getChatWith() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChatWith());
        }
        // msgType and tsCreation are bound as plain integers with no null case. The reader turns
        // them back with getInt and getLong.
        stmt.bindLong(12, value.getMsgType());
        stmt.bindLong(13, value.getTsCreation());
        final int _tmp_1;
        _tmp_1 = value.getCanBeRemoved() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
      }
    };
    // Numbers are inserted with OR IGNORE here. nullif(?, 0) turns an id of 0 into NULL. When id
    // is the table's integer primary key, a new NumberEntity whose id was never set therefore gets
    // a fresh id from the table instead of clashing on 0.
    this.__insertionAdapterOfNumberEntity_1 = new EntityInsertionAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `numbers` (`id`,`numberE164`,`profileId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberEntity value) {
        // The id is bound even when it is 0; the nullif in the SQL, not this code, turns that 0
        // into NULL.
        stmt.bindLong(1, value.getId());
        if (value.getNumberE164() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumberE164());
        }
        // profileId holds the numeric profiles.id of the owner. The numbers relation helper groups
        // rows by exactly this value, so a number bound to a wrong id shows up under another
        // profile.
        stmt.bindLong(3, value.getProfileId());
      }
    };
    // Profile insert with OR IGNORE. If a unique key of the new row already exists, SQLite drops
    // the new row and keeps the stored one unchanged, and insertIgnore then gets -1 instead of a
    // row id.
    this.__insertionAdapterOfProfileEntity = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `profiles` (`id`,`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        // Sixteen placeholders in the order of the column list above. An id of 0 becomes NULL
        // through nullif, so a new profile gets its id from the table.
        stmt.bindLong(1, value.getId());
        if (value.getIdProfile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdProfile());
        }
        if (value.getUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUid());
        }
        final int _tmp;
        _tmp = value.isLordedex() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNickname());
        }
        // phoneBookId is a boxed Long, so a null stays SQL NULL. Unboxing it for bindLong without
        // this check would throw.
        if (value.getPhoneBookId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPhoneBookId());
        }
        if (value.getPhoneBookFirstName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhoneBookFirstName());
        }
        if (value.getPhoneBookLastName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneBookLastName());
        }
        if (value.getAvatarPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatarPath());
        }
        if (value.getAvatarFileId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatarFileId());
        }
        final int _tmp_1;
        _tmp_1 = value.isStranger() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        stmt.bindLong(14, value.getLastOnlineTS());
        final int _tmp_2;
        _tmp_2 = value.isTyping() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        // isBlocked is an int, not a boolean, and is stored exactly as given. getBlockedCount and
        // getBlockedProfilesFlow match only the value 1, so a stored 2 counts as not blocked
        // there.
        stmt.bindLong(16, value.isBlocked());
      }
    };
    // OR REPLACE profile insert. On a unique-key clash SQLite deletes the stored row and writes
    // this one, so every column of that key takes the new values, including ones the caller left
    // null.
    this.__insertionAdapterOfProfileEntity_1 = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and nullif handling of a zero id as the ignore adapter above; only the
        // conflict clause differs.
        return "INSERT OR REPLACE INTO `profiles` (`id`,`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getIdProfile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdProfile());
        }
        if (value.getUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUid());
        }
        final int _tmp;
        _tmp = value.isLordedex() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNickname());
        }
        if (value.getPhoneBookId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPhoneBookId());
        }
        if (value.getPhoneBookFirstName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhoneBookFirstName());
        }
        if (value.getPhoneBookLastName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneBookLastName());
        }
        if (value.getAvatarPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatarPath());
        }
        if (value.getAvatarFileId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatarFileId());
        }
        final int _tmp_1;
        _tmp_1 = value.isStranger() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        stmt.bindLong(14, value.getLastOnlineTS());
        final int _tmp_2;
        _tmp_2 = value.isTyping() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        stmt.bindLong(16, value.isBlocked());
      }
    };
    // OR REPLACE for numbers, with the same nullif handling of a zero id as the ignore variant. A
    // clashing row is deleted and rewritten, so its id can change when the clash is on a key other
    // than id.
    this.__insertionAdapterOfNumberEntity = new EntityInsertionAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `numbers` (`id`,`numberE164`,`profileId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NumberEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getNumberE164() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumberE164());
        }
        stmt.bindLong(3, value.getProfileId());
      }
    };
    // Deletes one profiles row by primary id. The statement itself touches no numbers or files
    // rows.
    this.__deletionAdapterOfProfileEntity = new EntityDeletionOrUpdateAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `profiles` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR REPLACE. If the new values clash with a unique key of another row, SQLite deletes
    // that other row so the update can go ahead instead of failing.
    this.__updateAdapterOfProfileEntity = new EntityDeletionOrUpdateAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list mirrors the insert column list in the same order, and a seventeenth
        // placeholder carries the id for the WHERE clause.
        return "UPDATE OR REPLACE `profiles` SET `id` = ?,`idProfile` = ?,`uid` = ?,`isLordedex` = ?,`firstName` = ?,`lastName` = ?,`nickname` = ?,`phoneBookId` = ?,`phoneBookFirstName` = ?,`phoneBookLastName` = ?,`avatarPath` = ?,`avatarFileId` = ?,`isStranger` = ?,`lastOnlineTS` = ?,`isTyping` = ?,`isBlocked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getIdProfile() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdProfile());
        }
        if (value.getUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUid());
        }
        final int _tmp;
        _tmp = value.isLordedex() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getNickname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNickname());
        }
        if (value.getPhoneBookId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getPhoneBookId());
        }
        if (value.getPhoneBookFirstName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPhoneBookFirstName());
        }
        if (value.getPhoneBookLastName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPhoneBookLastName());
        }
        if (value.getAvatarPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatarPath());
        }
        if (value.getAvatarFileId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAvatarFileId());
        }
        final int _tmp_1;
        _tmp_1 = value.isStranger() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        stmt.bindLong(14, value.getLastOnlineTS());
        final int _tmp_2;
        _tmp_2 = value.isTyping() ? 1 : 0;
        stmt.bindLong(15, _tmp_2);
        stmt.bindLong(16, value.isBlocked());
        // Position 17 is the WHERE id. It is the same value bound at position 1, so the row's id
        // never changes through this adapter.
        stmt.bindLong(17, value.getId());
      }
    };
    // Deletes every number of one profile, matched by the numeric profiles.id, not by idProfile.
    this.__preparedStmtOfRemoveNumberByProfileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM numbers WHERE profileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUserPinngledById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the flag to 1 only. Nothing in this DAO's statements sets isLordedex back to 0
        // except a full rewrite of the row.
        final String _query = "UPDATE profiles SET isLordedex = 1 WHERE idProfile = ?";
        return _query;
      }
    };
    // Renames idProfile. The first placeholder is the new value and the second the old one, and
    // updateUserIdWithServerId binds them in that order.
    this.__preparedStmtOfUpdateUserIdWithServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET idProfile = ? WHERE idProfile = ?";
        return _query;
      }
    };
    // Writes the typing value as the int the caller passes. Readers turn any non-zero value into
    // true.
    this.__preparedStmtOfSetProfileTyping = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET isTyping = ? WHERE idProfile = ?";
        return _query;
      }
    };
    // lastOnlineTS is overwritten with whatever the caller passes; the statement does not compare
    // it with the stored value.
    this.__preparedStmtOfSetLastOnlineTSByID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET lastOnlineTS = ? WHERE idProfile = ?";
        return _query;
      }
    };
    // Same SQL as __preparedStmtOfUpdateAvatarById_1. The two are separate statements because they
    // serve different methods: updateProfileAvatar returns nothing, while the three-argument
    // updateAvatarById returns the changed-row count.
    this.__preparedStmtOfUpdateProfileAvatar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET avatarPath = ?, avatarFileId = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProfileFirstName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET firstName = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProfileLastName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET lastName = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProfileNickname = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET nickname = ? WHERE idProfile = ?";
        return _query;
      }
    };
    // Changes avatarPath only and leaves avatarFileId as stored.
    this.__preparedStmtOfUpdateAvatarById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET avatarPath = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAvatarById_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET avatarPath = ?, avatarFileId = ? WHERE idProfile = ?";
        return _query;
      }
    };
    // Matches on the string idProfile, unlike removeProfile, which deletes by the numeric id.
    this.__preparedStmtOfRemoveProfileByLocalID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM profiles WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProfileCredentialsNullable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets all three names in one statement. A null argument writes NULL and does not keep the
        // old value.
        final String _query = "\n"
                + "        UPDATE profiles\n"
                + "        SET nickname = ?, firstName = ?, lastName = ?\n"
                + "        WHERE idProfile = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfSetProfileBlockedState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE profiles SET isBlocked = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearBlockedList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every profiles row gets isBlocked = 0 whatever its earlier value.
        final String _query = "UPDATE profiles SET isBlocked = 0";
        return _query;
      }
    };
  }

  /**
   * Adds numbers rows to the lists in _map, using the row's profileId as the key. Callers create
   * one empty list per profile id first; this method only appends to those same lists and returns
   * nothing, so a profile with no numbers keeps its empty list.
   */
  private void __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(
      final LongSparseArray<ArrayList<NumberEntity>> _map) {
    // With no keys there is nothing to look up, so no query runs.
    if (_map.isEmpty()) {
      return;
    }
    // split the keys into batches that fit the SQLite bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // A map larger than MAX_BIND_PARAMETER_CNT is split into sub-maps of at most that many keys,
      // and each sub-map goes through a recursive call. The sub-maps hold the caller's own
      // ArrayList objects, so rows added in the recursion reach the original lists. With a limit
      // of 999, 2,100 keys run as batches of 999, 999 and 102.
      LongSparseArray<ArrayList<NumberEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<NumberEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is sent at once and a fresh map is started for the keys that follow.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<NumberEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder. When the key count is an exact multiple of the limit, _tmpIndex was
      // just reset to 0 and no empty batch is sent.
      if(_tmpIndex > 0) {
        __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_tmpInnerMap);
      }
      return;
    }
    // Builds SELECT ... WHERE profileId IN (?,?,...) with one placeholder per key; for three keys
    // the clause reads IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`numberE164`,`profileId` FROM `numbers` WHERE `profileId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the array's index order, which LongSparseArray keeps sorted ascending;
    // placeholder i holds keyAt(i - 1).
    for (int i = 0; i < _map.size(); i++) {
      _stmt.bindLong(_argIndex, _map.keyAt(i));
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "profileId");
      // Without a profileId column no row can be matched to a list, so none are added and every
      // list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // The other indexes use getColumnIndex, so a missing column gives -1 and its field falls
      // back to null or 0 below instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfNumberE164 = CursorUtil.getColumnIndex(_cursor, "numberE164");
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndex(_cursor, "profileId");
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A profileId that is not a key of this batch finds no list, and the row is skipped.
        final ArrayList<NumberEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final NumberEntity _item_1;
          final String _tmpNumberE164;
          if (_cursorIndexOfNumberE164 == -1) {
            _tmpNumberE164 = null;
          } else {
            _tmpNumberE164 = _cursor.getString(_cursorIndexOfNumberE164);
          }
          final long _tmpProfileId;
          if (_cursorIndexOfProfileId == -1) {
            _tmpProfileId = 0;
          } else {
            _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
          }
          // The constructor takes only the number and profileId. id is set afterwards, and only
          // when its column is present; otherwise it keeps its default.
          _item_1 = new NumberEntity(_tmpNumberE164,_tmpProfileId);
          if (_cursorIndexOfId != -1) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
          }
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even when reading throws partway through.
      _cursor.close();
    }
  }

  /**
   * Same batching and fill pattern as the numbers helper, but with String keys matched against
   * files.msgId. The readers in this class pass each profile's id column read as text, so a files
   * row is attached to a profile when its msgId equals that text; for id 42 the key is "42".
   */
  private void __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(
      final ArrayMap<String, ArrayList<FileEntity>> _map) {
    // The emptiness test uses the key set. An ArrayMap with no entries returns before any SQL is
    // built.
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // split the keys into batches that fit the SQLite bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // keyAt and valueAt walk the map by index from 0 to size - 1, so each entry is copied into
      // exactly one batch.
      ArrayMap<String, ArrayList<FileEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<FileEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<FileEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // All fourteen files columns are selected so that each FileEntity can be built in full.
    _stringBuilder.append("SELECT `fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved` FROM `files` WHERE `msgId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order. A null key binds NULL, which no row matches
    // inside an IN list.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Rows are matched to lists by the msgId each row holds; without that column nothing is
      // added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "msgId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndex(_cursor, "fileId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndex(_cursor, "fileType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndex(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndex(_cursor, "fileSize");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndex(_cursor, "msgId");
      final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndex(_cursor, "ownerFileId");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndex(_cursor, "fileRemotePath");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndex(_cursor, "fileLocalPath");
      final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndex(_cursor, "previewBase64");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(_cursor, "isDownloaded");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndex(_cursor, "chatWith");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndex(_cursor, "msgType");
      final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndex(_cursor, "tsCreation");
      final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndex(_cursor, "canBeRemoved");
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // A key outside this batch finds no list in the map, and the row is skipped.
        final ArrayList<FileEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final FileEntity _item_1;
          final String _tmpFileId;
          if (_cursorIndexOfFileId == -1) {
            _tmpFileId = null;
          } else {
            _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
          }
          final String _tmpFileType;
          if (_cursorIndexOfFileType == -1) {
            _tmpFileType = null;
          } else {
            _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
          }
          final String _tmpFileName;
          if (_cursorIndexOfFileName == -1) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
          }
          final long _tmpFileSize;
          if (_cursorIndexOfFileSize == -1) {
            _tmpFileSize = 0;
          } else {
            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          }
          final String _tmpMsgId;
          if (_cursorIndexOfMsgId == -1) {
            _tmpMsgId = null;
          } else {
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
          }
          final String _tmpOwnerFileId;
          if (_cursorIndexOfOwnerFileId == -1) {
            _tmpOwnerFileId = null;
          } else {
            _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
          }
          final String _tmpFileRemotePath;
          if (_cursorIndexOfFileRemotePath == -1) {
            _tmpFileRemotePath = null;
          } else {
            _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
          }
          final String _tmpFileLocalPath;
          if (_cursorIndexOfFileLocalPath == -1) {
            _tmpFileLocalPath = null;
          } else {
            _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
          }
          final String _tmpPreviewBase64;
          if (_cursorIndexOfPreviewBase64 == -1) {
            _tmpPreviewBase64 = null;
          } else {
            _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
          }
          final boolean _tmpIsDownloaded;
          final int _tmp;
          if (_cursorIndexOfIsDownloaded == -1) {
            _tmp = 0;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
          }
          // Any non-zero stored value reads as true.
          _tmpIsDownloaded = _tmp != 0;
          final String _tmpChatWith;
          if (_cursorIndexOfChatWith == -1) {
            _tmpChatWith = null;
          } else {
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
          }
          final int _tmpMsgType;
          if (_cursorIndexOfMsgType == -1) {
            _tmpMsgType = 0;
          } else {
            _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          }
          final long _tmpTsCreation;
          if (_cursorIndexOfTsCreation == -1) {
            _tmpTsCreation = 0;
          } else {
            _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
          }
          final boolean _tmpCanBeRemoved;
          final int _tmp_1;
          if (_cursorIndexOfCanBeRemoved == -1) {
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
          }
          _tmpCanBeRemoved = _tmp_1 != 0;
          // FileEntity is built through its full constructor, so every field, fileId included,
          // comes from the row or from the defaults above.
          _item_1 = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Inserts a profile with OR REPLACE and returns the SQLite row id of the written row. A clash on
   * a unique key other than id deletes the old row first, so the returned id can differ from the
   * id of the row it replaced.
   */
  @Override
  public long insert(final ProfileEntity profileEntity) {
    // Fails fast when this blocking call is made from a coroutine context inherited from a
    // suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. Inside an outer transaction it joins that one, and
    // its write becomes permanent only when the outer one commits.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProfileEntity_1.insertAndReturnId(profileEntity);
      // Marked successful only after the insert returns. If the insert throws, endTransaction
      // rolls the change back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one number and returns its row id.
   */
  @Override
  public long insertOrReplace(final NumberEntity numberEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfNumberEntity.insertAndReturnId(numberEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes all numbers in one transaction, so either every row lands or, when one statement
   * throws, none do. An empty list commits an empty transaction.
   */
  @Override
  public void insertOrReplace(final List<NumberEntity> numbers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNumberEntity.insert(numbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Bulk insert with OR IGNORE. Numbers that clash with a stored unique key are skipped silently
   * while the others are written, all inside one transaction.
   */
  @Override
  public void insertAllInternal(final List<NumberEntity> numbersEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNumberEntity_1.insert(numbersEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because it clashed with a stored
   * one. Callers can use -1 to tell that an existing profile was left untouched.
   */
  @Override
  public long insertIgnore(final ProfileEntity profileEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfProfileEntity.insertAndReturnId(profileEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces one files row and returns the SQLite row id of the written row.
   */
  @Override
  public long insertOrReplace(final FileEntity fileEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFileEntity.insertAndReturnId(fileEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the profiles row whose id matches profile.getId(). No numbers or files rows are
   * deleted by this statement.
   */
  @Override
  public void removeProfile(final ProfileEntity profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProfileEntity.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row with the entity's id. When no row has that id, nothing
   * changes and the method still returns normally.
   */
  @Override
  public void update(final ProfileEntity profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfProfileEntity.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeNumberByProfileId(final long profileId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before beginTransaction, so release sits in the outer
    // finally; it runs even when execution throws and gives the shared statement back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNumberByProfileId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, profileId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNumberByProfileId.release(_stmt);
    }
  }

  /**
   * Deletes the profiles row with this idProfile. A null idProfile binds NULL, and because = never
   * matches NULL, it deletes nothing. removeNumberByProfileId clears numbers separately.
   */
  @Override
  public void removeProfileByLocalID(final String idProfile) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveProfileByLocalID.acquire();
    int _argIndex = 1;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveProfileByLocalID.release(_stmt);
    }
  }

  /**
   * Writes is_blocked as given into isBlocked. Only the value 1 counts as blocked for
   * getBlockedCount and getBlockedProfilesFlow, and clearBlockedList resets every row to 0.
   */
  @Override
  public void setProfileBlockedState(final String idProfile, final int is_blocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetProfileBlockedState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, is_blocked);
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetProfileBlockedState.release(_stmt);
    }
  }

  /**
   * Suspending form for Kotlin callers, who supply the Continuation. CoroutinesRoom.execute runs
   * the callable away from the calling thread, with its true flag asking for a transaction
   * context, and resumes the caller with Unit once the update has committed.
   */
  @Override
  public Object clearBlockedList(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearBlockedList.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearBlockedList.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets isLordedex to 1 on every row with this idProfile. A null or unknown idProfile changes
   * nothing.
   */
  @Override
  public void setUserPinngledById(final String idProfile) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserPinngledById.acquire();
    int _argIndex = 1;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUserPinngledById.release(_stmt);
    }
  }

  /**
   * Renames a profile's idProfile from userId to userServerId. userServerId is bound first because
   * it fills SET, and userId second because it fills WHERE; swapping the arguments renames in the
   * opposite direction. With userId "a1" and userServerId "s9", the row holding "a1" then holds
   * "s9".
   */
  @Override
  public void updateUserIdWithServerId(final String userId, final String userServerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserIdWithServerId.acquire();
    int _argIndex = 1;
    if (userServerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userServerId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserIdWithServerId.release(_stmt);
    }
  }

  /**
   * is_typing is stored unchanged. Readers treat any non-zero value as typing, so 0 clears the
   * flag and any other int sets it.
   */
  @Override
  public void setProfileTyping(final String idProfile, final int is_typing) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetProfileTyping.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, is_typing);
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetProfileTyping.release(_stmt);
    }
  }

  /**
   * Sets lastOnlineTS of the rows with this idProfile to ts as given. A null idProfile matches
   * nothing.
   */
  @Override
  public void setLastOnlineTSByID(final String idProfile, final long ts) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastOnlineTSByID.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, ts);
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLastOnlineTSByID.release(_stmt);
    }
  }

  /**
   * Sets avatarPath and avatarFileId together; either may be null and then clears its column. It
   * has the same SQL as the three-argument updateAvatarById, which takes avatarPath first and
   * idProfile second and also returns the changed-row count.
   */
  @Override
  public void updateProfileAvatar(final String idProfile, final String avatarPath,
      final String avatarFileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileAvatar.acquire();
    int _argIndex = 1;
    if (avatarPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarPath);
    }
    _argIndex = 2;
    if (avatarFileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarFileId);
    }
    _argIndex = 3;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProfileAvatar.release(_stmt);
    }
  }

  /**
   * Sets firstName only. A null name clears it, and the other name fields stay as stored.
   */
  @Override
  public void updateProfileFirstName(final String idProfile, final String firstName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileFirstName.acquire();
    int _argIndex = 1;
    if (firstName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, firstName);
    }
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProfileFirstName.release(_stmt);
    }
  }

  /**
   * Sets lastName only. A null value clears it, and firstName and nickname stay as stored.
   */
  @Override
  public void updateProfileLastName(final String idProfile, final String lastName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileLastName.acquire();
    int _argIndex = 1;
    if (lastName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastName);
    }
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProfileLastName.release(_stmt);
    }
  }

  /**
   * Sets nickname only. A null value clears it.
   */
  @Override
  public void updateProfileNickname(final String idProfile, final String nickName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileNickname.acquire();
    int _argIndex = 1;
    if (nickName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nickName);
    }
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProfileNickname.release(_stmt);
    }
  }

  /**
   * Returns the number of rows changed, so 0 means no profile has this idProfile. avatarFileId is
   * left as stored.
   */
  @Override
  public int updateAvatarById(final String avatarPath, final String idProfile) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatarById.acquire();
    int _argIndex = 1;
    if (avatarPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarPath);
    }
    _argIndex = 2;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      // The count is taken before commit and returned after the finally block has ended the
      // transaction and released the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAvatarById.release(_stmt);
    }
  }

  /**
   * Does the same work as updateProfileAvatar but takes avatarPath, idProfile, avatarFileId in
   * that order. Binding still follows the SQL order of path, file id, then idProfile. Returns the
   * rows changed.
   */
  @Override
  public int updateAvatarById(final String avatarPath, final String idProfile,
      final String avatarFileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatarById_1.acquire();
    int _argIndex = 1;
    if (avatarPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarPath);
    }
    _argIndex = 2;
    if (avatarFileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarFileId);
    }
    _argIndex = 3;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAvatarById_1.release(_stmt);
    }
  }

  /**
   * Writes nickname, firstName and lastName in one statement. Unlike the single-field updates,
   * every argument is written, so a null overwrites the stored value with NULL.
   */
  @Override
  public void updateProfileCredentialsNullable(final String idProfile, final String nickname,
      final String firstName, final String lastName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileCredentialsNullable.acquire();
    int _argIndex = 1;
    if (nickname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, nickname);
    }
    _argIndex = 2;
    if (firstName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, firstName);
    }
    _argIndex = 3;
    if (lastName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastName);
    }
    _argIndex = 4;
    if (idProfile == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, idProfile);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateProfileCredentialsNullable.release(_stmt);
    }
  }

  /**
   * Returns the first profiles row with this uid, or null when none matches. LIMIT 1 keeps a
   * single row even when several share the uid, and a null uid matches nothing.
   */
  @Override
  public ProfileEntity getProfileEntityByUid(final String uId) {
    final String _sql = "SELECT * FROM profiles WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if the SELECT * result lacks a column the entity
      // needs, instead of building an entity with silent defaults.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final ProfileEntity _result;
      // moveToFirst is false on an empty result, which is how the null return arises.
      if(_cursor.moveToFirst()) {
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp = 0;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          // phoneBookId is the nullable numeric column here. isNull is checked first so that NULL
          // reads as null; getLong alone would give 0.
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_1;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_1 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_2;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_2 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        // The constructor takes every column except id, which is set afterwards from the same row.
        _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        if (_cursorIndexOfId != -1) {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _result.setId(_tmpId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads profiles whose numeric id is in the list, in the order SQLite returns them. An empty
   * list builds IN(), which SQLite accepts and which matches nothing, and null entries bind NULL
   * and match nothing.
   */
  @Override
  public List<ProfileEntity> getProfilesEntitiesByIds(final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM profiles WHERE id IN(");
    final int _inputSize = ids.size();
    // appendPlaceholders writes n comma-separated question marks; for ids [3, 7] the SQL ends
    // IN(?,?) and 3 and 7 bind to positions 1 and 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      // The list is sized to the row count, so it is not resized while being filled.
      final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfileEntity _item_1;
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp = 0;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_1;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_1 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_2;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_2 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        _item_1 = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        if (_cursorIndexOfId != -1) {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1.setId(_tmpId);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows whose isLordedex matches the flag, sorted by firstName and then by lastName. In ascending
   * order SQLite places NULL names before any text.
   */
  @Override
  public List<ProfileEntity> getAllProfileEntitiesSortFirstNameAscending(
      final boolean isPinngledProfiles) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName ASC, lastName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The flag becomes 1 or 0 to match the stored integer. A row holding any other value in
    // isLordedex matches neither true nor false.
    final int _tmp = isPinngledProfiles ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfileEntity _item;
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp_1;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp_1 != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_2;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_2 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_3;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_3 = 0;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_3 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        // id is read here without a -1 check, since getColumnIndexOrThrow above already guarantees
        // the column exists.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Descending sort by firstName and then lastName. In descending order SQLite puts NULL names
   * after all text, the reverse of the ascending variant.
   */
  @Override
  public List<ProfileEntity> getAllProfileEntitiesSortFirstNameDescending(
      final boolean isPinngledProfiles) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName DESC, lastName DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isPinngledProfiles ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfileEntity _item;
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp_1;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp_1 != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_2;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_2 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_3;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_3 = 0;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_3 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All profiles with the given isLordedex flag, in no fixed order.
   */
  @Override
  public List<ProfileEntity> getAllProfiles(final boolean isPinngledProfiles) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // true selects rows whose isLordedex is 1, false rows whose isLordedex is 0.
    final int _tmp = isPinngledProfiles ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProfileEntity _item;
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp_1;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp_1 != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_2;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_2 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_3;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_3 = 0;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_3 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads full Profile objects, each a profiles row with its numbers and files lists, filtered by
   * isLordedex. Sorted by firstName only, so profiles with equal first names have no fixed order
   * among themselves.
   */
  @Override
  public List<Profile> getAllProfilesSortFirstNameAscending(final boolean isPinngledProfiles) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isPinngledProfiles ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // With true, DBUtil may copy the rows into memory first, so both passes over this cursor read
    // the same rows even when the result exceeds one cursor window.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      // One list per profile for each relation: numbers keyed by the id as a long, files keyed by
      // the same id read as a string.
      final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
      final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
      // collect the relation keys so the child rows can be fetched in batches
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_cursorIndexOfId);
        // The existing list is kept when an id repeats, so a second occurrence does not replace a
        // list that is already in the map.
        if (_collectionNumbers.get(_tmpKey) == null) {
          _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
        }
        final String _tmpKey_1;
        // getString on the integer id column gives its decimal text, so id 42 becomes the key "42"
        // for the files lookup.
        _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
        if (_collectionFiles.get(_tmpKey_1) == null) {
          _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
        }
      }
      // Rewinds to before the first row so that the second loop starts at row one again.
      _cursor.moveToPosition(-1);
      // Both helpers must run before the second pass, which only looks up lists they have already
      // filled.
      __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Profile _item;
        final ProfileEntity _tmpProfile;
        // When every column of the row is NULL, the Profile carries a null entity; otherwise the
        // entity is built from the row.
        if (_cursor.isNull(_cursorIndexOfId)&& _cursor.isNull(_cursorIndexOfIdProfile)&& _cursor.isNull(_cursorIndexOfUid)&& _cursor.isNull(_cursorIndexOfIsLordedex)&& _cursor.isNull(_cursorIndexOfFirstName)&& _cursor.isNull(_cursorIndexOfLastName)&& _cursor.isNull(_cursorIndexOfNickname)&& _cursor.isNull(_cursorIndexOfPhoneBookId)&& _cursor.isNull(_cursorIndexOfPhoneBookFirstName)&& _cursor.isNull(_cursorIndexOfPhoneBookLastName)&& _cursor.isNull(_cursorIndexOfAvatarPath)&& _cursor.isNull(_cursorIndexOfAvatarFileId)&& _cursor.isNull(_cursorIndexOfIsStranger)&& _cursor.isNull(_cursorIndexOfLastOnlineTS)&& _cursor.isNull(_cursorIndexOfIsTyping)&& _cursor.isNull(_cursorIndexOfIsBlocked)) {
          _tmpProfile = null;
        } else {
          final String _tmpIdProfile;
          if (_cursorIndexOfIdProfile == -1) {
            _tmpIdProfile = null;
          } else {
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpUid;
          if (_cursorIndexOfUid == -1) {
            _tmpUid = null;
          } else {
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
          }
          final boolean _tmpIsLordedex;
          final int _tmp_1;
          if (_cursorIndexOfIsLordedex == -1) {
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
          }
          _tmpIsLordedex = _tmp_1 != 0;
          final String _tmpFirstName;
          if (_cursorIndexOfFirstName == -1) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursorIndexOfLastName == -1) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpNickname;
          if (_cursorIndexOfNickname == -1) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          final Long _tmpPhoneBookId;
          if (_cursorIndexOfPhoneBookId == -1) {
            _tmpPhoneBookId = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
          }
          final String _tmpPhoneBookFirstName;
          if (_cursorIndexOfPhoneBookFirstName == -1) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursorIndexOfPhoneBookLastName == -1) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpAvatarPath;
          if (_cursorIndexOfAvatarPath == -1) {
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpAvatarFileId;
          if (_cursorIndexOfAvatarFileId == -1) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final boolean _tmpIsStranger;
          final int _tmp_2;
          if (_cursorIndexOfIsStranger == -1) {
            _tmp_2 = 0;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
          }
          _tmpIsStranger = _tmp_2 != 0;
          final long _tmpLastOnlineTS;
          if (_cursorIndexOfLastOnlineTS == -1) {
            _tmpLastOnlineTS = 0;
          } else {
            _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
          }
          final boolean _tmpIsTyping;
          final int _tmp_3;
          if (_cursorIndexOfIsTyping == -1) {
            _tmp_3 = 0;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
          }
          _tmpIsTyping = _tmp_3 != 0;
          final int _tmpIsBlocked;
          if (_cursorIndexOfIsBlocked == -1) {
            _tmpIsBlocked = 0;
          } else {
            _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          }
          _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _tmpProfile.setId(_tmpId);
        }
        ArrayList<NumberEntity> _tmpNumbersCollection;
        final long _tmpKey_2;
        _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
        // Falls back to an empty list, so a Profile never holds a null numbers or files list.
        _tmpNumbersCollection = _collectionNumbers.get(_tmpKey_2);
        if (_tmpNumbersCollection == null) {
          _tmpNumbersCollection = new ArrayList<NumberEntity>();
        }
        ArrayList<FileEntity> _tmpFilesCollection;
        final String _tmpKey_3;
        _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
        _tmpFilesCollection = _collectionFiles.get(_tmpKey_3);
        if (_tmpFilesCollection == null) {
          _tmpFilesCollection = new ArrayList<FileEntity>();
        }
        // Profile pairs the entity with the lists the relation helpers filled for this id.
        _item = new Profile(_tmpProfile,_tmpNumbersCollection,_tmpFilesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Full profiles filtered by isLordedex, sorted by firstName descending, with the same key pass,
   * relation fetch and build pass as the ascending variant.
   */
  @Override
  public List<Profile> getAllProfilesSortFirstNameDescending(final boolean isPinngledProfiles) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isPinngledProfiles ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // Same two-pass flow as the ascending variant; only the ORDER BY direction differs.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
      final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
      // collect the relation keys so the child rows can be fetched in batches
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_cursorIndexOfId);
        if (_collectionNumbers.get(_tmpKey) == null) {
          _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
        }
        final String _tmpKey_1;
        _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
        if (_collectionFiles.get(_tmpKey_1) == null) {
          _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
        }
      }
      _cursor.moveToPosition(-1);
      __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
      __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
      final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Profile _item;
        final ProfileEntity _tmpProfile;
        if (_cursor.isNull(_cursorIndexOfId)&& _cursor.isNull(_cursorIndexOfIdProfile)&& _cursor.isNull(_cursorIndexOfUid)&& _cursor.isNull(_cursorIndexOfIsLordedex)&& _cursor.isNull(_cursorIndexOfFirstName)&& _cursor.isNull(_cursorIndexOfLastName)&& _cursor.isNull(_cursorIndexOfNickname)&& _cursor.isNull(_cursorIndexOfPhoneBookId)&& _cursor.isNull(_cursorIndexOfPhoneBookFirstName)&& _cursor.isNull(_cursorIndexOfPhoneBookLastName)&& _cursor.isNull(_cursorIndexOfAvatarPath)&& _cursor.isNull(_cursorIndexOfAvatarFileId)&& _cursor.isNull(_cursorIndexOfIsStranger)&& _cursor.isNull(_cursorIndexOfLastOnlineTS)&& _cursor.isNull(_cursorIndexOfIsTyping)&& _cursor.isNull(_cursorIndexOfIsBlocked)) {
          _tmpProfile = null;
        } else {
          final String _tmpIdProfile;
          if (_cursorIndexOfIdProfile == -1) {
            _tmpIdProfile = null;
          } else {
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpUid;
          if (_cursorIndexOfUid == -1) {
            _tmpUid = null;
          } else {
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
          }
          final boolean _tmpIsLordedex;
          final int _tmp_1;
          if (_cursorIndexOfIsLordedex == -1) {
            _tmp_1 = 0;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
          }
          _tmpIsLordedex = _tmp_1 != 0;
          final String _tmpFirstName;
          if (_cursorIndexOfFirstName == -1) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursorIndexOfLastName == -1) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpNickname;
          if (_cursorIndexOfNickname == -1) {
            _tmpNickname = null;
          } else {
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
          }
          final Long _tmpPhoneBookId;
          if (_cursorIndexOfPhoneBookId == -1) {
            _tmpPhoneBookId = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
          }
          final String _tmpPhoneBookFirstName;
          if (_cursorIndexOfPhoneBookFirstName == -1) {
            _tmpPhoneBookFirstName = null;
          } else {
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
          }
          final String _tmpPhoneBookLastName;
          if (_cursorIndexOfPhoneBookLastName == -1) {
            _tmpPhoneBookLastName = null;
          } else {
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
          }
          final String _tmpAvatarPath;
          if (_cursorIndexOfAvatarPath == -1) {
            _tmpAvatarPath = null;
          } else {
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
          }
          final String _tmpAvatarFileId;
          if (_cursorIndexOfAvatarFileId == -1) {
            _tmpAvatarFileId = null;
          } else {
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          }
          final boolean _tmpIsStranger;
          final int _tmp_2;
          if (_cursorIndexOfIsStranger == -1) {
            _tmp_2 = 0;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
          }
          _tmpIsStranger = _tmp_2 != 0;
          final long _tmpLastOnlineTS;
          if (_cursorIndexOfLastOnlineTS == -1) {
            _tmpLastOnlineTS = 0;
          } else {
            _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
          }
          final boolean _tmpIsTyping;
          final int _tmp_3;
          if (_cursorIndexOfIsTyping == -1) {
            _tmp_3 = 0;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
          }
          _tmpIsTyping = _tmp_3 != 0;
          final int _tmpIsBlocked;
          if (_cursorIndexOfIsBlocked == -1) {
            _tmpIsBlocked = 0;
          } else {
            _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
          }
          _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _tmpProfile.setId(_tmpId);
        }
        ArrayList<NumberEntity> _tmpNumbersCollection;
        final long _tmpKey_2;
        _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
        _tmpNumbersCollection = _collectionNumbers.get(_tmpKey_2);
        if (_tmpNumbersCollection == null) {
          _tmpNumbersCollection = new ArrayList<NumberEntity>();
        }
        ArrayList<FileEntity> _tmpFilesCollection;
        final String _tmpKey_3;
        _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
        _tmpFilesCollection = _collectionFiles.get(_tmpKey_3);
        if (_tmpFilesCollection == null) {
          _tmpFilesCollection = new ArrayList<FileEntity>();
        }
        _item = new Profile(_tmpProfile,_tmpNumbersCollection,_tmpFilesCollection);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns 1 if the profile with this numeric id already has a numbers row with exactly this
   * numberE164 text, and 0 otherwise. The comparison is on plain text, so the same number written
   * in a different format counts as a different number.
   */
  @Override
  public int checkIfNumberExistForProfile(final long profileId, final String phone) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM numbers WHERE profileId = ? AND numberE164 = ? LIMIT 1 )";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, profileId);
    _argIndex = 2;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // SELECT EXISTS returns exactly one row, so the 0 fallback is not reached in practice.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller and returns its rows as entities. The LiveData runs the query
   * again on a background thread each time profiles changes; changes in other tables the query may
   * read do not start a refresh, since only profiles is registered.
   */
  @Override
  public LiveData<List<ProfileEntity>> getAllProfileEntities(final SimpleSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles"}, false, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileEntity _item;
            // The converter looks columns up with getColumnIndex, so a query that selects only
            // some columns still works: missing strings become null, numbers 0 and flags false.
            _item = __entityCursorConverter_meLordedexCoreUtilsDataModelsDbProfileProfileEntity(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Primary-key lookup that returns null when no row has this id.
   */
  @Override
  public me.lordedex.core_utils.data.models.db.profile.ProfileEntity getProfileEntityById(
      final long pid) {
    final String _sql = "SELECT * FROM profiles WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
      final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
      final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
      final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
      final ProfileEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpIdProfile;
        if (_cursorIndexOfIdProfile == -1) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursorIndexOfUid == -1) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp;
        if (_cursorIndexOfIsLordedex == -1) {
          _tmp = 0;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
        }
        _tmpIsLordedex = _tmp != 0;
        final String _tmpFirstName;
        if (_cursorIndexOfFirstName == -1) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursorIndexOfLastName == -1) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursorIndexOfNickname == -1) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursorIndexOfPhoneBookId == -1) {
          _tmpPhoneBookId = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
            _tmpPhoneBookId = null;
          } else {
            _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
          }
        }
        final String _tmpPhoneBookFirstName;
        if (_cursorIndexOfPhoneBookFirstName == -1) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursorIndexOfPhoneBookLastName == -1) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursorIndexOfAvatarPath == -1) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursorIndexOfAvatarFileId == -1) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
        final boolean _tmpIsStranger;
        final int _tmp_1;
        if (_cursorIndexOfIsStranger == -1) {
          _tmp_1 = 0;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
        }
        _tmpIsStranger = _tmp_1 != 0;
        final long _tmpLastOnlineTS;
        if (_cursorIndexOfLastOnlineTS == -1) {
          _tmpLastOnlineTS = 0;
        } else {
          _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        }
        final boolean _tmpIsTyping;
        final int _tmp_2;
        if (_cursorIndexOfIsTyping == -1) {
          _tmp_2 = 0;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
        }
        _tmpIsTyping = _tmp_2 != 0;
        final int _tmpIsBlocked;
        if (_cursorIndexOfIsBlocked == -1) {
          _tmpIsBlocked = 0;
        } else {
          _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        }
        _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        if (_cursorIndexOfId != -1) {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _result.setId(_tmpId);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public java.lang.Long getProfileIdByUid(final String uid) {
    // There is no LIMIT, but only the first row is read. If several profiles share the uid, which
    // id comes back depends on the order in which SQLite scans; with no match the result is null.
    final String _sql = "SELECT id from profiles WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final java.lang.Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public java.lang.Long getProfileIdByNumber(final String phone) {
    // Maps a number to its owning profiles.id. If several numbers rows hold the same text, only
    // the first row returned is used; an unknown number gives null.
    final String _sql = "SELECT profileId from numbers WHERE numberE164 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phone == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phone);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final java.lang.Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NumberEntity> getNumbersByProfileId(final String idProfile) {
    // The WHERE on profiles.idProfile drops the rows the LEFT JOIN left unmatched, so only numbers
    // of an existing profile come back. GROUP BY numberE164 folds duplicate numbers into one row,
    // and which duplicate's id is returned is up to SQLite.
    final String _sql = "SELECT numbers.* from numbers  LEFT JOIN  profiles ON  profiles.id = numbers.profileId WHERE profiles.idProfile = ? GROUP BY numberE164";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idProfile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idProfile);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumberE164 = CursorUtil.getColumnIndexOrThrow(_cursor, "numberE164");
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<NumberEntity> _result = new ArrayList<NumberEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NumberEntity _item;
        final String _tmpNumberE164;
        _tmpNumberE164 = _cursor.getString(_cursorIndexOfNumberE164);
        final long _tmpProfileId;
        _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
        _item = new NumberEntity(_tmpNumberE164,_tmpProfileId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        // only the numbers table's "id" column is selected, so both reads give the same value
        final long _tmpId_1;
        _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
        _item.setId(_tmpId_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getPotentiallyMissingProfilesUids() {
    // Returns the conv_jid of each conversation that has no profiles row whose uid equals it. A
    // jid shared by several conversations appears once per conversation, and a NULL conv_jid also
    // qualifies, because the join cannot match it.
    final String _sql = "\n        SELECT\n            conversations.conv_jid as uid\n        FROM conversations\n        LEFT JOIN profiles ON conversations.conv_jid = profiles.uid\n        WHERE profiles.uid IS NULL\n        ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ShortProfile> getShortProfilesOfGroup(final String idGroup) {
    // Reads eight display fields of each profile that has a group_members row for this idGroup. A
    // profile listed more than once in that group appears once per listing. Values are read with
    // getString without -1 checks, since the SELECT names every column.
    final String _sql = "\n            SELECT\n                profiles.idProfile,\n                profiles.firstName,\n                profiles.lastName,\n                profiles.phoneBookFirstName,\n                profiles.phoneBookLastName,\n                profiles.nickname,\n                profiles.avatarPath,\n                profiles.avatarFileId\n            FROM profiles\n            LEFT JOIN group_members ON profiles.idProfile = group_members.idProfile\n            WHERE group_members.idGroup = ?\n            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idGroup == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idGroup);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final List<ShortProfile> _result = new ArrayList<ShortProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortProfile _item;
        final String _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        final String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        final String _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        final String _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final String _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        final String _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        _item = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of getShortProfilesOfGroup. It runs its query again whenever profiles or
   * group_members change, since both tables take part in the join.
   */
  @Override
  public LiveData<List<ShortProfile>> getLDShortProfilesOfGroupMembers(final String idGroup) {
    final String _sql = "\n            SELECT\n                profiles.idProfile,\n                profiles.firstName,\n                profiles.lastName,\n                profiles.phoneBookFirstName,\n                profiles.phoneBookLastName,\n                profiles.nickname,\n                profiles.avatarPath,\n                profiles.avatarFileId\n            FROM profiles\n            LEFT JOIN group_members ON profiles.idProfile = group_members.idProfile\n            WHERE group_members.idGroup = ?\n            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idGroup == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idGroup);
    }
    // The statement is bound once here and reused by every re-run, so the callable must not
    // release it after a single run.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","group_members"}, false, new Callable<List<ShortProfile>>() {
      @Override
      public List<ShortProfile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final List<ShortProfile> _result = new ArrayList<ShortProfile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShortProfile _item;
            final String _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            final String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            _item = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query goes back to Room's pool only when the callable is garbage-collected,
      // since the LiveData may run it again at any time before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Short profiles for the given idProfile values. Rows come back in SQLite's order rather than
   * the set's, and ids with no profile are simply absent from the result.
   */
  @Override
  public List<ShortProfile> getMultipleShortProfilesByIds(final Set<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.idProfile,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.firstName,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.lastName,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.phoneBookFirstName,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.phoneBookLastName,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.nickname,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.avatarPath,");
    _stringBuilder.append("\n");
    _stringBuilder.append("                profiles.avatarFileId");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM profiles");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE idProfile in (");
    // One placeholder per set element, bound in the set's iteration order. An empty set gives in
    // () and no rows.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
      final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
      final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
      final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final List<ShortProfile> _result = new ArrayList<ShortProfile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShortProfile _item_1;
        final String _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        final String _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        final String _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        final String _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final String _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        final String _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        _item_1 = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Full profiles, with numbers and files, for the given idProfile values. __readProfiles does the
   * reading, while this method owns the cursor and statement and releases both in its finally
   * block.
   */
  @Override
  public List<Profile> getProfilesByIds(final List<String> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM profiles WHERE idProfile IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // __readProfiles needs the cursor still before its first row; it makes its own two passes
      // and rewinds between them.
      return __readProfiles(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Profile> getProfilesByPhoneBookIds(final List<Long> phoneBookIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Same as getProfilesByIds but matched on phoneBookId. Null ids bind NULL and match nothing,
    // and profiles whose phoneBookId is NULL never match.
    _stringBuilder.append(" FROM profiles WHERE phoneBookId IN(");
    final int _inputSize = phoneBookIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : phoneBookIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      return __readProfiles(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Profile>> searchProfileByNameOrProfileId(final String query) {
    // query becomes the LIKE pattern for idProfile, firstName and lastName unchanged, so the
    // caller adds any % wildcards; SQLite's LIKE ignores case for ASCII letters by default. GROUP
    // BY idProfile returns one row per idProfile, and all rows with a NULL idProfile fall into a
    // single group.
    final String _sql = "SELECT * FROM profiles WHERE idProfile LIKE ? OR firstName LIKE ? OR lastName LIKE ? GROUP BY idProfile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 3;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Re-run when numbers, files or profiles change, since each result includes rows from all
    // three tables.
    return __db.getInvalidationTracker().createLiveData(new String[]{"numbers","files","profiles"}, false, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          return __readProfiles(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // The three-times-bound statement is shared by every re-run and is returned to the pool only
      // when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads full profiles with their numbers and files from a "SELECT * FROM profiles" cursor.
   */
  private List<Profile> __readProfiles(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
    final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
    final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
    final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
    final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
    final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
    final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
    final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
    final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
    final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
    final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
    // Works in two passes over the cursor: the first gathers ids, the relation helpers then fill
    // the lists, and the second builds each Profile. The caller must pass a cursor positioned
    // before its first row, because the first loop starts with moveToNext.
    final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
    final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
    // collect the relation keys so the child rows can be fetched in batches
    while(_cursor.moveToNext()) {
      final long _tmpKey;
      _tmpKey = _cursor.getLong(_cursorIndexOfId);
      if (_collectionNumbers.get(_tmpKey) == null) {
        _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
      }
      final String _tmpKey_1;
      _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
      if (_collectionFiles.get(_tmpKey_1) == null) {
        _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
      }
    }
    // The relation helpers run their own queries on __db while this cursor is still open, then the
    // second loop reads the same rows again.
    _cursor.moveToPosition(-1);
    __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
    __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
    final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final Profile _item;
      final ProfileEntity _tmpProfile;
      if (_cursor.isNull(_cursorIndexOfId)&& _cursor.isNull(_cursorIndexOfIdProfile)&& _cursor.isNull(_cursorIndexOfUid)&& _cursor.isNull(_cursorIndexOfIsLordedex)&& _cursor.isNull(_cursorIndexOfFirstName)&& _cursor.isNull(_cursorIndexOfLastName)&& _cursor.isNull(_cursorIndexOfNickname)&& _cursor.isNull(_cursorIndexOfPhoneBookId)&& _cursor.isNull(_cursorIndexOfPhoneBookFirstName)&& _cursor.isNull(_cursorIndexOfPhoneBookLastName)&& _cursor.isNull(_cursorIndexOfAvatarPath)&& _cursor.isNull(_cursorIndexOfAvatarFileId)&& _cursor.isNull(_cursorIndexOfIsStranger)&& _cursor.isNull(_cursorIndexOfLastOnlineTS)&& _cursor.isNull(_cursorIndexOfIsTyping)&& _cursor.isNull(_cursorIndexOfIsBlocked)) {
        _tmpProfile = null;
      } else {
        final String _tmpIdProfile;
        // No -1 checks are needed here, because getColumnIndexOrThrow above already fails on any
        // missing column.
        _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final boolean _tmpIsLordedex;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
        _tmpIsLordedex = _tmp != 0;
        final String _tmpFirstName;
        _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        final String _tmpLastName;
        _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        final String _tmpNickname;
        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        final Long _tmpPhoneBookId;
        if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
          _tmpPhoneBookId = null;
        } else {
          _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
        }
        final String _tmpPhoneBookFirstName;
        _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        final String _tmpPhoneBookLastName;
        _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        final String _tmpAvatarPath;
        _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        final String _tmpAvatarFileId;
        _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        final boolean _tmpIsStranger;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
        _tmpIsStranger = _tmp_1 != 0;
        final long _tmpLastOnlineTS;
        _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
        final boolean _tmpIsTyping;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
        _tmpIsTyping = _tmp_2 != 0;
        final int _tmpIsBlocked;
        _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
        _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _tmpProfile.setId(_tmpId);
      }
      ArrayList<NumberEntity> _tmpNumbersCollection;
      final long _tmpKey_2;
      _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
      _tmpNumbersCollection = _collectionNumbers.get(_tmpKey_2);
      if (_tmpNumbersCollection == null) {
        _tmpNumbersCollection = new ArrayList<NumberEntity>();
      }
      ArrayList<FileEntity> _tmpFilesCollection;
      final String _tmpKey_3;
      _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
      _tmpFilesCollection = _collectionFiles.get(_tmpKey_3);
      if (_tmpFilesCollection == null) {
        _tmpFilesCollection = new ArrayList<FileEntity>();
      }
      _item = new Profile(_tmpProfile,_tmpNumbersCollection,_tmpFilesCollection);
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Runs any query the caller supplies and returns column 0 of its first row as a long, or 0 when
   * the query returns no rows. No transaction is opened and no shared statement is involved.
   */
  @Override
  public long updateUserViaQuery(final SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<List<Profile>> getAllProfiles(final SimpleSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    return __db.getInvalidationTracker().createLiveData(new String[]{"numbers","files"}, false, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, true, null);
        try {
          // Column lookups here use getColumnIndex, so a query that leaves a column out gives -1
          // and that field takes its default instead of throwing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndex(_cursor, "idProfile");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndex(_cursor, "uid");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndex(_cursor, "isLordedex");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndex(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndex(_cursor, "lastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndex(_cursor, "nickname");
          final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndex(_cursor, "phoneBookId");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndex(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndex(_cursor, "phoneBookLastName");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndex(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndex(_cursor, "avatarFileId");
          final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndex(_cursor, "isStranger");
          final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndex(_cursor, "lastOnlineTS");
          final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndex(_cursor, "isTyping");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndex(_cursor, "isBlocked");
          final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
          final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
          // collect the relation keys so the child rows can be fetched in batches
          while(_cursor.moveToNext()) {
            final long _tmpKey;
            _tmpKey = _cursor.getLong(_cursorIndexOfId);
            if (_collectionNumbers.get(_tmpKey) == null) {
              _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
            }
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
            if (_collectionFiles.get(_tmpKey_1) == null) {
              _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
          final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Profile _item;
            final ProfileEntity _tmpProfile;
            // A column counts as empty if it is absent or NULL; only when all sixteen are empty is
            // the entity null.
            if ((_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId))&& (_cursorIndexOfIdProfile == -1 || _cursor.isNull(_cursorIndexOfIdProfile))&& (_cursorIndexOfUid == -1 || _cursor.isNull(_cursorIndexOfUid))&& (_cursorIndexOfIsLordedex == -1 || _cursor.isNull(_cursorIndexOfIsLordedex))&& (_cursorIndexOfFirstName == -1 || _cursor.isNull(_cursorIndexOfFirstName))&& (_cursorIndexOfLastName == -1 || _cursor.isNull(_cursorIndexOfLastName))&& (_cursorIndexOfNickname == -1 || _cursor.isNull(_cursorIndexOfNickname))&& (_cursorIndexOfPhoneBookId == -1 || _cursor.isNull(_cursorIndexOfPhoneBookId))&& (_cursorIndexOfPhoneBookFirstName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookFirstName))&& (_cursorIndexOfPhoneBookLastName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookLastName))&& (_cursorIndexOfAvatarPath == -1 || _cursor.isNull(_cursorIndexOfAvatarPath))&& (_cursorIndexOfAvatarFileId == -1 || _cursor.isNull(_cursorIndexOfAvatarFileId))&& (_cursorIndexOfIsStranger == -1 || _cursor.isNull(_cursorIndexOfIsStranger))&& (_cursorIndexOfLastOnlineTS == -1 || _cursor.isNull(_cursorIndexOfLastOnlineTS))&& (_cursorIndexOfIsTyping == -1 || _cursor.isNull(_cursorIndexOfIsTyping))&& (_cursorIndexOfIsBlocked == -1 || _cursor.isNull(_cursorIndexOfIsBlocked))) {
              _tmpProfile = null;
            } else {
              final String _tmpIdProfile;
              if (_cursorIndexOfIdProfile == -1) {
                _tmpIdProfile = null;
              } else {
                _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
              }
              final String _tmpUid;
              if (_cursorIndexOfUid == -1) {
                _tmpUid = null;
              } else {
                _tmpUid = _cursor.getString(_cursorIndexOfUid);
              }
              final boolean _tmpIsLordedex;
              final int _tmp;
              if (_cursorIndexOfIsLordedex == -1) {
                _tmp = 0;
              } else {
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
              }
              _tmpIsLordedex = _tmp != 0;
              final String _tmpFirstName;
              if (_cursorIndexOfFirstName == -1) {
                _tmpFirstName = null;
              } else {
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
              }
              final String _tmpLastName;
              if (_cursorIndexOfLastName == -1) {
                _tmpLastName = null;
              } else {
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
              }
              final String _tmpNickname;
              if (_cursorIndexOfNickname == -1) {
                _tmpNickname = null;
              } else {
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
              }
              final Long _tmpPhoneBookId;
              if (_cursorIndexOfPhoneBookId == -1) {
                _tmpPhoneBookId = null;
              } else {
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
              }
              final String _tmpPhoneBookFirstName;
              if (_cursorIndexOfPhoneBookFirstName == -1) {
                _tmpPhoneBookFirstName = null;
              } else {
                _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
              }
              final String _tmpPhoneBookLastName;
              if (_cursorIndexOfPhoneBookLastName == -1) {
                _tmpPhoneBookLastName = null;
              } else {
                _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
              }
              final String _tmpAvatarPath;
              if (_cursorIndexOfAvatarPath == -1) {
                _tmpAvatarPath = null;
              } else {
                _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
              }
              final String _tmpAvatarFileId;
              if (_cursorIndexOfAvatarFileId == -1) {
                _tmpAvatarFileId = null;
              } else {
                _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
              }
              final boolean _tmpIsStranger;
              final int _tmp_1;
              if (_cursorIndexOfIsStranger == -1) {
                _tmp_1 = 0;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
              }
              _tmpIsStranger = _tmp_1 != 0;
              final long _tmpLastOnlineTS;
              if (_cursorIndexOfLastOnlineTS == -1) {
                _tmpLastOnlineTS = 0;
              } else {
                _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
              }
              final boolean _tmpIsTyping;
              final int _tmp_2;
              if (_cursorIndexOfIsTyping == -1) {
                _tmp_2 = 0;
              } else {
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
              }
              _tmpIsTyping = _tmp_2 != 0;
              final int _tmpIsBlocked;
              if (_cursorIndexOfIsBlocked == -1) {
                _tmpIsBlocked = 0;
              } else {
                _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
              }
              _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
              if (_cursorIndexOfId != -1) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _tmpProfile.setId(_tmpId);
              }
            }
            ArrayList<NumberEntity> _tmpNumbersCollection;
            final long _tmpKey_2;
            _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
            _tmpNumbersCollection = _collectionNumbers.get(_tmpKey_2);
            if (_tmpNumbersCollection == null) {
              _tmpNumbersCollection = new ArrayList<NumberEntity>();
            }
            ArrayList<FileEntity> _tmpFilesCollection;
            final String _tmpKey_3;
            _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
            _tmpFilesCollection = _collectionFiles.get(_tmpKey_3);
            if (_tmpFilesCollection == null) {
              _tmpFilesCollection = new ArrayList<FileEntity>();
            }
            _item = new Profile(_tmpProfile,_tmpNumbersCollection,_tmpFilesCollection);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Runs the inherited implementation inside one transaction, so all of its writes commit together
   * or, if it throws, none of them do. assertNotSuspendingTransaction is not called here.
   */
  @Override
  public void updateProfileCredentials(final String idProfile, final String nickname,
      final String firstName, final String lastName) {
    __db.beginTransaction();
    try {
      super.updateProfileCredentials(idProfile, nickname, firstName, lastName);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited method in one transaction; its writes take effect only if it returns
   * without throwing.
   */
  @Override
  public void updateProfileCredentialsAllowEmpty(final String idProfile, final String nickname,
      final String firstName, final String lastName) {
    __db.beginTransaction();
    try {
      super.updateProfileCredentialsAllowEmpty(idProfile, nickname, firstName, lastName);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the inherited bulk update in a transaction, so the list is applied as a whole or rolled
   * back as a whole.
   */
  @Override
  public void updateBlockedProfiles(final List<String> idProfiles) {
    __db.beginTransaction();
    try {
      super.updateBlockedProfiles(idProfiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the inherited per-avatar updates inside one transaction, so a failure partway leaves
   * every avatar as it was.
   */
  @Override
  public void updateAvatarsPathByIds(final List<UpdateAvatarData> avatars) {
    __db.beginTransaction();
    try {
      super.updateAvatarsPathByIds(avatars);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited full-profile update in one transaction, so the profile row and any related
   * rows it writes change together.
   */
  @Override
  public void updateFullProfile(final Profile profile) {
    __db.beginTransaction();
    try {
      super.updateFullProfile(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Full profile by uid. Unlike the list readers, this one opens a transaction around the profile
   * query and both relation queries, so all three read one consistent state of the database.
   */
  @Override
  public Profile getFullProfileByUid(final String uId) {
    final String _sql = "SELECT * FROM profiles WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uId);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
        final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
        final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
        final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
        final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
        final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
        final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
        final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
        final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
        final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
        final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
        final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
        final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
        final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
        final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
        final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
        final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
        // collect the relation keys so the child rows can be fetched in batches
        while(_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionNumbers.get(_tmpKey) == null) {
            _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
          }
          final String _tmpKey_1;
          _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
          if (_collectionFiles.get(_tmpKey_1) == null) {
            _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
        __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
        final Profile _result;
        // After the first pass and the relation fetch, moveToFirst jumps back to the single row
        // LIMIT 1 allows; with no row the result is null.
        if(_cursor.moveToFirst()) {
          final ProfileEntity _tmpProfile;
          if (_cursor.isNull(_cursorIndexOfId)&& _cursor.isNull(_cursorIndexOfIdProfile)&& _cursor.isNull(_cursorIndexOfUid)&& _cursor.isNull(_cursorIndexOfIsLordedex)&& _cursor.isNull(_cursorIndexOfFirstName)&& _cursor.isNull(_cursorIndexOfLastName)&& _cursor.isNull(_cursorIndexOfNickname)&& _cursor.isNull(_cursorIndexOfPhoneBookId)&& _cursor.isNull(_cursorIndexOfPhoneBookFirstName)&& _cursor.isNull(_cursorIndexOfPhoneBookLastName)&& _cursor.isNull(_cursorIndexOfAvatarPath)&& _cursor.isNull(_cursorIndexOfAvatarFileId)&& _cursor.isNull(_cursorIndexOfIsStranger)&& _cursor.isNull(_cursorIndexOfLastOnlineTS)&& _cursor.isNull(_cursorIndexOfIsTyping)&& _cursor.isNull(_cursorIndexOfIsBlocked)) {
            _tmpProfile = null;
          } else {
            final String _tmpIdProfile;
            if (_cursorIndexOfIdProfile == -1) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursorIndexOfUid == -1) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            if (_cursorIndexOfIsLordedex == -1) {
              _tmp = 0;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            }
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursorIndexOfFirstName == -1) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursorIndexOfLastName == -1) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursorIndexOfNickname == -1) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursorIndexOfPhoneBookId == -1) {
              _tmpPhoneBookId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                _tmpPhoneBookId = null;
              } else {
                _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
              }
            }
            final String _tmpPhoneBookFirstName;
            if (_cursorIndexOfPhoneBookFirstName == -1) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursorIndexOfPhoneBookLastName == -1) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursorIndexOfAvatarPath == -1) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursorIndexOfAvatarFileId == -1) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            final boolean _tmpIsStranger;
            final int _tmp_1;
            if (_cursorIndexOfIsStranger == -1) {
              _tmp_1 = 0;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
            }
            _tmpIsStranger = _tmp_1 != 0;
            final long _tmpLastOnlineTS;
            if (_cursorIndexOfLastOnlineTS == -1) {
              _tmpLastOnlineTS = 0;
            } else {
              _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
            }
            final boolean _tmpIsTyping;
            final int _tmp_2;
            if (_cursorIndexOfIsTyping == -1) {
              _tmp_2 = 0;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
            }
            _tmpIsTyping = _tmp_2 != 0;
            final int _tmpIsBlocked;
            if (_cursorIndexOfIsBlocked == -1) {
              _tmpIsBlocked = 0;
            } else {
              _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
            }
            _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _tmpProfile.setId(_tmpId);
          }
          ArrayList<NumberEntity> _tmpNumbersCollection;
          final long _tmpKey_2;
          _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
          _tmpNumbersCollection = _collectionNumbers.get(_tmpKey_2);
          if (_tmpNumbersCollection == null) {
            _tmpNumbersCollection = new ArrayList<NumberEntity>();
          }
          ArrayList<FileEntity> _tmpFilesCollection;
          final String _tmpKey_3;
          _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
          _tmpFilesCollection = _collectionFiles.get(_tmpKey_3);
          if (_tmpFilesCollection == null) {
            _tmpFilesCollection = new ArrayList<FileEntity>();
          }
          _result = new Profile(_tmpProfile,_tmpNumbersCollection,_tmpFilesCollection);
        } else {
          _result = null;
        }
        // The reads commit nothing, but marking success lets endTransaction finish normally
        // instead of rolling back, which matters when this call is nested in an outer transaction.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<ProfileEntity> getLDProfileById(final String pId) {
    // Observes the profiles row with this idProfile. It emits null while no such row exists and
    // runs again on any change to profiles. With no LIMIT, only the first matching row is read.
    final String _sql = "SELECT * FROM profiles WHERE idProfile = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles"}, false, new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
          final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
          final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
          final ProfileEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpIdProfile;
            if (_cursorIndexOfIdProfile == -1) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursorIndexOfUid == -1) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            if (_cursorIndexOfIsLordedex == -1) {
              _tmp = 0;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            }
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursorIndexOfFirstName == -1) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursorIndexOfLastName == -1) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursorIndexOfNickname == -1) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursorIndexOfPhoneBookId == -1) {
              _tmpPhoneBookId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                _tmpPhoneBookId = null;
              } else {
                _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
              }
            }
            final String _tmpPhoneBookFirstName;
            if (_cursorIndexOfPhoneBookFirstName == -1) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursorIndexOfPhoneBookLastName == -1) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursorIndexOfAvatarPath == -1) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursorIndexOfAvatarFileId == -1) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            final boolean _tmpIsStranger;
            final int _tmp_1;
            if (_cursorIndexOfIsStranger == -1) {
              _tmp_1 = 0;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
            }
            _tmpIsStranger = _tmp_1 != 0;
            final long _tmpLastOnlineTS;
            if (_cursorIndexOfLastOnlineTS == -1) {
              _tmpLastOnlineTS = 0;
            } else {
              _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
            }
            final boolean _tmpIsTyping;
            final int _tmp_2;
            if (_cursorIndexOfIsTyping == -1) {
              _tmp_2 = 0;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
            }
            _tmpIsTyping = _tmp_2 != 0;
            final int _tmpIsBlocked;
            if (_cursorIndexOfIsBlocked == -1) {
              _tmpIsBlocked = 0;
            } else {
              _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
            }
            _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
            if (_cursorIndexOfId != -1) {
              final long _tmpId;
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              _result.setId(_tmpId);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getBlockedCount() {
    // Counts rows whose isBlocked is exactly 1; other non-zero values are not counted.
    final String _sql = "SELECT COUNT(*) FROM profiles WHERE isBlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<ProfileEntity>> getBlockedProfilesFlow() {
    final String _sql = "SELECT * FROM profiles WHERE isBlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A Flow of blocked profiles that runs the query again whenever profiles changes. The false
    // flag means each run does not open a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"profiles"}, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfIsLordedex = CursorUtil.getColumnIndexOrThrow(_cursor, "isLordedex");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfPhoneBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookId");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfIsStranger = CursorUtil.getColumnIndexOrThrow(_cursor, "isStranger");
          final int _cursorIndexOfLastOnlineTS = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOnlineTS");
          final int _cursorIndexOfIsTyping = CursorUtil.getColumnIndexOrThrow(_cursor, "isTyping");
          final int _cursorIndexOfIsBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isBlocked");
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProfileEntity _item;
            final String _tmpIdProfile;
            if (_cursorIndexOfIdProfile == -1) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursorIndexOfUid == -1) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            if (_cursorIndexOfIsLordedex == -1) {
              _tmp = 0;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            }
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursorIndexOfFirstName == -1) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursorIndexOfLastName == -1) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursorIndexOfNickname == -1) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursorIndexOfPhoneBookId == -1) {
              _tmpPhoneBookId = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                _tmpPhoneBookId = null;
              } else {
                _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
              }
            }
            final String _tmpPhoneBookFirstName;
            if (_cursorIndexOfPhoneBookFirstName == -1) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursorIndexOfPhoneBookLastName == -1) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursorIndexOfAvatarPath == -1) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursorIndexOfAvatarFileId == -1) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            final boolean _tmpIsStranger;
            final int _tmp_1;
            if (_cursorIndexOfIsStranger == -1) {
              _tmp_1 = 0;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
            }
            _tmpIsStranger = _tmp_1 != 0;
            final long _tmpLastOnlineTS;
            if (_cursorIndexOfLastOnlineTS == -1) {
              _tmpLastOnlineTS = 0;
            } else {
              _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
            }
            final boolean _tmpIsTyping;
            final int _tmp_2;
            if (_cursorIndexOfIsTyping == -1) {
              _tmp_2 = 0;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
            }
            _tmpIsTyping = _tmp_2 != 0;
            final int _tmpIsBlocked;
            if (_cursorIndexOfIsBlocked == -1) {
              _tmpIsBlocked = 0;
            } else {
              _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
            }
            _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is shared by every emission of the Flow, so it goes back to the pool only
      // when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Runs the inherited insert of a profile and its numbers inside one transaction, so the profile
   * and its numbers are written together or not at all.
   */
  @Override
  public void insertOrIgnoreProfileEntityWithNumbers(final ProfileEntity profileEntity,
      final List<ContactModel.PhoneNumbers> numbers) {
    __db.beginTransaction();
    try {
      super.insertOrIgnoreProfileEntityWithNumbers(profileEntity,numbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited add and update of phone-book profiles in one transaction; both lists are
   * applied together, and a failure in either rolls back both.
   */
  @Override
  public void insertAndUpdatePhoneBookProfiles(final List<LocalContact> onlyAddContacts,
      final List<Profile> onlyUpdateProfiles) {
    __db.beginTransaction();
    try {
      super.insertAndUpdatePhoneBookProfiles(onlyAddContacts,onlyUpdateProfiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited creation from a contact inside one transaction, so a failure leaves no
   * partly created profile behind.
   */
  @Override
  public void createProfileFromContact(final LocalContact localContact) {
    __db.beginTransaction();
    try {
      super.createProfileFromContact(localContact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Builds one ProfileEntity from the cursor's current row without moving the cursor. Columns are
   * looked up again for each row and may be missing, which suits queries of any shape built by
   * callers.
   */
  private ProfileEntity __entityCursorConverter_meLordedexCoreUtilsDataModelsDbProfileProfileEntity(
      final Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfIdProfile = cursor.getColumnIndex("idProfile");
    final int _cursorIndexOfUid = cursor.getColumnIndex("uid");
    final int _cursorIndexOfIsLordedex = cursor.getColumnIndex("isLordedex");
    final int _cursorIndexOfFirstName = cursor.getColumnIndex("firstName");
    final int _cursorIndexOfLastName = cursor.getColumnIndex("lastName");
    final int _cursorIndexOfNickname = cursor.getColumnIndex("nickname");
    final int _cursorIndexOfPhoneBookId = cursor.getColumnIndex("phoneBookId");
    final int _cursorIndexOfPhoneBookFirstName = cursor.getColumnIndex("phoneBookFirstName");
    final int _cursorIndexOfPhoneBookLastName = cursor.getColumnIndex("phoneBookLastName");
    final int _cursorIndexOfAvatarPath = cursor.getColumnIndex("avatarPath");
    final int _cursorIndexOfAvatarFileId = cursor.getColumnIndex("avatarFileId");
    final int _cursorIndexOfIsStranger = cursor.getColumnIndex("isStranger");
    final int _cursorIndexOfLastOnlineTS = cursor.getColumnIndex("lastOnlineTS");
    final int _cursorIndexOfIsTyping = cursor.getColumnIndex("isTyping");
    final int _cursorIndexOfIsBlocked = cursor.getColumnIndex("isBlocked");
    final ProfileEntity _profileEntity;
    final String _tmpIdProfile;
    if (_cursorIndexOfIdProfile == -1) {
      _tmpIdProfile = null;
    } else {
      _tmpIdProfile = cursor.getString(_cursorIndexOfIdProfile);
    }
    final String _tmpUid;
    if (_cursorIndexOfUid == -1) {
      _tmpUid = null;
    } else {
      _tmpUid = cursor.getString(_cursorIndexOfUid);
    }
    final boolean _tmpIsLordedex;
    final int _tmp;
    if (_cursorIndexOfIsLordedex == -1) {
      _tmp = 0;
    } else {
      _tmp = cursor.getInt(_cursorIndexOfIsLordedex);
    }
    _tmpIsLordedex = _tmp != 0;
    final String _tmpFirstName;
    if (_cursorIndexOfFirstName == -1) {
      _tmpFirstName = null;
    } else {
      _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
    }
    final String _tmpLastName;
    if (_cursorIndexOfLastName == -1) {
      _tmpLastName = null;
    } else {
      _tmpLastName = cursor.getString(_cursorIndexOfLastName);
    }
    final String _tmpNickname;
    if (_cursorIndexOfNickname == -1) {
      _tmpNickname = null;
    } else {
      _tmpNickname = cursor.getString(_cursorIndexOfNickname);
    }
    final Long _tmpPhoneBookId;
    if (_cursorIndexOfPhoneBookId == -1) {
      _tmpPhoneBookId = null;
    } else {
      if (cursor.isNull(_cursorIndexOfPhoneBookId)) {
        _tmpPhoneBookId = null;
      } else {
        _tmpPhoneBookId = cursor.getLong(_cursorIndexOfPhoneBookId);
      }
    }
    final String _tmpPhoneBookFirstName;
    if (_cursorIndexOfPhoneBookFirstName == -1) {
      _tmpPhoneBookFirstName = null;
    } else {
      _tmpPhoneBookFirstName = cursor.getString(_cursorIndexOfPhoneBookFirstName);
    }
    final String _tmpPhoneBookLastName;
    if (_cursorIndexOfPhoneBookLastName == -1) {
      _tmpPhoneBookLastName = null;
    } else {
      _tmpPhoneBookLastName = cursor.getString(_cursorIndexOfPhoneBookLastName);
    }
    final String _tmpAvatarPath;
    if (_cursorIndexOfAvatarPath == -1) {
      _tmpAvatarPath = null;
    } else {
      _tmpAvatarPath = cursor.getString(_cursorIndexOfAvatarPath);
    }
    final String _tmpAvatarFileId;
    if (_cursorIndexOfAvatarFileId == -1) {
      _tmpAvatarFileId = null;
    } else {
      _tmpAvatarFileId = cursor.getString(_cursorIndexOfAvatarFileId);
    }
    final boolean _tmpIsStranger;
    final int _tmp_1;
    if (_cursorIndexOfIsStranger == -1) {
      _tmp_1 = 0;
    } else {
      _tmp_1 = cursor.getInt(_cursorIndexOfIsStranger);
    }
    _tmpIsStranger = _tmp_1 != 0;
    final long _tmpLastOnlineTS;
    if (_cursorIndexOfLastOnlineTS == -1) {
      _tmpLastOnlineTS = 0;
    } else {
      _tmpLastOnlineTS = cursor.getLong(_cursorIndexOfLastOnlineTS);
    }
    final boolean _tmpIsTyping;
    final int _tmp_2;
    if (_cursorIndexOfIsTyping == -1) {
      _tmp_2 = 0;
    } else {
      _tmp_2 = cursor.getInt(_cursorIndexOfIsTyping);
    }
    _tmpIsTyping = _tmp_2 != 0;
    final int _tmpIsBlocked;
    if (_cursorIndexOfIsBlocked == -1) {
      _tmpIsBlocked = 0;
    } else {
      _tmpIsBlocked = cursor.getInt(_cursorIndexOfIsBlocked);
    }
    _profileEntity = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked);
    // id keeps its default when the query did not select it.
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_cursorIndexOfId);
      _profileEntity.setId(_tmpId);
    }
    return _profileEntity;
  }
}
