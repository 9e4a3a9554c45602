package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.CaptureCameraActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * Web desk: the code scanned from the web page goes to the backend, which signs that page in with
 * the account; inviting by mail hands a share intent to the chooser.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyWebDeskTest {

    @Test
    fun scannedCodeSignsTheWebDeskInAndInviteSendsMail() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        val more = openMoreTab(home).requireView()

        more.tapLabel(R.string.legacy_more_web_desk)
        val capture = followTo(home, CaptureCameraActivity::class.java)
        val scan = shadowOf(capture).nextStartedActivityForResult
        // the camera: the scanner answers with the code it was shown
        shadowOf(capture).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "WEBDESK-42"))
        assertTrue("scan handed on", runUntil { capture.isFinishing })
        assertEquals(NUMBER, LegacyMoreEndpoints.webLogin("WEBDESK-42"))

        more.tapLabel(R.string.title_invite_to_pinngleme)
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, R.string.invite_by_mail)
        val application = shadowOf(home.application)
        var chooser: Intent? = null
        assertTrue("chooser", runUntil { generateSequence { application.nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { chooser = it } != null })
        val mail = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(home.getString(R.string.send_invitation_more), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
