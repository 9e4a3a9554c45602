/*
 * Copies every row of the channels_messages table into the messages table within a single database
 * transaction. doWork first reads all rows through mapMessage into a list and closes the cursor,
 * then writes each mapped message as a ContentValues row. The channel id fills chat_with, msg_from
 * and msg_to, and the status columns get fixed values. Errors in either phase are logged and not
 * rethrown. The transaction is marked successful only when the insert phase finishes without an
 * exception, and rows mapped before a read failure are still inserted.
 */
package me.lordedex.core.utils.data.models.db.util

import android.content.ContentValues
import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * The caller supplies an open database; this helper neither opens nor closes it.
 */
class ChannelMessagesMigrationHelper(private val supportSQLiteDatabase: SupportSQLiteDatabase) {

    /**
     * Looks up every column by name, so the source table may lack any column except msgId. A
     * missing column, which has index -1, falls back to "", 0, 0L or false. For example, a row
     * without likeState gets likeState 0.
     */
    private fun mapMessage(cursor: Cursor): MessageEntity?{
      val msgIdCol=  cursor.getColumnIndex("msgId")
        val channelId=  cursor.getColumnIndex("channelId")

        val messageTextCol=  cursor.getColumnIndex("message")
        val msgInfoCol=   cursor.getColumnIndex("msgInfo")
        val timeCol=   cursor.getColumnIndex("time")
        val viewsCol=        cursor.getColumnIndex("views")
        val msgTypeCol=   cursor.getColumnIndex("msgType")
        val statusDeliveryCol=   cursor.getColumnIndex("statusDelivery")
        val statusPreparingCol=    cursor.getColumnIndex("statusPreparing")

        val tsDeliveryCol=   cursor.getColumnIndex("tsDelivery")
        val tsPreparingCol=   cursor.getColumnIndex("tsPreparing")

        val likesCol=     cursor.getColumnIndex("likes")
        val dislikesCol=      cursor.getColumnIndex("dislikes")

        val isNotifiedCol=   cursor.getColumnIndex("isNotified")

        val likeStateCol=  cursor.getColumnIndex("likeState")

        val isEditedCol=  cursor.getColumnIndex("isEdited")


        // A source table without a msgId column makes every row null, and doWork adds only
        // non-null results, so nothing is copied.
        if(msgIdCol<0) return null

        val msgId = if(msgIdCol>-1) cursor.getString(msgIdCol) else ""
        val messageText = if(messageTextCol>-1) cursor.getString(messageTextCol) else ""
        val msgInfo = if(msgInfoCol>-1) cursor.getString(msgInfoCol) else ""
        val time = if(timeCol>-1) cursor.getLong(timeCol) else 0L
        val msgType = if(msgTypeCol>-1) cursor.getInt(msgTypeCol) else 0
        // When a status column is absent, ordinal 0 is passed to fromOrdinal.
        val statusDelivery = StatusDelivery.fromOrdinal(if(statusDeliveryCol>-1) cursor.getInt(statusDeliveryCol) else 0)
        val statusPreparing = StatusPreparing.fromOrdinal(if(statusPreparingCol>-1) cursor.getInt(statusPreparingCol) else 0)

        val views = if(viewsCol>-1) cursor.getLong(viewsCol) else 0L
        val likes = if(likesCol>-1) cursor.getLong(likesCol) else 0L
        val dislikes = if(dislikesCol>-1) cursor.getLong(dislikesCol) else 0L
        // Any stored integer above zero counts as true, so 2 gives true and 0 gives false.
        val isNotified = if(isNotifiedCol>-1) cursor.getInt(isNotifiedCol) > 0 else false

        val likeState = if(likeStateCol>-1) cursor.getInt(likeStateCol) else 0

        val isEdited = if(isEditedCol>-1) cursor.getInt(isEditedCol) >0 else false

        val msg = MessageEntity(
            msgId=msgId,
            date=time,
            messageText=messageText,
            msgInfo=msgInfo,
            type=msgType,
            statusDelivery=statusDelivery,
            statusPreparing=statusPreparing,
            notified=isNotified,
            isEdited=isEdited,
            likeState=likeState,
            likes=likes,
            dislikes=dislikes,
            views=views
        )

        // The channel id is set after construction because it is not a constructor argument;
        // doWork later writes it as chat_with, msg_from and msg_to.
        msg.chatWith = if(channelId>-1) cursor.getString(channelId) else ""

        msg.tsDelivery = if(tsDeliveryCol>-1) cursor.getLong(tsDeliveryCol) else 0
        msg.tsPreparing = if(tsPreparingCol>-1) cursor.getLong(tsPreparingCol) else 0

        return msg
    }
    /**
     * The insert phase does not start until the cursor is fully read and closed.
     */
    fun doWork() {
        val messages = ArrayList<MessageEntity>()
        // The transaction opens before the read, so the read and all inserts commit or roll back
        // together; endTransaction in the finally block closes it.
        supportSQLiteDatabase.beginTransaction()

        Logger.debug("-> doWork" )

        var cursor: Cursor? = null
        try {
            // Selects every column so that mapMessage can find each one by name.
            cursor= supportSQLiteDatabase.query("SELECT * FROM channels_messages")
            cursor?.let { rows ->
                if (rows.moveToFirst()) {
                    do {
                        val msg = mapMessage(rows)
                        msg?.let { messages.add(it) }
                    }while (rows.moveToNext())
                }
            }
        }catch (e: Exception){
            Logger.exception(e)

        }finally {
            // Runs even when the read throws, so the cursor is released before any insert.
            cursor?.close()
        }
        try {
            if(messages.size>0) {
                for (message in messages) {
                    Logger.debug("-> doWork: " + message)
                    val values = ContentValues()
                    values.put("msgId",message.msgId)
                    values.put("chat_with", message.chatWith)
                    values.put("date", message.date)
                    values.put("tsDelivery", message.tsDelivery)
                    values.put("tsPreparing", message.tsPreparing)
                    // Columns with no source in channels_messages get empty or zero values.
                    values.put("sourcePreparing", "")
                    values.put("progressPreparing", 0)
                    values.put("msg_from", message.chatWith)
                    values.put("msg_to", message.chatWith)
                    values.put("type", message.type)
                    // Every copied message is stored as incoming, delivered, ready, not a group
                    // message and delivered by the server, whatever status it had in the source
                    // row.
                    values.put("is_incoming", 1)
                    values.put("statusDelivery", StatusDelivery.DELIVERED.ordinal)
                    values.put("statusPreparing", StatusPreparing.READY.ordinal)
                    values.put("link_preview_url", "")
                    values.put("isGroup", 0)
                    values.put("notified", message.notified)
                    values.put("serverDelivered", 1)
                    values.put("isEdited", message.isEdited)
                    values.put("message_text", message.messageText)
                    values.put("msg_info", message.msgInfo)
                    values.put("likeState", message.likeState)
                    values.put("likes", message.likes)
                    values.put("dislikes", message.dislikes)
                    values.put("views", message.views)
                    // 4 is the "ignore" conflict algorithm
                    supportSQLiteDatabase.insert("messages",4,values)
                }
            }
            // Reached only if no insert threw; otherwise endTransaction rolls back every insert
            // made in this loop.
            supportSQLiteDatabase.setTransactionSuccessful()
        } catch (e: Exception) {
            // Only the exception message is logged here, while a read failure logs the whole
            // exception.
            Logger.error("" + e.message)
        } finally {

            // Commits if setTransactionSuccessful was called and rolls back otherwise.
            supportSQLiteDatabase.endTransaction()

        }
    }
}
