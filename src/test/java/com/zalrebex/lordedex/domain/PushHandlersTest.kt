package com.zalrebex.lordedex.domain

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.domain.notifications.LordedexFcmListener
import com.zalrebex.lordedex.domain.notifications.LordedexForegroundService
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.ProfileEndpoints

/**
 * The new app's handlers as Android and Firebase call them: a pushed message shows its
 * notification, which opens its conversation; a new token is registered on the backend through the
 * foreground service; the phone's own call reaches the call code.
 */
@RunWith(RobolectricTestRunner::class)
class PushHandlersTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun pushedMessageShowsItsNotificationThatOpensTheConversation() {
        TabMoreTest.signIn()
        val listener = Robolectric.buildService(LordedexFcmListener::class.java).create().get()

        listener.onMessageReceived(push(SENDER, "push-1", "See you at noon"))

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertTrue(runUntil { notifications.allNotifications.isNotEmpty() })
        val notification = notifications.allNotifications.single()
        assertEquals("See you at noon", shadowOf(notification).contentText)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainLordedexMeActivity::class.java.name, opened.component?.className)
        assertEquals(SENDER, opened.getStringExtra(MainLordedexMeActivity.CONVERSATION_ID))
    }

    @Test
    fun mutedConversationsMessageShowsNoNotification() {
        TabMoreTest.signIn()
        lateinit var database: LordedexDB
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        runBlocking { database.conversationDAO().insertIgnore(ConversationEntity(convJid = SENDER, muteValue = MuteOption.FOREVER)) }
        database.close()
        val listener = Robolectric.buildService(LordedexFcmListener::class.java).create().get()

        listener.onMessageReceived(push(SENDER, "muted-1", "Muted text"))
        listener.onMessageReceived(push(OTHER_SENDER, "other-1", "Not muted"))

        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        assertTrue(runUntil { notifications.allNotifications.isNotEmpty() })
        runUntil(1_000) { false }
        assertEquals(listOf("Not muted"), notifications.allNotifications.map { shadowOf(it).contentText.toString() })
    }

    private fun push(sender: String, id: String, text: String) = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(
        mapOf("status_pinngleme" to "Message", "from_user" to sender, "jid" to sender, "msgId" to id,
            "msg_type" to "TXT", "message_pinngleme" to text)
    ).build()

    @Test
    fun newTokenIsRegisteredThroughTheForegroundService() {
        TabMoreTest.signIn()
        val listener = Robolectric.buildService(LordedexFcmListener::class.java).create().get()

        listener.onNewToken("fcm-token-1")

        val started = shadowOf(listener.application).nextStartedService
        assertEquals(LordedexForegroundService::class.java.name, started.component?.className)
        Robolectric.buildService(LordedexForegroundService::class.java, started).create().startCommand(0, 1)
        assertTrue(runUntil { ProfileEndpoints.pushToken(TabMoreTest.NUMBER) == "fcm-token-1" })
    }

    @Test
    fun phoneCallReachesTheCallCode() {
        val routing = Engine.getInstance().lordedexMeMediaRoutingService

        context.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING))
        assertTrue(runUntil { routing.isInGSMCall })

        context.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE))
        assertTrue(runUntil { !routing.isInGSMCall })
    }

    private companion object {
        const val SENDER = "12015550188"
        const val OTHER_SENDER = "12015550189"
    }
}
