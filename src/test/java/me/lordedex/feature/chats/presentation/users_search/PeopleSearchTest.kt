package me.lordedex.feature.chats.presentation.users_search

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.conversations.TabChatsFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PeopleSearchTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun theChatsTabsSearchFindsAChatByName() {
        registeredUser(context) {
            val conversations = it.conversationDAO()
            for ((id, first) in listOf("37411122233" to "Ann", "37411122244" to "Bob")) {
                conversations.insertIgnore(ProfileEntity(idProfile = id, uid = id, firstName = first, lastName = "Lee"))
                conversations.insertIgnore(ConversationEntity(convJid = id, lastUpdateDate = 1000))
            }
        }

        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })

        host.childFragmentManager.primaryNavigationFragment!!.requireView()
            .findViewById<View>(R.id.toolbar_search_open).performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is UsersSearchFragment })
        val search = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvSearchName \"Bob Lee\"") } })

        search.findViewById<EditText>(R.id.search_query).setText("ann")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // the search waits for the typing to pause
        assertTrue(runUntil { screenLines(activity).none { it.contains("#tvSearchName \"Bob Lee\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("#tvSearchName \"Ann Lee\"") })
        assertFalse(screenLines(activity).any { it.contains("#searchEmpty") })
    }
}
