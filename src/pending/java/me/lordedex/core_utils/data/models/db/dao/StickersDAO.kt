/*
 * Stores sticker packs and their stickers, and reads them back by server id, from the "my packs"
 * table, or through a title search. upsertStickerPack is the combined write path: it inserts the
 * pack or, when the pack already exists, updates it, then replaces its stickers, all in one
 * transaction. The search queries match searchString anywhere in either the title or the
 * title-for-search column.
 */
package me.lordedex.core_utils.data.models.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import me.lordedex.core_utils.data.models.db.stickers.StickerEntity
import me.lordedex.core_utils.data.models.db.stickers.StickerPack
import me.lordedex.core_utils.data.models.db.stickers.StickerPackEntity

/**
 * Abstract so Room generates the queries; upsertStickerPack stays open so Room can wrap it in a
 * transaction.
 */
@Dao
abstract class StickersDAO {

    /**
     * The IGNORE inserts return -1 (the list form returns nothing) when a row conflicts, leaving
     * the stored row as it was.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertIgnore(stickerPack: StickerPackEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertReplace(stickerPack: StickerPackEntity): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertIgnore(stickerPacks: List<StickerPackEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertReplace(stickers: List<StickerEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract fun insertIgnore(sticker: StickerEntity) : Long

    /**
     * Both update overloads match by primary key and change nothing when no row matches.
     */
    @Update
    abstract fun updateReplace(stickerPack: StickerPackEntity)

    @Update
    abstract fun updateReplace(sticker: StickerEntity)

    @Transaction
    @Query("SELECT * FROM ${StickerPackEntity.STICKER_PACKS_TABLE_NAME} WHERE ${StickerPackEntity.STICKER_PACK_ID} = :id")
    abstract fun getStickerPackByServerId(id: String): StickerPack?

    @Query("SELECT COUNT(*) FROM ${StickerEntity.MY_STICKERS_PACKS_TABLE_NAME} WHERE ${StickerEntity.MY_STICKERS_PACKS_TABLE_NAME_ID} = :remoteId")
    abstract fun getStickerPackCountByRemoteId(remoteId: String): Int

    /**
     * The "my packs" table name constant is declared on StickerEntity, not on StickerPackEntity.
     */
    @Query("SELECT * FROM ${StickerEntity.MY_STICKERS_PACKS_TABLE_NAME}")
    abstract fun getMyStickerPacks(): List<StickerPack>

    @Query("SELECT * FROM ${StickerEntity.MY_STICKERS_PACKS_TABLE_NAME}")
    abstract fun getLDMyStickerPacks(): LiveData<List<StickerPack>>

    @Query("SELECT * FROM ${StickerPackEntity.STICKER_PACKS_TABLE_NAME}")
    abstract fun getStickerPackEntities(): LiveData<List<StickerPackEntity>>

    /**
     * Same filter as getLDStickerPacksWithQuery, but this one returns pack entities without their
     * stickers.
     */
    @Query("SELECT * FROM ${StickerPackEntity.STICKER_PACKS_TABLE_NAME} WHERE ${StickerPackEntity.STICKER_PACK_TITLE} LIKE '%' || :search || '%' OR ${StickerPackEntity.STICKER_PACK_TITLE_FOR_SEARCH} LIKE '%' || :search || '%'")
    abstract fun getStickerPackEntitiesWithQuery(search: String): LiveData<List<StickerPackEntity>>

    /**
     * Updates sticker pack mine status only if it exist
     */
    @Query("UPDATE ${StickerPackEntity.STICKER_PACKS_TABLE_NAME} SET ${StickerPackEntity.STICKER_PACK_IS_MINE} = :mine WHERE ${StickerPackEntity.STICKER_PACK_ID} = :remoteId")
    abstract fun setStickerPackMineByRemoteId(remoteId: String, mine: Boolean)

    @Query("SELECT * FROM ${StickerPackEntity.STICKER_PACKS_TABLE_NAME} WHERE ${StickerPackEntity.STICKER_PACK_TITLE} LIKE '%' || :search || '%' OR ${StickerPackEntity.STICKER_PACK_TITLE_FOR_SEARCH} LIKE '%' || :search || '%'")
    abstract fun getLDStickerPacksWithQuery(search: String): LiveData<List<StickerPack>?>

    /**
     * Returns null when no sticker has this id.
     */
    @Query("SELECT * FROM ${StickerEntity.STICKERS_TABLE_NAME} WHERE ${StickerEntity.STICKER_ID} = :id")
    abstract fun getStickerById(id: String): StickerEntity?

    @Query("SELECT COUNT(*) FROM ${StickerPackEntity.STICKER_PACKS_TABLE_NAME}")
    abstract fun getStickerPacksCount(): Int

    @Query("SELECT COUNT(*) FROM ${StickerEntity.MY_STICKERS_PACKS_TABLE_NAME}")
    abstract fun getMyStickerPacksCount(): Int

    /**
     * The pack row is written before its stickers. Stickers are replaced by key, so stickers
     * absent from the new list are not removed by this method.
     */
    @Transaction
    open fun upsertStickerPack(stickerPack: StickerPack) {
        upsert(stickerPack.stickerPackEntity)
        insertReplace(stickerPack.stickers)
    }

    /**
     * Insert-or-update: -1 from insertIgnore means the row conflicted, so it is updated by primary
     * key instead. The caller discards the returned id.
     */
    private fun upsert(entity: StickerPackEntity): Long {
        val id = insertIgnore(entity)

        return if (id == -1L) {
            updateReplace(entity)

            -1L
        } else {
            id
        }
    }
}
