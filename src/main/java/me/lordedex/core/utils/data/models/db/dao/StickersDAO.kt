/*
 * Room data access for sticker packs and their stickers. Writes go through upsertStickerPack,
 * which runs the pack upsert and the sticker replace in one transaction. Reads are Flow queries,
 * which Room re-emits when the queried tables change, plus one-shot suspend lookups. The is_mine
 * flag written by setStickerPackMineByRemoteId is stored as 1 or 0, and the is_mine = 1 filters
 * and the is_mine desc orderings rely on that encoding.
 */
package me.lordedex.core.utils.data.models.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity

@Dao
abstract class StickersDAO {
    /**
     * Inserts a row in the table [StickerPackEntity]
     * @param entity The [StickerPackEntity]
     * @return The primary key
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: StickerPackEntity): Long

    /**
     * Batch form of the ignoring insert: rows whose key already exists are skipped and left
     * unchanged, and no keys are returned.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertIgnore(entity: List<StickerPackEntity>)

    /**
     * Inserts a row in the table [StickerEntity] replacing in case of
     * conflict.
     * @param entity The list of [StickerEntity] to save
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertReplace(entity: List<StickerEntity>)

    /**
     * Updates a row in the table [StickerPackEntity]
     * @param entity The [StickerPackEntity]
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun updateReplace(entity: StickerPackEntity)

    /**
     * Upserts a row in the table [StickerPackEntity]
     * @param entity The [StickerPackEntity]
     * @return The primary key of the inserted row, or -1 if an existing row was updated
     */
    private suspend fun upsert(entity: StickerPackEntity): Long {
        // Room returns -1 when IGNORE skips a row on conflict, so -1 here means the pack already
        // exists and is updated instead. Unlike REPLACE on insert, this keeps the existing row in
        // place rather than deleting and reinserting it.
        val id = insertIgnore(entity)
        return if (id != -1L) {
            id
        } else {
            updateReplace(entity)
            -1L
        }
    }

    /**
     * The transaction makes the pack write and the sticker writes commit or fail together. The
     * pack row is written before its stickers, and the key returned by upsert is discarded.
     */
    @Transaction
    open suspend fun upsertStickerPack(stickerPack: StickerPack) {
        val stickerPackEntity = stickerPack.stickerPackEntity

        upsert(stickerPackEntity)
        insertReplace(stickerPack.stickers)
    }

    @Query("Update sticker_pack set is_mine = :newIsMineValue where remote_id = :remoteId")
    abstract suspend fun setStickerPackMineByRemoteId(remoteId: String, newIsMineValue: Boolean): Unit

    @Transaction
    @Query("Select * from sticker_pack where remote_id = :id")
    abstract suspend fun getStickerPackByServerId(id: String): StickerPack?

    @Transaction
    @Query("Select * from sticker_pack where is_mine = 1 order by name asc")
    abstract fun getMyStickerPacks(): kotlinx.coroutines.flow.Flow<List<StickerPack>>

    @Transaction
    @Query("Select COUNT(id) from sticker_pack where is_mine = 1")
    abstract suspend fun getMyStickerPacksCount(): Int

    /**
     * Joins stickers to their pack rows and keeps one match for the repository id: the highest
     * rank first, and among equal ranks the sticker from the pack with the largest id. With no
     * match the result is null.
     */
    @Transaction
    @Query("SELECT * FROM sticker_pack_row sp JOIN stickers s on s.sticker_pack_row = sp.id WHERE repository_id = :id ORDER BY rank DESC, sp.id DESC Limit 1")
    abstract suspend fun getStickerById(id: String): StickerEntity?

    @Query("SELECT * from sticker_pack_row WHERE is_mine = 1 or repository_id NOT null or repository_item_id NOT NULL  or name like :query order by is_mine desc, repository_id desc, repository_item_id desc, name asc")
    abstract fun getStickerPackEntitiesWithQuery(query: String): kotlinx.coroutines.flow.Flow<List<StickerPackEntity>>

    /**
     * The query string is bound as a LIKE pattern exactly as given, so a pack named Cats matches
     * Cat% but not Cat. Packs that are mine or have either repository id pass whatever the pattern
     * is. Because NULL sorts lowest in SQLite, they come ahead of name-only matches under the desc
     * ordering.
     */
    @Transaction
    @Query("Select * from sticker_pack_row WHERE is_mine = 1 or repository_id NOT null or repository_item_id NOT NULL  or name like :query order by is_mine desc, repository_id desc, repository_item_id desc, name asc")
    abstract fun getStickerPacksWithQuery(query: String): kotlinx.coroutines.flow.Flow<List<StickerPack>>

    /**
     * Same filter and order as the pattern variants but without the name test, so only packs that
     * are mine or carry a repository id are listed.
     */
    @Query("SELECT * from sticker_pack_row WHERE is_mine = 1 or repository_id NOT null or repository_item_id NOT NULL order by is_mine desc, repository_id desc, repository_item_id desc, name asc")
    abstract fun getStickerPackEntities(): kotlinx.coroutines.flow.Flow<List<StickerPackEntity>>

    @Query("Select COUNT(id) from sticker_pack_row where is_mine = 1")
    abstract suspend fun getStickerPacksCount(): Int

}
