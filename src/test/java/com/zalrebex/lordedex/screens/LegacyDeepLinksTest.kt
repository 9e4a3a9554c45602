package com.zalrebex.lordedex.screens

import android.Manifest
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.BuyCreditActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.channel.chat.ChannelsSearchFragment
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity
import com.zalrebex.lordedex.screens.settings.more.settings.ChooseLanguageFragment
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity
import com.zalrebex.lordedex.screens.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.ChannelEndpoints
import stubs.backend.LegacyMoreEndpoints

/**
 * The app's links: each screen a link names (screen=...) opens from the legacy launcher the link
 * reaches, as DeepLinksHandler hands it to the launcher's screens handler; a channel's link opens
 * the channel's info.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyDeepLinksTest {

    private lateinit var home: HomeActivity

    @Test
    fun eachScreenOfALinkOpens() {
        LegacyMoreEndpoints.install(BackendServer.start())
        home = openLegacyHome()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        mapOf("calls" to 1, "contacts" to 2, "chats" to 3).forEach { (screen, tab) ->
            assertEquals(screen, tab, home.followLink(screen, HomeActivity::class.java).findViewById<ViewPager>(R.id.pager).currentItem)
        }
        // each shows what the user picks there: the channel search its paid channels, the languages English
        listOf(Triple("topchannels", ChannelsSearchFragment::class.java, home.getString(R.string.channel_create_paid)),
            Triple("channels-top", ChannelsSearchFragment::class.java, home.getString(R.string.channel_create_paid)),
            Triple("pinnglelang", ChooseLanguageFragment::class.java, "English")).forEach { (screen, fragment, label) ->
            val opened = home.followLink(screen, BaseFragmentActivity::class.java)
            assertTrue(screen, opened.supportFragmentManager.fragments.any { fragment.isInstance(it) && it.isVisible })
            opened.window.decorView.tappable(label)
        }
        listOf("ourrates" to RatesFragmentActivity::class.java,
            "stickerstore" to StickersTabActivity::class.java, "mybalance" to BuyCreditActivity::class.java,
            "virtualnumbers" to WebViewActivity::class.java).forEach { (screen, activity) ->
            assertTrue(screen, home.followLink(screen, activity).window.decorView.isShown)
        }
        home.followLink("invitescreen", HomeActivity::class.java)
        assertTrue("invite dialog", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        home.followLink("createchannel", AddChannelActivity::class.java)
        // a channel's link names it by its path: the home screen asks the signalling server for its info
        ChannelEndpoints.install(BackendServer.current())
        ChannelEndpoints.addChannel("pid-daily", "Daily", 1)
        val info = followTo(home.followLink("channel/", HomeActivity::class.java, "pid-daily"), PublicChannelInfoScreen::class.java)
        assertTrue("the channel's info", runUntil { info.findViewById<TextView>(R.id.channel_name).text.toString() == "Daily" })
    }
}
