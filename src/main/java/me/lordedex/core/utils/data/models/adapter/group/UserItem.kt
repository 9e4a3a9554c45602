/*
 * Holds one group member's profile data for a group list and picks its row layout from itemType.
 * fromProfileToGroupUserItem copies the id, full name, avatar path and uid from a ProfileEntity,
 * and the caller supplies lastOnline. isUserItemContentsSame logs both items, then compares all
 * six properties in turn and returns false at the first mismatch.
 */
package me.lordedex.core.utils.data.models.adapter.group

import logging.Logger

import me.lordedex.core.utils.data.models.db.profile.ProfileEntity

import resources.R

class UserItem(
  val idProfile: String = "",
  val name: String? = null,
  var avatar: String? = null,
  val lastOnline: String? = "",
  var extId: String? = null,
  override var itemType: Int = ItemType.USER
) : DisplayableGroupItem {
  companion object {
    @JvmStatic
    fun fromProfileToGroupUserItem(
      profile: ProfileEntity,
      lastOnline: String?
    ): DisplayableGroupItem {
      return UserItem(
          idProfile = profile.idProfile,
          name = profile.fullName(),
          avatar = profile.avatarPath,
          lastOnline = lastOnline,
          extId = profile.uid,
          itemType = ItemType.USER
      )
    }

    @JvmStatic
    fun isUserItemContentsSame(
      itemOld: UserItem,
      itemNew: UserItem
    ): Boolean {
      Logger.log("-> old item: $itemOld \nnew item: $itemNew")
      if (!(itemOld.idProfile == itemNew.idProfile)) {
        return false
      }

      if (!(itemOld.name == itemNew.name)) {
        return false
      }

      if (!(itemOld.avatar == itemNew.avatar)) {
        return false
      }

      if (!(itemOld.lastOnline == itemNew.lastOnline)) {
        return false
      }

      if (!(itemOld.extId == itemNew.extId)) {
        return false
      }

      if (!(itemOld.itemType == itemNew.itemType)) {
        return false
      }

      return true
    }
  }

  /**
   * This is the same mapping as MediaItem.layout, so a UserItem whose itemType is set to MEDIA
   * gets the image row, and other codes throw.
   */
  override val layout: Int
    get() = when (itemType) {
      ItemType.MEDIA -> R.layout.item_channel_image_row
      ItemType.USER -> R.layout.item_group_user_row
      else -> throw Throwable("Implement here")
    }

  override fun toString(): String {
    return "UserItem(idProfile=$idProfile, name=$name, " +
        "avatar=$avatar, lastOnline=$lastOnline" +
        ", extId=$extId" +
        ", itemType=$itemType)"
  }
}
