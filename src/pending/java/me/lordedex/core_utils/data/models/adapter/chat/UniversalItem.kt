/*
 * Models a regular chat message as parsed UniversalMessagePart pieces plus reply, delivery and
 * preparation metadata, built from a MessageView by fromMessageView. For list diffing,
 * getChangedFields compares this old item with a new one and names the fields that differ.
 * getSoftUpdateField exposes the companion set of field names (statusDelivery, statusPreparing)
 * that can be checked against that result. failedToRender reports items whose mention parts are
 * still unresolved. enrichMentionParts fills those mentions from an identifier map by mutating the
 * existing MentionPart objects.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import l.a.j.g_2
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessageParser
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.MentionPart

/**
 * statusPreparing, statusDelivery and itemType hold enum ordinals as Int, so the diff compares
 * them as plain integers.
 */
class UniversalItem(
    public override var isEdited: Boolean = false,
    public override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    public override var isIncoming: Boolean = true,
    public override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    public override var itemType: Int = ItemType.UNIVERSAL.ordinal,
    public override var date: String = "",
    public override var isGroup: Boolean = false,
    public override var msgId: String? = null,
    public override var profileId: String? = null,
    val messageParts: List<UniversalMessagePart>?,
    public override val replyMessageID: String?,
    public override val replyMessageType: Int,
    public override val replyAuthor: String?,
    public override val replyImage: Any?,
    public override var replyMessage: String?,
    public override val replyIncoming: Boolean,
    public override var messageDate: String,

    public override val messageText: String?

): DisplayableMessageChatItem {

    /**
     * Shallow copy: messageParts and replyImage are passed by reference, so MentionParts later
     * changed by enrichMentionParts are shared by both items.
     */
    override fun copy(): DisplayableChatItem = UniversalItem(
        isEdited,
        statusPreparing,
        isIncoming,
        statusDelivery,
        itemType,
        date,
        isGroup,
        msgId,
        profileId,
        messageParts,
        replyMessageID,
        replyMessageType,
        replyAuthor,
        replyImage,
        replyMessage,
        replyIncoming,
        messageDate,
        messageText
    )

    /**
     * Returns true at the first MentionPart whose resolvedString is null or empty; a null list or
     * a list without mentions counts as rendered.
     */
    override fun failedToRender(): Boolean {
        this.messageParts?.forEach {
            if(it is MentionPart) {
                if (it.resolvedString.isNullOrEmpty()) return true
            }
        }
        return false
    }

    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        q.a.a.i("-> old item: $this \nnew item: $itemNew")
        val resultSet = HashSet<String>()

        // Compares exact runtime classes, so any other item type yields only "javaClass" and skips
        // every field check.
        if(UniversalItem::class.java != itemNew::class.java) {
            resultSet.add("javaClass")
            return resultSet
        }

        // The class check above guarantees this cast succeeds.
        val itemNewTalePart = itemNew as UniversalItem

        // Reply fields, msgId, profileId, messageDate and messageText are not compared. For
        // example, if only statusDelivery differs, the result is {statusDelivery}, which lies
        // wholly inside the soft-update set.
        if(this.itemType != itemNewTalePart.itemType) resultSet.add("itemType")
        if(this.date != itemNew.date) resultSet.add("date")
        if(this.isEdited != itemNew.isEdited) resultSet.add("isEdited")
        if(this.isIncoming != itemNewTalePart.isIncoming) resultSet.add("isIncoming")
        if(this.statusDelivery != itemNewTalePart.statusDelivery) resultSet.add("statusDelivery")
        if(this.statusPreparing != itemNewTalePart.statusPreparing) resultSet.add("statusPreparing")
        if(this.isGroup != itemNewTalePart.isGroup) resultSet.add("isGroup")
        if(this.isEdited != itemNew.isEdited) resultSet.add("isEdited")
        // List equality checks parts pairwise with their equals, so when old and new share one
        // list, a mention resolved in place is not seen as a change.
        if(this.messageParts != itemNewTalePart.messageParts) resultSet.add("messageParts")

        q.a.a.i("-> changedFields: ${resultSet.joinToString()}")


        // An empty result is returned as Kotlin's emptySet() rather than the empty HashSet.
        return if(resultSet.isEmpty()) return emptySet() else resultSet

    }

    /**
     * Same companion set as getSoftUpdateFields(), reachable through an instance.
     */
    override fun getSoftUpdateField(): Set<String> = softUpdateField

    override fun isContentSame(itemNew: DisplayableMessageChatItem): Boolean {
        return super.isContentSame(itemNew)
    }

    override fun isEditable(): Boolean {
        return super.isEditable()
    }

    override fun isSupportShareOut(): Boolean {
        return super.isSupportShareOut()
    }

    /**
     * Returns a new list of the same part objects. Each MentionPart whose clearedIdentifier is a
     * map key gets that value as resolvedString, so with map {"u1" to "name"}, a mention with
     * identifier "u1" now renders as "name". Unmatched mentions, other parts and a null map change
     * nothing, and null messageParts returns null. messageParts itself is not replaced, so callers
     * must use the returned list.
     */
    fun enrichMentionParts(mapForMentionResolve: Map<String,String>?): List<UniversalMessagePart>? {
        q.a.a.a("-> args: mapForMentionResolve: $mapForMentionResolve")
        val newList =  messageParts?.map {

            // return@apply only ends the lambda early; apply still yields the MentionPart, so item
            // is non-null for every mention, matched or not.
            val item = (it as? MentionPart)?.apply {
                mapForMentionResolve?.get(clearedIdentifier)?.let {
                    resolvedString = it
                } ?: return@apply
            }

            if(item != null) return@map item

            q.a.a.i("-> do nothing here with: ${it}")

            return@map it

        } ?: kotlin.run {

            q.a.a.i("-> do nothing here parts empty")

            return@run null

        }

        return newList
    }

    companion object {
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: g_2
        ): UniversalItem {

            // When msgInfo is null or empty, both the parser input and messageText fall back to
            // the message text; otherwise msgInfo feeds both.
            val fixForParse = message.msgInfo.isNullOrEmpty()
            val messageText = if(fixForParse) message.messageText else message.msgInfo

            // isIncoming is true whenever msgFrom differs from selfID, a null msgFrom included;
            // date stays empty while messageDate holds the "HH:mm"-patterned dateUtils.b result.
            val result = UniversalItem(
                isEdited = message.isEdited,
                msgId = message.id,
                isIncoming = selfID != message.msgFrom,
                itemType = ItemType.UNIVERSAL.ordinal,
                messageParts = UniversalMessageParser.parseUniversalMessage(messageText),

                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,

                isGroup = message.isGroup,

                date = "",
                messageDate = dateUtils.b("HH:mm", message.dateOrCurrent),

                profileId = message.msgFrom,
                replyMessageID = message.replyMessageID,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyMessage = message.replyText,
                replyImage = message.getReplyImage(cookieString),
                replyIncoming = message.getReplyIncoming(selfID),

                messageText = messageText

            )

            q.a.a.i("-> cookieString: $cookieString, selfID: $selfID\nmessage: $message\nresult: $result")

            return result

        }

        /**
         * These names must match the strings getChangedFields adds, or the two sets cannot be
         * compared.
         */
        private val softUpdateField = setOf(
            "statusDelivery",
            "statusPreparing",
        )

        fun getSoftUpdateFields(): Set<String> = softUpdateField

    }

    /**
     * Leaves out the reply fields, messageDate and messageText.
     */
    override fun toString(): String {
        return "UniversalItem(" +
                "isEdited=$isEdited, " +
                "statusPreparing=$statusPreparing, " +
                "isIncoming=$isIncoming, " +
                "statusDelivery=$statusDelivery, " +
                "itemType=$itemType, " +
                "date='$date', " +
                "isGroup=$isGroup, " +
                "msgId=$msgId', " +
                "profileId=$profileId, " +
                "messageParts=$messageParts" +
                ")"
    }
}
