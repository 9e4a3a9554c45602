/*
 * Keeps file rows in filedbentity keyed by message. It reads rows by file type, runs an
 * insert-or-update that decides by msg_id and file_id, and offers single-purpose updates of ids,
 * paths and flags. Removal here never deletes rows: it sets is_appeared to 0, which the file-type
 * queries do not filter on.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import logging.Logger
import me.lordedex.core_utils.data.models.db.message.FileEntity

@Dao
abstract class FileDAO {


	//region #Loading #loadMedia #image #video #general #file #paging
	@Query(
		"""
                    SELECT * FROM filedbentity
                     WHERE file_type = :fileType
                     ORDER BY updated_at DESC
                     """
	)
	/**
	 * Rows come newest updated_at first, and the LiveData re-emits whenever filedbentity changes.
	 */
	abstract fun getLDFileEntitiesByFileType(fileType: String): LiveData<List<FileEntity>?>

	@Query(
		"""
                    SELECT * FROM filedbentity
                     WHERE file_type = :fileType
                     ORDER BY updated_at DESC
                     """
	)
	abstract fun getFileEntitiesByFileType(fileType: String): List<FileEntity>


	@Query("SELECT COUNT(*) FROM filedbentity WHERE file_type = :fileType")
	abstract fun getCountByFileType(fileType: String): Int

	//endregion

	//region #insert

	open suspend fun upsertFileEntities(entities: List<FileEntity>) = entities.forEach {
		// Entities are handled one at a time with no enclosing transaction. If one fails, the loop
		// stops and the earlier entities stay written.
		Logger.info("-> result: ${upsert(it)} insertFile: $it ")
	}

	/**
	 * Case with a message id and a non-blank file id: an existing (msgId, fileId) pair returns -1
	 * with no write. If the message has no row, the entity is inserted. Otherwise the file id on
	 * that message's rows is replaced and -1 is returned. Case with a message id but a blank file
	 * id: the entity is inserted only when the message has no row. Case with an empty msgId: it
	 * falls back to insert-then-update and returns the rowId or the count of updated rows.
	 */
	fun upsert(entity: FileEntity): Long {
		if (entity.msgId.isNotEmpty()) {
			if (!entity.fileId.isBlank()) {
				if (getFileEntity(entity.msgId, entity.fileId) == null) {
					if (getFileEntityByMsgId(entity.msgId) == null) {
						return insertIgnore(entity)
					}
					updateFileId(entity.msgId, entity.fileId)
				}
				return -1
			}
			return if (getFileEntityByMsgId(entity.msgId) == null) insertIgnore(entity) else -1
		}
		val result = insertIgnore(entity)
		return if (result == -1L) updateReplace(entity).toLong() else result
	}

	@Insert(onConflict = IGNORE)
	abstract fun insertIgnore(entity: FileEntity): Long

	@Insert(onConflict = IGNORE)
	abstract suspend fun insertFiles(entities: List<FileEntity>)

	//endregion

	//region #update

	@Query("SELECT COUNT(*) FROM filedbentity WHERE msg_id = :msgId AND file_id = :fileId")
	abstract fun getRecordsCountByMsgAndFile(msgId: String, fileId: String): Int

	/**
	 * Changes every row with this msg_id and returns how many rows changed.
	 */
	@Transaction
	@Query("UPDATE filedbentity SET file_id = :fileId WHERE msg_id = :msgId")
	abstract fun updateFileId(msgId: String, fileId: String): Int

	@Update(onConflict = REPLACE)
	abstract fun updateReplace(entity: FileEntity): Int

	/**
	 * If several rows share the msg_id, Room returns only the first.
	 */
	@Query("SELECT * FROM filedbentity WHERE msg_id = :msgId")
	abstract fun getFileEntityByMsgId(msgId: String): FileEntity?

	@Query("SELECT * FROM filedbentity WHERE msg_id = :msgId AND file_id = :fileId")
	abstract fun getFileEntity(msgId: String, fileId: String): FileEntity?

	@Query(
		"" +
				"UPDATE filedbentity SET " +
				"file_id = :fileId, " +
				"is_local = 1, " +
				"local_path = :localPath, " +
				"remote_path = :remotePath, " +
				"toSend = 0 " +
				"WHERE msg_id = :msgId"
	)
	/**
	 * Besides setting the ids and paths, this marks the file as local and clears toSend.
	 */
	abstract fun updateFileEntity(msgId: String, fileId: String, localPath: String, remotePath: String)

	@Query(
		"" +
				"UPDATE filedbentity SET is_local = :isLocal, toSend = 0, local_path = :localPath " +
				"WHERE msg_id = :msgId"
	)
	abstract fun updateFileLocalPath(msgId: String, localPath: String, isLocal: Boolean)

	@Query(
		"" +
				"UPDATE filedbentity SET " +
				"file_id = :fileId, " +
				"file_type = :fileType, " +
				"local_path = :localPath, " +
				"is_local = :isLocal, " +
				"updated_at = :updatedAt " +
				"WHERE msg_id = :msgId"
	)
	abstract suspend fun updateFile(
		msgId: String, fileId: String, fileType: String,
		localPath: String, isLocal: Boolean, updatedAt: Long
	)

	@Query(
		"" +
				"UPDATE filedbentity SET is_local = 0, toSend = 0, remote_path = :remotePath " +
				"WHERE msg_id = :msgId"
	)
	/**
	 * This is the remote counterpart of updateFileLocalPath: is_local becomes 0.
	 */
	abstract suspend fun updateFileRemotePath(msgId: String, remotePath: String)

	//endregion

	@Query(
		"" +
				"UPDATE filedbentity SET is_appeared = 0 " +
				"WHERE chat_with = :userId"
	)
	abstract fun removeFilesByChatWith(userId: String)

	@Query(
		"" +
				"UPDATE filedbentity SET is_appeared = 0 " +
				"WHERE sender_id = :ownerId"
	)
	abstract fun removeFilesByOwnerId(ownerId: String)

	@Query(
		"" +
				"UPDATE filedbentity SET is_appeared = 0 " +
				"WHERE msg_id = :msgId"
	)
	/**
	 * Keeps the row and only clears is_appeared, as the chat and owner variants above do.
	 */
	abstract fun deleteFileByMsgId(msgId: String)


	@Query(
		"" +
				"SELECT COUNT(*) FROM filedbentity " +
				"WHERE file_id = :link"
	)
	/**
	 * Counts rows whose file_id equals the given link.
	 */
	abstract fun getFilesCountByLink(link: String): Int
}
