package me.lordedex.core.utils.data.models.db

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.call.CallEntity
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LordedexDBTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private lateinit var database: LordedexDB

    private fun openDatabase(): LordedexDB {
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        return database
    }

    @Test
    fun databaseAtVersion40IsMigratedTo43() {
        openDatabase().openHelper.writableDatabase
        database.close()
        SQLiteDatabase.openDatabase(context.getDatabasePath("lordedex.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("INSERT INTO categories (categoryId, parentId, name, priority) VALUES (1, NULL, 'News', 0)")
            it.execSQL("DROP VIEW MessageView")
            it.version = 40
        }
        val preferences = context.getSharedPreferences(DataClientApiImpl.PREFERENCES, Context.MODE_PRIVATE)
        preferences.edit().putLong(DataClientApiImpl.KEY_LAST_SYNC, 1234L).commit()
        val notifications = context.getSystemService(NotificationManager::class.java)!!
        notifications.createNotificationChannel(NotificationChannel("old_channel", "Old", NotificationManager.IMPORTANCE_DEFAULT))
        notifications.createNotificationChannel(NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT))

        val migrated = openDatabase().openHelper.writableDatabase

        assertEquals(43, migrated.version)
        migrated.query("SELECT COUNT(*) FROM categories").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        migrated.query("SELECT COUNT(*) FROM MessageView").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        assertEquals(0L, preferences.getLong(DataClientApiImpl.KEY_LAST_SYNC, -1L))
        assertEquals(listOf("messages"), notifications.notificationChannels.map { it.id })
    }

    @Test
    fun aNumbersRecentCallIsItsLatestCallOnceADatabaseAt42IsUpgraded() = runBlocking {
        openDatabase().openHelper.writableDatabase
        database.close()
        SQLiteDatabase.openDatabase(context.getDatabasePath("lordedex.db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            val view = DatabaseUtils.stringForQuery(it, "SELECT sql FROM sqlite_master WHERE name = 'RecentCallsView'", null)
            it.execSQL("DROP VIEW RecentCallsView")
            it.execSQL(view.replace("MAX(call.time)", "call.time"))
            it.version = 42
        }
        val db = openDatabase()
        db.profileDAO().insert(ProfileEntity(idProfile = "374", firstName = "Ann", lastName = "Lee"))
        db.callsDao().insertIgnore(CallEntity(callId = "call-2", e164number = "374", time = 2_000))
        db.callsDao().insertIgnore(CallEntity(callId = "call-1", e164number = "374", time = 1_000))

        assertEquals(listOf("call-2"), db.searchDAO().getRecentCalls(10, 0).map { it.callId })
    }

    @Test
    fun profilesNeverCalledAreEachFoundInTheRecentCallsSearch() = runBlocking {
        val db = openDatabase()
        db.profileDAO().insert(ProfileEntity(idProfile = "374", firstName = "Ann", lastName = "Lee"))
        db.profileDAO().insert(ProfileEntity(idProfile = "375", firstName = "Bo", lastName = "Lee"))

        val found = db.searchDAO().getSearchRecentCallsAndProfiles(10, 0, "%LEE%")

        assertEquals(listOf("374", "375"), found.map { it.id }.sorted())
    }

    @Test
    fun conversationMessagesAreReadBackForTheChat() = runBlocking {
        val db = openDatabase()
        val conversations = db.conversationDAO()
        val messages = db.messageDAO()
        conversations.insertIgnore(ConversationEntity(convJid = "42"))
        db.fileDAO().insertIgnore(FileEntity(fileId = "f1", fileType = "image", fileName = "cat.jpg", msgId = "msgId3", chatWith = "42"))
        messages.insertOrUpdateMessagesAndUpdateUnreadCount(
            listOf(
                message("msgId1", 1_000, "hello", incoming = false),
                message("msgId2", 2_000, "hi", incoming = true),
                message("msgId3", 3_000, "", incoming = true, type = MessageType.IMAGE),
            ),
            conversations,
            listOf("42")
        )

        val conversation = conversations.getAllConversationsSortedByUpdateTS().first()!!.single()!!.conversationEntity
        assertEquals("msgId3", conversation.lastMessageId)
        assertEquals(3_000L, conversation.lastUpdateDate)
        assertEquals(2, conversations.getUnreadCountMessageConversation("42")!!.first())
        val withFiles = messages.getAllMediaMessagesForConversationFlow("42").first().map { it.message }
        assertEquals(listOf("msgId3", "msgId2", "msgId1"), withFiles.map { it.messageEntity.msgId })
        assertEquals("cat.jpg", withFiles.first().fileEntity?.fileName)

        val chat = messages.getPageSourceChatViewMessagesByIdWithFilter(
            SimpleSQLiteQuery("SELECT * FROM MessageView WHERE chat_with = ? ORDER BY date DESC", arrayOf("42"))
        )
        val first = chat.load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page<Int, MessageView>
        assertEquals(listOf("msgId3", "msgId2"), first.data.map { it.id })
        assertEquals("cat.jpg", first.data.first().fileName)
        val second = chat.load(PagingSource.LoadParams.Append(first.nextKey!!, 2, false)) as PagingSource.LoadResult.Page<Int, MessageView>
        assertEquals(listOf("msgId1"), second.data.map { it.id })
        assertNull(second.nextKey)
    }

    @Test
    fun theNewestMessageOfAConversationIsTheUsersOwnWhenItCameLast() = runBlocking {
        val messages = openDatabase().messageDAO()
        messages.upsert(message("msgId1", 1_000, "hi", incoming = true).apply { tsDelivery = 1_000 })
        messages.upsert(message("msgId2", 2_000, "hello", incoming = false).apply { tsDelivery = 2_000 })

        assertEquals("msgId2", messages.getNewestMessageForConversation("42")?.msgId)
    }

    @Test
    fun anEditedOwnMessageStaysOutgoing() = runBlocking {
        val messages = openDatabase().messageDAO()
        messages.upsert(message("msgId1", 1_000, "hello", incoming = false))

        messages.setMessageAsEdited("msgId1", "hello again", "")

        val edited = messages.getMessageEntityByMsgId("msgId1")!!
        assertEquals("hello again", edited.messageText)
        assertEquals(false, edited.isIncoming)
    }

    private fun message(msgId: String, date: Long, text: String, incoming: Boolean, type: MessageType = MessageType.TXT) =
        MessageEntity(
            msgId = msgId,
            date = date,
            messageText = text,
            type = type.ordinal,
            isIncoming = incoming,
            statusDelivery = if (incoming) StatusDelivery.DELIVERED else StatusDelivery.NOT_DELIVERED,
            statusPreparing = StatusPreparing.READY,
            _chatWith = "42",
            _msgFrom = if (incoming) "42" else "7",
            _msgTo = if (incoming) "7" else "42",
        )
}
