package me.lordedex.core.utils.data.models.db.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow
import androidx.sqlite.db.SupportSQLiteStatement
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/*
 * Row mapping shared by the DAO implementations: columns are found by name, so the same readers
 * serve SELECT * on a table and on the views built over it.
 */

private const val MESSAGE_COLUMNS = "`msgId`,`date`,`message_text`,`msg_info`,`extra`,`type`,`is_incoming`," +
    "`statusDelivery`,`statusPreparing`,`link_preview_url`,`isGroup`,`msgIdToRemove`,`msgIdToReply`,`notified`," +
    "`serverDelivered`,`isEdited`,`isDeleted`,`likeState`,`likes`,`dislikes`,`views`,`tsDelivery`,`tsPreparing`," +
    "`sourcePreparing`,`progressPreparing`,`chat_with`,`msg_from`,`msg_to`"

private const val FILE_COLUMNS = "`fileId`,`fileType`,`fileName`,`fileSize`,`msgId`,`ownerFileId`,`fileRemotePath`," +
    "`fileLocalPath`,`previewBase64`,`isDownloaded`,`chatWith`,`msgType`,`tsCreation`,`canBeRemoved`"

internal fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

internal fun SupportSQLiteStatement.bindNullable(index: Int, value: String?) {
    if (value == null) bindNull(index) else bindString(index, value)
}

internal fun RoomSQLiteQuery.bindNullable(index: Int, value: String?) {
    if (value == null) bindNull(index) else bindString(index, value)
}

internal fun Cursor.string(column: String): String? {
    val index = getColumnIndex(column)
    return if (index == -1 || isNull(index)) null else getString(index)
}

internal fun Cursor.long(column: String): Long {
    val index = getColumnIndex(column)
    return if (index == -1 || isNull(index)) 0L else getLong(index)
}

internal fun Cursor.int(column: String): Int = long(column).toInt()

internal fun Cursor.boolean(column: String): Boolean = long(column) != 0L

internal fun Cursor.nullableLong(column: String): Long? {
    val index = getColumnIndex(column)
    return if (index == -1 || isNull(index)) null else getLong(index)
}

internal fun bindMessageEntity(statement: SupportSQLiteStatement, entity: MessageEntity) {
    statement.bindString(1, entity.msgId)
    statement.bindLong(2, entity.date)
    statement.bindNullable(3, entity.messageText)
    statement.bindNullable(4, entity.msgInfo)
    statement.bindNullable(5, entity.extra)
    statement.bindLong(6, entity.type.toLong())
    statement.bindLong(7, if (entity.isIncoming) 1 else 0)
    statement.bindLong(8, entity.statusDelivery.ordinal.toLong())
    statement.bindLong(9, entity.statusPreparing.ordinal.toLong())
    statement.bindString(10, entity.linkPreviewUrl)
    statement.bindLong(11, if (entity.isGroup) 1 else 0)
    statement.bindNullable(12, entity.msgIdToRemove)
    statement.bindNullable(13, entity.msgIdToReply)
    statement.bindLong(14, if (entity.notified) 1 else 0)
    statement.bindLong(15, if (entity.serverDelivered) 1 else 0)
    statement.bindLong(16, if (entity.isEdited) 1 else 0)
    statement.bindLong(17, if (entity.isDeleted) 1 else 0)
    statement.bindLong(18, entity.likeState.toLong())
    statement.bindLong(19, entity.likes)
    statement.bindLong(20, entity.dislikes)
    statement.bindLong(21, entity.views)
    statement.bindLong(22, entity.tsDelivery)
    statement.bindLong(23, entity.tsPreparing)
    statement.bindString(24, entity.sourcePreparing)
    statement.bindLong(25, entity.progressPreparing.toLong())
    statement.bindString(26, entity.chatWith)
    statement.bindString(27, entity.msgFrom)
    statement.bindString(28, entity.msgTo)
}

internal fun messageInsertionAdapter(db: RoomDatabase, conflict: String) = object : EntityInsertionAdapter<MessageEntity>(db) {
    override fun createQuery(): String = "INSERT OR $conflict INTO `messages` ($MESSAGE_COLUMNS) VALUES (${placeholders(28)})"

    override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) = bindMessageEntity(statement, entity)
}

internal fun messageUpdateAdapter(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<MessageEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR REPLACE `messages` SET " + MESSAGE_COLUMNS.split(",").joinToString(",") { "$it = ?" } + " WHERE `msgId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
        bindMessageEntity(statement, entity)
        statement.bindString(29, entity.msgId)
    }
}

internal fun readMessageEntity(cursor: Cursor): MessageEntity = MessageEntity(
    msgId = cursor.string("msgId") ?: "",
    date = cursor.long("date"),
    messageText = cursor.string("message_text"),
    msgInfo = cursor.string("msg_info"),
    extra = cursor.string("extra"),
    type = cursor.int("type"),
    isIncoming = cursor.boolean("is_incoming"),
    statusDelivery = StatusDelivery.fromOrdinal(cursor.int("statusDelivery")),
    statusPreparing = StatusPreparing.values()[cursor.int("statusPreparing")],
    linkPreviewUrl = cursor.string("link_preview_url") ?: "",
    isGroup = cursor.boolean("isGroup"),
    msgIdToRemove = cursor.string("msgIdToRemove"),
    msgIdToReply = cursor.string("msgIdToReply"),
    notified = cursor.boolean("notified"),
    serverDelivered = cursor.boolean("serverDelivered"),
    isEdited = cursor.boolean("isEdited"),
    isDeleted = cursor.boolean("isDeleted"),
    likeState = cursor.int("likeState"),
    likes = cursor.long("likes"),
    dislikes = cursor.long("dislikes"),
    views = cursor.long("views"),
    tsDelivery = cursor.long("tsDelivery"),
    tsPreparing = cursor.long("tsPreparing"),
    sourcePreparing = cursor.string("sourcePreparing") ?: "",
    progressPreparing = cursor.int("progressPreparing"),
    _chatWith = cursor.string("chat_with") ?: "",
    _msgFrom = cursor.string("msg_from") ?: "",
    _msgTo = cursor.string("msg_to") ?: "",
)

internal fun readMessageEntities(cursor: Cursor): List<MessageEntity> = cursor.use {
    val result = ArrayList<MessageEntity>(it.count)
    while (it.moveToNext()) result.add(readMessageEntity(it))
    result
}

internal fun bindFileEntity(statement: SupportSQLiteStatement, entity: FileEntity) {
    statement.bindString(1, entity.fileId)
    statement.bindString(2, entity.fileType)
    statement.bindString(3, entity.fileName)
    statement.bindLong(4, entity.fileSize)
    statement.bindString(5, entity.msgId)
    statement.bindString(6, entity.ownerFileId)
    statement.bindNullable(7, entity.fileRemotePath)
    statement.bindNullable(8, entity.fileLocalPath)
    statement.bindNullable(9, entity.previewBase64)
    statement.bindLong(10, if (entity.isDownloaded) 1 else 0)
    statement.bindString(11, entity.chatWith)
    statement.bindLong(12, entity.msgType.toLong())
    statement.bindLong(13, entity.tsCreation)
    statement.bindLong(14, if (entity.canBeRemoved) 1 else 0)
}

internal fun fileInsertionAdapter(db: RoomDatabase, conflict: String) = object : EntityInsertionAdapter<FileEntity>(db) {
    override fun createQuery(): String = "INSERT OR $conflict INTO `files` ($FILE_COLUMNS) VALUES (${placeholders(14)})"

    override fun bind(statement: SupportSQLiteStatement, entity: FileEntity) = bindFileEntity(statement, entity)
}

internal fun fileUpdateAdapter(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<FileEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR REPLACE `files` SET " + FILE_COLUMNS.split(",").joinToString(",") { "$it = ?" } +
            " WHERE `fileId` = ? AND `msgId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: FileEntity) {
        bindFileEntity(statement, entity)
        statement.bindString(15, entity.fileId)
        statement.bindString(16, entity.msgId)
    }
}

internal fun readFileEntity(cursor: Cursor): FileEntity = FileEntity(
    fileId = cursor.string("fileId") ?: "",
    fileType = cursor.string("fileType") ?: "",
    fileName = cursor.string("fileName") ?: "",
    fileSize = cursor.long("fileSize"),
    msgId = cursor.string("msgId") ?: "",
    ownerFileId = cursor.string("ownerFileId") ?: "",
    fileRemotePath = cursor.string("fileRemotePath"),
    fileLocalPath = cursor.string("fileLocalPath"),
    previewBase64 = cursor.string("previewBase64"),
    isDownloaded = cursor.boolean("isDownloaded"),
    chatWith = cursor.string("chatWith") ?: "",
    msgType = cursor.int("msgType"),
    tsCreation = cursor.long("tsCreation"),
    canBeRemoved = cursor.boolean("canBeRemoved"),
)

internal fun readFileEntities(cursor: Cursor): List<FileEntity> = cursor.use {
    val result = ArrayList<FileEntity>(it.count)
    while (it.moveToNext()) result.add(readFileEntity(it))
    result
}

internal fun readGifEntity(cursor: Cursor): GifEntity {
    val createdIndex = cursor.getColumnIndex("created")
    return GifEntity(
        id = cursor.string("id") ?: "",
        msgId = cursor.string("msgId") ?: "",
        next = cursor.string("next"),
        created = if (createdIndex == -1 || cursor.isNull(createdIndex)) null else cursor.getDouble(createdIndex),
        preview = cursor.string("preview") ?: "",
        url = cursor.string("url") ?: "",
        width = cursor.int("width"),
        height = cursor.int("height"),
        size = cursor.nullableLong("size")?.toInt(),
    )
}

/**
 * Messages with the file and the gif stored under each msgId: one query per table for the whole
 * list, in chunks within SQLite's 999 bound values.
 */
internal fun attachFilesAndGifs(db: RoomDatabase, entities: List<MessageEntity>): List<Message> {
    val files = HashMap<String, FileEntity>()
    val gifs = HashMap<String, GifEntity>()
    entities.map { it.msgId }.distinct().chunked(999).forEach { ids ->
        forEachRow(db, "SELECT * FROM files WHERE msgId IN (${placeholders(ids.size)})", ids) {
            val file = readFileEntity(it)
            files.putIfAbsent(file.msgId, file)
        }
        forEachRow(db, "SELECT * FROM gifs WHERE msgId IN (${placeholders(ids.size)})", ids) {
            val gif = readGifEntity(it)
            gifs.putIfAbsent(gif.msgId, gif)
        }
    }
    return entities.map { Message(it, files[it.msgId], gifs[it.msgId]) }
}

internal fun forEachRow(db: RoomDatabase, sql: String, args: List<String>, read: (Cursor) -> Unit) {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    args.forEachIndexed { index, arg -> statement.bindString(index + 1, arg) }
    val cursor = query(db, statement, false, null)
    try {
        while (cursor.moveToNext()) read(cursor)
    } finally {
        cursor.close()
        statement.release()
    }
}


internal fun bindArg(program: SupportSQLiteProgram, index: Int, arg: Any?) {
    when (arg) {
        null -> program.bindNull(index)
        is String -> program.bindString(index, arg)
        is Boolean -> program.bindLong(index, if (arg) 1 else 0)
        is Int -> program.bindLong(index, arg.toLong())
        is Long -> program.bindLong(index, arg)
        is Double -> program.bindDouble(index, arg)
        else -> program.bindString(index, arg.toString())
    }
}

internal fun readProfileEntity(cursor: Cursor): ProfileEntity = ProfileEntity(
    idProfile = cursor.string("idProfile") ?: "",
    uid = cursor.string("uid"),
    isLordedex = cursor.boolean("isLordedex"),
    firstName = cursor.string("firstName") ?: "",
    lastName = cursor.string("lastName") ?: "",
    nickname = cursor.string("nickname") ?: "",
    phoneBookId = cursor.nullableLong("phoneBookId"),
    phoneBookFirstName = cursor.string("phoneBookFirstName") ?: "",
    phoneBookLastName = cursor.string("phoneBookLastName") ?: "",
    avatarPath = cursor.string("avatarPath"),
    avatarFileId = cursor.string("avatarFileId"),
    isStranger = cursor.boolean("isStranger"),
    lastOnlineTS = cursor.long("lastOnlineTS"),
    isTyping = cursor.boolean("isTyping"),
    isBlocked = cursor.int("isBlocked"),
    isInMyContactList = cursor.boolean("isInMyContactList"),
).apply { id = cursor.long("id") }

/**
 * Runs body in a transaction on Room's transaction executor.
 */
internal suspend fun <T> RoomDatabase.write(body: () -> T): T = CoroutinesRoom.execute(this, true, Callable {
    beginTransaction()
    try {
        val result = body()
        setTransactionSuccessful()
        result
    } finally {
        endTransaction()
    }
})

internal suspend fun <T> RoomDatabase.read(body: () -> T): T = CoroutinesRoom.execute(this, false, Callable { body() })

internal suspend fun RoomDatabase.update(sql: String, vararg args: Any?): Int = write {
    compileStatement(sql).use { statement ->
        args.forEachIndexed { index, arg -> bindArg(statement, index + 1, arg) }
        statement.executeUpdateDelete()
    }
}

internal fun RoomDatabase.queryCursor(sql: String, vararg args: Any?): Cursor {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    args.forEachIndexed { index, arg -> bindArg(statement, index + 1, arg) }
    return query(this, statement, false, null)
}

/**
 * Emits body's result now and again after every change of one of the tables.
 */
internal fun <T> RoomDatabase.observe(tables: Array<String>, body: () -> T): Flow<T> =
    CoroutinesRoom.createFlow(this, false, tables, Callable { body() })

internal suspend fun RoomDatabase.executeSql(sql: String, vararg args: Any?) {
    update(sql, *args)
}
