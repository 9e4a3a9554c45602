/*
 * Gives Room access to the TableFiles rows that describe message files. It offers lookups by
 * msgId, id, fileId or fileType, bulk deletes by chat, owner or message, and column updates keyed
 * by msgId or id. upsert checks what is already stored and then picks insertIgnore, updateFileId
 * or updateReplace, so the same file can be passed in more than once. upsertFileEntities runs that
 * path entry by entry and logs each result.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.FileEntity

@Dao
abstract class FileDAO {

    /**
     * Returns null when no row has this msgId; if several rows match, Room returns only the first
     * one.
     */
    @Query("SELECT * FROM TableFiles WHERE msgId=:msgId")
    abstract suspend fun getFileEntityByMsgId(msgId: String): FileEntity?

    @Query("SELECT * FROM TableFiles WHERE id=:id")
    abstract suspend fun getFileEntityById(id: String): FileEntity?

    @Query("SELECT * FROM TableFiles WHERE msgId=:msgId AND fileId=:fileId")
    abstract suspend fun getFileEntity(msgId: String, fileId: String): FileEntity?

    @Query("SELECT * FROM TableFiles WHERE fileType=:fileTypeString")
    abstract fun getFileEntitiesByFileType(fileTypeString: String): Flow<List<FileEntity>?>

    @Query("DELETE FROM TableFiles WHERE chatWith=:chatWith")
    abstract suspend fun removeFilesByChatWith(chatWith: String)

    @Query("DELETE FROM TableFiles WHERE ownerId=:ownerId")
    abstract suspend fun removeFilesByOwnerId(ownerId: String)

    @Query("DELETE FROM TableFiles WHERE msgId=:msgId")
    abstract suspend fun deleteFileByMsgId(msgId: String)

    /**
     * Room binds parameters by name, so the fileId-first argument order does not swap the WHERE
     * values.
     */
    @Query("SELECT COUNT(id) FROM TableFiles WHERE msgId=:msgId AND fileId=:fileId")
    abstract suspend fun getRecordsCountByMsgAndFile(fileId: String, msgId: String): Int

    /**
     * Changes every row that shares the msgId, not one chosen file.
     */
    @Query("UPDATE TableFiles SET localPath=:localPath, isDownloaded=:isDownloaded WHERE msgId=:msgId")
    abstract suspend fun updateFileLocalPath(msgId: String, localPath: String?, isDownloaded: Boolean)

    /**
     * Each entity goes through upsert as its own call with no wrapping transaction, so rows
     * written earlier stay if a later call throws.
     */
    open suspend fun upsertFileEntities(insertFiles: List<FileEntity>) {
        insertFiles.forEach {
            val result = upsert(it)
            Logger.log("-> result: $result insertFile: $it ")
        }
    }

    /**
     * Returns the new row id from insertIgnore, or -1 when the stored row is kept or only its
     * fileId is rewritten. When msgId is empty, it returns the row count from updateReplace after
     * a failed insert.
     */
    suspend fun upsert(entity: FileEntity): Long {
        //If have msgId need check if is in db to upsert by id otherwise insert, replacing on conflict
        return if (entity.msgId.isNotEmpty()) {
            if (!entity.fileId.isBlank()) {
                val fileEntity = getFileEntity(entity.msgId, entity.fileId)
                // A row with this msgId and fileId is already stored, so nothing is written.
                if (fileEntity != null) {
                    -1
                } else {
                    val fileByMsgId = getFileEntityByMsgId(entity.msgId)
                    if (fileByMsgId == null) {
                        insertIgnore(entity)
                    } else {
                        // A row for this message has a different or blank fileId, so the new
                        // fileId is written onto every row with that msgId instead of adding a
                        // row.
                        updateFileId(entity.msgId, entity.fileId)
                        -1
                    }
                }
            } else {
                // Without fileId need check if exist rows by msgId
                val fileEntity = getFileEntityByMsgId(entity.msgId)
                if (fileEntity != null) -1 else insertIgnore(entity)
            }
        } else {
            val inserted = insertIgnore(entity)
            // An IGNORE insert yields -1 on a conflict, which falls through to updating the
            // existing row.
            if (inserted != -1L) inserted.toLong() else updateReplace(entity).toLong()
        }
    }

    /**
     * Returns the new rowId, or -1 when a constraint conflict skipped the insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: FileEntity): Long

    /**
     * Uses Room's default ABORT strategy, so a conflicting row throws instead of being skipped.
     */
    @Insert
    abstract suspend fun insertFiles(files: List<FileEntity>)

    /**
     * Matches rows by primary key and returns how many changed, which is 0 when none matched.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: FileEntity): Int

    @Query("UPDATE TableFiles SET fileId = :fileId WHERE msgId = :msgId")
    abstract suspend fun updateFileId(msgId: String, fileId: String): Int

    @Query("UPDATE TableFiles SET remotePath=:remotePath WHERE msgId=:msgId")
    abstract suspend fun updateFileRemotePath(msgId: String, remotePath: String?)

    @Query("UPDATE TableFiles SET remotePath=:remotePath, localPath=:localPath, fileId=:fileId, isDownloaded=:isDownloaded, size=:size WHERE msgId=:msgId")
    abstract suspend fun updateFile(
        msgId : String,
        localPath: String,
        remotePath: String,
        fileId: String,
        isDownloaded: Boolean,
        size: Long
    )

    /**
     * Matches on id rather than msgId, and a null msgId or localPath is stored as NULL.
     */
    @Query("UPDATE TableFiles SET fileId = :fileId , msgId=:msgId, localPath=:localPath  WHERE id=:ownerFileId")
    abstract suspend fun updateFileEntity(ownerFileId: String, msgId: String?, fileId: String, localPath: String?)



}
