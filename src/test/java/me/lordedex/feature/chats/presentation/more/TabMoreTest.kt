package me.lordedex.feature.chats.presentation.more

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.feature.chats.presentation.balance.BalanceFragment
import me.lordedex.feature.chats.presentation.profile.ProfileFragment
import me.lordedex.feature.chats.presentation.settings.root.SettingsRootFragment
import me.lordedex.feature.chats.presentation.virtual_numbers.VirtualNumbersFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.ProfileEndpoints

/**
 * A registered user's More tab shows the name, number and balance the backend keeps and opens its
 * entries.
 */
@RunWith(RobolectricTestRunner::class)
class TabMoreTest {

    @Test
    fun moreTabShowsTheProfileAndBalanceAndOpensItsEntries() {
        val activity = startOnMoreTab()

        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Ann Lee\"") } })
        val lines = screenLines(activity)
        assertTrue(lines.any { it.contains("#tvNumber \"$NUMBER\"") })
        assertTrue(lines.any { it.contains("#tvCredits \"12.50 USD\"") })

        val entries = mapOf(
            R.id.tvSettings to SettingsRootFragment::class.java,
            R.id.tvLordedexOut to BalanceFragment::class.java,
            R.id.tvNumbers to VirtualNumbersFragment::class.java,
            R.id.btnToolbarAction to ProfileFragment::class.java,
        )
        entries.forEach { (entry, screen) ->
            activity.findViewById<View>(entry).performClick()
            assertTrue(screen.simpleName, runUntil { shown(activity) is Fragment && screen.isInstance(shown(activity)) })
            activity.onBackPressedDispatcher.onBackPressed()
            assertTrue(runUntil { shown(activity) is TabMoreFragment })
        }
    }

    companion object {
        const val NUMBER = "12015550177"
        const val PASSWORD = "secret"

        /**
         * Opens the More tab from the bottom bar for the signed-in user.
         */
        fun startOnMoreTab(): MainLordedexMeActivity {
            signIn()
            val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
            assertTrue(runUntil { activity.findViewById<BottomNavigationView>(R.id.bottom_tab).isShown })
            activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabMoreFragment
            assertTrue(runUntil { shown(activity) is TabMoreFragment })
            return activity
        }

        /**
         * Signs the user in, as registration leaves it, with a profile and balance on the backend.
         */
        fun signIn() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            val backend = BackendServer.start()
            ProfileEndpoints.install(backend)
            backend.addUser(NUMBER, PASSWORD)
            ProfileEndpoints.setProfile(NUMBER, "Ann", "Lee", null)
            ProfileEndpoints.setBalance(NUMBER, 12.5)
            val account = RegistrationInfo().apply { userId = NUMBER; password = PASSWORD }
            Engine.getInstance().registrationService.saveUserRegistrationValues(account, NUMBER, "1", "", true)
            HTTPServices.signIn(NUMBER, PASSWORD)
            DataClientApiImpl(context) { error("not used") }.apply {
                setFirstLaunch(false)
                setToken(PASSWORD)
                setCurrentProfileId(NUMBER)
            }
        }

        fun shown(activity: MainLordedexMeActivity): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.primaryNavigationFragment
    }
}
