package com.zalrebex.lordedex.screens.settings

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.StickerMarketActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer
import stubs.backend.S3Server
import stubs.backend.StickerEndpoints
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The sticker store lists the packs the backend offers; a free pack opened there is added to my
 * stickers: its archive comes from the S3 storage and is unpacked into a downloaded pack.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyStickerStoreTest : S3StorageTest() {

    @Test
    fun packListedThenAddedToMyStickers() {
        StickerEndpoints.addPack(7, "Cats", "Cats at play", 2)
        val home = openLegacyHomeWithStickers()
        val density = LordedexMeFileUtils.getDensityName(home)
        S3Server.start().put("whitel/lordedex/pinnglestickers/android/7$density/7.zip", zip("name.txt" to "Cats", "1.png" to "a", "2.png" to "b"))

        val packs = openStickerStore(home, 1)
        assertTrue("row shown", runUntil { "Cats" in packs.texts() })
        packs.tap("Cats")

        val pack = followTo(home, StickerMarketActivity::class.java)
        val add = pack.findViewById<View>(R.id.download_stickers_button)
        // the button shows before the pack's details arrive; they bind its click
        assertTrue("pack shown", runUntil { add.isShown && add.hasOnClickListeners() })
        pack.window.decorView.tapLabel(R.string.sticker_download_button)
        val stickers = Engine.getInstance().lordedexMeStickerService
        assertTrue("pack added", runUntil(20_000) { stickers.getBucketByKey(7)?.isDownloaded == true })
        assertEquals("Cats", stickers.getBucketByKey(7).title)
        // the download's notification ends done, and can be swiped away then
        val notifications = shadowOf(home.getSystemService(NotificationManager::class.java))
        assertTrue("notified", runUntil { notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == home.getString(R.string.download_complete) && (it.flags and Notification.FLAG_ONGOING_EVENT) == 0 } })
    }

    @Test
    fun listLoadedThoughTheStoreWentToTheBackgroundWhileLoading() {
        val home = openLegacyHomeWithStickers()
        // the backend answers the store's list only once the store has gone to the background
        val answer = CountDownLatch(1)
        BackendServer.current().route("/lordedexServices/v2/packagebycountryvirus") {
            answer.await()
            BackendServer.ok(JsonParser.parseString("""{"stickers":[{"stickerPackageId":7,"name":"Cats","desc":"Cats at play","author":"Lordedex","count":2,"free":true,"url":"stickers/7"}],"tabInfo":[],"banners":[]}"""))
        }
        val store = Robolectric.buildActivity(StickersTabActivity::class.java).setup()
        val progress = store.get().findViewById<View>(R.id.progress_layout)
        assertTrue("loading", runUntil { progress.visibility == View.VISIBLE })
        store.pause().stop()
        answer.countDown()
        store.restart().resume()
        assertTrue("packs listed", runUntil { store.get().findViewById<RecyclerView>(R.id.stickers_recycler_view)?.adapter?.itemCount == 1 })
        assertEquals(View.GONE, progress.visibility)
    }

    private fun zip(vararg files: Pair<String, String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip -> files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) } }
        return bytes.toByteArray()
    }
}
