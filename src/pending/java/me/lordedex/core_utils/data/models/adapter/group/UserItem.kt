/*
 * Holds one group member row built from a ProfileEntity, with the last-online text passed in by
 * the caller rather than read from the profile. isUserItemContentsSame compares every constructor
 * field, and copy rebuilds an instance from them. getLayout shares the MediaItem mapping, so a
 * UserItem whose itemType is set to MEDIA gets the media layout.
 */
package me.lordedex.core_utils.data.models.adapter.group

import me.lordedex.core_utils.R
import me.lordedex.core_utils.data.models.db.profile.ProfileEntity

import q.a.a

class UserItem(
    val idProfile: String = "",
    val name: String? = null,
    var avatar: String? = null,
    val lastOnline: String? = "",
    var extId: String? = null,
    override var itemType: Int = ItemType.USER

    ) : DisplayableGroupItem {



    companion object{
        @JvmStatic
        fun fromProfileToGroupUserItem(profile: ProfileEntity, lastOnlineText: String?): DisplayableGroupItem {
           // name comes from fullName() and extId from the profile's uid; a null lastOnlineText
           // overrides the empty-string default.
           return UserItem(
               idProfile = profile.idProfile,
               name = profile.fullName(),
               avatar = profile.avatarPath,
               lastOnline = lastOnlineText,
               extId = profile.uid
           )

        }

        @JvmStatic
        fun isUserItemContentsSame(itemOld: UserItem, itemNew: UserItem): Boolean{
            a.a("-> old item: $itemOld \nnew item: $itemNew")
            // Unlike the media comparison, every constructor field is checked here, itemType
            // included; two null names or avatars compare equal.
            return (itemOld.idProfile == itemNew.idProfile)
                    && (itemOld.name == itemNew.name)
                    && (itemOld.avatar == itemNew.avatar)
                    && (itemOld.lastOnline == itemNew.lastOnline)
                    && (itemOld.extId == itemNew.extId)
                    && (itemOld.itemType == itemNew.itemType)
        }
    }

    override fun getLayout(): Int {
        // Same mapping as MediaItem.getLayout; any other value throws.
        return when (itemType) {
            ItemType.MEDIA -> {
                R.layout.item_media_acc_msgs
            }
            ItemType.USER -> {
                R.layout.item_card_user_group
            }
            else -> throw Throwable("Implement here")
        }
    }

    /**
     * Positional in constructor order, so new constructor fields must be added here too.
     */
    override fun copy(): DisplayableGroupItem = UserItem(idProfile, name, avatar, lastOnline, extId, itemType)

    override fun toString(): String {
        return "UserItem(idProfile=$idProfile, name=$name, avatar=$avatar, lastOnline=$lastOnline, " +
                "extId=$extId, itemType=$itemType)"
    }

}
