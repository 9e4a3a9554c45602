package me.lordedex.core.utils.data.models.adapter.chat

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.image.AvatarUrlBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A stored message becomes a chat list item by its type and status, read back through MessageView.
 */
@RunWith(RobolectricTestRunner::class)
class ChatItemsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var database: LordedexDB

    @After
    fun close() = database.close()

    private fun stored(vararg messages: MessageEntity, id: String, file: FileEntity? = null): MessageView = runBlocking {
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        file?.let { database.fileDAO().insertIgnore(it) }
        messages.forEach { database.messageDAO().insertIgnore(it) }
        database.messageDAO().getMessageViewByMessageId(id)!!
    }

    @Test
    fun outgoingReplyShowsItsStatusAndTheQuotedMessage() {
        val view = stored(
            message("msgId1", "42", "See you at noon", MessageType.TXT, StatusDelivery.DELIVERED),
            message("msgId2", "7", "Fine", MessageType.TXT, StatusDelivery.SEEN).apply { msgIdToReply = "msgId1" },
            id = "msgId2"
        )

        val item = ChatMessageItem.fromMessageView(view, "cookie", "7", "today", "12:00", view.messageText!!)

        assertEquals(ItemType.TEXT, item.itemType)
        assertEquals(StatusDelivery.SEEN, item.statusDelivery)
        assertFalse(item.isIncoming)
        assertTrue(item.isEditable)
        assertEquals("msgId1", item.replyMessageId)
        assertEquals("42", item.replyAuthor)
        assertEquals("See you at noon", item.replyMessage)
        assertTrue(item.replyIncoming)
        assertEquals(2_000L, item.dateInMillis)
    }

    @Test
    fun gifReplyShowsTheQuotedImage() {
        val view = stored(
            message("msgId1", "42", "", MessageType.IMAGE, StatusDelivery.DELIVERED),
            message("msgId2", "7", "", MessageType.GIF, StatusDelivery.SEEN).apply { msgIdToReply = "msgId1" },
            id = "msgId2",
            file = FileEntity(fileId = "f1", fileType = "image", fileName = "cat.jpg", msgId = "msgId1", chatWith = "42")
        )

        val item = ChatGifItem.fromMessageView(view, "cookie", "7", "12:00", "today")

        assertEquals(AvatarUrlBuilder.buildFileIdUrl("f1", "cookie"), item.replyImage)
    }

    @Test
    fun roomEventBecomesAServiceItemWithoutAuthorWhenItsInfoIsEmpty() {
        val view = stored(message("msgId5", "42", "", MessageType.JOIN_ROOM, StatusDelivery.DELIVERED), id = "msgId5")

        val item = ServiceChatMessageItem.serviceFromMessageView(view, "12:00", "today") as ServiceChatMessageItem

        assertEquals(ItemType.SERVICE, item.itemType)
        assertEquals(ServiceType.JOIN_ROOM, item.serviceType)
        assertTrue(item.authorIdResult.isFailure)
    }

    private fun message(msgId: String, from: String, text: String, type: MessageType, status: StatusDelivery) =
        MessageEntity(
            msgId = msgId,
            date = msgId.removePrefix("msgId").toLong() * 1_000,
            messageText = text,
            msgInfo = "",
            type = type.ordinal,
            isIncoming = from != "7",
            statusDelivery = status,
            statusPreparing = StatusPreparing.READY,
            _chatWith = "42",
            _msgFrom = from,
            _msgTo = if (from == "7") "42" else "7",
        )
}
