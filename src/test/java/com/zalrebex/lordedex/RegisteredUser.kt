package com.zalrebex.lordedex

import android.content.Context
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import org.junit.Assert.assertTrue
import stubs.backend.BackendServer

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

/** The user and the others are known to the backend stand-in; the user is signed in to the engine. */
fun signedInToTheEngine(me: String, vararg others: String) {
    // The engine's call receiver (it ends each call's session) is kept once a process, as on a device, but was registered on
    // an earlier test's Application: the engine's start registers it again on this one.
    GlobalBroadcastReceiver::class.java.getDeclaredField("mInviteReceiver").apply { isAccessible = true }.set(null, null)
    val backend = BackendServer.start()
    backend.addUser(me, "secret")
    others.forEach { backend.addUser(it, "other") }
    val account = RegistrationInfo().apply { userId = me; password = "secret" }
    Engine.getInstance().registrationService.saveUserRegistrationValues(account, me, "374", "Armenia", true)
    Engine.getInstance().start()
    assertTrue(runUntil(20_000) { Engine.getInstance().signallingService.isRegistered })
}
