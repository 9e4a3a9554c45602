/*
 * Holds one sticker package entry; every property has a default, so it can be constructed with no
 * arguments.
 */
package me.lordedex.core_utils.data.models.server.http.stickers

/**
 * purchased and featured are read-only; free defaults to null, while featured defaults to false.
 */
data class StickerListItem(
    var stickerPackageId: Int = 0,
    var author: String? = null,
    var price: String? = null,
    var stickerCategory: String? = null,
    var desc: String? = null,
    var name: String? = null,
    var count: Int = 0,
    var url: String? = null,
    var position: Int = 0,
    var prodId: String? = null,
    var country: String? = null,
    var free: Boolean? = null,
    val purchased: Boolean = false,
    val featured: Boolean? = false
)
