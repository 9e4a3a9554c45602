/*
 * List item holding an avatar path and a ts value; its type is always ItemType.AVATAR.
 */
package me.lordedex.core.utils.data.models.adapter.avatars


data class AvatarItem(
  val avatarPath: String,
  val ts: Long
) : ListItem {
    override val type: Int
        get() = ItemType.AVATAR

    override fun toString(): String =
        "AvatarItem(avatarPath=${avatarPath}, ts=$ts)"
}
