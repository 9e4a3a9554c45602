package me.lordedex.feature.chats.presentation.conversations

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabChatsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun registeredUserStartsOnTheChatsTabWithTheStoredConversation() {
        registeredUser(context) {
            val conversations = it.conversationDAO()
            conversations.insertIgnore(ProfileEntity(idProfile = "37411122233", firstName = "Ann", lastName = "Lee"))
            conversations.insertIgnore(
                ConversationEntity(convJid = "37411122233", lastMessageText = "See you at noon", lastUpdateDate = 1000)
            )
        }

        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("See you at noon") } })
        assertTrue(screenLines(activity).any { it.contains("Ann Lee") })
    }
}
