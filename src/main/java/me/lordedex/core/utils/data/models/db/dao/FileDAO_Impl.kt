package me.lordedex.core.utils.data.models.db.dao

import androidx.room.RoomDatabase
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.message.FileEntity

/**
 * FileDAO on the `files` table, keyed by fileId and msgId together.
 */
class FileDAO_Impl(private val __db: RoomDatabase) : FileDAO() {

    private val __insertionAdapterOfFileEntity = fileInsertionAdapter(__db, "IGNORE")

    private val __insertionAdapterOfFileEntity_1 = fileInsertionAdapter(__db, "ABORT")

    private val __updateAdapterOfFileEntity = fileUpdateAdapter(__db)

    override suspend fun getFileEntityByMsgId(msgId: String): FileEntity? =
        queryFiles("SELECT * FROM files WHERE msgId = ? LIMIT 1", msgId).firstOrNull()

    override suspend fun getFileEntityById(id: String): FileEntity? =
        queryFiles("SELECT * FROM files WHERE fileId = ? LIMIT 1", id).firstOrNull()

    override suspend fun getFileEntity(msgId: String, fileId: String): FileEntity? =
        queryFiles("SELECT * FROM files WHERE msgId = ? AND fileId = ? LIMIT 1", msgId, fileId).firstOrNull()

    override fun getFileEntitiesByFileType(fileTypeString: String): Flow<List<FileEntity>?> = __db.observe(arrayOf("files")) {
        readFileEntities(__db.queryCursor("SELECT * FROM files WHERE fileType = ?", fileTypeString))
    }

    override suspend fun removeFilesByChatWith(chatWith: String) =
        __db.executeSql("DELETE FROM files WHERE chatWith = ?", chatWith)

    override suspend fun removeFilesByOwnerId(ownerId: String) =
        __db.executeSql("DELETE FROM files WHERE ownerFileId = ?", ownerId)

    override suspend fun deleteFileByMsgId(msgId: String) =
        __db.executeSql("DELETE FROM files WHERE msgId = ?", msgId)

    override suspend fun getRecordsCountByMsgAndFile(fileId: String, msgId: String): Int = __db.read {
        __db.queryCursor("SELECT COUNT(*) FROM files WHERE msgId = ? AND fileId = ?", msgId, fileId).use {
            if (it.moveToFirst()) it.getInt(0) else 0
        }
    }

    override suspend fun updateFileLocalPath(msgId: String, localPath: String?, isDownloaded: Boolean) =
        __db.executeSql("UPDATE files SET fileLocalPath = ?, isDownloaded = ? WHERE msgId = ?", localPath, isDownloaded, msgId)

    override suspend fun insertIgnore(entity: FileEntity): Long = __db.write {
        __insertionAdapterOfFileEntity.insertAndReturnId(entity)
    }

    override suspend fun insertFiles(files: List<FileEntity>) = __db.write {
        __insertionAdapterOfFileEntity_1.insert(files)
    }

    override suspend fun updateReplace(entity: FileEntity): Int = __db.write {
        __updateAdapterOfFileEntity.handle(entity)
    }

    override suspend fun updateFileId(msgId: String, fileId: String): Int =
        __db.update("UPDATE files SET fileId = ? WHERE msgId = ?", fileId, msgId)

    override suspend fun updateFileRemotePath(msgId: String, remotePath: String?) =
        __db.executeSql("UPDATE files SET fileRemotePath = ? WHERE msgId = ?", remotePath, msgId)

    override suspend fun updateFile(msgId: String, localPath: String, remotePath: String, fileId: String, isDownloaded: Boolean, size: Long) =
        __db.executeSql(
            "UPDATE files SET fileLocalPath = ?, fileRemotePath = ?, fileId = ?, isDownloaded = ?, fileSize = ? WHERE msgId = ?",
            localPath, remotePath, fileId, isDownloaded, size, msgId
        )

    override suspend fun updateFileEntity(ownerFileId: String, msgId: String?, fileId: String, localPath: String?) =
        __db.executeSql(
            "UPDATE files SET fileId = ?, msgId = IFNULL(?, msgId), fileLocalPath = ? WHERE ownerFileId = ?",
            fileId, msgId, localPath, ownerFileId
        )

    private suspend fun queryFiles(sql: String, vararg args: Any?): List<FileEntity> =
        __db.read { readFileEntities(__db.queryCursor(sql, *args)) }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
