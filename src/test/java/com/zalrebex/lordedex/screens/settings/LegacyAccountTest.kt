package com.zalrebex.lordedex.screens.settings

import android.widget.EditText
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.register.RegistrationActivity
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints
import stubs.backend.RegistrationEndpoints

/**
 * My account: the name is edited and kept; signing out (here after deleting the account on the
 * backend) leads back to the registration screen.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyAccountTest {

    @Test
    fun nameEditedThenAccountDeletedBackToRegistration() {
        val server = BackendServer.start()
        RegistrationEndpoints.install(server)
        LegacyMoreEndpoints.install(server)
        val home = openLegacyHome()
        openMoreTab(home).requireView().tapLabel(R.string.title_account)
        val account = followTo(home, BaseFragmentActivity::class.java)

        account.window.decorView.tap(account.getString(R.string.edit))
        account.findViewById<EditText>(R.id.edit_first_name).setText("Ada")
        account.findViewById<EditText>(R.id.edit_last_name).setText("King")
        account.window.decorView.tap(account.getString(R.string.done_btn))
        val profile = Engine.getInstance().lordedexMeProfileService.myProfile
        assertEquals("Ada", profile.firstName)
        assertEquals("King", profile.lastName)

        account.window.decorView.tapLabel(R.string.legacy_more_delete_account)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.tapLabel(R.string.legacy_more_delete_account_confirm)
        dialog.window!!.decorView.tapLabel(R.string.delete)
        assertTrue("deleted on the backend", runUntil { LegacyMoreEndpoints.isDeleted(NUMBER) })

        val launcher = followTo(account, MainLordedexMeActivity::class.java)
        assertEquals("", LordedexMeEngineUtils.getCurrentRegisteredUserId(""))
        val request = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(RegistrationActivity::class.java.name, request.intent.component?.className)
    }
}
