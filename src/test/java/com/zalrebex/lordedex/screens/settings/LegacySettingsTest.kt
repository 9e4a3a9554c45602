package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.sms.ScreenChooseBackground
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * The More tab's settings are saved and read back: notifications, low data usage, privacy, the
 * chat background and the language (from the More tab's list and on the language screen a link opens).
 */
@RunWith(RobolectricTestRunner::class)
class LegacySettingsTest {

    @Test
    fun settingsSavedAndReadBack() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        val more = openMoreTab(home).requireView()
        val storage = Engine.getInstance().storageService

        // notifications: message previews turned off, and shown off when the screen opens again
        more.tapLabel(R.string.notification_settings)
        val notifications = followTo(home, BaseFragmentActivity::class.java)
        notifications.window.decorView.tapLabel(R.string.settings_app_notifications)
        assertFalse(storage.getBooleanSetting("com.zalrebex.lordedex.SHOW_PREVIEW", true))
        more.tapLabel(R.string.notification_settings)
        assertFalse(followTo(home, BaseFragmentActivity::class.java).findViewById<CompoundButton>(R.id.check_box_show_preview_status).isChecked)

        // low data usage: the engine reads it as low bandwidth on Wi-Fi and cellular
        more.tapLabel(R.string.low_bandwidch_mode_title)
        assertTrue(storage.getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, false))
        assertTrue(storage.getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, false))

        // privacy (my account's privacy row): "seen" turned off, and shown off when it opens again
        more.tapLabel(R.string.title_account)
        val account = followTo(home, BaseFragmentActivity::class.java)
        account.window.decorView.tapLabel(R.string.privacy_settings)
        followTo(account, BaseFragmentActivity::class.java).window.decorView.tapLabel(R.string.legacy_more_privacy_seen)
        assertFalse(storage.getBooleanSetting("SHOW_SEEN", true))
        account.window.decorView.tapLabel(R.string.privacy_settings)
        assertFalse(followTo(account, BaseFragmentActivity::class.java).findViewById<CompoundButton>(R.id.check_box_seen).isChecked)

        // chat background: the default one picked in the chat settings becomes the chats' background
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        more.tapLabel(R.string.chat_settings)
        followTo(home, BaseFragmentActivity::class.java).window.decorView.tapLabel(R.string.chat_bg)
        followTo(home, ScreenChooseBackground::class.java).window.decorView.tapLabel(R.string.legacy_more_default_background)
        assertEquals("def", storage.getStringSetting("DEFAULT_BACKGROUND_PATH", ""))

        // language: German picked from the list (the app restarts its screens in it)
        more.tapLabel(R.string.pinngleme_language)
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, "Deutsch")
        assertEquals("de", Engine.getInstance().configurationService.getString(LordedexMeConstants.LANGUAGE_CODE, "default"))

        // the language screen a link opens (ChooseLanguageFragment): French picked
        val link = Uri.parse("https://links.example/?link=" + Uri.encode("https://links.example/?screen=pinnglelang"))
        Robolectric.buildActivity(MainLordedexMeActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
        val languages = followTo(home, BaseFragmentActivity::class.java).findViewById<RecyclerView>(R.id.recicler_view_language)
        // laid out as a frame would lay it out
        languages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        languages.layout(0, 0, 480, 800)
        assertTrue("languages listed", runUntil { "Français" in languages.texts() })
        languages.tap("Français")
        assertEquals("fr", Engine.getInstance().configurationService.getString(LordedexMeConstants.LANGUAGE_CODE, "default"))
    }
}
