package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.zalrebex.lordedex.BuyCreditActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.settings.more.settings.ScreenTabMore
import com.zalrebex.lordedex.screens.stikers.StickersTabActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.LegacyMoreEndpoints
import stubs.backend.ProfileEndpoints
import stubs.backend.S3Server
import stubs.backend.StickerEndpoints

/** Opens the home screen's drawer, the More tab, and returns its screen. */
fun openMoreTab(home: HomeActivity): ScreenTabMore {
    home.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
    val more = home.supportFragmentManager.findFragmentById(R.id.more_drawer) as ScreenTabMore
    assertTrue("More tab shown", runUntil { more.view?.isShown == true })
    return more
}

/** Taps the row under this view that shows the string [label] (see [tap]). */
fun View.tapLabel(@StringRes label: Int) = tap(resources.getString(label))

/** Picks the entry of a list (a screen's or a dialog's) whose row reads [label]. */
fun pickItem(list: ListView, label: String) {
    val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).allViews().filterIsInstance<TextView>().map { view -> view.text.toString() }.toList() }
    val position = rows.indexOfFirst { label in it }
    assertTrue("'$label' among $rows", position >= 0)
    list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
}

fun pickItem(list: ListView, @StringRes label: Int) = pickItem(list, list.resources.getString(label))

/** The text of the app's last toast (its own toast layout), or null. */
fun lastToastText(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_layout_text)?.text?.toString()

/** A registered user with 12.50 USD and a promo card the backend knows, on the buy-credit screen. */
fun openBuyCredit(): BuyCreditActivity {
    LegacyMoreEndpoints.install(BackendServer.start())
    ProfileEndpoints.setBalance(NUMBER, 12.5)
    LegacyMoreEndpoints.addPromoCard("SPRING2026", 5.0)
    val home = openLegacyHome()
    val more = openMoreTab(home)
    assertTrue("balance shown", runUntil { more.requireView().findViewById<TextView>(R.id.balance_count).text.toString() == "12.50 USD" })
    more.requireView().tapLabel(R.string.balance_title)
    val buy = followTo(home, BuyCreditActivity::class.java)
    assertTrue("credit screen's balance", runUntil { buy.findViewById<TextView>(R.id.balance).text.contains("12.50") })
    return buy
}

/** Tests on the S3 storage stand-in, started before the application, as its engine builds the S3 client. */
abstract class S3StorageTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun storage() {
            S3Server.start()
        }
    }

    /** A device with free storage: a transfer whose size reaches the free space cancels itself (AwsTransferListener). */
    @Before
    fun freeStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000)
    }
}

/** The legacy home screen, its backend offering the sticker store and signing the storage's addresses; the store's storage permission granted. */
fun openLegacyHomeWithStickers(): HomeActivity {
    val server = BackendServer.start()
    LegacyMoreEndpoints.install(server)
    StickerEndpoints.install(server)
    S3Server.start().install(server)
    val home = openLegacyHome()
    shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    return home
}

/** Opens the sticker store from the More tab; returns its list of packs once it holds [packs] of them. */
fun openStickerStore(home: HomeActivity, packs: Int): RecyclerView {
    openMoreTab(home).requireView().tapLabel(R.string.stickers_store_text)
    val store = followTo(home, StickersTabActivity::class.java)
    assertTrue("packs listed", runUntil { store.findViewById<RecyclerView>(R.id.stickers_recycler_view)?.adapter?.itemCount == packs })
    return store.findViewById(R.id.stickers_recycler_view)
}
