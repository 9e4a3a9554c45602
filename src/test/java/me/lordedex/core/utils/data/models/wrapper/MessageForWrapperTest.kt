package me.lordedex.core.utils.data.models.wrapper

import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.server.ServerMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * What the engine is handed for an outgoing message: a group's recipient makes it a group chat
 * message, a file message carries the file's size and MD5; and what a group record from the
 * server becomes.
 */
@RunWith(RobolectricTestRunner::class)
class MessageForWrapperTest {

    @Test
    fun fileSentToAGroupGoesOutAsGroupChatWithTheFilesHash() {
        val file = File.createTempFile("note", ".txt").apply { writeText("hello") }
        val message = Message(
            MessageEntity(
                msgId = "msgId5",
                date = 5_000,
                msgInfo = "note.txt",
                type = MessageType.FILE.ordinal,
                statusPreparing = StatusPreparing.READY,
                _chatWith = "gid100-7",
                _msgFrom = "7",
                _msgTo = "gid100-7",
            ),
            null
        )

        val json = JSONObject(MessageForWrapper.createJson(message, "f42", file)!!)

        assertEquals("groupchat", json.getString("type"))
        assertEquals("FILE", json.getString("msgType"))
        assertEquals("5d41402abc4b2a76b9719d911017c592", json.getString("hash"))
        assertEquals(5L, json.getLong("fileSize"))
        assertEquals("f42", json.getString("fileId"))
        assertEquals(file.name, json.getString("msg"))
    }

    @Test
    fun aGroupRecordWhoseFromHasNoGroupPartIsAChatWithItsSender() {
        val record = ServerMessage(fromLocal = "7", msg = "hi", msgId = "msgId5", msgType = "TXT")

        val message = Message.fromXmppServerGroupMessage(record, "8").messageEntity

        assertEquals("7", message.chatWith)
    }
}
