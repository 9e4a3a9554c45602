package me.lordedex.feature.chats.presentation.pick_recipient

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareIntoAppTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sharedTextOpensTheRecipientPickerWithTheStoredConversations() {
        val dataClientApi = registeredUser(context) {
            val conversations = it.conversationDAO()
            conversations.insertIgnore(ProfileEntity(idProfile = "37411122233", uid = "37411122233", firstName = "Ann", lastName = "Lee"))
            conversations.insertIgnore(ConversationEntity(convJid = "37411122233", lastUpdateDate = 1000))
        }
        dataClientApi.setCurrentProfileId("37499988877")
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)

        val share = Intent(context, MainLordedexMeActivity::class.java)
            .setAction(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at this link")
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java, share).setup().get()

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is PickRecipientFragment })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("\"Look at this link\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("#tvRecipientName \"Ann Lee\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("Share to") })
    }
}
