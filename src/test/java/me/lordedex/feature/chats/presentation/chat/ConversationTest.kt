package me.lordedex.feature.chats.presentation.chat

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.conversations.TabChatsFragment
import me.lordedex.feature.chats.presentation.users_search.UsersSearchFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.pinnglecore.ShadowLordedexMeWrapper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConversationTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun pickingASearchedUserOpensTheConversation() {
        val (activity, _) = openConversationWithAnn()
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("#tvUserName \"Ann Lee\"") })
    }

    @Test
    fun aSentTextIsDeliveredAndAnEmptyOneIsNotSent() {
        val (activity, chat) = openConversationWithAnn()
        val view = chat.requireView()

        view.findViewById<View>(R.id.ivSend).performClick()
        idle()
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().isEmpty())

        view.findViewById<EditText>(R.id.etMessage).setText("Hello Ann")
        view.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("\"Hello Ann\"") } })
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("delivered") } })
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().single().contains("Hello Ann"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /** Signed in, the user finds Ann by name in the chats tab's search and picks her. */
    private fun openConversationWithAnn(): Pair<MainLordedexMeActivity, Fragment> {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) {
            it.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
            it.conversationDAO().insertIgnore(ConversationEntity(convJid = ANN, lastUpdateDate = 1000))
        }

        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.toolbar_search_open).performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is UsersSearchFragment })
        val search = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        search.findViewById<EditText>(R.id.search_query).setText("ann")
        idle()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvSearchName \"Ann Lee\"") } })
        search.findViewById<View>(R.id.tvSearchName).let { it.parent as View }.performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is ChatFragment })
        val chat = host.childFragmentManager.primaryNavigationFragment!!
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("Ann Lee") } })
        return activity to chat
    }

    private companion object {
        const val ME = "37411111111"
        const val ANN = "37411122233"
    }
}
