package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.extended.dragndrop.DragNDropListActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity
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
        // two packs already on the device
        val stickers = Engine.getInstance().lordedexMeStickerService
        listOf(1, 2).forEach { key -> stickers.saveBucket(Bucket().apply { setKey(key); isDownloaded = true; isShow = true; title = "$key" }) }

        openMoreTab(home).requireView().findViewById<View>(R.id.stickers_store).performClick()
        val store = followTo(home, StickersTabActivity::class.java)
        shadowOf(store).clickMenuItem(R.id.settings_button)
        val settings = followTo(store, DragNDropListActivity::class.java)
        val packs = settings.findViewById<ListView>(android.R.id.list)
        assertTrue("packs listed", runUntil { packs.adapter?.count == 3 }) // two packs and the restore footer

        packs.adapter.getView(0, null, packs).findViewById<View>(R.id.delete_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertFalse(stickers.getBucketByKey(1).isShow)
        assertTrue(stickers.getBucketByKey(2).isShow)
    }
}
