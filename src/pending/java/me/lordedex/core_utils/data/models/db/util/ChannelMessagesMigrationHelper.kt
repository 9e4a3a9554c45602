/*
 * Copies every row of the channels_messages table into the messages table within one database
 * transaction. doWork first reads all rows through mapMessage into an in-memory list and closes
 * the cursor. It then builds a ContentValues for each entity and inserts it. Both phases share the
 * transaction opened at the start, so a failure in either ends it without a commit and none of the
 * inserts persist. The source table is only read, never changed.
 */
package me.lordedex.core_utils.data.models.db.util

import android.content.ContentValues
import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import me.lordedex.core_utils.data.models.db.message.MessageEntity
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import q.a.a

internal class ChannelMessagesMigrationHelper (private val supportSQLiteDatabase: SupportSQLiteDatabase) {

    /**
     * Builds one MessageEntity from the cursor's current row, or returns null when the result set
     * has no msgId column. Every other missing column falls back to an empty string, 0 or false,
     * so a source table without likeState still gives entities with likeState 0.
     */
    private fun mapMessage(cursor: Cursor): MessageEntity? {
        val ic_msgId = cursor.getColumnIndex("msgId")
        val ic_channelId = cursor.getColumnIndex("channelId")
        val ic_message = cursor.getColumnIndex("message")
        val ic_msgInfo = cursor.getColumnIndex("msgInfo")
        val ic_time = cursor.getColumnIndex("time")
        val ic_views = cursor.getColumnIndex("views")
        val ic_msgType = cursor.getColumnIndex("msgType")

        val ic_unread = cursor.getColumnIndex("unread")
        val ic_statusDelivery = cursor.getColumnIndex("statusDelivery")
        val ic_statusPreparing = cursor.getColumnIndex("statusPreparing")
        val ic_tsDelivery = cursor.getColumnIndex("tsDelivery")
        val ic_tsPreparing = cursor.getColumnIndex("tsPreparing")
        val ic_likes = cursor.getColumnIndex("likes")
        val ic_dislikes = cursor.getColumnIndex("dislikes")
        val ic_isNotified = cursor.getColumnIndex("isNotified")
        val ic_likeState = cursor.getColumnIndex("likeState")
        val ic_isEdited = cursor.getColumnIndex("isEdited")

        // Column indices depend only on the result set, so for one query this test returns null
        // for every row or for none of them.
        val isValid = ic_msgId >= 0
        if (isValid.not()) return null


        val v_msgId = if (ic_msgId > -1) cursor.getString(ic_msgId) else ""
        val v_message = if (ic_message > -1) cursor.getString(ic_message) else ""
        val v_msgInfo = if (ic_msgInfo > -1) cursor.getString(ic_msgInfo) else ""
        val v_time = if (ic_time > -1) cursor.getLong(ic_time) else 0L
        val v_msgType = if (ic_msgType > -1) cursor.getInt(ic_msgType) else 0
        val v_statusDelivery = if (ic_statusDelivery > -1) cursor.getInt(ic_statusDelivery) else 0
        val v_statusPreparing = if (ic_statusPreparing > -1) cursor.getInt(ic_statusPreparing) else 0

        val v_views = if (ic_views > -1) cursor.getLong(ic_views) else 0
        val v_likes = if (ic_likes > -1) cursor.getLong(ic_likes) else 0
        val v_dislikes = if (ic_dislikes > -1) cursor.getLong(ic_dislikes) else 0
        // Integer flags become booleans by sign: a stored 1 gives true, while 0 or a negative
        // value gives false.
        val v_isNotified = if (ic_isNotified > -1) cursor.getInt(ic_isNotified) > 0 else false
        val v_likeState = if (ic_likeState > -1) cursor.getInt(ic_likeState) else 0
        val v_isEdited = if (ic_isEdited > -1) cursor.getInt(ic_isEdited) > 0 else false


        val res = MessageEntity(
            v_msgId, v_time, v_message, v_msgInfo, null, v_msgType, false,
            v_statusDelivery, v_statusPreparing, null, false, null,
            null, v_isNotified, false, v_isEdited, false, v_likeState,
            v_likes, v_dislikes, v_views
        )
            .apply {
                // The channel id becomes chatWith, which doWork later writes to chat_with,
                // msg_from and msg_to.
                chatWith = if (ic_channelId > -1)  cursor.getString(ic_channelId) else ""
                tsDelivery = if (ic_tsDelivery > -1)  cursor.getLong(ic_tsDelivery) else 0L
                tsPreparing = if (ic_tsPreparing > -1)  cursor.getLong(ic_tsPreparing) else 0L
            }

        return res
    }


    /**
     * Expects both tables to exist with the columns named here. Query and insert exceptions are
     * caught here and are not rethrown to the caller.
     */
    fun doWork() {
        val msgList = mutableListOf<MessageEntity>()
        // The transaction is opened before the read. A failed read is logged and the transaction
        // is ended without inserting or committing anything.
        supportSQLiteDatabase.beginTransaction()
        var cursor: Cursor? = null
        a.a("-> doWork")
        try {
            cursor = supportSQLiteDatabase.query("SELECT * FROM channels_messages")
            // On an empty table moveToFirst returns false, nothing is mapped, and the write phase
            // only marks the transaction successful.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val item = mapMessage(cursor)
                    item?.let { msgList.add(it) }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            a.d(e)
            // The early return skips the second try block, so the transaction must be ended here;
            // the finally below still closes the cursor.
            supportSQLiteDatabase.endTransaction()
            return
        } finally {
            cursor?.close()
        }


       try {
            if (msgList.size > 0) {
                msgList.forEach { item ->

                    a.a("-> doWork: $item")
                    val cv = ContentValues().apply {
                        put("msgId",item.msgId)
                        put("chat_with", item.chatWith)
                        put("date", item.date)
                        put("tsDelivery", item.tsDelivery)

                        put("tsPreparing", item.tsPreparing)
                        put("sourcePreparing","")
                        put("progressPreparing",0)

                        // Sender and recipient are both set to the channel id, and every row is
                        // stored as an incoming, non-group message.
                        put("msg_from",item.chatWith)
                        put("msg_to",item.chatWith)

                        put("type",item.type)
                        put("is_incoming",1)

                        // The status columns are written as the ordinals of DELIVERED and READY,
                        // the same for every migrated row.
                        put("statusDelivery", StatusDelivery.DELIVERED.ordinal)
                        put("statusPreparing", StatusPreparing.READY.ordinal)
                        put("link_preview_url", "")
                        put("isGroup", 0)
                        put("notified", item.notified)
                        put("serverDelivered",1)
                        put("isEdited", item.isEdited)
                        put("message_text", item.messageText)
                        put("msg_info", item.msgInfo)

                        put("likeState", item.likeState)
                        put("likes", item.likes)
                        put("dislikes", item.dislikes)
                        put("views", item.views)
                    }

                    supportSQLiteDatabase.insert("messages", 4, cv)
                }
            }
            // Reached only if no insert threw an exception; otherwise endTransaction rolls back
            // every row inserted so far.
            supportSQLiteDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            a.c("-> " + e.message)
        } finally {
            supportSQLiteDatabase.endTransaction()
        }

    }

}
