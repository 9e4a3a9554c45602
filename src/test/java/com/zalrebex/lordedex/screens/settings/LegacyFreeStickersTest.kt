package com.zalrebex.lordedex.screens.settings

import android.content.Intent
import android.net.Uri
import android.widget.ListView
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.StickerMarketActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.settings.LegacyBlockListTest.Companion.BLOCKED
import com.zalrebex.lordedex.screens.stikers.ShareGetFreeStickerPakActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.S3Server
import stubs.backend.StickerEndpoints
import stubs.contacts.PhoneContacts

/**
 * A paid pack in the sticker store offers it free (the signalling server's settings allow share
 * and invite): its "get free" opens the ways to get it, sharing opens the share screen, and
 * inviting a contact who is not on the app sends that number an SMS with the invite link.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyFreeStickersTest : S3StorageTest() {

    @Test
    fun paidPackGotFreeByInvitingAContact() {
        StickerEndpoints.addPack(8, "Dogs", "Dogs at play", 2)
        StickerEndpoints.setPrice(8, "0.99 USD")
        val home = openLegacyHomeWithStickers()
        PhoneContacts.install().add("Grace Hopper", "+$BLOCKED")

        val packs = openStickerStore(home, 1)
        val getFree = home.getString(R.string.legacy_more_get_free)
        assertTrue("get free offered", runUntil { getFree in packs.texts() })
        packs.tap(getFree)
        val ways = followTo(home, StickerMarketActivity::class.java)
        val offered = listOf(R.string.share_get_free_title, R.string.send_invite_get_free_title).map(ways::getString)
        assertTrue("share and invite offered", runUntil { ways.window.decorView.texts().containsAll(offered) })
        ways.window.decorView.tap(offered[0])
        followTo(home, ShareGetFreeStickerPakActivity::class.java)

        ways.window.decorView.tap(offered[1])
        val contacts = followTo(home, StickerMarketActivity::class.java).findViewById<ListView>(R.id.listview)
        assertTrue("contact listed", runUntil { contacts.adapter?.count == 1 })
        pickItem(contacts, "Grace Hopper")
        val sms = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals("smsto:$BLOCKED", sms.dataString)
        // the invite link is a link of the app, which opens it
        val link = Uri.parse(sms.getStringExtra("sms_body")!!.substringAfterLast(' '))
        assertTrue(link.toString(), link.path!!.startsWith("/i/"))
        assertEquals(MainLordedexMeActivity::class.java.name,
            home.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE), 0)!!.activityInfo.name)
    }
}
