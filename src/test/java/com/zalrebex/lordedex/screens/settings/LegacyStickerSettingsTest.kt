package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.extended.dragndrop.DragNDropListActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.pinngleme.core.model.sticker.Bucket
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints

/**
 * Sticker settings (the store's settings button): the downloaded packs are listed, and one is
 * hidden from the sticker keyboard.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyStickerSettingsTest {

    @Test
    fun downloadedPackHidden() {
        LegacyMoreEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // two packs already on the device, named as downloaded packs are (their names by language)
        val stickers = Engine.getInstance().lordedexMeStickerService
        mapOf(2001 to "Cats", 2002 to "Dogs").forEach { (key, name) -> stickers.saveBucket(Bucket().apply { setKey(key); isDownloaded = true; isShow = true; title = """{"default":"$name"}""" }) }

        openMoreTab(home).requireView().tapLabel(R.string.stickers_store_text)
        val store = followTo(home, StickersTabActivity::class.java)
        store.window.decorView.tap(store.getString(R.string.title_stickers_settings))
        val settings = followTo(store, DragNDropListActivity::class.java)
        val packs = settings.findViewById<ListView>(android.R.id.list)
        assertTrue("packs listed", runUntil { packs.adapter?.count == 3 }) // two packs and the restore footer

        val cats = { packs.allViews().firstOrNull { it.parent == packs && "Cats" in it.texts() } }
        assertTrue("packs shown by name", runUntil { cats() != null && "Dogs" in packs.texts() })
        cats()!!.tapLabel(R.string.legacy_more_sticker_pack_options)
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, R.string.hide_title)
        assertFalse(stickers.getBucketByKey(2001).isShow)
        assertTrue(stickers.getBucketByKey(2002).isShow)
    }
}
