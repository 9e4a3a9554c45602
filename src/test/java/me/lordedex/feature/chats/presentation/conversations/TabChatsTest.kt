package me.lordedex.feature.chats.presentation.conversations

import android.content.Context
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.chat.ChatFragment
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

        // the row opens the chat, and again after coming back from it
        repeat(2) {
            assertTrue(runUntil { activity.findViewById<View>(R.id.tvConversationName) != null })
            activity.findViewById<View>(R.id.tvConversationName).let { it.parent as View }.performClick()
            assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is ChatFragment })
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })
        }
    }
}
