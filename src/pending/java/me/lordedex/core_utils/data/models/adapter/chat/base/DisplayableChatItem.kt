/*
 * Maps database message types onto adapter item types and service subtypes, and decides which chat
 * items may be shared out or edited. The companion helpers keep no state. Both isSupportShareOut
 * and canEditMessage pass an item's itemType through ItemType.fromOrdinal, so they expect the
 * ItemType ordinals that itemTypeFromMessageType produces.
 */
package me.lordedex.core_utils.data.models.adapter.chat.base

import me.lordedex.core_utils.data.models.adapter.chat.ItemType
import me.lordedex.core_utils.data.models.adapter.chat.ServiceType
import me.lordedex.core_utils.data.models.db.message.MessageType

import q.a.a

interface DisplayableChatItem {

	companion object {

		/**
		 * Eight shareable types. SERVICE and UNKNOWN items are left out, so room events and
		 * unmapped messages cannot be shared out.
		 */
		private val supportedShareOutItemTypes = listOf(
			ItemType.TEXT,
			ItemType.UNIVERSAL,
			ItemType.IMG,
			ItemType.VIDEO,
			ItemType.FILE,
			ItemType.VOICE,
			ItemType.LOCATION,
			ItemType.LOCATION_TXT
		)

		fun getSupportedShareOutItemTypesList() = supportedShareOutItemTypes

		/**
		 * True only for an outgoing item typed TEXT, IMG, VIDEO or UNIVERSAL. An outgoing FILE or
		 * any incoming item gives false.
		 */
		fun canEditMessage(item: DisplayableMessageChatItem): Boolean {
			val notEditableMediaTypes = listOf(
				ItemType.TEXT,
				ItemType.IMG,
				ItemType.VIDEO,
				ItemType.UNIVERSAL
			)

			val isIncomingMedia = notEditableMediaTypes.contains(ItemType.fromOrdinal(item.itemType))

			return !item.isIncoming() && isIncomingMedia
		}

		/**
		 * The five room events all collapse to SERVICE; for example, KICK_ROOM yields
		 * SERVICE.ordinal. serviceTypeFromMessageEntityType then tells them apart.
		 */
		fun itemTypeFromMessageType(messageTypeOrdinal: Int): Int {
			var itemType: Int = ItemType.UNKNOWN.ordinal
			// Direct indexing into values() throws for an ordinal outside the enum.
			val type = MessageType.values()[messageTypeOrdinal]
			when (type) {
				MessageType.TXT -> itemType = ItemType.TEXT.ordinal
				MessageType.KICK_ROOM -> itemType = ItemType.SERVICE.ordinal
				MessageType.CHANGE_ROOM -> itemType = ItemType.SERVICE.ordinal
				MessageType.JOIN_ROOM -> itemType = ItemType.SERVICE.ordinal
				MessageType.CHANGE_ROOM_AVATAR -> itemType = ItemType.SERVICE.ordinal
				MessageType.LEAVE_ROOM -> itemType = ItemType.SERVICE.ordinal
				MessageType.IMAGE -> itemType = ItemType.IMG.ordinal
				MessageType.VIDEO -> itemType = ItemType.VIDEO.ordinal
				MessageType.FILE -> itemType = ItemType.FILE.ordinal
				MessageType.VOICE -> itemType = ItemType.VOICE.ordinal
				MessageType.LOCATION -> itemType = ItemType.LOCATION.ordinal
				else -> a.a("-> implement converting MessageType to ItemType for: $messageTypeOrdinal here")
			}
			// Types without a branch return UNKNOWN's ordinal after the else branch's call.
			return itemType
		}

		/**
		 * TXT, media and any other non-room type fall to GENERAL after the else branch's call.
		 */
		fun serviceTypeFromMessageEntityType(messageTypeOrdinal: Int): ServiceType {
			var serviceType: ServiceType = ServiceType.GENERAL
			val type = MessageType.fromOrdinal(messageTypeOrdinal)
			when (type) {
				MessageType.KICK_ROOM -> {
					serviceType = ServiceType.KICK_ROOM
				}
				MessageType.CHANGE_ROOM -> {
					serviceType = ServiceType.CHANGE_ROOM
				}
				MessageType.JOIN_ROOM -> {
					serviceType = ServiceType.JOIN_ROOM
				}
				MessageType.CHANGE_ROOM_AVATAR -> {
					serviceType = ServiceType.CHANGE_AVATAR
				}
				MessageType.LEAVE_ROOM -> {
					serviceType = ServiceType.LEFT_ROOM
				}
				else -> {
					serviceType = ServiceType.GENERAL
					a.i("-> return default here: $type")
				}
			}
			return serviceType
		}
	}

	var profileId: String?

	var date: String

	val itemType: Int

	val msgId: String?

	var isEdited: Boolean

	fun copy(): DisplayableChatItem

	fun failedToRender(): Boolean

	/**
	 * Compares by ItemType, so itemType must hold an ItemType ordinal.
	 */
	fun isSupportShareOut(): Boolean {
		return getSupportedShareOutItemTypesList().contains(ItemType.fromOrdinal(itemType))
	}
}
