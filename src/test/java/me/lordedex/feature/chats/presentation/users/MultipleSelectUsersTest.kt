package me.lordedex.feature.chats.presentation.users

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.feature.chats.presentation.call.ANN
import me.lordedex.feature.chats.presentation.call.ME
import me.lordedex.feature.chats.presentation.call.startedCallScreens
import me.lordedex.feature.chats.presentation.chat.ChatFragment
import me.lordedex.feature.chats.presentation.conversations.TabChatsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.pinnglecore.ShadowLordedexMeWrapper

@RunWith(RobolectricTestRunner::class)
class MultipleSelectUsersTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var activity: MainLordedexMeActivity

    @Before
    fun signedIn() {
        signedInToTheEngine(ME, ANN, BOB)
        registeredUser(context) { database ->
            for ((id, first) in listOf(ANN to "Ann", BOB to "Bob")) {
                database.conversationDAO().insertIgnore(ProfileEntity(idProfile = id, uid = id, firstName = first, lastName = "Lee", isLordedex = true))
            }
        }
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    /**
     * The button of a tab (the chats tab's new chat, the calls tab's new call) opens the people
     * picker, which lists the app's users.
     */
    private fun openPicker(button: Int = R.id.btnCreateChat, tab: Int? = null): Fragment {
        activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        tab?.let { assertTrue(runUntil { shown() != null }); activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = it }
        assertTrue(runUntil { shown()?.view?.findViewById<View>(button)?.isShown == true })
        shown()!!.requireView().findViewById<View>(button).performClick()
        assertTrue(runUntil { shown() is MultipleSelectUsersFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Bob Lee\"") } })
        assertTrue(screenLines(activity).any { it.contains("\"Ann Lee\"") })
        return shown()!!
    }

    private fun shown(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun row(picker: Fragment, name: String): View {
        val list = picker.requireView().findViewById<RecyclerView>(R.id.rvContacts)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvContactName).text == name }
    }

    @Test
    fun choosingTwoUsersCreatesTheGroupAndOpensItsChat() {
        val picker = openPicker()

        row(picker, "Ann Lee").findViewById<View>(R.id.cbContactSelected).performClick()
        row(picker, "Bob Lee").findViewById<View>(R.id.cbContactSelected).performClick()
        assertTrue(runUntil { picker.requireView().findViewById<View>(R.id.fabDone).isShown })
        picker.requireView().findViewById<View>(R.id.fabDone).performClick()

        // the new group's details: its name, then create
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.etGroupTitle) != null })
        val details = ShadowDialog.getLatestDialog()
        assertEquals("Ann Lee, Bob Lee", details.findViewById<TextView>(R.id.tvGroupParticipants).text.toString())
        details.findViewById<EditText>(R.id.etGroupTitle).setText("Lees")
        details.findViewById<View>(R.id.action_menu_done).performClick()

        assertTrue(runUntil { shown() is ChatFragment })
        val group = ShadowLordedexMeWrapper.getCreatedGroups().last()
        assertTrue(group, group.contains("\"name\":\"Lees\"") && group.contains(ANN) && group.contains(BOB))
        assertTrue(runUntil { screenLines(activity).any { it.contains("Lees") } })

        // back through the picker, the chats tab lists the new group
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { shown() is MultipleSelectUsersFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { shown() is TabChatsFragment && screenLines(activity).any { it.contains("\"Lees\"") } })
    }

    @Test
    fun choosingTwoUsersForACallStartsTheirConferenceCall() {
        val picker = openPicker(R.id.fabCreateCall, R.id.tabCallsFragment)

        row(picker, "Ann Lee").findViewById<View>(R.id.cbContactSelected).performClick()
        row(picker, "Bob Lee").findViewById<View>(R.id.cbContactSelected).performClick()
        assertTrue(runUntil { picker.requireView().findViewById<View>(R.id.fabDone).isShown })
        picker.requireView().findViewById<View>(R.id.fabDone).performClick()

        // the conference's group is made, then called
        val call = startedCallScreens(context, 1).first()
        val group = ShadowLordedexMeWrapper.getCreatedGroups().last()
        assertTrue(group, group.contains("\"name\":\"Ann Lee, Bob Lee\"") && group.contains("Conference call"))
        assertEquals(CallStatus.OUTGOING.ordinal, call.getIntExtra("CALL_STATUS", -1))
        assertTrue(runUntil { shown() !is MultipleSelectUsersFragment })
    }

    @Test
    fun aContactWhoIsNoUserIsInvitedBySms() {
        registeredUser(context) { it.conversationDAO().insertIgnore(ProfileEntity(idProfile = CARL, uid = CARL, firstName = "Carl", lastName = "Lee")) }
        val sms = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$CARL"))
        shadowOf(context.packageManager).addResolveInfoForIntent(sms, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "org.example.sms"; name = "org.example.sms.Compose" }
        })
        val picker = openPicker()
        assertFalse(screenLines(activity).any { it.contains("\"Carl Lee\"") })

        picker.requireView().findViewById<View>(R.id.tvAllUsers).performClick()
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Carl Lee\"") } })
        row(picker, "Carl Lee").findViewById<View>(R.id.tvContactInvite).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // by SMS

        var sent: Intent? = null
        assertTrue(runUntil { shadowOf(activity).nextStartedActivity?.also { sent = it } != null })
        assertEquals(Intent.ACTION_SENDTO, sent!!.action)
        assertEquals("smsto:$CARL", sent!!.dataString)
        assertEquals(context.getString(R.string.invitation_email_text, context.getString(R.string.application_link)), sent!!.getStringExtra("sms_body"))
    }

    @Test
    fun anEmptySelectionIsRefused() {
        val groups = ShadowLordedexMeWrapper.getCreatedGroups().size // the stand-in's groups live on through the class's tests
        val picker = openPicker()
        val done = picker.requireView().findViewById<View>(R.id.fabDone)
        assertFalse(done.isShown)

        done.performClick()

        assertTrue(screenLines(activity).joinToString("\n") + "\ntoast: " + ShadowToast.getTextOfLatestToast(),
            runUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.general_error) })
        assertTrue(shown() is MultipleSelectUsersFragment)
        assertEquals(groups, ShadowLordedexMeWrapper.getCreatedGroups().size)
    }

    private companion object {
        const val BOB = "37411122244"
        const val CARL = "37411122255"
    }
}
