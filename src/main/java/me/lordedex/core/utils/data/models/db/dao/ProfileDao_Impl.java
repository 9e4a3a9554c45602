/*
 * Stores and reads profile rows, their phone numbers and their attached files in SQLite through
 * Room. The constructor sets up every insert, update and delete statement once. Write methods take
 * one of those statements, bind their arguments and run it in a transaction on Room's coroutine
 * executor. Read methods bind a pooled query and turn each cursor row into an entity. Methods that
 * return Profile read the profile rows first, collect their id keys, load numbers and files for
 * all keys in batches, then pair each row with its lists. Several composite writes run inherited
 * logic inside a single transaction.
 */
package me.lordedex.core.utils.data.models.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import contacts.MobileContact;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel;
import me.lordedex.core.utils.data.models.db.message.FileEntity;
import me.lordedex.core.utils.data.models.db.profile.NumberEntity;
import me.lordedex.core.utils.data.models.db.profile.Profile;
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity;
import me.lordedex.core.utils.data.models.db.profile.ShortProfile;
import me.lordedex.core.utils.data.models.db.profile.UpdateAvatarData;

import kotlin.Unit;

/**
 * Implements the queries declared in ProfileDao against one RoomDatabase. Every adapter and shared
 * statement below is bound to that database when the object is built and reused by every later
 * call. Beyond these, the object keeps no state between calls, so one instance can serve many
 * coroutines; Room serialises the statements themselves.
 */
public final class ProfileDao_Impl extends ProfileDao {
  /**
   * The database that every adapter, shared statement, ad hoc query and explicit transaction in
   * this class runs against. beginTransaction, setTransactionSuccessful and endTransaction are
   * always called on it in that order, with endTransaction in a finally block. Without
   * setTransactionSuccessful the work rolls back.
   */
  private final RoomDatabase __db;

  /**
   * Profile insert with the IGNORE conflict clause, used only by insertIgnore. When a row would
   * break a uniqueness constraint of the profiles table, SQLite leaves the existing row as it is
   * and no id is produced, so insertAndReturnId reports -1 instead of a row id.
   */
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity;

  /**
   * FileEntity insert with the REPLACE conflict clause, used only by insertOrReplace(FileEntity).
   * A row that conflicts with a unique key of the files table is deleted and the new values are
   * written in its place, so no merge of old and new columns takes place.
   */
  private final EntityInsertionAdapter<FileEntity> __insertionAdapterOfFileEntity;

  /**
   * The _1 suffix only tells this from the IGNORE adapter above; this one writes profiles with
   * REPLACE and backs insert. On a conflict the existing row is deleted first and the new row is
   * written, so the call returns the id of the row it wrote rather than -1.
   */
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity_1;

  /**
   * Numbers insert with REPLACE, shared by the single-entity and list overloads of insertOrReplace
   * for numbers. A number row that clashes with an existing unique key replaces that row outright.
   */
  private final EntityInsertionAdapter<NumberEntity> __insertionAdapterOfNumberEntity;

  /**
   * Numbers insert with IGNORE, used by insertAllInternal. In a batch, each conflicting number is
   * skipped on its own while the rest of the list is still written, all inside the one transaction
   * that method opens.
   */
  private final EntityInsertionAdapter<NumberEntity> __insertionAdapterOfNumberEntity_1;

  /**
   * Deletes profiles by the numeric id column alone. Any other values in the entity passed to it,
   * including idProfile and uid, play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<ProfileEntity> __deletionAdapterOfProfileEntity;

  /**
   * Rewrites every profile column of the row whose id equals the entity's id. The OR REPLACE
   * clause means that if the new values clash with a unique constraint on another row, SQLite
   * deletes that other row so the update can go through.
   */
  private final EntityDeletionOrUpdateAdapter<ProfileEntity> __updateAdapterOfProfileEntity;

  /**
   * Each SharedSQLiteStatement field below wraps one UPDATE with fixed SQL. acquire hands out the
   * compiled statement and release returns it for the next caller. Every method here acquires
   * before opening its transaction and releases in the finally block after endTransaction, so the
   * statement is handed back even when execution throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetUserPinngledById;

  /**
   * Rewrites the idProfile text key itself rather than any other column. After it runs, every
   * idProfile-based method in this class (typing, names, avatar, blocked state, contact flag)
   * finds the row only under the new value; lookups by the old one match nothing.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserIdWithServerId;

  /**
   * Sets the typing column of the row found by idProfile. The value is an int and is stored as
   * given; readers treat any nonzero value as true.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetProfileTyping;

  /**
   * Writes lastOnlineTS as the long the caller passes. No conversion or unit check happens here,
   * so readers get back exactly that number.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetLastOnlineTSById;

  /**
   * The three single-name statements that follow (first name, last name, nickname) each change one
   * column and leave the other two as they were, unlike the credentials statement further down,
   * which writes all three.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileFirstName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileLastName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileNickname;

  /**
   * Avatar update that writes only avatarPath and keeps avatarFileId unchanged. It backs the
   * two-argument overload of updateAvatarById.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvatarById;

  /**
   * Avatar update that writes avatarPath and avatarFileId together. It backs the three-argument
   * overload, so path and file id cannot drift apart through this call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAvatarById_1;

  /**
   * Writes nickname, firstName and lastName in one statement. Any argument passed as null becomes
   * NULL in the row instead of keeping the old value.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProfileCredentialsNullable;

  /**
   * Stores an int in isBlocked rather than a 0/1 flag. The blocked-list queries further down match
   * only rows where that column equals exactly 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetProfileBlockedState;

  /**
   * The UPDATE behind this field has no WHERE clause, so running it resets isBlocked to 0 on every
   * profile row at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearBlockedList;

  /**
   * Sets isInMyContactList from a boolean bound as 1 or 0 on the row whose idProfile matches.
   */
  private final SharedSQLiteStatement __preparedStmtOfAddToContacts;

  /**
   * Builds every adapter and shared statement up front. Each one only supplies SQL text and, for
   * adapters, the code that binds an entity. Room compiles the SQL when a statement is first
   * acquired, so building this object runs no database work.
   */
  public ProfileDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfileEntity = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes in bind below: 1 is idProfile, 16 is
        // isInMyContactList and 17 is id. nullif(?, 0) sends an id of 0 as NULL and writes any
        // other id as given. For example, an entity with id 0 inserts NULL, while id 42 inserts
        // 42.
        return "INSERT OR IGNORE INTO `profiles` (`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`,`isInMyContactList`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProfileEntity entity) {
        // Each nullable String or Long field binds SQL NULL when absent and its value otherwise.
        // The bind indexes must match the column list in createQuery exactly; moving one column
        // without its index would store values in the wrong columns.
        if (entity.getIdProfile() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdProfile());
        }
        if (entity.getUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUid());
        }
        // Boolean fields are stored as 1 or 0. Every reader in this class turns them back with "!=
        // 0", so a stored 2 would also read as true.
        final int _tmp = entity.isLordedex() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        if (entity.getNickname() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNickname());
        }
        if (entity.getPhoneBookId() == null) {
          statement.bindNull(7);
        } else {
          // phoneBookId is a nullable Long. It is unboxed into bindLong only after the null check,
          // so a missing phone-book link is stored as NULL rather than 0.
          statement.bindLong(7, entity.getPhoneBookId());
        }
        if (entity.getPhoneBookFirstName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPhoneBookFirstName());
        }
        if (entity.getPhoneBookLastName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPhoneBookLastName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAvatarPath());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAvatarFileId());
        }
        final int _tmp_1 = entity.isStranger() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        // lastOnlineTS is a primitive long and always bound. A profile that was never online is
        // stored with whatever default value the entity carries, not NULL.
        statement.bindLong(13, entity.getLastOnlineTS());
        final int _tmp_2 = entity.isTyping() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        // isBlocked is an int and is bound as is, not folded to 0/1. A value such as 2 is stored
        // as 2, which the blocked-list queries matching "= 1" will not count.
        statement.bindLong(15, entity.isBlocked());
        final int _tmp_3 = entity.isInMyContactList() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // The entity's id goes into the nullif placeholder. This is what lets a new, unsaved
        // profile with id 0 be written as NULL.
        statement.bindLong(17, entity.getId());
      }
    };
    this.__insertionAdapterOfFileEntity = new EntityInsertionAdapter<FileEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns with no nullif on any of them, so fileId and every other value are
        // written exactly as supplied. REPLACE means a file whose key already exists is
        // overwritten in full.
        return "INSERT OR REPLACE INTO `files` (`fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final FileEntity entity) {
        // Nullable text fields bind NULL when missing. The fourteen indexes follow the column list
        // above: 1 is fileId and 14 is canBeRemoved.
        if (entity.getFileId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getFileId());
        }
        if (entity.getFileType() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileType());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFileName());
        }
        // fileSize is a primitive long and is always bound, so a file with no size recorded is
        // stored as the entity's default number, not NULL.
        statement.bindLong(4, entity.getFileSize());
        if (entity.getMsgId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMsgId());
        }
        if (entity.getOwnerFileId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getOwnerFileId());
        }
        if (entity.getFileRemotePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getFileRemotePath());
        }
        if (entity.getFileLocalPath() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getFileLocalPath());
        }
        if (entity.getPreviewBase64() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPreviewBase64());
        }
        // isDownloaded is stored as 1 or 0. The relation reader near the end of the class turns
        // any nonzero value back into true.
        final int _tmp = entity.isDownloaded() ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.getChatWith() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getChatWith());
        }
        // msgType and tsCreation are primitive numbers bound as is. No mapping of msgType values
        // happens here.
        statement.bindLong(12, entity.getMsgType());
        statement.bindLong(13, entity.getTsCreation());
        // canBeRemoved goes into the last placeholder as 1 or 0.
        final int _tmp_1 = entity.getCanBeRemoved() ? 1 : 0;
        statement.bindLong(14, _tmp_1);
      }
    };
    // Binds exactly like the IGNORE adapter above; only the conflict clause in the SQL differs.
    // Any column added to profiles has to be added to this bind, the IGNORE bind and the update
    // bind together, or the three writes would store different sets of columns.
    this.__insertionAdapterOfProfileEntity_1 = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE variant of the profile insert with the same seventeen placeholders and nullif on
        // id as the IGNORE variant.
        return "INSERT OR REPLACE INTO `profiles` (`idProfile`,`uid`,`isLordedex`,`firstName`,`lastName`,`nickname`,`phoneBookId`,`phoneBookFirstName`,`phoneBookLastName`,`avatarPath`,`avatarFileId`,`isStranger`,`lastOnlineTS`,`isTyping`,`isBlocked`,`isInMyContactList`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProfileEntity entity) {
        // Same null handling and index order as the IGNORE bind: 1 is idProfile through 17 is id.
        if (entity.getIdProfile() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdProfile());
        }
        if (entity.getUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUid());
        }
        final int _tmp = entity.isLordedex() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        if (entity.getNickname() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNickname());
        }
        if (entity.getPhoneBookId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPhoneBookId());
        }
        if (entity.getPhoneBookFirstName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPhoneBookFirstName());
        }
        if (entity.getPhoneBookLastName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPhoneBookLastName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAvatarPath());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAvatarFileId());
        }
        final int _tmp_1 = entity.isStranger() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        statement.bindLong(13, entity.getLastOnlineTS());
        final int _tmp_2 = entity.isTyping() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        // isBlocked again goes through as a raw int, matching the IGNORE adapter.
        statement.bindLong(15, entity.isBlocked());
        final int _tmp_3 = entity.isInMyContactList() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // An id of 0 becomes NULL through nullif in the SQL above.
        statement.bindLong(17, entity.getId());
      }
    };
    this.__insertionAdapterOfNumberEntity = new EntityInsertionAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        // Three columns: numberE164, profileId and id. nullif turns an id of 0 into NULL, so a new
        // number row with id 0 is not written with a literal 0 key.
        return "INSERT OR REPLACE INTO `numbers` (`numberE164`,`profileId`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final NumberEntity entity) {
        // A missing number string binds NULL; the profile link and id are primitives and always
        // bound.
        if (entity.getNumberE164() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getNumberE164());
        }
        // profileId is a primitive long, so every number row links to some numeric value, even if
        // the caller left it at 0.
        statement.bindLong(2, entity.getProfileId());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__insertionAdapterOfNumberEntity_1 = new EntityInsertionAdapter<NumberEntity>(__db) {
      @Override
      public String createQuery() {
        // IGNORE variant of the numbers insert, with the same three placeholders and nullif on id
        // as the REPLACE variant.
        return "INSERT OR IGNORE INTO `numbers` (`numberE164`,`profileId`,`id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final NumberEntity entity) {
        // Same binding as the REPLACE numbers adapter, so both stay in step when the numbers
        // columns change.
        if (entity.getNumberE164() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getNumberE164());
        }
        statement.bindLong(2, entity.getProfileId());
        statement.bindLong(3, entity.getId());
      }
    };
    this.__deletionAdapterOfProfileEntity = new EntityDeletionOrUpdateAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the numeric id only. If no row has that id, the statement affects
        // nothing and raises no error.
        return "DELETE FROM `profiles` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProfileEntity entity) {
        // Only the id is bound; every other field of the entity is ignored by this delete.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfProfileEntity = new EntityDeletionOrUpdateAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders: seventeen SET values followed by the id in the WHERE clause. The
        // id column is also listed under SET, so the row keeps the same id as long as both are
        // bound from the same getter.
        return "UPDATE OR REPLACE `profiles` SET `idProfile` = ?,`uid` = ?,`isLordedex` = ?,`firstName` = ?,`lastName` = ?,`nickname` = ?,`phoneBookId` = ?,`phoneBookFirstName` = ?,`phoneBookLastName` = ?,`avatarPath` = ?,`avatarFileId` = ?,`isStranger` = ?,`lastOnlineTS` = ?,`isTyping` = ?,`isBlocked` = ?,`isInMyContactList` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ProfileEntity entity) {
        // Bind order mirrors the insert adapters for indexes 1 to 17; index 18 is the WHERE key.
        if (entity.getIdProfile() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getIdProfile());
        }
        if (entity.getUid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUid());
        }
        final int _tmp = entity.isLordedex() ? 1 : 0;
        statement.bindLong(3, _tmp);
        if (entity.getFirstName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getLastName());
        }
        if (entity.getNickname() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNickname());
        }
        if (entity.getPhoneBookId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getPhoneBookId());
        }
        if (entity.getPhoneBookFirstName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getPhoneBookFirstName());
        }
        if (entity.getPhoneBookLastName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getPhoneBookLastName());
        }
        if (entity.getAvatarPath() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAvatarPath());
        }
        if (entity.getAvatarFileId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getAvatarFileId());
        }
        final int _tmp_1 = entity.isStranger() ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        statement.bindLong(13, entity.getLastOnlineTS());
        final int _tmp_2 = entity.isTyping() ? 1 : 0;
        statement.bindLong(14, _tmp_2);
        statement.bindLong(15, entity.isBlocked());
        final int _tmp_3 = entity.isInMyContactList() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        // Index 17 sets id and index 18 selects the row; both read entity.getId(). For an entity
        // with id 42 this runs SET ... id = 42 WHERE id = 42, so the key stays 42.
        statement.bindLong(17, entity.getId());
        statement.bindLong(18, entity.getId());
      }
    };
    this.__preparedStmtOfSetUserPinngledById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only ever sets isLordedex to 1 on the row whose text key idProfile matches; the numeric
        // id is not used.
        final String _query = "UPDATE profiles SET isLordedex = 1 WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserIdWithServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new idProfile and the second is the current one, so
        // callers' arguments are bound in reverse order of the method's (from, to) parameters.
        final String _query = "UPDATE profiles SET idProfile = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetProfileTyping = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value placeholder comes first and the idProfile key second, the same shape as the
        // other single-column updates below.
        final String _query = "UPDATE profiles SET isTyping = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetLastOnlineTSById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stores the timestamp the caller passes; no clock is read here.
        final String _query = "UPDATE profiles SET lastOnlineTS = ? WHERE idProfile = ?";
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
    this.__preparedStmtOfUpdateAvatarById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Leaves avatarFileId untouched, so a previously stored file id survives a path-only
        // update.
        final String _query = "UPDATE profiles SET avatarPath = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAvatarById_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are path, file id, then idProfile, which is not the order of the Java
        // parameters of the overload that uses it.
        final String _query = "UPDATE profiles SET avatarPath = ?, avatarFileId = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProfileCredentialsNullable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra line breaks and spaces in this text are ignored by SQLite. All three name
        // columns are set together, so a null argument clears that column.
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
        // The first placeholder takes an int state value and the second the idProfile key.
        final String _query = "UPDATE profiles SET isBlocked = ? WHERE idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearBlockedList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No placeholders and no WHERE: every row in profiles gets isBlocked = 0, whatever its
        // previous value.
        final String _query = "UPDATE profiles SET isBlocked = 0";
        return _query;
      }
    };
    this.__preparedStmtOfAddToContacts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Stores 1 or 0, converted from the boolean in addToContacts.
        final String _query = "UPDATE profiles SET isInMyContactList = ? WHERE idProfile = ?";
        return _query;
      }
    };
  }

  /**
   * Reports an empty list of type converters. Every column in this class is read and written with
   * plain cursor getters and bind calls, so none are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts or replaces one profile and resumes the caller with the row id. CoroutinesRoom.execute
   * with true runs the callable on Room's transaction executor. If insertAndReturnId throws,
   * setTransactionSuccessful is skipped and endTransaction in the finally block rolls back.
   */
  @Override
  public Object insert(final ProfileEntity profileEntity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the REPLACE adapter: when the new row conflicts with an existing one, that row is
          // deleted and the returned id belongs to the newly written row.
          final Long _result = __insertionAdapterOfProfileEntity_1.insertAndReturnId(profileEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts a profile only when it does not conflict with an existing row. The resumed value is
   * the new row id, or -1 when SQLite ignored the insert because of a conflict.
   */
  @Override
  public Object insertIgnore(final ProfileEntity entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the IGNORE adapter; an existing conflicting row keeps all its columns unchanged.
          final Long _result = __insertionAdapterOfProfileEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Writes a whole list of numbers in one transaction with the IGNORE clause. Each conflicting row
   * is skipped on its own and the others are still inserted; an exception from any row rolls back
   * the whole batch. An empty list commits an empty transaction.
   */
  @Override
  public Object insertAllInternal(final List<NumberEntity> numbers,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert(List) loops over the list with the same compiled statement, so the batch costs
          // one statement preparation instead of one per number.
          __insertionAdapterOfNumberEntity_1.insert(numbers);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts or replaces one number and resumes the caller with its row id. A conflicting existing
   * row is removed first, as the REPLACE clause requires.
   */
  @Override
  public Object insertOrReplace(final NumberEntity numberEntity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfNumberEntity.insertAndReturnId(numberEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * List form of the REPLACE numbers insert. Every number goes into one transaction, so a failure
   * part-way leaves none of them written.
   */
  @Override
  public Object insertOrReplace(final List<NumberEntity> numberEntities,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfNumberEntity.insert(numberEntities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts or replaces one FileEntity and resumes the caller with the row id. It goes through the
   * files adapter even though this class mainly deals with profiles.
   */
  @Override
  public Object insertOrReplace(final FileEntity fileEntity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfFileEntity.insertAndReturnId(fileEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes the profile whose numeric id equals the entity's id inside a transaction. The count
   * that handle returns is dropped, so the caller cannot tell whether a row existed.
   */
  @Override
  public Object removeProfile(final ProfileEntity profileEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfProfileEntity.handle(profileEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Writes every column of the entity onto the row with the same id. If no row has that id,
   * nothing changes and no error is raised, because UPDATE only touches existing rows.
   */
  @Override
  public Object update(final ProfileEntity entity, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfProfileEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Sets isLordedex to 1 for one idProfile. The statement is acquired and bound before the
   * transaction opens. A null id binds NULL, and "idProfile = NULL" is never true in SQL, so no
   * row changes.
   */
  @Override
  public Object setUserPinngledById(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserPinngledById.acquire();
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, id);
        }
        __db.beginTransaction();
        try {
          // The number of affected rows is ignored; zero matches is not treated as a failure.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction in the same finally block, so the shared statement
          // is returned even if executeUpdateDelete threw.
          __preparedStmtOfSetUserPinngledById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Renames a profile's text key from "from" to "to". For example, from "a1" and to "b2" runs SET
   * idProfile = 'b2' WHERE idProfile = 'a1'. Only the profiles row changes here; any other table
   * holding the old text is not touched by this statement.
   */
  @Override
  public Object updateUserIdWithServerId(final String from, final String to,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserIdWithServerId.acquire();
        int _argIndex = 1;
        // "to" fills placeholder 1 (the new value) and "from" fills placeholder 2 (the WHERE key),
        // the reverse of the parameter order.
        if (to == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, to);
        }
        _argIndex = 2;
        if (from == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, from);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateUserIdWithServerId.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Stores the typing state as the raw int given. Readers turn it into a boolean with "!= 0", so 1
   * and 5 both read back as typing and only 0 reads as not typing.
   */
  @Override
  public Object setProfileTyping(final String idString, final int typing,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetProfileTyping.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, typing);
        _argIndex = 2;
        if (idString == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, idString);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetProfileTyping.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Stores timeMillis unchanged in lastOnlineTS for the row with the given idProfile. A null
   * idProfile matches no row.
   */
  @Override
  public Object setLastOnlineTSById(final String idProfile, final long timeMillis,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastOnlineTSById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeMillis);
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
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetLastOnlineTSById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Changes only firstName. A null name clears the column, because null binds SQL NULL instead of
   * leaving the old value.
   */
  @Override
  public Object updateProfileFirstName(final String idProfile, final String firstName,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProfileFirstName.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Changes only lastName, with the same null handling: null clears the stored value.
   */
  @Override
  public Object updateProfileLastName(final String idProfile, final String lastName,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProfileLastName.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Changes only nickname. A null idProfile matches no row, so the call does nothing.
   */
  @Override
  public Object updateProfileNickname(final String idProfile, final String nickname,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProfileNickname.acquire();
        int _argIndex = 1;
        if (nickname == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, nickname);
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
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProfileNickname.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets only avatarPath and resumes the caller with the number of rows changed, taken from
   * executeUpdateDelete: 0 when no profile has that idProfile, otherwise one per matching row.
   */
  @Override
  public Object updateAvatarById(final String absolutePath, final String profileId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatarById.acquire();
        int _argIndex = 1;
        if (absolutePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 2;
        if (profileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, profileId);
        }
        __db.beginTransaction();
        try {
          // This is the only kind of single-column update here that returns its affected-row
          // count, which lets callers tell a missed profile apart from a successful update.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateAvatarById.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Sets avatarPath and avatarFileId together and returns the affected-row count. Note the bind
   * order: path at index 1, fileId at index 2, profileId at index 3, while the parameters arrive
   * as path, profileId, fileId.
   */
  @Override
  public Object updateAvatarById(final String absolutePath, final String profileId, final String fileId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAvatarById_1.acquire();
        int _argIndex = 1;
        if (absolutePath == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, absolutePath);
        }
        _argIndex = 2;
        // fileId is bound second to match the "avatarFileId = ?" placeholder, not the parameter
        // order.
        if (fileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fileId);
        }
        _argIndex = 3;
        if (profileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, profileId);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateAvatarById_1.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Overwrites nickname, firstName and lastName in one statement. Each null argument writes NULL,
   * so passing only a nickname clears both names. The SQL order is nickname, firstName, lastName,
   * then idProfile, while profileId is the first Java parameter.
   */
  @Override
  public Object updateProfileCredentialsNullable(final String profileId, final String nickname,
      final String firstName, final String lastName, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
        if (profileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProfileCredentialsNullable.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Stores an int state in isBlocked. Only rows holding exactly 1 are returned by
   * getBlockedProfilesFlow and counted by getBlockedCount, so any other nonzero value is stored
   * but not listed there.
   */
  @Override
  public Object setProfileBlockedState(final String profileId, final int blockedStateOrdinal,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetProfileBlockedState.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, blockedStateOrdinal);
        _argIndex = 2;
        if (profileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetProfileBlockedState.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Resets isBlocked to 0 on every profile in one transaction. There are no arguments to bind, so
   * the statement runs straight after acquire.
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
   * Sets isInMyContactList to 1 when addToContacts is true and to 0 otherwise, on the row with the
   * given idProfile.
   */
  @Override
  public Object addToContacts(final String profileId, final boolean addToContacts,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAddToContacts.acquire();
        int _argIndex = 1;
        final int _tmp = addToContacts ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (profileId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, profileId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfAddToContacts.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that runs the caller's raw query and maps each row with the cursor converter at
   * the end of the class. The converter treats missing columns as null or default, so a query that
   * selects only some profile columns still works. The Flow runs the query again whenever Room
   * reports a change to the profiles table.
   */
  @Override
  public Flow<List<ProfileEntity>> getAllProfileEntities(SimpleSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    return CoroutinesRoom.createFlow(__db, false, new String[]{"profiles"},
        new Callable<List<ProfileEntity>>() {
          @Override
          public List<ProfileEntity> call() throws Exception {
            // The caller's query is used as is; unlike the pooled RoomSQLiteQuery objects
            // elsewhere, it is never released here.
            final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
            try {
              // The list is sized from the cursor's row count so it does not grow while filling.
              final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final ProfileEntity _item = __entityCursorConverter_meLordedexCoreUtilsDataModelsDbProfileProfileEntity(_cursor);
                _result.add(_item);
              }
              return _result;
            } finally {
              // The cursor is closed after each emission. Every new emission opens a fresh one
              // from the same query object.
              _cursor.close();
            }
          }
        });
  }

  /**
   * Returns a Flow of profiles whose idProfile, firstName or lastName matches the given LIKE
   * pattern, with numbers and files attached. The caller supplies any wildcards: "%an%" matches
   * "Anna" and "Dan", while a plain "anna" acts as a case-insensitive exact match for ASCII
   * letters. GROUP BY idProfile returns one row per distinct key.
   */
  @Override
  public Flow<List<Profile>> getProfileByNameOrProfileId(final String query) {
    final String _sql = "SELECT * FROM profiles WHERE idProfile LIKE ? OR firstName LIKE ? OR lastName LIKE ? GROUP BY idProfile";
    // The same string is bound to all three placeholders. A null query binds NULL three times, and
    // "LIKE NULL" never matches, so the Flow then emits empty lists.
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
    // Room watches numbers, files and profiles, so a change to any of them runs this query again.
    // The true flag runs the callable in a transaction, because it reads profiles and then their
    // relations and they need to come from one snapshot.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"numbers","files","profiles"},
        new Callable<List<Profile>>() {
          @Override
          public List<Profile> call() throws Exception {
            __db.beginTransaction();
            try {
              // This query may return a copy of the rows held in memory; the method walks the rows
              // twice, once to collect keys and once to build results.
              final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
              try {
                // The OrThrow lookups make a missing profiles column fail at once with an
                // exception instead of reading wrong data.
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
                final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                // Numbers are keyed by the numeric id as a long, while files are keyed by the same
                // id read as text. Both maps start with empty lists and are filled by the relation
                // fetches before the second pass.
                final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
                final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
                while (_cursor.moveToNext()) {
                  final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                  // Several rows with the same id share one list, because a list is created only
                  // when the key is not yet in the map.
                  ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
                  if (_tmpNumberCollection == null) {
                    _tmpNumberCollection = new ArrayList<NumberEntity>();
                    _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
                  }
                  // getString on the integer id column returns its decimal text, so id 42 becomes
                  // the key "42". That text is what the files fetch compares against files.msgId.
                  final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                  ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
                  if (_tmpFileCollection == null) {
                    _tmpFileCollection = new ArrayList<FileEntity>();
                    _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
                  }
                }
                // Moves the cursor back before the first row so that the second moveToNext loop
                // starts again at row one.
                _cursor.moveToPosition(-1);
                // Both fetches fill the lists already stored in the maps, so the second pass only
                // has to look them up by key. Each fetch runs its own query inside this
                // transaction.
                __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
                __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
                // One Profile is produced per cursor row, so the final list has exactly as many
                // entries as the query returned rows.
                final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                  final ProfileEntity _tmpProfile;
                  // The embedded ProfileEntity is null only when every one of its seventeen
                  // columns is NULL in this row; any single non-null column produces an entity.
                  if (!(_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId))) {
                    final String _tmpIdProfile;
                    if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                      _tmpIdProfile = null;
                    } else {
                      _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                    }
                    final String _tmpUid;
                    if (_cursor.isNull(_cursorIndexOfUid)) {
                      _tmpUid = null;
                    } else {
                      _tmpUid = _cursor.getString(_cursorIndexOfUid);
                    }
                    final boolean _tmpIsLordedex;
                    final int _tmp;
                    // Android cursors return 0 from getInt for a NULL cell, so a NULL flag reads
                    // as false here.
                    _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                    _tmpIsLordedex = _tmp != 0;
                    final String _tmpFirstName;
                    if (_cursor.isNull(_cursorIndexOfFirstName)) {
                      _tmpFirstName = null;
                    } else {
                      _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                    }
                    final String _tmpLastName;
                    if (_cursor.isNull(_cursorIndexOfLastName)) {
                      _tmpLastName = null;
                    } else {
                      _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                    }
                    final String _tmpNickname;
                    if (_cursor.isNull(_cursorIndexOfNickname)) {
                      _tmpNickname = null;
                    } else {
                      _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                    }
                    final Long _tmpPhoneBookId;
                    if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                      _tmpPhoneBookId = null;
                    } else {
                      _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                    }
                    final String _tmpPhoneBookFirstName;
                    if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                      _tmpPhoneBookFirstName = null;
                    } else {
                      _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                    }
                    final String _tmpPhoneBookLastName;
                    if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                      _tmpPhoneBookLastName = null;
                    } else {
                      _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                    }
                    final String _tmpAvatarPath;
                    if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                      _tmpAvatarPath = null;
                    } else {
                      _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                    }
                    final String _tmpAvatarFileId;
                    if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                      _tmpAvatarFileId = null;
                    } else {
                      _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                    }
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
                    // isBlocked is read back as the raw int, matching how it was written.
                    _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
                    final boolean _tmpIsInMyContactList;
                    final int _tmp_3;
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                    _tmpIsInMyContactList = _tmp_3 != 0;
                    _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                    // The id is not a constructor argument, so it is set afterwards from the same
                    // row.
                    _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
                  } else {
                    _tmpProfile = null;
                  }
                  ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
                  // The keys are read again from this row in the same way as in the first pass, so
                  // they find the lists the relation fetches filled.
                  final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                  _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
                  // An empty list is used when the key is missing, so Profile never receives a
                  // null list.
                  if (_tmpNumbersCollection_1 == null) {
                    _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
                  }
                  ArrayList<FileEntity> _tmpFilesCollection_1 = null;
                  final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
                  _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
                  if (_tmpFilesCollection_1 == null) {
                    _tmpFilesCollection_1 = new ArrayList<FileEntity>();
                  }
                  _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
                }
                // Marked successful only after every row was read. An exception from a relation
                // fetch or from mapping rolls back the read transaction and ends this emission
                // with that exception.
                __db.setTransactionSuccessful();
                return _result;
              } finally {
                _cursor.close();
              }
            } finally {
              __db.endTransaction();
            }
          }

          // The pooled query object stays bound for as long as the Flow can run it again, so it is
          // handed back to the pool only when this callable is garbage-collected.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  /**
   * Runs the caller's raw query as a Flow of profiles with their numbers and files. Column lookups
   * use getColumnIndex, which returns -1 for a column the query did not select. This method runs
   * without a transaction, so the profile read and the two relation reads are separate statements.
   */
  @Override
  public Flow<List<Profile>> getAllProfiles(SimpleSQLiteQuery query) {
    final SupportSQLiteQuery _internalQuery = query;
    return CoroutinesRoom.createFlow(__db, false, new String[]{"numbers","files","profiles"},
        new Callable<List<Profile>>() {
          @Override
          public List<Profile> call() throws Exception {
            // The true flag lets the query return a copy of the rows held in memory, as in the
            // other relation reads.
            final Cursor _cursor = DBUtil.query(__db, _internalQuery, true, null);
            try {
              // Unlike the fixed queries, a missing column here yields -1 instead of an exception;
              // the checks below treat -1 as if the value were NULL.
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
              final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndex(_cursor, "isInMyContactList");
              final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
              final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
              final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
              while (_cursor.moveToNext()) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                // Each key gets a list only the first time it appears; later rows with the same id
                // reuse it.
                if (_collectionNumbers.get(_tmpKey) == null) {
                  _collectionNumbers.put(_tmpKey, new ArrayList<NumberEntity>());
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
                if (_collectionFiles.get(_tmpKey_1) == null) {
                  _collectionFiles.put(_tmpKey_1, new ArrayList<FileEntity>());
                }
              }
              // Rewinds to before the first row so the mapping loop sees every row again after the
              // relations are loaded.
              _cursor.moveToPosition(-1);
              __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
              __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
              final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final ProfileEntity _tmpProfile;
                // A missing column (-1) counts the same as a NULL cell. When every profile column
                // is missing or NULL, the embedded entity is null.
                if (!((_cursorIndexOfIdProfile == -1 || _cursor.isNull(_cursorIndexOfIdProfile)) && (_cursorIndexOfUid == -1 || _cursor.isNull(_cursorIndexOfUid)) && (_cursorIndexOfIsLordedex == -1 || _cursor.isNull(_cursorIndexOfIsLordedex)) && (_cursorIndexOfFirstName == -1 || _cursor.isNull(_cursorIndexOfFirstName)) && (_cursorIndexOfLastName == -1 || _cursor.isNull(_cursorIndexOfLastName)) && (_cursorIndexOfNickname == -1 || _cursor.isNull(_cursorIndexOfNickname)) && (_cursorIndexOfPhoneBookId == -1 || _cursor.isNull(_cursorIndexOfPhoneBookId)) && (_cursorIndexOfPhoneBookFirstName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookFirstName)) && (_cursorIndexOfPhoneBookLastName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookLastName)) && (_cursorIndexOfAvatarPath == -1 || _cursor.isNull(_cursorIndexOfAvatarPath)) && (_cursorIndexOfAvatarFileId == -1 || _cursor.isNull(_cursorIndexOfAvatarFileId)) && (_cursorIndexOfIsStranger == -1 || _cursor.isNull(_cursorIndexOfIsStranger)) && (_cursorIndexOfLastOnlineTS == -1 || _cursor.isNull(_cursorIndexOfLastOnlineTS)) && (_cursorIndexOfIsTyping == -1 || _cursor.isNull(_cursorIndexOfIsTyping)) && (_cursorIndexOfIsBlocked == -1 || _cursor.isNull(_cursorIndexOfIsBlocked)) && (_cursorIndexOfIsInMyContactList == -1 || _cursor.isNull(_cursorIndexOfIsInMyContactList)) && (_cursorIndexOfId == -1 || _cursor.isNull(_cursorIndexOfId)))) {
                  final String _tmpIdProfile;
                  if (_cursorIndexOfIdProfile == -1 || _cursor.isNull(_cursorIndexOfIdProfile)) {
                    _tmpIdProfile = null;
                  } else {
                    _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                  }
                  final String _tmpUid;
                  if (_cursorIndexOfUid == -1 || _cursor.isNull(_cursorIndexOfUid)) {
                    _tmpUid = null;
                  } else {
                    _tmpUid = _cursor.getString(_cursorIndexOfUid);
                  }
                  final boolean _tmpIsLordedex;
                  final int _tmp;
                  // When the caller's query leaves out isLordedex, the flag defaults to false.
                  // isStranger, isTyping and isInMyContactList below follow the same rule.
                  if (_cursorIndexOfIsLordedex == -1) {
                    _tmpIsLordedex = false;
                  } else {
                    _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                    _tmpIsLordedex = _tmp != 0;
                  }
                  final String _tmpFirstName;
                  if (_cursorIndexOfFirstName == -1 || _cursor.isNull(_cursorIndexOfFirstName)) {
                    _tmpFirstName = null;
                  } else {
                    _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                  }
                  final String _tmpLastName;
                  if (_cursorIndexOfLastName == -1 || _cursor.isNull(_cursorIndexOfLastName)) {
                    _tmpLastName = null;
                  } else {
                    _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                  }
                  final String _tmpNickname;
                  if (_cursorIndexOfNickname == -1 || _cursor.isNull(_cursorIndexOfNickname)) {
                    _tmpNickname = null;
                  } else {
                    _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                  }
                  final Long _tmpPhoneBookId;
                  if (_cursorIndexOfPhoneBookId == -1 || _cursor.isNull(_cursorIndexOfPhoneBookId)) {
                    _tmpPhoneBookId = null;
                  } else {
                    _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                  }
                  final String _tmpPhoneBookFirstName;
                  if (_cursorIndexOfPhoneBookFirstName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                    _tmpPhoneBookFirstName = null;
                  } else {
                    _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                  }
                  final String _tmpPhoneBookLastName;
                  if (_cursorIndexOfPhoneBookLastName == -1 || _cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                    _tmpPhoneBookLastName = null;
                  } else {
                    _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                  }
                  final String _tmpAvatarPath;
                  if (_cursorIndexOfAvatarPath == -1 || _cursor.isNull(_cursorIndexOfAvatarPath)) {
                    _tmpAvatarPath = null;
                  } else {
                    _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                  }
                  final String _tmpAvatarFileId;
                  if (_cursorIndexOfAvatarFileId == -1 || _cursor.isNull(_cursorIndexOfAvatarFileId)) {
                    _tmpAvatarFileId = null;
                  } else {
                    _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                  }
                  final boolean _tmpIsStranger;
                  final int _tmp_1;
                  if (_cursorIndexOfIsStranger == -1) {
                    _tmpIsStranger = false;
                  } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsStranger);
                    _tmpIsStranger = _tmp_1 != 0;
                  }
                  final long _tmpLastOnlineTS;
                  // lastOnlineTS falls back to 0 when the query left the column out, instead of
                  // throwing.
                  if (_cursorIndexOfLastOnlineTS == -1) {
                    _tmpLastOnlineTS = 0;
                  } else {
                    _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
                  }
                  final boolean _tmpIsTyping;
                  final int _tmp_2;
                  if (_cursorIndexOfIsTyping == -1) {
                    _tmpIsTyping = false;
                  } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsTyping);
                    _tmpIsTyping = _tmp_2 != 0;
                  }
                  final int _tmpIsBlocked;
                  // isBlocked falls back to 0 when the column is missing, so such profiles read as
                  // not blocked.
                  if (_cursorIndexOfIsBlocked == -1) {
                    _tmpIsBlocked = 0;
                  } else {
                    _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
                  }
                  final boolean _tmpIsInMyContactList;
                  final int _tmp_3;
                  if (_cursorIndexOfIsInMyContactList == -1) {
                    _tmpIsInMyContactList = false;
                  } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                    _tmpIsInMyContactList = _tmp_3 != 0;
                  }
                  _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                  // The id is set only when the query selected it; otherwise the entity keeps
                  // whatever id its constructor gives it.
                  if (_cursorIndexOfId != -1) {
                    _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
                  }
                } else {
                  _tmpProfile = null;
                }
                ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
                if (_tmpNumbersCollection_1 == null) {
                  _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
                }
                ArrayList<FileEntity> _tmpFilesCollection_1 = null;
                final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
                _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
                if (_tmpFilesCollection_1 == null) {
                  _tmpFilesCollection_1 = new ArrayList<FileEntity>();
                }
                _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
              }
              // No transaction is committed here because this method never opened one; the
              // callable just returns the list.
              return _result;
            } finally {
              _cursor.close();
            }
          }
        });
  }

  /**
   * Loads plain profile entities whose isLordedex equals the flag, sorted by firstName then
   * lastName, both descending. In SQLite NULL sorts lowest, so descending order puts profiles
   * without a first name last. For example, "Zoe", "Adam" and NULL come out as Zoe, Adam, NULL,
   * and two "Adam"s are ordered by lastName.
   */
  @Override
  public Object getAllProfileEntitiesSortFirstNameDescending(final boolean isLordedex,
      final Continuation<? super List<ProfileEntity>> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName DESC, lastName DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The flag is bound as 1 or 0. Only rows whose isLordedex holds exactly that value are
    // returned.
    final int _tmp = isLordedex ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // The cancellation signal lets Room stop the running query when the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means no transaction: one query, no relations, so no second read needs a
    // shared snapshot.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        // The rows are read once, so no copy of the rows is requested.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // The list is sized to the row count, and the loop adds one entity per row in the
          // database's sort order.
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProfileEntity _item;
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            // NULL or 0 reads as false here; any other stored number reads as true.
            _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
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
            final boolean _tmpIsInMyContactList;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
            _tmpIsInMyContactList = _tmp_3 != 0;
            _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
            // The id comes from the row and is set after construction, as in every reader here.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after this single use. Nothing keeps it afterwards,
          // unlike the Flow readers, which hold theirs until finalize.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Same filter as the descending variant, but sorted ascending by firstName then lastName. NULL
   * names sort lowest, so profiles without a first name come first. For example, NULL, "Adam" and
   * "Zoe" come out in that order.
   */
  @Override
  public Object getAllProfileEntitiesSortFirstNameAscending(final boolean isLordedex,
      final Continuation<? super List<ProfileEntity>> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName ASC, lastName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // true binds 1 and false binds 0, so only rows whose isLordedex is exactly that number are
    // returned.
    final int _tmp = isLordedex ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        // One pass over the cursor, so no copied cursor is requested.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProfileEntity _item;
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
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
            final boolean _tmpIsInMyContactList;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
            _tmpIsInMyContactList = _tmp_3 != 0;
            _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
            // The id is applied after construction from the same row.
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Loads full profiles with numbers and files for one isLordedex value, sorted by firstName
   * descending only. Unlike the entity variant, lastName does not break ties, so profiles with
   * equal first names come back in whatever order SQLite produces.
   */
  @Override
  public Object getAllProfilesSortFirstNameDescending(final boolean isLordedex,
      final Continuation<? super List<Profile>> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isLordedex ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The true flag makes Room run the callable on its transaction executor; the method itself
    // then brackets the work with begin and end calls.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        __db.beginTransaction();
        try {
          // The rows are read in two passes, one to collect keys and one to build results, so the
          // query may return a copy of the rows held in memory.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
            final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
            // The first pass only registers keys. Empty lists are stored so the relation fetches
            // know which ids to query and have somewhere to put results.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
              if (_tmpNumberCollection == null) {
                _tmpNumberCollection = new ArrayList<NumberEntity>();
                _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
              if (_tmpFileCollection == null) {
                _tmpFileCollection = new ArrayList<FileEntity>();
                _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
              }
            }
            // Moves back before the first row. Without this the second loop would start after the
            // last row and return an empty list.
            _cursor.moveToPosition(-1);
            // Numbers are fetched by profileId and files by the text form of the id. The two
            // fetches are independent, so their order does not affect the result.
            __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
            final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ProfileEntity _tmpProfile;
              // If all profile columns are NULL the Profile is built with a null entity but still
              // gets its (possibly empty) number and file lists.
              if (!(_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId))) {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp_1;
                // The temporary names are shifted by one here because _tmp already holds the bound
                // flag outside the callable.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp_1 != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
                final boolean _tmpIsStranger;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
                _tmpIsStranger = _tmp_2 != 0;
                final long _tmpLastOnlineTS;
                _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
                final boolean _tmpIsTyping;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
                _tmpIsTyping = _tmp_3 != 0;
                final int _tmpIsBlocked;
                _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
                final boolean _tmpIsInMyContactList;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_4 != 0;
                _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
              } else {
                _tmpProfile = null;
              }
              ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              // Looks up the list filled by the number fetch; an id with no number rows still has
              // the empty list from the first pass.
              _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
              if (_tmpNumbersCollection_1 == null) {
                _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
              }
              ArrayList<FileEntity> _tmpFilesCollection_1 = null;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
              if (_tmpFilesCollection_1 == null) {
                _tmpFilesCollection_1 = new ArrayList<FileEntity>();
              }
              _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
            }
            // Committed only after both passes finish, so an exception anywhere rolls back the
            // read transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The pooled query is released inside the transaction's finally block, before
            // endTransaction runs.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Ascending counterpart of the method above: same filter and relations, sorted by firstName
   * ascending only, so NULL first names come first and ties have no defined order.
   */
  @Override
  public Object getAllProfilesSortFirstNameAscending(final boolean isLordedex,
      final Continuation<? super List<Profile>> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE isLordedex = ? ORDER BY firstName ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp = isLordedex ? 1 : 0;
    // The boolean is bound as 1 or 0 before the callable runs, so the statement is fully prepared
    // when Room picks it up.
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
            final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
            // Each distinct id gets one list in each map; repeated ids reuse it.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
              if (_tmpNumberCollection == null) {
                _tmpNumberCollection = new ArrayList<NumberEntity>();
                _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
              if (_tmpFileCollection == null) {
                _tmpFileCollection = new ArrayList<FileEntity>();
                _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
              }
            }
            // Rewinds so the mapping loop starts again at row one.
            _cursor.moveToPosition(-1);
            __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
            final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ProfileEntity _tmpProfile;
              if (!(_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId))) {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp_1 != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
                final boolean _tmpIsStranger;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsStranger);
                _tmpIsStranger = _tmp_2 != 0;
                final long _tmpLastOnlineTS;
                _tmpLastOnlineTS = _cursor.getLong(_cursorIndexOfLastOnlineTS);
                final boolean _tmpIsTyping;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsTyping);
                _tmpIsTyping = _tmp_3 != 0;
                final int _tmpIsBlocked;
                _tmpIsBlocked = _cursor.getInt(_cursorIndexOfIsBlocked);
                final boolean _tmpIsInMyContactList;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_4 != 0;
                _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
              } else {
                _tmpProfile = null;
              }
              ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
              if (_tmpNumbersCollection_1 == null) {
                _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
              }
              ArrayList<FileEntity> _tmpFilesCollection_1 = null;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
              if (_tmpFilesCollection_1 == null) {
                _tmpFilesCollection_1 = new ArrayList<FileEntity>();
              }
              _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
            }
            // The transaction commits only when every row mapped without an exception.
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
    }, $completion);
  }

  /**
   * Loads the eight ShortProfile columns for members of one group. Although the join is LEFT, the
   * WHERE test on group_members.idGroup drops profiles without a matching membership, so only
   * members remain. A profile listed twice for the same group appears twice, because nothing
   * groups the rows.
   */
  @Override
  public Object getShortProfilesOfGroup(final String groupId,
      final Continuation<? super List<ShortProfile>> $completion) {
    final String _sql = "\n"
            + "            SELECT\n"
            + "                profiles.idProfile,\n"
            + "                profiles.firstName,\n"
            + "                profiles.lastName,\n"
            + "                profiles.phoneBookFirstName,\n"
            + "                profiles.phoneBookLastName,\n"
            + "                profiles.nickname,\n"
            + "                profiles.avatarPath,\n"
            + "                profiles.avatarFileId\n"
            + "            FROM profiles\n"
            + "            LEFT JOIN group_members ON profiles.idProfile = group_members.idProfile\n"
            + "            WHERE group_members.idGroup = ?\n"
            + "            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null groupId binds NULL; "idGroup = NULL" is never true, so the result is an empty list.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // A single read with no relations, so it runs without a transaction, and the cancellation
    // signal can stop it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShortProfile>>() {
      @Override
      public List<ShortProfile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The join yields only the selected profile columns, and each is looked up by name; a
          // rename in the SELECT list would make these lookups throw.
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfPhoneBookFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookFirstName");
          final int _cursorIndexOfPhoneBookLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneBookLastName");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarPath");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final List<ShortProfile> _result = new ArrayList<ShortProfile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ShortProfile _item;
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            // ShortProfile is built from the eight selected columns in the same order as the
            // SELECT list.
            _item = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released at once because this query runs only once.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Flow version of the group-member query. It watches both profiles and group_members, so adding
   * or removing a member, or editing a member's profile, makes it emit a new list.
   */
  @Override
  public Flow<List<ShortProfile>> getShortProfilesOfGroupMembers(final String groupId) {
    final String _sql = "\n"
            + "            SELECT\n"
            + "                profiles.idProfile,\n"
            + "                profiles.firstName,\n"
            + "                profiles.lastName,\n"
            + "                profiles.phoneBookFirstName,\n"
            + "                profiles.phoneBookLastName,\n"
            + "                profiles.nickname,\n"
            + "                profiles.avatarPath,\n"
            + "                profiles.avatarFileId\n"
            + "            FROM profiles\n"
            + "            LEFT JOIN group_members ON profiles.idProfile = group_members.idProfile\n"
            + "            WHERE group_members.idGroup = ?\n"
            + "            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The group id is bound once when the Flow is created; every later emission reuses the same
    // bound query.
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // No transaction is needed because there are no relation fetches; each emission is one query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"profiles","group_members"},
        new Callable<List<ShortProfile>>() {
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
              while (_cursor.moveToNext()) {
                final ShortProfile _item;
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
                _item = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
                _result.add(_item);
              }
              return _result;
            } finally {
              // Only the cursor is closed per emission; the query object stays alive for future
              // emissions.
              _cursor.close();
            }
          }

          // The bound query is released to the pool only when the callable is garbage-collected,
          // since the Flow may run it again at any time.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  /**
   * Returns the numeric id of the profile with the given uid, or null. If several profiles share a
   * uid, the value comes from whichever row SQLite returns first, since only moveToFirst is read.
   */
  @Override
  public Object getProfileIdByUid(final String uid, final Continuation<? super Long> $completion) {
    final String _sql = "SELECT id from profiles WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // No row and a NULL id both produce null, so callers cannot tell those two cases apart.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // Column 0 is the only selected column, so it is read by position rather than by
              // name.
              _result = _cursor.getLong(0);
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
    }, $completion);
  }

  /**
   * Blocking lookup of one profile by uid, for callers outside coroutines. It runs on the calling
   * thread, so calling it on Android's main thread would block that thread for the whole query.
   */
  @Override
  public ProfileEntity getProfileEntityByUidUnsuspend(final String uid) {
    final String _sql = "SELECT * FROM profiles WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Room throws here when this blocking call is made from inside a coroutine transaction opened
    // with withTransaction, before any query runs.
    __db.assertNotSuspendingTransaction();
    // The query runs directly on the calling thread, with no executor and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ProfileEntity _result;
      // LIMIT 1 means there is at most one row; without it the result is null.
      if (_cursor.moveToFirst()) {
        final String _tmpIdProfile;
        if (_cursor.isNull(_cursorIndexOfIdProfile)) {
          _tmpIdProfile = null;
        } else {
          _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
        }
        final String _tmpUid;
        if (_cursor.isNull(_cursorIndexOfUid)) {
          _tmpUid = null;
        } else {
          _tmpUid = _cursor.getString(_cursorIndexOfUid);
        }
        final boolean _tmpIsLordedex;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
        _tmpIsLordedex = _tmp != 0;
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpNickname;
        if (_cursor.isNull(_cursorIndexOfNickname)) {
          _tmpNickname = null;
        } else {
          _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
        }
        final Long _tmpPhoneBookId;
        if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
          _tmpPhoneBookId = null;
        } else {
          _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
        }
        final String _tmpPhoneBookFirstName;
        if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
          _tmpPhoneBookFirstName = null;
        } else {
          _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
        }
        final String _tmpPhoneBookLastName;
        if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
          _tmpPhoneBookLastName = null;
        } else {
          _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
        }
        final String _tmpAvatarPath;
        if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
          _tmpAvatarPath = null;
        } else {
          _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
        }
        final String _tmpAvatarFileId;
        if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
          _tmpAvatarFileId = null;
        } else {
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        }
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
        final boolean _tmpIsInMyContactList;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
        _tmpIsInMyContactList = _tmp_3 != 0;
        _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
      } else {
        _result = null;
      }
      // The cursor is closed and the query released in the finally block, whether the row was
      // mapped or an exception was thrown.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Checks whether a numbers row exists with this profileId and this exact numberE164 string.
   * EXISTS gives 1 for a match and 0 otherwise. The comparison is exact text, so "+15550001" and
   * "15550001" count as different numbers.
   */
  @Override
  public Object checkIfNumberExistForProfile(final long profileId, final String numberE164,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM numbers WHERE profileId = ? AND numberE164 = ? LIMIT 1 )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, profileId);
    // profileId is a primitive long and always bound; a null number binds NULL and can never
    // match.
    _argIndex = 2;
    if (numberE164 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numberE164);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // EXISTS always yields exactly one row, so in practice the result is 1 or 0.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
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
    }, $completion);
  }

  /**
   * Returns the numbers of the profile whose text key is profileId, joining numbers.profileId to
   * the numeric profiles.id. GROUP BY numberE164 keeps one row per distinct number string, so a
   * number stored twice for the profile comes back once.
   */
  @Override
  public Object getNumbersByProfileId(final String profileId,
      final Continuation<? super List<NumberEntity>> $completion) {
    final String _sql = "SELECT numbers.* from numbers  LEFT JOIN  profiles ON  profiles.id = numbers.profileId WHERE profiles.idProfile = ? GROUP BY numberE164";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null profileId matches no profile, so the result is an empty list.
    if (profileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, profileId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<NumberEntity>>() {
      @Override
      public List<NumberEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Only the numbers columns are selected (numbers.*), so the profiles columns from the
          // join never reach the cursor.
          final int _cursorIndexOfNumberE164 = CursorUtil.getColumnIndexOrThrow(_cursor, "numberE164");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<NumberEntity> _result = new ArrayList<NumberEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NumberEntity _item;
            final String _tmpNumberE164;
            if (_cursor.isNull(_cursorIndexOfNumberE164)) {
              _tmpNumberE164 = null;
            } else {
              _tmpNumberE164 = _cursor.getString(_cursorIndexOfNumberE164);
            }
            final long _tmpProfileId;
            // profileId is read as a long; a NULL cell would read as 0.
            _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
            // The constructor takes only the number and profileId; the id is set afterwards.
            _item = new NumberEntity(_tmpNumberE164,_tmpProfileId);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setId(_cursor.getLong(_cursorIndexOfId_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns ShortProfiles for a set of idProfile keys with one IN query. The Set holds no
   * duplicates, so the number of placeholders equals the number of distinct ids. Profiles whose
   * key is not in the table simply do not appear, and the result order is whatever SQLite returns,
   * not the set's order.
   */
  @Override
  public Object getMultipleShortProfilesByIds(final Set<String> ids,
      final Continuation<? super List<ShortProfile>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is assembled piece by piece because the length of the IN list depends on the input;
    // the line breaks and spaces have no effect on SQLite.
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
    // The set size is read once and used for both the placeholder count and the query's argument
    // count, so the two always agree.
    final int _inputSize = ids.size();
    // Appends one comma-separated "?" per id; for three ids the clause becomes "idProfile in
    // (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // The leading 0 counts the fixed parameters of the query, which here are none, so only the
    // IN-list placeholders are counted.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the set's iteration order. That does not matter for IN, but the index has to
    // advance once per element so each placeholder gets exactly one value.
    for (String _item : ids) {
      // A null element binds NULL, which an IN test never matches.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShortProfile>>() {
      @Override
      public List<ShortProfile> call() throws Exception {
        // A single query with no relations, so no transaction and no copied cursor.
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
          while (_cursor.moveToNext()) {
            final ShortProfile _item_1;
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            // Each row becomes one ShortProfile in the column order of the SELECT list.
            _item_1 = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after its only use.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Loads full profiles with numbers and files for a list of idProfile keys. IN ignores repeated
   * values, so ["a","a","b"] returns at most two profiles even though three placeholders are
   * bound. Missing keys are left out, and the order follows SQLite, not the input list.
   */
  @Override
  public Object getProfilesByIds(final List<String> idProfiles,
      final Continuation<? super List<Profile>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM profiles WHERE idProfile IN (");
    final int _inputSize = idProfiles.size();
    // One placeholder per list element, counting duplicates, so a list of three gives three
    // placeholders whatever the values.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds each element in list order; the index moves on once per element so placeholders and
    // values stay paired.
    for (String _item : idProfiles) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs with a transaction because the profile rows and their relations are read in separate
    // statements.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        __db.beginTransaction();
        try {
          // Rows are visited twice, so the query may return a copy held in memory.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
            final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
            // First pass: register each id in both maps with an empty list.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
              if (_tmpNumberCollection == null) {
                _tmpNumberCollection = new ArrayList<NumberEntity>();
                _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
              if (_tmpFileCollection == null) {
                _tmpFileCollection = new ArrayList<FileEntity>();
                _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
              }
            }
            // Rewind so the mapping pass starts again at row one.
            _cursor.moveToPosition(-1);
            __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
            final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ProfileEntity _tmpProfile;
              // A Profile gets a null entity only if every profile column in the row is NULL.
              if (!(_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId))) {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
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
                final boolean _tmpIsInMyContactList;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_3 != 0;
                _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
              } else {
                _tmpProfile = null;
              }
              ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              // An id with no matching number rows still maps to the empty list created in the
              // first pass.
              _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
              if (_tmpNumbersCollection_1 == null) {
                _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
              }
              ArrayList<FileEntity> _tmpFilesCollection_1 = null;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
              if (_tmpFilesCollection_1 == null) {
                _tmpFilesCollection_1 = new ArrayList<FileEntity>();
              }
              _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
            }
            // Committed after all rows are mapped; any exception rolls back.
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
    }, $completion);
  }

  /**
   * Runs the inherited createProfileFromContact inside one coroutine transaction opened by
   * withTransaction. Database calls the inherited code makes on this database join that
   * transaction, so all of them commit together or roll back together if it throws.
   */
  @Override
  public Object createProfileFromContact(final MobileContact contact,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        // ProfileDao_Impl.super calls the inherited implementation directly, not this override
        // again, so there is no endless recursion.
        return ProfileDao_Impl.super.createProfileFromContact(contact, continuation);
      }
    }, $completion);
  }

  /**
   * Runs the inherited insertAndUpdatePhoneBookProfiles in one transaction, so the inserts from
   * collectionForInsert and the updates from collectionForUpdate are committed as one unit.
   */
  @Override
  public Object insertAndUpdatePhoneBookProfiles(final List<MobileContact> collectionForInsert,
      final List<Profile> collectionForUpdate, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        // The continuation passed in comes from withTransaction, so the inherited code resumes
        // inside the transaction's coroutine context.
        return ProfileDao_Impl.super.insertAndUpdatePhoneBookProfiles(collectionForInsert, collectionForUpdate,
            continuation);
      }
    }, $completion);
  }

  /**
   * Wraps the inherited insertOrIgnoreProfileEntityWithNumbers in one transaction, so the profile
   * row and the number rows derived from phoneNumbers commit together or not at all.
   */
  @Override
  public Object insertOrIgnoreProfileEntityWithNumbers(final ProfileEntity profileEntity,
      final List<ContactModel.PhoneNumbers> phoneNumbers, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.insertOrIgnoreProfileEntityWithNumbers(profileEntity, phoneNumbers,
            continuation);
      }
    }, $completion);
  }

  /**
   * Runs the inherited updateAvatarsPathByIds for the whole list in one transaction; a failure on
   * any entry rolls back the entries already written.
   */
  @Override
  public Object updateAvatarsPathByIds(final List<UpdateAvatarData> profilesForUpdate,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.updateAvatarsPathByIds(profilesForUpdate, continuation);
      }
    }, $completion);
  }

  /**
   * Runs the inherited updateBlockedProfiles for the given user ids in one transaction, so no
   * partly updated blocked state is committed.
   */
  @Override
  public Object updateBlockedProfiles(final List<String> userIds, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.updateBlockedProfiles(userIds, continuation);
      }
    }, $completion);
  }

  /**
   * Runs the inherited updateFullProfile in one transaction, keeping the profile and any related
   * rows it writes consistent with each other.
   */
  @Override
  public Object updateFullProfile(final Profile fullProfile, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.updateFullProfile(fullProfile, continuation);
      }
    }, $completion);
  }

  /**
   * Runs the inherited updateProfileCredentials in one transaction. shortName, firstName and
   * lastName are passed through unchanged; any filtering of empty values is left to the inherited
   * code.
   */
  @Override
  public Object updateProfileCredentials(final String idProfile, final String shortName,
      final String firstName, final String lastName, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.updateProfileCredentials(idProfile, shortName, firstName, lastName,
            continuation);
      }
    }, $completion);
  }

  /**
   * Same transaction wrapper as above, around the inherited updateProfileCredentialsAllowEmpty,
   * with the arguments passed through in the same order.
   */
  @Override
  public Object updateProfileCredentialsAllowEmpty(final String idProfile, final String shortName,
      final String firstName, final String lastName, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> continuation) {
        return ProfileDao_Impl.super.updateProfileCredentialsAllowEmpty(idProfile, shortName, firstName,
            lastName, continuation);
      }
    }, $completion);
  }

  /**
   * Loads full profiles whose phoneBookId is in the given list, with numbers and files. A null
   * element binds NULL, and "x IN (NULL)" is never true, so nulls in the list match nothing.
   * Repeated ids return each profile once.
   */
  @Override
  public Object getProfilesByPhoneBookIds(final List<Long> phoneBookIds,
      final Continuation<? super List<Profile>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM profiles WHERE phoneBookId IN(");
    final int _inputSize = phoneBookIds.size();
    // One placeholder per element, so a list of 4 ids gives "IN(?,?,?,?)".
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
        // Each Long is unboxed into bindLong only after the null check.
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs with a transaction because profiles and their relations are read in separate
    // statements.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
            final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
            // First pass: one empty list per distinct id, in both relation maps.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
              if (_tmpNumberCollection == null) {
                _tmpNumberCollection = new ArrayList<NumberEntity>();
                _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
              if (_tmpFileCollection == null) {
                _tmpFileCollection = new ArrayList<FileEntity>();
                _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
              }
            }
            // Moves back before the first row so the mapping loop reads every row again.
            _cursor.moveToPosition(-1);
            __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
            final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ProfileEntity _tmpProfile;
              // The embedded entity is null only when all seventeen profile columns are NULL.
              if (!(_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId))) {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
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
                final boolean _tmpIsInMyContactList;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_3 != 0;
                _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
              } else {
                _tmpProfile = null;
              }
              ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              // Profiles without numbers still get an empty list rather than null.
              _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
              if (_tmpNumbersCollection_1 == null) {
                _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
              }
              ArrayList<FileEntity> _tmpFilesCollection_1 = null;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
              if (_tmpFilesCollection_1 == null) {
                _tmpFilesCollection_1 = new ArrayList<FileEntity>();
              }
              _result.add(new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1));
            }
            // Committed after every row is mapped; an exception rolls back the read.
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
    }, $completion);
  }

  /**
   * Returns plain profile entities for a list of numeric ids, without numbers or files. Repeated
   * ids return each profile once, and ids not in the table are left out. It runs as one query with
   * no transaction.
   */
  @Override
  public Object getProfilesEntitiesByIds(final List<Long> ids,
      final Continuation<? super List<ProfileEntity>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM profiles WHERE id IN(");
    final int _inputSize = ids.size();
    // One placeholder per list element, counting duplicates.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each Long is unboxed and bound in list order; null elements bind NULL and match nothing.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProfileEntity>>() {
      @Override
      public List<ProfileEntity> call() throws Exception {
        // A single pass over the rows, so no copied cursor is requested.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProfileEntity _item_1;
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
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
            final boolean _tmpIsInMyContactList;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
            _tmpIsInMyContactList = _tmp_3 != 0;
            _item_1 = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
            // The numeric id is set after construction from the same row.
            _item_1.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released after this single run.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Lists conversation ids for which no profile exists: each conversations.conv_jid with no
   * profile whose uid equals it. The LEFT JOIN fills the profile columns with NULL when there is
   * no match, and "profiles.uid IS NULL" keeps exactly those rows.
   */
  @Override
  public Object getPotentiallyMissingProfilesUids(final Continuation<? super List<String>> $completion) {
    final String _sql = "\n"
            + "        SELECT\n"
            + "            conversations.conv_jid as uid\n"
            + "        FROM conversations\n"
            + "        LEFT JOIN profiles ON conversations.conv_jid = profiles.uid\n"
            + "        WHERE profiles.uid IS NULL\n"
            + "        ";
    // No placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          // A conversation whose conv_jid is NULL matches no profile either, so it shows up here
          // as a null element of the list.
          while (_cursor.moveToNext()) {
            final String _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              // The single column is read by position 0, the "uid" alias from the SELECT list.
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the short form of the profile with the given text key, or null when there is none. If
   * several rows shared the key, only the first row returned would be used.
   */
  @Override
  public Object getShortProfileById(final String idProfile,
      final Continuation<? super ShortProfile> $completion) {
    final String _sql = "\n"
            + "            SELECT\n"
            + "                profiles.idProfile,\n"
            + "                profiles.firstName,\n"
            + "                profiles.lastName,\n"
            + "                profiles.phoneBookFirstName,\n"
            + "                profiles.phoneBookLastName,\n"
            + "                profiles.nickname,\n"
            + "                profiles.avatarPath,\n"
            + "                profiles.avatarFileId\n"
            + "            FROM profiles\n"
            + "            WHERE profiles.idProfile = ?\n"
            + "            ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null idProfile binds NULL, which matches nothing, so the result is null.
    if (idProfile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idProfile);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ShortProfile>() {
      @Override
      public ShortProfile call() throws Exception {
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
          final ShortProfile _result;
          // Only the first row is mapped; an empty cursor gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
            _result = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,_tmpAvatarFileId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Loads one profile by uid together with its numbers and files, or null. LIMIT 1 keeps at most
   * one row, so the relation fetches query for a single id at most.
   */
  @Override
  public Object getFullProfileByUid(final String uid, final Continuation<? super Profile> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs with a transaction so the profile row and its relations come from one snapshot.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<Profile>() {
      @Override
      public Profile call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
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
            final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final LongSparseArray<ArrayList<NumberEntity>> _collectionNumbers = new LongSparseArray<ArrayList<NumberEntity>>();
            final ArrayMap<String, ArrayList<FileEntity>> _collectionFiles = new ArrayMap<String, ArrayList<FileEntity>>();
            // With LIMIT 1 this loop runs at most once, but it still fills both maps in the same
            // way as the list methods.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<NumberEntity> _tmpNumberCollection = _collectionNumbers.get(_tmpKey);
              if (_tmpNumberCollection == null) {
                _tmpNumberCollection = new ArrayList<NumberEntity>();
                _collectionNumbers.put(_tmpKey, _tmpNumberCollection);
              }
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<FileEntity> _tmpFileCollection = _collectionFiles.get(_tmpKey_1);
              if (_tmpFileCollection == null) {
                _tmpFileCollection = new ArrayList<FileEntity>();
                _collectionFiles.put(_tmpKey_1, _tmpFileCollection);
              }
            }
            // Rewinds so moveToFirst below finds the single row again after the key pass.
            _cursor.moveToPosition(-1);
            __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_collectionNumbers);
            __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_collectionFiles);
            final Profile _result;
            // moveToFirst returns false for an empty cursor, and the result is then null instead
            // of a Profile with a null entity.
            if (_cursor.moveToFirst()) {
              final ProfileEntity _tmpProfile;
              // The test reads the opposite way from the list methods: when every column is NULL
              // the entity is null, otherwise it is built.
              if (_cursor.isNull(_cursorIndexOfIdProfile) && _cursor.isNull(_cursorIndexOfUid) && _cursor.isNull(_cursorIndexOfIsLordedex) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfNickname) && _cursor.isNull(_cursorIndexOfPhoneBookId) && _cursor.isNull(_cursorIndexOfPhoneBookFirstName) && _cursor.isNull(_cursorIndexOfPhoneBookLastName) && _cursor.isNull(_cursorIndexOfAvatarPath) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfIsStranger) && _cursor.isNull(_cursorIndexOfLastOnlineTS) && _cursor.isNull(_cursorIndexOfIsTyping) && _cursor.isNull(_cursorIndexOfIsBlocked) && _cursor.isNull(_cursorIndexOfIsInMyContactList) && _cursor.isNull(_cursorIndexOfId)) {
                _tmpProfile = null;
              } else {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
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
                final boolean _tmpIsInMyContactList;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_3 != 0;
                _tmpProfile = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _tmpProfile.setId(_cursor.getLong(_cursorIndexOfId));
              }
              ArrayList<NumberEntity> _tmpNumbersCollection_1 = null;
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
              // The numbers list for this id, filled by the relation fetch, or an empty list if
              // the key is missing.
              _tmpNumbersCollection_1 = _collectionNumbers.get(_tmpKey_2);
              if (_tmpNumbersCollection_1 == null) {
                _tmpNumbersCollection_1 = new ArrayList<NumberEntity>();
              }
              ArrayList<FileEntity> _tmpFilesCollection_1 = null;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpFilesCollection_1 = _collectionFiles.get(_tmpKey_3);
              if (_tmpFilesCollection_1 == null) {
                _tmpFilesCollection_1 = new ArrayList<FileEntity>();
              }
              // A Profile is returned even when its entity is null, as long as the cursor had a
              // row.
              _result = new Profile(_tmpProfile,_tmpNumbersCollection_1,_tmpFilesCollection_1);
            } else {
              _result = null;
            }
            // Committed before returning, whether or not a row was found.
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
    }, $completion);
  }

  /**
   * Flow of profiles whose isBlocked equals exactly 1. It watches only the profiles table, so
   * blocking, unblocking or clearBlockedList makes it emit a new list. Rows holding other nonzero
   * isBlocked values are not included.
   */
  @Override
  public Flow<List<ProfileEntity>> getBlockedProfilesFlow() {
    final String _sql = "SELECT * FROM profiles WHERE isBlocked = 1";
    // No arguments; the query is acquired once and reused for every emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"profiles"},
        new Callable<List<ProfileEntity>>() {
          @Override
          public List<ProfileEntity> call() throws Exception {
            // Each emission runs the query again and maps every row; no relations are loaded.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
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
              final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final ProfileEntity _item;
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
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
                final boolean _tmpIsInMyContactList;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_3 != 0;
                _item = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                // The id is set after construction from the same row.
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _result.add(_item);
              }
              return _result;
            } finally {
              // Only the cursor is closed per emission; the query stays held for later runs.
              _cursor.close();
            }
          }

          // The held query is released when the callable is garbage-collected, since the Flow may
          // run it again at any time.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  /**
   * Counts profiles whose isBlocked equals exactly 1. COUNT(*) always returns one row, even when
   * nothing matches, so the value is 0 rather than null when nobody is blocked.
   */
  @Override
  public Object getBlockedCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM profiles WHERE isBlocked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // The count is read by position 0 because the query selects only that one value.
              _result = _cursor.getInt(0);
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
    }, $completion);
  }

  /**
   * Flow of the single profile with the given text key. It emits null while no such row exists and
   * emits again whenever the profiles table changes, including changes to other rows.
   */
  @Override
  public Flow<ProfileEntity> getProfileById(final String idProfile) {
    final String _sql = "SELECT * FROM profiles WHERE idProfile = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is bound once when the Flow is created; a null key makes every emission null.
    if (idProfile == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, idProfile);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"profiles"},
        new Callable<ProfileEntity>() {
          @Override
          public ProfileEntity call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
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
              final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final ProfileEntity _result;
              // Only the first row is mapped if more than one row shares the key.
              if (_cursor.moveToFirst()) {
                final String _tmpIdProfile;
                if (_cursor.isNull(_cursorIndexOfIdProfile)) {
                  _tmpIdProfile = null;
                } else {
                  _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
                }
                final String _tmpUid;
                if (_cursor.isNull(_cursorIndexOfUid)) {
                  _tmpUid = null;
                } else {
                  _tmpUid = _cursor.getString(_cursorIndexOfUid);
                }
                final boolean _tmpIsLordedex;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
                _tmpIsLordedex = _tmp != 0;
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpNickname;
                if (_cursor.isNull(_cursorIndexOfNickname)) {
                  _tmpNickname = null;
                } else {
                  _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                }
                final Long _tmpPhoneBookId;
                if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
                  _tmpPhoneBookId = null;
                } else {
                  _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
                }
                final String _tmpPhoneBookFirstName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
                  _tmpPhoneBookFirstName = null;
                } else {
                  _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
                }
                final String _tmpPhoneBookLastName;
                if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
                  _tmpPhoneBookLastName = null;
                } else {
                  _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
                }
                final String _tmpAvatarPath;
                if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
                  _tmpAvatarPath = null;
                } else {
                  _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                }
                final String _tmpAvatarFileId;
                if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
                  _tmpAvatarFileId = null;
                } else {
                  _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
                }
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
                final boolean _tmpIsInMyContactList;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
                _tmpIsInMyContactList = _tmp_3 != 0;
                _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
                _result.setId(_cursor.getLong(_cursorIndexOfId));
              } else {
                _result = null;
              }
              // Each emission returns a fresh entity; none is cached between runs.
              return _result;
            } finally {
              _cursor.close();
            }
          }

          // The bound query is handed back to the pool only when the callable is
          // garbage-collected.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }

  /**
   * Suspending lookup of one profile entity by uid, run on Room's query executor with cancellation
   * support. It returns null when no profile has that uid.
   */
  @Override
  public Object getProfileEntityByUid(final String uid, final Continuation<? super ProfileEntity> $completion) {
    final String _sql = "SELECT * FROM profiles WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // No transaction is needed for this single-row, single-query read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ProfileEntity>() {
      @Override
      public ProfileEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final int _cursorIndexOfIsInMyContactList = CursorUtil.getColumnIndexOrThrow(_cursor, "isInMyContactList");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final ProfileEntity _result;
          // LIMIT 1 leaves at most one row; an empty cursor gives null.
          if (_cursor.moveToFirst()) {
            final String _tmpIdProfile;
            if (_cursor.isNull(_cursorIndexOfIdProfile)) {
              _tmpIdProfile = null;
            } else {
              _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            }
            final String _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getString(_cursorIndexOfUid);
            }
            final boolean _tmpIsLordedex;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLordedex);
            _tmpIsLordedex = _tmp != 0;
            final String _tmpFirstName;
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _tmpFirstName = null;
            } else {
              _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            final String _tmpLastName;
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _tmpLastName = null;
            } else {
              _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            }
            final String _tmpNickname;
            if (_cursor.isNull(_cursorIndexOfNickname)) {
              _tmpNickname = null;
            } else {
              _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            }
            final Long _tmpPhoneBookId;
            if (_cursor.isNull(_cursorIndexOfPhoneBookId)) {
              _tmpPhoneBookId = null;
            } else {
              _tmpPhoneBookId = _cursor.getLong(_cursorIndexOfPhoneBookId);
            }
            final String _tmpPhoneBookFirstName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
              _tmpPhoneBookFirstName = null;
            } else {
              _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            }
            final String _tmpPhoneBookLastName;
            if (_cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
              _tmpPhoneBookLastName = null;
            } else {
              _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            }
            final String _tmpAvatarPath;
            if (_cursor.isNull(_cursorIndexOfAvatarPath)) {
              _tmpAvatarPath = null;
            } else {
              _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            }
            final String _tmpAvatarFileId;
            if (_cursor.isNull(_cursorIndexOfAvatarFileId)) {
              _tmpAvatarFileId = null;
            } else {
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            }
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
            final boolean _tmpIsInMyContactList;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsInMyContactList);
            _tmpIsInMyContactList = _tmp_3 != 0;
            _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
            _result.setId(_cursor.getLong(_cursorIndexOfId));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after this single run.
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Fills file lists for a set of keys by querying files whose msgId is in the key set. Each
   * returned row is added to the list stored under its msgId. Rows whose msgId is not a key are
   * skipped, and keys with no rows keep the empty list.
   */
  private void __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(
      final ArrayMap<String, ArrayList<FileEntity>> _map) {
    // keySet is a view backed by the map, so it always reflects the current batch.
    final Set<String> __mapKeySet = _map.keySet();
    // With an empty map there is nothing to look up, and the method returns without building a
    // query.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of 999 keys
    if (_map.size() > 999) {
      // With 2500 keys the loop calls this method on batches of 999, 999 and 502. Each batch has
      // at most 999 keys, so the recursive call skips this branch and runs the direct query.
      ArrayMap<String, ArrayList<FileEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<FileEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each batch stores the same list objects as the outer map, so rows added during a batch
        // appear in the lists the caller holds.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // After a full batch is sent, a new map is started so the sent batch is not resent with
        // the next keys.
        if (_tmpIndex == 999) {
          __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<FileEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; when the key count is an exact multiple of 999, nothing is
      // left and no extra query runs.
      if(_tmpIndex > 0) {
        __fetchRelationshipfilesAsmeLordedexCoreUtilsDataModelsDbMessageFileEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column list is spelled out so the cursor has exactly these fourteen columns whatever
    // else the files table holds.
    _stringBuilder.append("SELECT `fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`,`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved` FROM `files` WHERE `msgId` IN (");
    final int _inputSize = __mapKeySet.size();
    // One placeholder per key in this batch.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order; the order does not affect the IN test.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // When a caller already holds a transaction, this query runs inside it and sees the same
    // snapshot as the profile rows.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the msgId column were absent no row could be matched to a key, so the method returns
      // early and the lists stay as they are.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "msgId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfOwnerFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerFileId");
      final int _cursorIndexOfFileRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileRemotePath");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileLocalPath");
      final int _cursorIndexOfPreviewBase64 = CursorUtil.getColumnIndexOrThrow(_cursor, "previewBase64");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isDownloaded");
      final int _cursorIndexOfChatWith = CursorUtil.getColumnIndexOrThrow(_cursor, "chatWith");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfTsCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "tsCreation");
      final int _cursorIndexOfCanBeRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "canBeRemoved");
      while (_cursor.moveToNext()) {
        // The key column is read as text so it can be compared with the string keys of the map.
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<FileEntity> _tmpRelation = _map.get(_tmpKey);
        // A row is added only when its msgId is one of the requested keys; other rows are skipped.
        if (_tmpRelation != null) {
          final String _tmpFileId;
          if (_cursor.isNull(_cursorIndexOfFileId)) {
            _tmpFileId = null;
          } else {
            _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
          }
          final String _tmpFileType;
          if (_cursor.isNull(_cursorIndexOfFileType)) {
            _tmpFileType = null;
          } else {
            _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
          }
          final String _tmpFileName;
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
          }
          final long _tmpFileSize;
          // fileSize is a primitive long; a NULL cell would read as 0.
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          final String _tmpMsgId;
          if (_cursor.isNull(_cursorIndexOfMsgId)) {
            _tmpMsgId = null;
          } else {
            _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
          }
          final String _tmpOwnerFileId;
          if (_cursor.isNull(_cursorIndexOfOwnerFileId)) {
            _tmpOwnerFileId = null;
          } else {
            _tmpOwnerFileId = _cursor.getString(_cursorIndexOfOwnerFileId);
          }
          final String _tmpFileRemotePath;
          if (_cursor.isNull(_cursorIndexOfFileRemotePath)) {
            _tmpFileRemotePath = null;
          } else {
            _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
          }
          final String _tmpFileLocalPath;
          if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
            _tmpFileLocalPath = null;
          } else {
            _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
          }
          final String _tmpPreviewBase64;
          if (_cursor.isNull(_cursorIndexOfPreviewBase64)) {
            _tmpPreviewBase64 = null;
          } else {
            _tmpPreviewBase64 = _cursor.getString(_cursorIndexOfPreviewBase64);
          }
          final boolean _tmpIsDownloaded;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDownloaded);
          // Stored 1/0 flags turn back into booleans with "!= 0".
          _tmpIsDownloaded = _tmp != 0;
          final String _tmpChatWith;
          if (_cursor.isNull(_cursorIndexOfChatWith)) {
            _tmpChatWith = null;
          } else {
            _tmpChatWith = _cursor.getString(_cursorIndexOfChatWith);
          }
          final int _tmpMsgType;
          _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
          final long _tmpTsCreation;
          _tmpTsCreation = _cursor.getLong(_cursorIndexOfTsCreation);
          final boolean _tmpCanBeRemoved;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfCanBeRemoved);
          _tmpCanBeRemoved = _tmp_1 != 0;
          // The FileEntity is built with its fourteen columns in constructor order and added to
          // the list shared with the caller's map.
          final FileEntity _item_1 = new FileEntity(_tmpFileId,_tmpFileType,_tmpFileName,_tmpFileSize,_tmpMsgId,_tmpOwnerFileId,_tmpFileRemotePath,_tmpFileLocalPath,_tmpPreviewBase64,_tmpIsDownloaded,_tmpChatWith,_tmpMsgType,_tmpTsCreation,_tmpCanBeRemoved);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed in every case, including the early return when msgId is missing.
      _cursor.close();
    }
  }

  /**
   * Fills number lists for numeric profile ids by querying numbers whose profileId is in the key
   * set, adding each row to the list stored under its profileId.
   */
  private void __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(
      final LongSparseArray<ArrayList<NumberEntity>> _map) {
    // An empty map means no profile rows were read, so no query runs.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of 999 keys
    if (_map.size() > 999) {
      // Same batching as the files fetch: 2000 keys go out as 999, 999 and 2, and each recursive
      // call stays on the direct-query path.
      LongSparseArray<ArrayList<NumberEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<NumberEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt and valueAt walk the sparse array by position, so every key is visited exactly
        // once.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<NumberEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends any keys left over after the last full batch.
      if(_tmpIndex > 0) {
        __fetchRelationshipnumbersAsmeLordedexCoreUtilsDataModelsDbProfileNumberEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The three numbers columns are listed explicitly; the IN list is keyed on profileId.
    _stringBuilder.append("SELECT `numberE164`,`profileId`,`id` FROM `numbers` WHERE `profileId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound by position with bindLong; a LongSparseArray never holds a null key, so no
    // null check is needed.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If profileId were missing no row could be assigned to a key, so the method returns early.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "profileId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfNumberE164 = CursorUtil.getColumnIndexOrThrow(_cursor, "numberE164");
      final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      while (_cursor.moveToNext()) {
        // The foreign key is read as a long to match the LongSparseArray keys.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<NumberEntity> _tmpRelation = _map.get(_tmpKey);
        // Only rows whose profileId was asked for are added; any other row is skipped.
        if (_tmpRelation != null) {
          final String _tmpNumberE164;
          if (_cursor.isNull(_cursorIndexOfNumberE164)) {
            _tmpNumberE164 = null;
          } else {
            _tmpNumberE164 = _cursor.getString(_cursorIndexOfNumberE164);
          }
          final long _tmpProfileId;
          _tmpProfileId = _cursor.getLong(_cursorIndexOfProfileId);
          final NumberEntity _item_1 = new NumberEntity(_tmpNumberE164,_tmpProfileId);
          // The id is set after construction, as in the other number readers.
          _item_1.setId(_cursor.getLong(_cursorIndexOfId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Turns the current cursor row into a ProfileEntity using getColumnIndex, which returns -1 for
   * columns the query left out. It never throws for a missing column, which is what lets
   * getAllProfileEntities accept raw queries that select only some columns.
   */
  private ProfileEntity __entityCursorConverter_meLordedexCoreUtilsDataModelsDbProfileProfileEntity(
      final Cursor cursor) {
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
    final int _cursorIndexOfIsInMyContactList = cursor.getColumnIndex("isInMyContactList");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final String _tmpIdProfile;
    // A missing column (-1) and a NULL cell both give null for text and Long fields.
    if (_cursorIndexOfIdProfile == -1 || cursor.isNull(_cursorIndexOfIdProfile)) {
      _tmpIdProfile = null;
    } else {
      _tmpIdProfile = cursor.getString(_cursorIndexOfIdProfile);
    }
    final String _tmpUid;
    if (_cursorIndexOfUid == -1 || cursor.isNull(_cursorIndexOfUid)) {
      _tmpUid = null;
    } else {
      _tmpUid = cursor.getString(_cursorIndexOfUid);
    }
    final boolean _tmpIsLordedex;
    final int _tmp;
    // A missing isLordedex becomes false. The other boolean flags below follow the same rule, and
    // lastOnlineTS and isBlocked default to 0.
    if (_cursorIndexOfIsLordedex == -1) {
      _tmpIsLordedex = false;
    } else {
      _tmp = cursor.getInt(_cursorIndexOfIsLordedex);
      _tmpIsLordedex = _tmp != 0;
    }
    final String _tmpFirstName;
    if (_cursorIndexOfFirstName == -1 || cursor.isNull(_cursorIndexOfFirstName)) {
      _tmpFirstName = null;
    } else {
      _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
    }
    final String _tmpLastName;
    if (_cursorIndexOfLastName == -1 || cursor.isNull(_cursorIndexOfLastName)) {
      _tmpLastName = null;
    } else {
      _tmpLastName = cursor.getString(_cursorIndexOfLastName);
    }
    final String _tmpNickname;
    if (_cursorIndexOfNickname == -1 || cursor.isNull(_cursorIndexOfNickname)) {
      _tmpNickname = null;
    } else {
      _tmpNickname = cursor.getString(_cursorIndexOfNickname);
    }
    final Long _tmpPhoneBookId;
    // phoneBookId stays null when the column is missing or NULL, not 0.
    if (_cursorIndexOfPhoneBookId == -1 || cursor.isNull(_cursorIndexOfPhoneBookId)) {
      _tmpPhoneBookId = null;
    } else {
      _tmpPhoneBookId = cursor.getLong(_cursorIndexOfPhoneBookId);
    }
    final String _tmpPhoneBookFirstName;
    if (_cursorIndexOfPhoneBookFirstName == -1 || cursor.isNull(_cursorIndexOfPhoneBookFirstName)) {
      _tmpPhoneBookFirstName = null;
    } else {
      _tmpPhoneBookFirstName = cursor.getString(_cursorIndexOfPhoneBookFirstName);
    }
    final String _tmpPhoneBookLastName;
    if (_cursorIndexOfPhoneBookLastName == -1 || cursor.isNull(_cursorIndexOfPhoneBookLastName)) {
      _tmpPhoneBookLastName = null;
    } else {
      _tmpPhoneBookLastName = cursor.getString(_cursorIndexOfPhoneBookLastName);
    }
    final String _tmpAvatarPath;
    if (_cursorIndexOfAvatarPath == -1 || cursor.isNull(_cursorIndexOfAvatarPath)) {
      _tmpAvatarPath = null;
    } else {
      _tmpAvatarPath = cursor.getString(_cursorIndexOfAvatarPath);
    }
    final String _tmpAvatarFileId;
    if (_cursorIndexOfAvatarFileId == -1 || cursor.isNull(_cursorIndexOfAvatarFileId)) {
      _tmpAvatarFileId = null;
    } else {
      _tmpAvatarFileId = cursor.getString(_cursorIndexOfAvatarFileId);
    }
    final boolean _tmpIsStranger;
    final int _tmp_1;
    if (_cursorIndexOfIsStranger == -1) {
      _tmpIsStranger = false;
    } else {
      _tmp_1 = cursor.getInt(_cursorIndexOfIsStranger);
      _tmpIsStranger = _tmp_1 != 0;
    }
    final long _tmpLastOnlineTS;
    if (_cursorIndexOfLastOnlineTS == -1) {
      _tmpLastOnlineTS = 0;
    } else {
      _tmpLastOnlineTS = cursor.getLong(_cursorIndexOfLastOnlineTS);
    }
    final boolean _tmpIsTyping;
    final int _tmp_2;
    if (_cursorIndexOfIsTyping == -1) {
      _tmpIsTyping = false;
    } else {
      _tmp_2 = cursor.getInt(_cursorIndexOfIsTyping);
      _tmpIsTyping = _tmp_2 != 0;
    }
    final int _tmpIsBlocked;
    if (_cursorIndexOfIsBlocked == -1) {
      _tmpIsBlocked = 0;
    } else {
      _tmpIsBlocked = cursor.getInt(_cursorIndexOfIsBlocked);
    }
    final boolean _tmpIsInMyContactList;
    final int _tmp_3;
    if (_cursorIndexOfIsInMyContactList == -1) {
      _tmpIsInMyContactList = false;
    } else {
      _tmp_3 = cursor.getInt(_cursorIndexOfIsInMyContactList);
      _tmpIsInMyContactList = _tmp_3 != 0;
    }
    // Every field is resolved before construction, so a partial projection still yields a full
    // entity with nulls and defaults.
    final ProfileEntity _result = new ProfileEntity(_tmpIdProfile,_tmpUid,_tmpIsLordedex,_tmpFirstName,_tmpLastName,_tmpNickname,_tmpPhoneBookId,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpAvatarPath,_tmpAvatarFileId,_tmpIsStranger,_tmpLastOnlineTS,_tmpIsTyping,_tmpIsBlocked,_tmpIsInMyContactList);
    // Without an id column the entity keeps the id its constructor assigns, so such an entity
    // cannot be matched to a row by id.
    if (_cursorIndexOfId != -1) {
      _result.setId(cursor.getLong(_cursorIndexOfId));
    }
    return _result;
  }
}
