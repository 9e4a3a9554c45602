package me.lordedex.feature.chats.presentation.stickers

import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import me.lordedex.feature.chats.presentation.chat.ChatFragment
import me.lordedex.feature.chats.presentation.more.TabMoreFragment
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.stickers.list.StickersFragment
import me.lordedex.feature.chats.presentation.stickers.sticker_pack.StickerPackFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.backend.StickerEndpoints

/**
 * The More tab's stickers list the packs the backend offers; a pack opens and is added to the
 * user's stickers, which the list shows when it is opened again.
 */
@RunWith(RobolectricTestRunner::class)
class StickersTest {

    @Test
    fun theListShowsTheBackendsPacksAndAnOpenedPackIsAddedToMyStickers() {
        val activity = TabMoreTest.startOnMoreTab()
        StickerEndpoints.install(BackendServer.current())
        StickerEndpoints.addPack(7, "Cats", "Cats in hats", 12)
        activity.findViewById<View>(R.id.tvStickers).performClick()
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Cats\"") } })

        activity.findViewById<RecyclerView>(R.id.rvStickers).getChildAt(0).performClick()
        assertTrue(runUntil { shown(activity) is StickerPackFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Cats in hats\"") } })
        activity.findViewById<View>(R.id.btnDownload).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.btnDownloaded).isShown })

        activity.onBackPressedDispatcher.onBackPressed()
        activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabMoreFragment
        assertTrue(runUntil { shown(activity) is TabMoreFragment })
        activity.findViewById<View>(R.id.tvStickers).performClick()
        assertTrue(runUntil { shown(activity) is StickersFragment })
        assertTrue(runUntil { activity.findViewById<RecyclerView>(R.id.rvStickers).getChildAt(0)?.findViewById<View>(R.id.btnRemovePack)?.isShown == true })

        // a conversation's sticker panel shows the added pack's stickers
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.chatFragment, bundleOf("conversationId" to "12015550123"))
        assertTrue(runUntil { shown(activity) is ChatFragment })
        activity.findViewById<View>(R.id.ivSticker).performClick()
        assertTrue(runUntil { activity.findViewById<ViewGroup>(R.id.vpStickers).findViewById<View>(R.id.ivSticker) != null })
    }
}
