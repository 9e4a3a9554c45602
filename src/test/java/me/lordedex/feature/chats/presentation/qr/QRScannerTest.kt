package me.lordedex.feature.chats.presentation.qr

import android.Manifest
import android.view.SurfaceView
import android.view.View
import camerasource.CameraSource
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import me.lordedex.feature.chats.presentation.more.TabMoreFragment
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.NUMBER
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.qr.camera.CameraSourcePreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * The More tab's QR scanner: a code that is not the web desk's is refused with the code's message;
 * the web desk's code, scanned, signs that web session in and the scanner closes.
 */
@RunWith(RobolectricTestRunner::class)
class QRScannerTest {

    @Test
    fun aScannedWebDeskCodeSignsTheWebSessionInAndAnotherCodeIsRefused() {
        val activity = TabMoreTest.startOnMoreTab()
        LegacyMoreEndpoints.install(BackendServer.current())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)

        CameraSource.pointAt("https://example.com/menu")
        openScanner(activity)
        val refused = activity.getString(R.string.error_qr_code)
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == refused })
        assertNull(LegacyMoreEndpoints.webLogin("https://example.com/menu"))

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { shown(activity) is TabMoreFragment })
        CameraSource.pointAt("WEBDESK-7")
        openScanner(activity)
        assertTrue(runUntil { shown(activity) is TabMoreFragment })
        assertEquals(NUMBER, LegacyMoreEndpoints.webLogin("WEBDESK-7"))
    }

    private fun openScanner(activity: MainLordedexMeActivity) {
        activity.findViewById<View>(R.id.ivQRScanner).performClick()
        assertTrue(runUntil { shown(activity) is QRScannerFragment })
        // the system creates the camera preview's surface
        val surface = activity.findViewById<CameraSourcePreview>(R.id.chats_qr_camera).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
    }
}
