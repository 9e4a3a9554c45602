package me.lordedex.core.data.workers

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MuteOffWorkerTest {

    @Test
    fun scheduledMuteOffUnmutesTheConversation() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val conversations = DatabaseModule.database(context) { error("a new database has nothing to migrate") }.conversationDAO()
        conversations.insertIgnore(ConversationEntity(convJid = "42", muteValue = MuteOption.ONE_HOUR, muteTS = 1L))

        MuteOffWorker.scheduleMuteOff(MuteTarget.CONVERSATION, "42", 1_000, context)

        var muteValue = conversations.getConversationEntityById("42")!!.muteValue
        val deadline = System.currentTimeMillis() + 10_000
        while (muteValue != MuteOption.NOT_MUTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            muteValue = conversations.getConversationEntityById("42")!!.muteValue
        }
        assertEquals(MuteOption.NOT_MUTED, muteValue)
    }
}
