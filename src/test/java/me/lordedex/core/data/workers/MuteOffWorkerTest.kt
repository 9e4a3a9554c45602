package me.lordedex.core.data.workers

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import java.time.Duration
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MuteOffWorkerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private val database = DatabaseModule.database(context) { error("a new database has nothing to migrate") }

    /**
     * WorkManager keeps one instance per process; dropping it lets this test's application
     * configure it, with its own worker factory and database.
     */
    @Before
    fun forgetEarlierWorkManager() {
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun scheduledMuteOffUnmutesTheConversationAndTheChannel() = runBlocking {
        val conversations = database.conversationDAO()
        val channels = database.channelsDAO()
        conversations.insertIgnore(ConversationEntity(convJid = "42", muteValue = MuteOption.ONE_HOUR, muteTS = 1L))
        channels.insertIgnore(ChannelEntity(channelId = "pid7", name = "News", muteValue = MuteOption.ONE_DAY, muteTS = 1L))

        MuteOffWorker.scheduleMuteOff(MuteTarget.CONVERSATION, "42", 1_000, context)
        MuteOffWorker.scheduleMuteOff(MuteTarget.CHANNEL, "pid7", 1_000, context)

        assertEquals(MuteOption.NOT_MUTED, runWorkUntil { conversations.getConversationEntityById("42")!!.muteValue })
        assertEquals(MuteOption.NOT_MUTED, runWorkUntil { channels.getAllChannels().single().muteValue })
    }

    /**
     * Lets WorkManager's delay pass on the main looper's clock and its worker threads run, until
     * read gives NOT_MUTED or ten seconds have passed.
     */
    private suspend fun runWorkUntil(read: suspend () -> MuteOption): MuteOption {
        var muteValue = read()
        val deadline = System.currentTimeMillis() + 10_000
        while (muteValue != MuteOption.NOT_MUTED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            muteValue = read()
        }
        return muteValue
    }
}
