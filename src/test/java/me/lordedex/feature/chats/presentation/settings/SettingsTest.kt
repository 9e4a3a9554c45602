package me.lordedex.feature.chats.presentation.settings

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.settings.more.settings.ChooseLanguageFragment
import com.zalrebex.lordedex.screenLines
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.NUMBER
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.startOnMoreTab
import me.lordedex.feature.chats.presentation.settings.info.SettingsInfoFragment
import me.lordedex.feature.chats.presentation.settings.notifications.NotificationSettingsFragment
import me.lordedex.feature.chats.presentation.settings.privacy.PrivacySettingsFragment
import me.lordedex.feature.chats.presentation.settings.root.SettingsRootFragment
import me.lordedex.feature.chats.presentation.settings.blockedlist.BlockedListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ProfileEndpoints

/**
 * The settings opened from the More tab: a notification switch is kept when the screen opens
 * again, privacy counts the users the backend has blocked and its blocked list unblocks one, info
 * shows the app's version, language lists the languages under its title.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsKeepTheSwitchesAndShowBlockedCountAndVersion() {
        ProfileEndpoints.blockedBy(NUMBER).addAll(listOf("12015550190", "12015550191"))
        val activity = startOnMoreTab()
        open(activity, R.id.tvSettings) { it is SettingsRootFragment }

        open(activity, R.id.tvNotifications) { it is NotificationSettingsFragment }
        val messageSound = activity.findViewById<SwitchCompat>(R.id.switchSoundMessage)
        assertTrue(runUntil { messageSound.isChecked })
        messageSound.performClick()
        back(activity)
        open(activity, R.id.tvNotifications) { it is NotificationSettingsFragment }
        runUntil(1_000) { false }
        assertFalse(activity.findViewById<SwitchCompat>(R.id.switchSoundMessage).isChecked)
        back(activity)

        open(activity, R.id.tvPrivacy) { it is PrivacySettingsFragment }
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvBlockedCount \"2\"") } })
        activity.findViewById<View>(R.id.lBlockedList).performClick()
        assertTrue(runUntil { shown(activity) is BlockedListFragment && screenLines(activity).any { it.contains("\"12015550190\"") } })
        screenView(activity, "12015550190").performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        assertTrue(runUntil { screenLines(activity).none { it.contains("\"12015550190\"") } })
        assertEquals(setOf("12015550191"), ProfileEndpoints.blockedBy(NUMBER))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvBlockedCount \"1\"") } })
        back(activity)

        open(activity, R.id.tvInfo) { it is SettingsInfoFragment }
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Version name: 1.0\"") } })
        assertTrue(screenLines(activity).any { it.contains("\"Version code: 1\"") })
        back(activity)

        open(activity, R.id.tvLanguage) { it is ChooseLanguageFragment }
        assertTrue(runUntil { screenLines(activity).any { it.contains(activity.getString(R.string.pinngleme_language)) } })
    }

    private fun open(activity: MainLordedexMeActivity, entry: Int, screen: (Any?) -> Boolean) {
        activity.findViewById<View>(entry).performClick()
        assertTrue(runUntil { screen(shown(activity)) })
    }

    private fun screenView(activity: MainLordedexMeActivity, text: String): View {
        fun find(view: View): View? = when {
            view is android.widget.TextView && view.text.toString() == text -> view
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    private fun back(activity: MainLordedexMeActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { shown(activity) is SettingsRootFragment })
    }
}
