package me.lordedex.core.utils.data.models.db.dao

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.db.Converters
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity

/**
 * StickersDAO on `sticker_packs` and `stickers`; a pack's stickers are those whose packageId is
 * the pack's remoteId. Emoji lists are stored through Converters.
 */
class StickersDAO_Impl(private val __db: RoomDatabase) : StickersDAO() {

    private val __converters = Converters()

    private val __insertionAdapterOfStickerPackEntity = object : EntityInsertionAdapter<StickerPackEntity>(__db) {
        override fun createQuery(): String =
            "INSERT OR IGNORE INTO `sticker_packs` ($PACK_COLUMNS) VALUES (${placeholders(12)})"

        override fun bind(statement: SupportSQLiteStatement, entity: StickerPackEntity) = bindPack(statement, entity)
    }

    private val __updateAdapterOfStickerPackEntity = object : EntityDeletionOrUpdateAdapter<StickerPackEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR REPLACE `sticker_packs` SET " + PACK_COLUMNS.split(",").joinToString(",") { "$it = ?" } + " WHERE `remoteId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: StickerPackEntity) {
            bindPack(statement, entity)
            statement.bindString(13, entity.remoteId)
        }
    }

    private val __insertionAdapterOfStickerEntity = object : EntityInsertionAdapter<StickerEntity>(__db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `stickers` (`emoji`,`oldId`,`pngFileId`,`pngThumb`,`thumb`,`fileId`,`remoteId`,`packageId`) VALUES (?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: StickerEntity) {
            statement.bindNullable(1, entity.emoji?.let { __converters.fromArrayList(it) })
            statement.bindNullable(2, entity.oldId)
            statement.bindNullable(3, entity.pngFileId)
            statement.bindNullable(4, entity.pngThumb)
            statement.bindNullable(5, entity.thumb)
            statement.bindString(6, entity.fileId)
            statement.bindString(7, entity.remoteId)
            statement.bindString(8, entity.packageId)
        }
    }

    override suspend fun insertIgnore(entity: StickerPackEntity): Long = __db.write {
        __insertionAdapterOfStickerPackEntity.insertAndReturnId(entity)
    }

    override suspend fun insertIgnore(entity: List<StickerPackEntity>) = __db.write {
        __insertionAdapterOfStickerPackEntity.insert(entity)
    }

    override suspend fun insertReplace(entity: List<StickerEntity>) = __db.write {
        __insertionAdapterOfStickerEntity.insert(entity)
    }

    override suspend fun updateReplace(entity: StickerPackEntity) = __db.write {
        __updateAdapterOfStickerPackEntity.handle(entity)
        Unit
    }

    override suspend fun upsertStickerPack(stickerPack: StickerPack) = __db.withTransaction {
        super.upsertStickerPack(stickerPack)
    }

    override suspend fun setStickerPackMineByRemoteId(remoteId: String, newIsMineValue: Boolean) =
        __db.executeSql("UPDATE sticker_packs SET isMine = ? WHERE remoteId = ?", newIsMineValue, remoteId)

    override suspend fun getStickerPackByServerId(id: String): StickerPack? =
        __db.read { readPacks("SELECT * FROM sticker_packs WHERE remoteId = ?", id).firstOrNull() }

    override fun getMyStickerPacks(): Flow<List<StickerPack>> = __db.observe(arrayOf("sticker_packs", "stickers")) {
        readPacks("SELECT * FROM sticker_packs WHERE isMine = 1 ORDER BY name ASC")
    }

    override suspend fun getMyStickerPacksCount(): Int = count("SELECT COUNT(*) FROM sticker_packs WHERE isMine = 1")

    override suspend fun getStickerById(id: String): StickerEntity? = __db.read {
        __db.queryCursor("SELECT * FROM stickers WHERE remoteId = ? LIMIT 1", id).use { if (it.moveToFirst()) readSticker(it) else null }
    }

    override fun getStickerPackEntitiesWithQuery(query: String): Flow<List<StickerPackEntity>> = __db.observe(arrayOf("sticker_packs")) {
        readPackEntities("SELECT * FROM sticker_packs WHERE name LIKE ? ORDER BY isMine DESC, name ASC", query)
    }

    override fun getStickerPacksWithQuery(query: String): Flow<List<StickerPack>> = __db.observe(arrayOf("sticker_packs", "stickers")) {
        readPacks("SELECT * FROM sticker_packs WHERE name LIKE ? ORDER BY isMine DESC, name ASC", query)
    }

    override fun getStickerPackEntities(): Flow<List<StickerPackEntity>> = __db.observe(arrayOf("sticker_packs")) {
        readPackEntities("SELECT * FROM sticker_packs ORDER BY isMine DESC, name ASC")
    }

    override suspend fun getStickerPacksCount(): Int = count("SELECT COUNT(*) FROM sticker_packs")

    private suspend fun count(sql: String): Int = __db.read {
        __db.queryCursor(sql).use { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    private fun bindPack(statement: SupportSQLiteStatement, entity: StickerPackEntity) {
        statement.bindNullable(1, entity.localAvatar)
        statement.bindLong(2, if (entity.isMine) 1 else 0)
        statement.bindString(3, entity.remoteId)
        statement.bindNullable(4, entity.copyright)
        statement.bindNullable(5, entity.description)
        statement.bindNullable(6, entity.linkName)
        statement.bindNullable(7, entity.name)
        statement.bindNullable(8, entity.price)
        statement.bindString(9, entity.avatar)
        statement.bindString(10, entity.banner)
        statement.bindString(11, entity.icon)
        statement.bindLong(12, entity.countOfStickers.toLong())
    }

    private fun readPackEntity(cursor: Cursor) = StickerPackEntity(
        remoteId = cursor.string("remoteId") ?: "",
        copyright = cursor.string("copyright"),
        description = cursor.string("description"),
        linkName = cursor.string("linkName"),
        name = cursor.string("name"),
        price = cursor.string("price"),
        avatar = cursor.string("avatar") ?: "",
        banner = cursor.string("banner") ?: "",
        icon = cursor.string("icon") ?: "",
        countOfStickers = cursor.int("countOfStickers"),
    ).apply {
        isMine = cursor.boolean("isMine")
        localAvatar = cursor.string("localAvatar")
    }

    private fun readPackEntities(sql: String, vararg args: Any?): List<StickerPackEntity> =
        __db.queryCursor(sql, *args).use {
            val result = ArrayList<StickerPackEntity>(it.count)
            while (it.moveToNext()) result.add(readPackEntity(it))
            result
        }

    private fun readPacks(sql: String, vararg args: Any?): List<StickerPack> = readPackEntities(sql, *args).map { pack ->
        val stickers = ArrayList<StickerEntity>()
        forEachRow(__db, "SELECT * FROM stickers WHERE packageId = ?", listOf(pack.remoteId)) { stickers.add(readSticker(it)) }
        StickerPack(pack, stickers)
    }

    private fun readSticker(cursor: Cursor) = StickerEntity(
        fileId = cursor.string("fileId") ?: "",
        remoteId = cursor.string("remoteId") ?: "",
        packageId = cursor.string("packageId") ?: "",
    ).apply {
        emoji = __converters.fromString(cursor.string("emoji"))
        oldId = cursor.string("oldId")
        pngFileId = cursor.string("pngFileId")
        pngThumb = cursor.string("pngThumb")
        thumb = cursor.string("thumb")
    }

    companion object {
        private const val PACK_COLUMNS =
            "`localAvatar`,`isMine`,`remoteId`,`copyright`,`description`,`linkName`,`name`,`price`,`avatar`,`banner`,`icon`,`countOfStickers`"

        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
