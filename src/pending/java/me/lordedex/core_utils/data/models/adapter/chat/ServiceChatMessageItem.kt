/*
 * Turns a stored MessageView into a service (system) chat item, held as an immutable-constructor
 * data class that implements SystemDisplayableChatItem. The companion factory picks a ServiceType
 * from the message type. It chooses between two l0.b calls for authorIdResult depending on
 * msgInfo, and it fills messageDate from dateUtils.b with the "HH:mm" pattern. copy() rebuilds the
 * item from its current field values, passing the same authorIdResult reference to the new
 * instance.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import l.a.j.g_2
import l.a.j.l0
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.SystemDisplayableChatItem
import me.lordedex.core_utils.data.models.db.message.MessageView

data class ServiceChatMessageItem (
    override var msgId: String?,
    override var profileId: String? = null,
    override var itemType: Int = ItemType.TEXT.ordinal,
    override var date:String = "",
    override val messageText: String = "",
    override var messageDate:String = "",
    override var serviceType: ServiceType = ServiceType.GENERAL,
    override val authorIdResult: l0<String>,
    public override var isEdited: Boolean = false,
): SystemDisplayableChatItem {

    override fun copy(): DisplayableChatItem = ServiceChatMessageItem(
        msgId,
        profileId,
        itemType,
        date,
        messageText,
        messageDate,
        serviceType,
        authorIdResult,
        isEdited
    )

    /**
     * Always reports the item as renderable; the only other step passes the item's text form to
     * q.a.a.i.
     */
    override fun failedToRender(): Boolean {
        q.a.a.i("-> need implement for: ${this}")
        return false
    }

    override fun isSupportShareOut(): Boolean {
        return super.isSupportShareOut()
    }

    companion object {
        fun serviceFromMessageView(message: MessageView, dateUtils: g_2): DisplayableChatItem {
            val serviceType = serviceTypeFromMessageEntityType(message.type)

            // An empty msgInfo is treated like null, so only a non-empty value reaches l0.b.b;
            // otherwise a Throwable goes to l0.b.a, which keeps the non-null assertion from ever
            // seeing null.
            val authorID = if (message.msgInfo.isNullOrEmpty()) l0.b.a(Throwable("Field is null or empty")) else l0.b.b(message.msgInfo!!)
            // itemType is forced to SERVICE and date stays empty whatever the message holds, while
            // isEdited keeps its default false.
            val result = ServiceChatMessageItem(
                message.id,
                message.msgFrom,
                ItemType.SERVICE.ordinal,
                "",
                message.messageText ?: "",
                dateUtils.b("HH:mm", message.dateOrCurrent),
                serviceType,
                authorID
            )
            q.a.a.i("-> message: $message\nresult: $result")
            return result
        }

    }
}
