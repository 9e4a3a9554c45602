package me.lordedex.feature.chats.presentation.virtual_numbers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.NUMBER
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.startOnMoreTab
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.VirtualNumberEndpoints

/**
 * The More tab's numbers list the user's virtual numbers the backend keeps, with the balance; a
 * number's menu turns its renewal off on the backend, and deletes it there once confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class VirtualNumbersTest {

    @Test
    fun numbersAreListedAndTheirStateIsSetOnTheBackend() {
        val activity = startOnMoreTab()
        VirtualNumberEndpoints.install(BackendServer.current())
        VirtualNumberEndpoints.addNumber(NUMBER, 5, "12025550142")
        activity.findViewById<View>(R.id.tvNumbers).performClick()
        assertTrue(runUntil { shown(activity) is VirtualNumbersFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvNumber \"12025550142\"") } })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvBalance \"12.50 USD\"") } })

        choose(activity, R.id.btnRenewalOff)
        assertTrue(runUntil { VirtualNumberEndpoints.state(NUMBER, 5) == VirtualNumberState.AUTORENEWAL_ENABLED_STATE_DISABLED.ordinal })

        choose(activity, R.id.btnDeleteNumber)
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDialogPositive)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        assertTrue(runUntil { VirtualNumberEndpoints.state(NUMBER, 5) == VirtualNumberState.DELETED.ordinal })
    }

    private fun choose(activity: MainLordedexMeActivity, action: Int) {
        activity.findViewById<RecyclerView>(R.id.rvNumbers).getChildAt(0).findViewById<View>(R.id.ivMore).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(action)?.isShown == true })
        ShadowDialog.getLatestDialog().findViewById<View>(action).performClick()
    }
}
