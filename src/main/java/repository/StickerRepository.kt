package repository

import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.model.http.StickerListItem
import kotlinx.coroutines.flow.Flow
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity
import java.util.Locale
import javax.inject.Inject

/**
 * The sticker packs: the backend's packs for the user's language and country (v2/packagebycountryvirus)
 * and a pack's details (v2/getpackage), kept in the database; which of them are the user's own.
 */
class StickerRepository @Inject constructor(
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
) {

    private val stickers get() = database.stickersDAO()

    /**
     * The stored packs whose name holds the query, the user's own first.
     */
    fun observeStickerPacks(query: String): Flow<List<StickerPackEntity>> =
        stickers.getStickerPackEntitiesWithQuery("%$query%")

    /**
     * Stores the packs the backend lists; packs already stored keep their state.
     */
    suspend fun syncStickerPacks() {
        val locale = Locale.getDefault()
        val result = runCatching { HTTPServices.getStickersList(OS, locale.language, locale.country) }
            .onFailure { Logger.warn(it, "-> sticker packs") }.getOrNull()
        result?.body?.stickers?.let { items -> stickers.insertIgnore(items.map(::toEntity)) }
    }

    suspend fun getCurrentUserId(): String = dataClientApi.currentProfileId().orEmpty()

    /**
     * Asks the backend for the pack's details and stores them with its stickers; false when it has none.
     */
    suspend fun isStickerPackDetailsAvailable(id: String): Boolean {
        val result = runCatching { HTTPServices.getStickerPackage(id, Locale.getDefault().language, OS) }
            .onFailure { Logger.warn(it, "-> sticker pack %s", id) }.getOrNull()
        val item = result?.body?.takeIf { result.isOk } ?: return false
        val stored = stickers.getStickerPackByServerId(id)
        val entity = toEntity(item).apply { isMine = stored?.stickerPackEntity?.isMine == true }
        stickers.upsertStickerPack(StickerPack(entity, (1..item.count).map { stickerOf(id, it) }))
        return true
    }

    suspend fun setStickerPackMine(mine: Boolean, packId: String) = setPackIsMine(packId, mine)

    suspend fun setPackIsMine(packRemoteId: String, newIsMineValue: Boolean) =
        stickers.setStickerPackMineByRemoteId(packRemoteId, newIsMineValue)

    suspend fun getStickerPack(stickerPackId: String): StickerPack? = stickers.getStickerPackByServerId(stickerPackId)

    /** Whether the pack of this server id is among the user's own. */
    suspend fun isMine(packRemoteId: String): Boolean = getStickerPack(packRemoteId)?.stickerPackEntity?.isMine == true

    fun getMyStickerPacks(): Flow<List<StickerPack>> = stickers.getMyStickerPacks()

    suspend fun getSticker(stickerId: String): StickerEntity? = stickers.getStickerById(stickerId)

    /**
     * The cookie the file server's links to a pack's pictures carry.
     */
    fun getPackAvatar(): String = dataClientApi.getCookieString()

    private fun toEntity(item: StickerListItem) = StickerPackEntity(
        item.stickerPackageId.toString(), item.author, item.desc, item.url, item.name, item.price,
        item.url.orEmpty(), item.url.orEmpty(), item.url.orEmpty(), item.count
    )

    /** The pack's n-th sticker under the store's name for it, "<pack>_<n>", its picture "<pack>_<n>.png" on the file server. */
    private fun stickerOf(packId: String, n: Int) = "${packId}_$n".let { name ->
        StickerEntity("$name.png", name, packId).apply { oldId = name; pngFileId = fileId }
    }

    private companion object {
        const val OS = "android"
    }
}
