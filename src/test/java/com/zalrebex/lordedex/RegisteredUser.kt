package com.zalrebex.lordedex

import android.content.Context
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB

/** Stores a token, as registration stores it, and fills the database with [fill], so the launcher opens the chats tab. */
fun registeredUser(context: Context, fill: suspend (LordedexDB) -> Unit = {}): DataClientApiImpl {
    val dataClientApi = DataClientApiImpl(context) { error("not used") }
    dataClientApi.setFirstLaunch(false)
    dataClientApi.setToken("token-1")
    lateinit var database: LordedexDB
    database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
    runBlocking { fill(database) }
    database.close()
    return dataClientApi
}
