package com.zalrebex.lordedex.screens.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ListView
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.StickerMarketActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.followTo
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
        val getFree = { packs.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.get_free_stickers) }
        assertTrue("get free offered", runUntil { getFree()?.isShown == true })
        getFree()!!.performClick()
        val ways = followTo(home, StickerMarketActivity::class.java)
        val share = ways.findViewById<View>(R.id.share_facefook_sticker)
        val invite = ways.findViewById<View>(R.id.send_invite_get_free)
        assertTrue("share and invite offered", runUntil { share?.isShown == true && invite.isShown })
        share.performClick()
        followTo(home, ShareGetFreeStickerPakActivity::class.java)

        invite.performClick()
        val contacts = followTo(home, StickerMarketActivity::class.java).findViewById<ListView>(R.id.listview)
        assertTrue("contact listed", runUntil { contacts.adapter?.count == 1 })
        contacts.performItemClick(contacts.adapter.getView(0, null, contacts), 0, 0)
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
