/*
 * Reads and writes two SQLite tables, groups and group_members, through the RoomDatabase handed to
 * the constructor, which also builds every insert adapter, update adapter and shared SQL statement
 * once for reuse. Reads come in several forms: blocking calls guarded against suspending
 * transactions, suspend calls run through CoroutinesRoom, Flow and LiveData streams that rerun
 * their query whenever a watched table changes, and a paging factory. A group read as a Group
 * first loads the groups row and then fills its member lists through the private relation helper,
 * which queries group_members with an IN list. Every write runs inside a database transaction; the
 * parameterised updates acquire a shared statement, bind it, execute it and hand it back in a
 * finally block.
 */
package me.lordedex.core_utils.data.models.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import me.lordedex.core_utils.data.models.db.group.Group;
import me.lordedex.core_utils.data.models.db.group.GroupEntity;
import me.lordedex.core_utils.data.models.db.group.GroupMemberEntity;
import me.lordedex.core_utils.data.models.db.profile.ShortProfile;

/**
 * Concrete GroupDAO whose overrides each bind their arguments positionally into fixed SQL, so a
 * change to a column list in one of the SQL strings must be matched by the bind indexes beside it
 * and by the column names read back from cursors.
 */
@SuppressWarnings("unchecked")
public final class GroupDAO_Impl extends GroupDAO {
  /**
   * Database every query, transaction and statement in this class runs against; the adapters and
   * shared statements below are built on it too.
   */
  private final RoomDatabase __db;

  /**
   * Member insert that uses OR IGNORE: when the row would break a uniqueness rule it is skipped
   * and the existing row kept.
   */
  private final EntityInsertionAdapter<GroupMemberEntity> __insertionAdapterOfGroupMemberEntity;

  /**
   * Same member insert with OR REPLACE: a conflicting row is deleted and the new one written in
   * its place.
   */
  private final EntityInsertionAdapter<GroupMemberEntity> __insertionAdapterOfGroupMemberEntity_1;

  /**
   * Group insert with OR IGNORE; an existing row with a clashing key stays as it was.
   */
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

  /**
   * Group insert with OR REPLACE, used by insertOrUpgrade so that a fresh copy overwrites the
   * stored group.
   */
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity_1;

  /**
   * Member update keyed on the pair idProfile and idGroup; the same values are written back and
   * also used to find the row.
   */
  private final EntityDeletionOrUpdateAdapter<GroupMemberEntity> __updateAdapterOfGroupMemberEntity;

  /**
   * Group update keyed on groupId that rewrites all fourteen columns of the matched row.
   */
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __updateAdapterOfGroupEntity;

  /**
   * Statement for the seven-argument updateGroupWithMembers that rewrites title, description, both
   * counts and both avatar columns of one group.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupWithMembers;

  private final SharedSQLiteStatement __preparedStmtOfRemoveMember;

  /**
   * Deletes every member row of one group; used by the suspend removeMembersByGroupId.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveMembersByGroupId;

  private final SharedSQLiteStatement __preparedStmtOfRemoveGroup;

  /**
   * Soft delete: flips the isDeleted flag instead of removing the row, so readers still see the
   * group with isDeleted true.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkGroupAsDeleted;

  /**
   * Writes avatarFileId only; its SQL matches the statement held in the last field, each serving
   * its own method.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupAvatar;

  /**
   * Writes avatarLocal only, leaving avatarFileId unchanged.
   */
  private final SharedSQLiteStatement __preparedStmtOfStoreNewGroupAvatar;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupNameAndDescription;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupName;

  /**
   * Second statement holding the same avatarFileId update as the avatar field above, used by
   * updateGroupAvatarFileID.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupAvatarFileID;

  /**
   * Builds all adapters and shared statements up front; none of them opens a connection here, they
   * only hold the SQL and binding logic used later.
   */
  public GroupDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberEntity = new EntityInsertionAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind positions used below: 1 is role, 2 is idProfile, 3 is
        // idGroup.
        return "INSERT OR IGNORE INTO `group_members` (`role`,`idProfile`,`idGroup`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity value) {
        // Role is bound as a number; the two ids fall back to SQL NULL when unset, since
        // bindString cannot take null.
        statement.bindLong(1, value.getRole());
        if (value.getIdProfile() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIdProfile());
        }
        if (value.getIdGroup() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIdGroup());
        }
      }
    };
    this.__insertionAdapterOfGroupMemberEntity_1 = new EntityInsertionAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // Identical binding to the OR IGNORE adapter; only the conflict clause differs.
        return "INSERT OR REPLACE INTO `group_members` (`role`,`idProfile`,`idGroup`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity value) {
        statement.bindLong(1, value.getRole());
        if (value.getIdProfile() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIdProfile());
        }
        if (value.getIdGroup() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIdGroup());
        }
      }
    };
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen columns map to placeholders 1 to 14 in this exact order, which the bind method
        // below repeats.
        return "INSERT OR IGNORE INTO `groups` (`baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupEntity value) {
        if (value.getBaseType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getBaseType());
        }
        statement.bindLong(2, value.getMembersCount());
        statement.bindLong(3, value.getAdminsCount());
        // SQLite has no boolean type, so the deleted flag is stored as 1 for true and 0 for false;
        // readers turn any non-zero value back into true.
        final int _tmp = value.isDeleted() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (value.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getGroupId());
        }
        statement.bindLong(6, value.getType());
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDescription());
        }
        if (value.getLink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLink());
        }
        if (value.getPrivateUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPrivateUrl());
        }
        if (value.getPublicUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getPublicUrl());
        }
        if (value.getAvatarFileId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getAvatarFileId());
        }
        if (value.getAvatarLocal() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getAvatarLocal());
        }
        if (value.getConversationId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getConversationId());
        }
      }
    };
    this.__insertionAdapterOfGroupEntity_1 = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and bindings as the OR IGNORE group adapter; OR REPLACE makes a
        // clashing row give way to the new one.
        return "INSERT OR REPLACE INTO `groups` (`baseType`,`membersCount`,`adminsCount`,`isDeleted`,`groupId`,`type`,`title`,`description`,`link`,`privateUrl`,`publicUrl`,`avatarFileId`,`avatarLocal`,`conversationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupEntity value) {
        if (value.getBaseType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getBaseType());
        }
        statement.bindLong(2, value.getMembersCount());
        statement.bindLong(3, value.getAdminsCount());
        final int _tmp = value.isDeleted() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (value.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getGroupId());
        }
        statement.bindLong(6, value.getType());
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDescription());
        }
        if (value.getLink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLink());
        }
        if (value.getPrivateUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPrivateUrl());
        }
        if (value.getPublicUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getPublicUrl());
        }
        if (value.getAvatarFileId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getAvatarFileId());
        }
        if (value.getAvatarLocal() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getAvatarLocal());
        }
        if (value.getConversationId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getConversationId());
        }
      }
    };
    this.__updateAdapterOfGroupMemberEntity = new EntityDeletionOrUpdateAdapter<GroupMemberEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET part takes placeholders 1 to 3 and the WHERE part 4 and 5, so both ids are bound
        // twice: once as new values and once to locate the row.
        return "UPDATE OR REPLACE `group_members` SET `role` = ?,`idProfile` = ?,`idGroup` = ? WHERE `idProfile` = ? AND `idGroup` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupMemberEntity value) {
        statement.bindLong(1, value.getRole());
        if (value.getIdProfile() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIdProfile());
        }
        if (value.getIdGroup() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIdGroup());
        }
        // Position 4 repeats idProfile and position 5 repeats idGroup to match the WHERE clause; a
        // null id binds NULL, and NULL = NULL never matches in SQL, so such a member is never
        // updated.
        if (value.getIdProfile() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getIdProfile());
        }
        if (value.getIdGroup() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getIdGroup());
        }
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 14 set the columns and placeholder 15 is the groupId that selects the
        // row, so the group is found by its current id.
        return "UPDATE OR REPLACE `groups` SET `baseType` = ?,`membersCount` = ?,`adminsCount` = ?,`isDeleted` = ?,`groupId` = ?,`type` = ?,`title` = ?,`description` = ?,`link` = ?,`privateUrl` = ?,`publicUrl` = ?,`avatarFileId` = ?,`avatarLocal` = ?,`conversationId` = ? WHERE `groupId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GroupEntity value) {
        if (value.getBaseType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getBaseType());
        }
        statement.bindLong(2, value.getMembersCount());
        statement.bindLong(3, value.getAdminsCount());
        final int _tmp = value.isDeleted() ? 1 : 0;
        statement.bindLong(4, _tmp);
        if (value.getGroupId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getGroupId());
        }
        statement.bindLong(6, value.getType());
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        if (value.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getDescription());
        }
        if (value.getLink() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getLink());
        }
        if (value.getPrivateUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPrivateUrl());
        }
        if (value.getPublicUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getPublicUrl());
        }
        if (value.getAvatarFileId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getAvatarFileId());
        }
        if (value.getAvatarLocal() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.getAvatarLocal());
        }
        if (value.getConversationId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.getConversationId());
        }
        // Position 15 is the WHERE groupId value; a null id binds NULL and therefore updates
        // nothing.
        if (value.getGroupId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getGroupId());
        }
      }
    };
    this.__preparedStmtOfUpdateGroupWithMembers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders in order: title, description, membersCount, adminsCount,
        // avatarFileId, avatarLocal, then groupId for the WHERE clause.
        final String _query = "\n"
                + "        UPDATE groups SET\n"
                + "            title = ? ,\n"
                + "            description = ?,\n"
                + "            membersCount = ?,\n"
                + "            adminsCount = ?,\n"
                + "            avatarFileId = ?,\n"
                + "            avatarLocal = ?\n"
                + "        WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveMember = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the group id and 2 the profile id, the order removeMember binds them
        // in.
        final String _query = "DELETE FROM group_members WHERE idGroup = ? AND idProfile = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveMembersByGroupId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_members WHERE idGroup = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the group row from the groups table only; this statement does not touch
        // group_members.
        final String _query = "DELETE FROM groups WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkGroupAsDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal 1 matches how the insert adapters store true for isDeleted.
        final String _query = "UPDATE groups SET isDeleted = 1 WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupAvatar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new file id and 2 the group id, so callers bind the value before
        // the key.
        final String _query = "UPDATE groups SET avatarFileId = ? WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfStoreNewGroupAvatar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the local path and 2 the group id, reversed from the argument order of
        // storeNewGroupAvatar.
        final String _query = "UPDATE groups SET avatarLocal = ? WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupNameAndDescription = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Three placeholders: title, description, then groupId.
        final String _query = "UPDATE groups SET title = ?, description = ? WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE groups SET title = ? WHERE groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupAvatarFileID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same SQL as the avatar statement built above; each method keeps its own statement
        // object.
        final String _query = "UPDATE groups SET avatarFileId = ? WHERE groupId = ?";
        return _query;
      }
    };
  }

  /**
   * Fills the lists stored in the map with group_members rows whose idGroup equals the map key,
   * mutating the caller's lists in place rather than returning anything. Keys not found in the
   * table leave their lists empty, and rows whose idGroup is not a key are dropped.
   */
  private void __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(
      final ArrayMap<String, ArrayList<GroupMemberEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty key set would produce an invalid IN () clause, so nothing is queried and the lists
    // stay untouched.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Large key sets are queried in chunks of 999 keys
    if (_map.size() > 999) {
      // Keys are copied into a fresh batch map holding the same list objects, so rows added during
      // a batch land in the caller's lists; 2500 keys give batches of 999, 999 and 502.
      ArrayMap<String, ArrayList<GroupMemberEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<GroupMemberEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is fetched by calling this method again; its size is 999, so the recursive
        // call takes the single-query path below.
        if (_tmpIndex == 999) {
          __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<GroupMemberEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the leftover keys that did not fill a whole batch, such as the final 502 in the
      // 2500-key case.
      if (_tmpIndex > 0) {
        __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_tmpInnerMap);
      }
      return;
    }
    // Builds the IN list with one placeholder per key, for example three keys give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `role`,`idProfile`,`idGroup` FROM `group_members` WHERE `idGroup` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No placeholders precede the IN list, so the argument count is just the number of keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order, the order that produced the placeholders; a
    // null key binds NULL, which matches no row under SQL equality.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Plain cursor with no copy and no cancellation signal; the results are consumed at once
    // inside this method.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without an idGroup column no row could be matched to a list, so the method returns and the
      // finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "idGroup");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfRole = CursorUtil.getColumnIndex(_cursor, "role");
      final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndex(_cursor, "idProfile");
      final int _cursorIndexOfIdGroup = CursorUtil.getColumnIndex(_cursor, "idGroup");
      while (_cursor.moveToNext()) {
        // Looks up the list by the row's idGroup; a row whose id is missing from the map yields
        // null and is skipped.
        final ArrayList<GroupMemberEntity> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final String _tmpIdProfile;
          // Missing columns read as null here rather than throwing, unlike the
          // getColumnIndexOrThrow calls in the public reads.
          if (_cursorIndexOfIdProfile == -1) {
            _tmpIdProfile = null;
          } else {
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
          }
          final String _tmpIdGroup;
          if (_cursorIndexOfIdGroup == -1) {
            _tmpIdGroup = null;
          } else {
            _tmpIdGroup = _cursor.getString(_cursorIndexOfIdGroup);
          }
          // The entity is built from its two ids; role is set afterwards and left at the entity's
          // own default when the role column is absent.
          final GroupMemberEntity _item_1 = new GroupMemberEntity(_tmpIdProfile,_tmpIdGroup);
          if (_cursorIndexOfRole != -1) {
            _item_1.setRole(_cursor.getInt(_cursorIndexOfRole));
          }
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Blocking read of every group row into a list, in the order SQLite returns them; an empty table
   * gives an empty list.
   */
  @Override
  public List<GroupEntity> getAllGroups() {
    final String _sql = "SELECT * FROM groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if this blocking call is made on a thread that is inside a suspending Room
    // transaction, instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved once before the loop; a missing column throws here rather
      // than reading a wrong field.
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      // The list is sized to the row count up front so it does not need to grow while filling.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroupEntity _item;
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpPrivateUrl;
        _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
        final String _tmpPublicUrl;
        _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        final String _tmpAvatarFileId;
        _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        final String _tmpAvatarLocal;
        _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        // The constructor takes ten of the fourteen columns; base type, both counts and the
        // deleted flag are applied afterwards through setters.
        _item = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
        final String _tmpBaseType;
        _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
        _item.setBaseType(_tmpBaseType);
        final long _tmpMembersCount;
        _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
        _item.setMembersCount(_tmpMembersCount);
        final long _tmpAdminsCount;
        _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
        _item.setAdminsCount(_tmpAdminsCount);
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        // Any non-zero stored value reads as deleted, so 1 gives true and 0 gives false.
        _tmpIsDeleted = _tmp != 0;
        _item.setDeleted(_tmpIsDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query object goes back to RoomSQLiteQuery's pool once the cursor is closed, in
      // both the success and exception paths.
      _statement.release();
    }
  }

  /**
   * Returns a paging factory over the members of one group; the id is bound once here, and every
   * data source the factory creates reuses that bound query.
   */
  @Override
  public DataSource.Factory<Integer, GroupMemberEntity> getDSGroupMembersByGroupId(final String id) {
    final String _sql = "SELECT * FROM group_members WHERE idGroup = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return new DataSource.Factory<Integer, GroupMemberEntity>() {
      @Override
      public LimitOffsetDataSource<GroupMemberEntity> create() {
        // LimitOffsetDataSource pages the bound query with LIMIT and OFFSET and is invalidated
        // when group_members changes, so the pager builds a new source through create.
        return new LimitOffsetDataSource<GroupMemberEntity>(__db, _statement, false, "group_members") {
          @Override
          protected List<GroupMemberEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(cursor, "role");
            final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(cursor, "idProfile");
            final int _cursorIndexOfIdGroup = CursorUtil.getColumnIndexOrThrow(cursor, "idGroup");
            final List<GroupMemberEntity> _result = new ArrayList<GroupMemberEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final GroupMemberEntity _item;
              final String _tmpIdProfile;
              _tmpIdProfile = cursor.getString(_cursorIndexOfIdProfile);
              final String _tmpIdGroup;
              _tmpIdGroup = cursor.getString(_cursorIndexOfIdGroup);
              _item = new GroupMemberEntity(_tmpIdProfile,_tmpIdGroup);
              final int _tmpRole;
              _tmpRole = cursor.getInt(_cursorIndexOfRole);
              _item.setRole(_tmpRole);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Blocking read of one group with its member lists attached, or null when no group has that id.
   */
  @Override
  public Group getGroupById(final String groupId) {
    final String _sql = "SELECT * FROM groups WHERE groupId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    // Passes true so DBUtil may copy the cursor into memory; this cursor is walked twice and stays
    // open while the relation helper runs its own queries.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      // Two maps keyed by groupId, one for each member list the Group receives; both are filled by
      // the same helper from the same table.
      final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionGroupMembers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
      final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionOthers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
      // First pass over the result collects the group ids and gives each an empty list for the
      // helper to fill.
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfGroupId);
        ArrayList<GroupMemberEntity> _tmpRelation = _collectionGroupMembers.get(_tmpKey);
        if (_tmpRelation == null) {
          _tmpRelation = new ArrayList<GroupMemberEntity>();
          _collectionGroupMembers.put(_tmpKey, _tmpRelation);
        }
        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfGroupId);
        ArrayList<GroupMemberEntity> _tmpRelation_1 = _collectionOthers.get(_tmpKey_1);
        if (_tmpRelation_1 == null) {
          _tmpRelation_1 = new ArrayList<GroupMemberEntity>();
          _collectionOthers.put(_tmpKey_1, _tmpRelation_1);
        }
      }
      // Rewinds to before the first row so moveToFirst below reads the row again from the start.
      _cursor.moveToPosition(-1);
      // Runs after the key collection and before the Group is built, because the lists put into
      // the Group come from these maps.
      __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionGroupMembers);
      __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionOthers);
      final Group _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmpGroup;
        // A row with every column null yields no embedded group
        if (! (_cursor.isNull(_cursorIndexOfBaseType) && _cursor.isNull(_cursorIndexOfMembersCount) && _cursor.isNull(_cursorIndexOfAdminsCount) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfPrivateUrl) && _cursor.isNull(_cursorIndexOfPublicUrl) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfAvatarLocal) && _cursor.isNull(_cursorIndexOfConversationId))) {
          // Reached when at least one column is non-null; a real groups row always lands here, and
          // only an all-null row leaves the embedded group null.
          final String _tmpGroupId_1;
          _tmpGroupId_1 = _cursor.getString(_cursorIndexOfGroupId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          final String _tmpLink;
          _tmpLink = _cursor.getString(_cursorIndexOfLink);
          final String _tmpPrivateUrl;
          _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
          final String _tmpPublicUrl;
          _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
          final String _tmpAvatarFileId;
          _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
          final String _tmpAvatarLocal;
          _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
          final String _tmpConversationId;
          _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
          _tmpGroup = new GroupEntity(_tmpGroupId_1,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
          final String _tmpBaseType;
          _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
          _tmpGroup.setBaseType(_tmpBaseType);
          final long _tmpMembersCount;
          _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
          _tmpGroup.setMembersCount(_tmpMembersCount);
          final long _tmpAdminsCount;
          _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
          _tmpGroup.setAdminsCount(_tmpAdminsCount);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
          _tmpIsDeleted = _tmp != 0;
          _tmpGroup.setDeleted(_tmpIsDeleted);
        } else {
          _tmpGroup = null;
        }
        // A group id with no entry gets a new empty list, so the Group never receives a null
        // member list.
        final ArrayList<GroupMemberEntity> _tmpGroupMembersCollection = _collectionGroupMembers.get(_cursor.getString(_cursorIndexOfGroupId));
        final ArrayList<GroupMemberEntity> _tmpOthersCollection;
        if (_tmpGroupMembersCollection == null) {
          _tmpOthersCollection = new ArrayList<GroupMemberEntity>();
        } else {
          _tmpOthersCollection = _tmpGroupMembersCollection;
        }
        final ArrayList<GroupMemberEntity> _tmpOthersCollection_1 = _collectionOthers.get(_cursor.getString(_cursorIndexOfGroupId));
        final ArrayList<GroupMemberEntity> _tmpOthersCollection_2;
        if (_tmpOthersCollection_1 == null) {
          _tmpOthersCollection_2 = new ArrayList<GroupMemberEntity>();
        } else {
          _tmpOthersCollection_2 = _tmpOthersCollection_1;
        }
        // The Group holds the entity plus the lists from the first and second map, in that order.
        _result = new Group(_tmpGroup,_tmpOthersCollection,_tmpOthersCollection_2);
      } else {
        // No matching row: the caller gets null rather than an empty Group.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns how many rows in groups carry the given id, usable as an existence check.
   */
  @Override
  public int getGroupCountById(final String groupId) {
    final String _sql = "SELECT COUNT(*) FROM groups WHERE groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      // A null id binds NULL, and groupId = NULL is never true in SQL, so the count comes back 0.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always returns one row; the 0 fallback covers an empty cursor.
      if (_cursor.moveToFirst()) {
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
   * Blocking read of the bare group row without member lists, or null when absent.
   */
  @Override
  public GroupEntity getGroupEntityById(final String groupId) {
    final String _sql = "SELECT * FROM groups WHERE groupId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
      final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
      final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
      final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
      final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
      final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final GroupEntity _result;
      // LIMIT 1 means at most one row, so the first row, if any, is the answer.
      if (_cursor.moveToFirst()) {
        final String _tmpGroupId;
        _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpLink;
        _tmpLink = _cursor.getString(_cursorIndexOfLink);
        final String _tmpPrivateUrl;
        _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
        final String _tmpPublicUrl;
        _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
        final String _tmpAvatarFileId;
        _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
        final String _tmpAvatarLocal;
        _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
        final String _tmpConversationId;
        _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
        _result = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
        final String _tmpBaseType;
        _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
        _result.setBaseType(_tmpBaseType);
        final long _tmpMembersCount;
        _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
        _result.setMembersCount(_tmpMembersCount);
        final long _tmpAdminsCount;
        _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
        _result.setAdminsCount(_tmpAdminsCount);
        final boolean _tmpIsDeleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp != 0;
        _result.setDeleted(_tmpIsDeleted);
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
   * Streams the group with its members as a Flow that reruns the query whenever group_members or
   * groups changes, so member edits also trigger a new value.
   */
  @Override
  public Flow<Group> getGroupFlowById(final String groupId) {
    final String _sql = "SELECT * FROM groups WHERE groupId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // The false argument runs each query outside a transaction; the table list decides which
    // writes cause a rerun.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"group_members","groups"}, new Callable<Group>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Group call() throws Exception {
        // Copy-capable cursor again because the rows are walked twice and the relation helper
        // queries while it is open.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
          final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
          final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
          final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionGroupMembers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
          final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionOthers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfGroupId);
            ArrayList<GroupMemberEntity> _tmpRelation = _collectionGroupMembers.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<GroupMemberEntity>();
              _collectionGroupMembers.put(_tmpKey, _tmpRelation);
            }
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfGroupId);
            ArrayList<GroupMemberEntity> _tmpRelation_1 = _collectionOthers.get(_tmpKey_1);
            if (_tmpRelation_1 == null) {
              _tmpRelation_1 = new ArrayList<GroupMemberEntity>();
              _collectionOthers.put(_tmpKey_1, _tmpRelation_1);
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionGroupMembers);
          __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionOthers);
          final Group _result;
          if (_cursor.moveToFirst()) {
            final GroupEntity _tmpGroup;
            // A row with every column null yields no embedded group
            if (! (_cursor.isNull(_cursorIndexOfBaseType) && _cursor.isNull(_cursorIndexOfMembersCount) && _cursor.isNull(_cursorIndexOfAdminsCount) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfPrivateUrl) && _cursor.isNull(_cursorIndexOfPublicUrl) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfAvatarLocal) && _cursor.isNull(_cursorIndexOfConversationId))) {
              final String _tmpGroupId;
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpLink;
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
              final String _tmpPrivateUrl;
              _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
              final String _tmpPublicUrl;
              _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
              final String _tmpAvatarFileId;
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
              final String _tmpAvatarLocal;
              _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
              final String _tmpConversationId;
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
              _tmpGroup = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
              final String _tmpBaseType;
              _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
              _tmpGroup.setBaseType(_tmpBaseType);
              final long _tmpMembersCount;
              _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
              _tmpGroup.setMembersCount(_tmpMembersCount);
              final long _tmpAdminsCount;
              _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
              _tmpGroup.setAdminsCount(_tmpAdminsCount);
              final boolean _tmpIsDeleted;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIsDeleted = _tmp != 0;
              _tmpGroup.setDeleted(_tmpIsDeleted);
            } else {
              _tmpGroup = null;
            }
            final ArrayList<GroupMemberEntity> _tmpGroupMembersCollection = _collectionGroupMembers.get(_cursor.getString(_cursorIndexOfGroupId));
            final ArrayList<GroupMemberEntity> _tmpOthersCollection;
            if (_tmpGroupMembersCollection == null) {
              _tmpOthersCollection = new ArrayList<GroupMemberEntity>();
            } else {
              _tmpOthersCollection = _tmpGroupMembersCollection;
            }
            final ArrayList<GroupMemberEntity> _tmpOthersCollection_1 = _collectionOthers.get(_cursor.getString(_cursorIndexOfGroupId));
            final ArrayList<GroupMemberEntity> _tmpOthersCollection_2;
            if (_tmpOthersCollection_1 == null) {
              _tmpOthersCollection_2 = new ArrayList<GroupMemberEntity>();
            } else {
              _tmpOthersCollection_2 = _tmpOthersCollection_1;
            }
            _result = new Group(_tmpGroup,_tmpOthersCollection,_tmpOthersCollection_2);
          } else {
            // Emits null when the group does not exist or has been removed since the last
            // emission.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Suspend read of one group's member rows; CoroutinesRoom runs the query off the caller's thread
   * and resumes the continuation with the list.
   */
  @Override
  public Object getGroupMembersByGroupId(final String id,
      Continuation<? super List<GroupMemberEntity>> arg1) {
    final String _sql = "SELECT * FROM group_members WHERE idGroup = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // false means no transaction; the single query needs none.
    return CoroutinesRoom.execute(__db, false, new Callable<List<GroupMemberEntity>>() {
      @Override
      public List<GroupMemberEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfIdProfile = CursorUtil.getColumnIndexOrThrow(_cursor, "idProfile");
          final int _cursorIndexOfIdGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroup");
          final List<GroupMemberEntity> _result = new ArrayList<GroupMemberEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final GroupMemberEntity _item;
            final String _tmpIdProfile;
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            final String _tmpIdGroup;
            _tmpIdGroup = _cursor.getString(_cursorIndexOfIdGroup);
            _item = new GroupMemberEntity(_tmpIdProfile,_tmpIdGroup);
            final int _tmpRole;
            _tmpRole = _cursor.getInt(_cursorIndexOfRole);
            _item.setRole(_tmpRole);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released right after the single run, unlike the Flow and LiveData reads that release
          // only on finalize.
          _statement.release();
        }
      }
    }, arg1);
  }

  /**
   * Suspend count of member rows in one group; COUNT(idProfile) skips rows whose idProfile is
   * NULL.
   */
  @Override
  public Object getGroupMembersCount(final String groupId, Continuation<? super Integer> arg1) {
    final String _sql = "SELECT COUNT(idProfile) FROM group_members WHERE idGroup = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // The result is boxed so a NULL cell maps to null instead of 0; an empty cursor also
            // yields null.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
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
    }, arg1);
  }

  /**
   * LiveData of short profiles for the members of a group, refreshed when profiles or
   * group_members change.
   */
  @Override
  public LiveData<List<ShortProfile>> getGroupMembersShortProfiles(final String groupId) {
    // The WHERE test on group_members.idGroup removes profiles with no member row, since their
    // joined idGroup is NULL, so the LEFT JOIN returns the same rows an inner join would.
    final String _sql = "\n"
            + "            SELECT\n"
            + "            profiles.idProfile,\n"
            + "            profiles.firstName,\n"
            + "            profiles.lastName,\n"
            + "            profiles.phoneBookFirstName,\n"
            + "            profiles.phoneBookLastName,\n"
            + "            profiles.nickname,\n"
            + "            profiles.avatarPath\n"
            + "            FROM  profiles\n"
            + "            LEFT JOIN group_members ON profiles.idProfile  = group_members.idProfile\n"
            + "            WHERE group_members.idGroup = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // false runs the query outside a transaction; the two table names are what the invalidation
    // tracker watches.
    return __db.getInvalidationTracker().createLiveData(new String[]{"profiles","group_members"}, false, new Callable<List<ShortProfile>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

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
          final List<ShortProfile> _result = new ArrayList<ShortProfile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShortProfile _item;
            final String _tmpIdProfile;
            _tmpIdProfile = _cursor.getString(_cursorIndexOfIdProfile);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpPhoneBookFirstName;
            _tmpPhoneBookFirstName = _cursor.getString(_cursorIndexOfPhoneBookFirstName);
            final String _tmpPhoneBookLastName;
            _tmpPhoneBookLastName = _cursor.getString(_cursorIndexOfPhoneBookLastName);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            // The eighth constructor value is not in the selected columns and is passed as null
            // for every profile.
            _item = new ShortProfile(_tmpIdProfile,_tmpFirstName,_tmpLastName,_tmpPhoneBookFirstName,_tmpPhoneBookLastName,_tmpNickname,_tmpAvatarPath,null);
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
   * LiveData of every group row, rerun only when the groups table changes; member edits do not
   * refresh it.
   */
  @Override
  public LiveData<List<GroupEntity>> getLDAllGroupEntitiesInternal() {
    final String _sql = "SELECT * FROM groups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"groups"}, false, new Callable<List<GroupEntity>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<GroupEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
          final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
          final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
          final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GroupEntity _item;
            final String _tmpGroupId;
            _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            final String _tmpPrivateUrl;
            _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
            final String _tmpPublicUrl;
            _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
            final String _tmpAvatarFileId;
            _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
            final String _tmpAvatarLocal;
            _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            _item = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
            final String _tmpBaseType;
            _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
            _item.setBaseType(_tmpBaseType);
            final long _tmpMembersCount;
            _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
            _item.setMembersCount(_tmpMembersCount);
            final long _tmpAdminsCount;
            _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
            _item.setAdminsCount(_tmpAdminsCount);
            final boolean _tmpIsDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp != 0;
            _item.setDeleted(_tmpIsDeleted);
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
   * LiveData twin of getGroupFlowById: same query, same relation loading, same watched tables,
   * delivered through LiveData instead of a Flow.
   */
  @Override
  public LiveData<Group> getLDGroupWithMembersById(final String groupId) {
    final String _sql = "SELECT * FROM groups WHERE groupId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    // Watching group_members as well as groups lets a member insert or delete push a fresh Group
    // to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group_members","groups"}, false, new Callable<Group>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Group call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfBaseType = CursorUtil.getColumnIndexOrThrow(_cursor, "baseType");
          final int _cursorIndexOfMembersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "membersCount");
          final int _cursorIndexOfAdminsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "adminsCount");
          final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfPrivateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privateUrl");
          final int _cursorIndexOfPublicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "publicUrl");
          final int _cursorIndexOfAvatarFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarFileId");
          final int _cursorIndexOfAvatarLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarLocal");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionGroupMembers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
          final ArrayMap<String, ArrayList<GroupMemberEntity>> _collectionOthers = new ArrayMap<String, ArrayList<GroupMemberEntity>>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfGroupId);
            ArrayList<GroupMemberEntity> _tmpRelation = _collectionGroupMembers.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<GroupMemberEntity>();
              _collectionGroupMembers.put(_tmpKey, _tmpRelation);
            }
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfGroupId);
            ArrayList<GroupMemberEntity> _tmpRelation_1 = _collectionOthers.get(_tmpKey_1);
            if (_tmpRelation_1 == null) {
              _tmpRelation_1 = new ArrayList<GroupMemberEntity>();
              _collectionOthers.put(_tmpKey_1, _tmpRelation_1);
            }
          }
          _cursor.moveToPosition(-1);
          __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionGroupMembers);
          __fetchRelationshipgroupMembersAsmeLordedexCoreUtilsDataModelsDbGroupGroupMemberEntity(_collectionOthers);
          final Group _result;
          if (_cursor.moveToFirst()) {
            final GroupEntity _tmpGroup;
            // A row with every column null yields no embedded group
            if (! (_cursor.isNull(_cursorIndexOfBaseType) && _cursor.isNull(_cursorIndexOfMembersCount) && _cursor.isNull(_cursorIndexOfAdminsCount) && _cursor.isNull(_cursorIndexOfIsDeleted) && _cursor.isNull(_cursorIndexOfGroupId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfPrivateUrl) && _cursor.isNull(_cursorIndexOfPublicUrl) && _cursor.isNull(_cursorIndexOfAvatarFileId) && _cursor.isNull(_cursorIndexOfAvatarLocal) && _cursor.isNull(_cursorIndexOfConversationId))) {
              final String _tmpGroupId;
              _tmpGroupId = _cursor.getString(_cursorIndexOfGroupId);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpTitle;
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              final String _tmpLink;
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
              final String _tmpPrivateUrl;
              _tmpPrivateUrl = _cursor.getString(_cursorIndexOfPrivateUrl);
              final String _tmpPublicUrl;
              _tmpPublicUrl = _cursor.getString(_cursorIndexOfPublicUrl);
              final String _tmpAvatarFileId;
              _tmpAvatarFileId = _cursor.getString(_cursorIndexOfAvatarFileId);
              final String _tmpAvatarLocal;
              _tmpAvatarLocal = _cursor.getString(_cursorIndexOfAvatarLocal);
              final String _tmpConversationId;
              _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
              _tmpGroup = new GroupEntity(_tmpGroupId,_tmpType,_tmpTitle,_tmpDescription,_tmpLink,_tmpPrivateUrl,_tmpPublicUrl,_tmpAvatarFileId,_tmpAvatarLocal,_tmpConversationId);
              final String _tmpBaseType;
              _tmpBaseType = _cursor.getString(_cursorIndexOfBaseType);
              _tmpGroup.setBaseType(_tmpBaseType);
              final long _tmpMembersCount;
              _tmpMembersCount = _cursor.getLong(_cursorIndexOfMembersCount);
              _tmpGroup.setMembersCount(_tmpMembersCount);
              final long _tmpAdminsCount;
              _tmpAdminsCount = _cursor.getLong(_cursorIndexOfAdminsCount);
              _tmpGroup.setAdminsCount(_tmpAdminsCount);
              final boolean _tmpIsDeleted;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
              _tmpIsDeleted = _tmp != 0;
              _tmpGroup.setDeleted(_tmpIsDeleted);
            } else {
              _tmpGroup = null;
            }
            final ArrayList<GroupMemberEntity> _tmpGroupMembersCollection = _collectionGroupMembers.get(_cursor.getString(_cursorIndexOfGroupId));
            final ArrayList<GroupMemberEntity> _tmpOthersCollection;
            if (_tmpGroupMembersCollection == null) {
              _tmpOthersCollection = new ArrayList<GroupMemberEntity>();
            } else {
              _tmpOthersCollection = _tmpGroupMembersCollection;
            }
            final ArrayList<GroupMemberEntity> _tmpOthersCollection_1 = _collectionOthers.get(_cursor.getString(_cursorIndexOfGroupId));
            final ArrayList<GroupMemberEntity> _tmpOthersCollection_2;
            if (_tmpOthersCollection_1 == null) {
              _tmpOthersCollection_2 = new ArrayList<GroupMemberEntity>();
            } else {
              _tmpOthersCollection_2 = _tmpOthersCollection_1;
            }
            _result = new Group(_tmpGroup,_tmpOthersCollection,_tmpOthersCollection_2);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * Inserts one member unless it clashes with an existing row; returns the new rowid, or -1 when
   * the row was ignored.
   */
  @Override
  public long insertIgnore(final GroupMemberEntity member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives back the rowid from the insert; with OR IGNORE a skipped row
      // reports -1.
      long _result = __insertionAdapterOfGroupMemberEntity.insertAndReturnId(member);
      // Marks the transaction successful only after the insert returns; if it throws,
      // endTransaction rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the group with OR REPLACE: a row with a clashing key is deleted and the new one
   * inserted, and the new rowid is returned.
   */
  @Override
  public long insertOrUpgrade(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGroupEntity_1.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Member insert that replaces any clashing row; no id is returned.
   */
  @Override
  public void insertReplace(final GroupMemberEntity member) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberEntity_1.insert(member);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets isDeleted to 1 for one group; a null or unknown id changes no rows and raises no error.
   */
  @Override
  public void markGroupAsDeleted(final String groupID) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and bound outside it; it goes back
    // to the pool in the finally block after the transaction ends, even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkGroupAsDeleted.acquire();
    int _argIndex = 1;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      // The number of changed rows is not checked, so zero matches pass silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkGroupAsDeleted.release(_stmt);
    }
  }

  /**
   * Deletes the group row for the id; an unknown id deletes nothing.
   */
  @Override
  public void removeGroup(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveGroup.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveGroup.release(_stmt);
    }
  }

  /**
   * Deletes one membership row matched on both ids; if either is null nothing matches.
   */
  @Override
  public void removeMember(final String groupId, final String profileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveMember.acquire();
    int _argIndex = 1;
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    // The second placeholder is the profile id, matching the DELETE written as idGroup then
    // idProfile.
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
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveMember.release(_stmt);
    }
  }

  /**
   * Suspend delete of every member row of one group; the roomId argument is bound as the group id.
   */
  @Override
  public Object removeMembersByGroupId(final String roomId, Continuation<? super Unit> arg1) {
    // true asks CoroutinesRoom to run the callable on the transaction executor, and the callable
    // still opens its own transaction around the delete.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveMembersByGroupId.acquire();
        int _argIndex = 1;
        if (roomId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, roomId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Unit is the suspend function's value once the delete has been committed.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveMembersByGroupId.release(_stmt);
        }
      }
    }, arg1);
  }

  /**
   * Saves a local avatar path for one group, leaving avatarFileId unchanged.
   */
  @Override
  public void storeNewGroupAvatar(final String groupID, final String newLocalPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfStoreNewGroupAvatar.acquire();
    int _argIndex = 1;
    // Placeholder 1 is the path because the SQL puts the SET value before the WHERE key, the
    // reverse of this method's argument order.
    if (newLocalPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newLocalPath);
    }
    _argIndex = 2;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfStoreNewGroupAvatar.release(_stmt);
    }
  }

  /**
   * Sets avatarFileId for one group; a null fileID clears the column.
   */
  @Override
  public void updateGroupAvatar(final String groupID, final String fileID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupAvatar.acquire();
    int _argIndex = 1;
    // Value first, key second, the order the UPDATE text needs.
    if (fileID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileID);
    }
    _argIndex = 2;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupAvatar.release(_stmt);
    }
  }

  /**
   * Same column write as updateGroupAvatar but through its own shared statement; callers get
   * identical database effects.
   */
  @Override
  public void updateGroupAvatarFileID(final String groupID, final String fileID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupAvatarFileID.acquire();
    int _argIndex = 1;
    if (fileID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileID);
    }
    _argIndex = 2;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupAvatarFileID.release(_stmt);
    }
  }

  /**
   * Renames one group, leaving the description untouched; a null name stores NULL.
   */
  @Override
  public void updateGroupName(final String groupID, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupName.release(_stmt);
    }
  }

  /**
   * Writes title and description together in one UPDATE, so both change or neither does.
   */
  @Override
  public void updateGroupNameAndDescription(final String groupID, final String name,
      final String descr) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupNameAndDescription.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (descr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, descr);
    }
    // The group id goes last, matching the WHERE placeholder after the two SET values.
    _argIndex = 3;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupNameAndDescription.release(_stmt);
    }
  }

  /**
   * Runs the parent class's update of a group with its members inside one transaction, so all the
   * writes it makes commit together or roll back together.
   */
  @Override
  public void updateGroupWithMembers(final Group groupWithMembers) {
    __db.beginTransaction();
    try {
      // Any exception from the parent's logic skips setTransactionSuccessful, and endTransaction
      // then rolls back every write it made.
      super.updateGroupWithMembers(groupWithMembers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates one member row matched on its profile and group ids and returns how many rows changed,
   * 0 when no such member exists.
   */
  @Override
  public int updateReplace(final GroupMemberEntity member) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle runs the bound update and returns its changed-row count; the OR REPLACE clause
      // makes a clash with another row's key remove that row instead of failing.
      _total +=__updateAdapterOfGroupMemberEntity.handle(member);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent class's insert-or-update logic for a Group in one transaction so a partial
   * write is rolled back.
   */
  @Override
  public void upsert(final Group groupWithMembers) {
    __db.beginTransaction();
    try {
      super.upsert(groupWithMembers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites six group columns in one UPDATE keyed by groupId; for example membersCount 12 and
   * admCount 2 land in placeholders 3 and 4.
   */
  @Override
  public void updateGroupWithMembers(final String groupID, final String name, final String descr,
      final long membersCount, final long admCount, final String avatarFileId, final String local) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupWithMembers.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (descr == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, descr);
    }
    // Counts are bound as longs and never null, unlike the string arguments that may bind NULL.
    _argIndex = 3;
    _stmt.bindLong(_argIndex, membersCount);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, admCount);
    _argIndex = 5;
    if (avatarFileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarFileId);
    }
    _argIndex = 6;
    if (local == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, local);
    }
    // Position 7 is the WHERE key; an unknown id changes no rows.
    _argIndex = 7;
    if (groupID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroupWithMembers.release(_stmt);
    }
  }

  /**
   * Suspend insert of many members in one transaction; rows that clash with existing ones are
   * skipped rather than failing the batch.
   */
  @Override
  public Object insertIgnore(final List<GroupMemberEntity> members,
      Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert with a list runs the bound statement once per element; a list with repeated
          // members writes the first and ignores the rest.
          __insertionAdapterOfGroupMemberEntity.insert(members);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  /**
   * Rewrites every column of the group row with its current groupId; the changed-row count from
   * handle is discarded.
   */
  @Override
  public void updateReplace(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a group unless a clashing row exists; returns the new rowid, or -1 when the insert was
   * ignored and the stored group kept.
   */
  @Override
  public long insertIgnore(final GroupEntity g) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(g);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
