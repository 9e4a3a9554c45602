package me.lordedex.feature.chats.presentation.profile

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.NUMBER
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.register.step_first.RegistrationFirstFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ProfileEndpoints
import java.time.Duration

/**
 * The profile, opened from the More tab: its names are edited and saved on the backend, a username
 * the backend says is taken is refused with the code's message, and logging out leads back to the
 * registration screens.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun profileSavesTheEditedNamesAndLogsOut() {
        val activity = openProfile()
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.etFirstName).isShown })
        activity.findViewById<EditText>(R.id.etFirstName).setText("Bob")
        activity.findViewById<EditText>(R.id.etLastName).setText("Ray")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { ProfileEndpoints.profile(NUMBER)?.get("firstName")?.asString == "Bob" })
        assertTrue(ProfileEndpoints.profile(NUMBER).get("lastName").asString == "Ray")

        assertTrue(runUntil { activity.findViewById<View>(R.id.tvLogOut).isShown })
        activity.findViewById<View>(R.id.tvLogOut).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        assertTrue(runUntil { shown(activity) is RegistrationFirstFragment })
    }

    @Test
    fun aTakenUsernameIsRefusedAFreeOneTaken() {
        val activity = openProfile()
        ProfileEndpoints.setNickname("12015550123", "annlee")
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.vEditShortName).isShown })
        activity.findViewById<View>(R.id.vEditShortName).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(runUntil { dialog.findViewById<EditText>(R.id.etUsername) != null })
        dialog.findViewById<EditText>(R.id.etUsername).setText("annlee")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val taken = activity.getString(R.string.username_already_exist)
        assertTrue(runUntil { dialog.findViewById<TextView>(R.id.tvUsernameStatus).text.toString() == taken })
        assertFalse(dialog.findViewById<View>(R.id.btnUsernameDone).isEnabled)

        dialog.findViewById<EditText>(R.id.etUsername).setText("annlee7")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(runUntil { dialog.findViewById<View>(R.id.btnUsernameDone).isEnabled })
    }

    private fun openProfile() = TabMoreTest.startOnMoreTab().also { activity ->
        activity.findViewById<View>(R.id.clProfileContainer).performClick()
        assertTrue(runUntil { shown(activity) is ProfileFragment })
    }
}
