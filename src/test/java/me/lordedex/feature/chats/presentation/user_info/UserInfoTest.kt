package me.lordedex.feature.chats.presentation.user_info

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.signedInToTheEngine
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.call.ANN
import me.lordedex.feature.chats.presentation.call.ME
import me.lordedex.feature.chats.presentation.call.readyForTheCallScreen
import me.lordedex.feature.chats.presentation.call.startedCallScreens
import me.lordedex.feature.chats.presentation.openChatInfo
import me.lordedex.feature.chats.presentation.shownIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UserInfoTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var activity: MainLordedexMeActivity

    /** A registered user's chat with Ann (her number stored) is on the chats tab; its toolbar opens Ann's info. */
    @Before
    fun annsInfo() {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) {
            it.profileDAO().insertOrIgnoreProfileEntityWithNumbers(
                ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true),
                listOf(ContactModel.PhoneNumbers(phoneNumber = ANN)),
            )
            it.conversationDAO().insertIgnore(ConversationEntity(convJid = ANN, lastUpdateDate = 1000))
        }
        readyForTheCallScreen(context)
        activity = openChatInfo("Ann Lee")
        assertTrue(runUntil { shownIn(activity) is UserInfoFragment })
        assertTrue(runUntil { text(R.id.tvProfileName) == "Ann Lee" })
    }

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    private fun view(id: Int): View = shownIn(activity)!!.requireView().findViewById(id)

    private fun text(id: Int): String = (view(id) as TextView).text.toString()

    @Test
    fun annIsMutedForAnHour() {
        val options = context.resources.getStringArray(R.array.chats_mute_options)
        assertTrue(runUntil { text(R.id.tvMuteState) == options[0] })

        view(R.id.lMuteItem).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)

        assertTrue(runUntil { text(R.id.tvMuteState) == options[1] })
    }

    @Test
    fun annsPhoneRowShowsHerNumber() {
        assertTrue(runUntil { text(R.id.tvPhone) == ANN })
    }

    @Test
    fun theCallButtonCallsAnn() {
        view(R.id.btnAudioCall).performClick()

        val call = startedCallScreens(context, 1).first()
        assertEquals(CallStatus.OUTGOING.ordinal, call.getIntExtra("CALL_STATUS", -1))
    }
}
