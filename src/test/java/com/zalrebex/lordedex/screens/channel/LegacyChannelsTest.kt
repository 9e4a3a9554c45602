package com.zalrebex.lordedex.screens.channel

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen
import com.zalrebex.lordedex.screens.channel.chat.ScreenTabChannels
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity
import com.zalrebex.lordedex.screens.channel.create.fragment.CreateChannelSettingsScreen
import com.zalrebex.lordedex.screens.contacts.MultiSelectListFragment
import com.zalrebex.lordedex.screens.followLink
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.tappable
import com.zalrebex.lordedex.swipe.SwipeRefreshMembersList
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.v2.search_channels.CategoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.ChannelEndpoints

/**
 * The legacy home screen's channels tab: a user without channels is told so; its search button lists the backend's channels by
 * category; a channel's info opens and the channel is followed, so that the tab lists it and its
 * search finds it; a channel is created (name, then link and category) and listed, and its
 * owner opens its followers from its info and removes one. The channel search a link opens lists the top channels and
 * finds a channel by name, which opens.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyChannelsTest {

    private lateinit var home: HomeActivity

    @Before
    fun channels() {
        ChannelEndpoints.install(BackendServer.start())
        ChannelEndpoints.addCategory(1, "News", null)
        ChannelEndpoints.addChannel("pid-daily", "Daily", 1)
        ChannelEndpoints.addChannel("pid-weekly", "Weekly", 1)
        home = openLegacyHome()
        home.findViewById<ViewPager>(R.id.pager).currentItem = 0
    }

    /** The tab's search button: the backend's categories with their channels. */
    private fun topChannels(): BaseFragmentActivity {
        home.window.decorView.tap(home.getString(R.string.top_channels_title))
        val search = followTo(home, BaseFragmentActivity::class.java)
        val categories = search.findViewById<RecyclerView>(R.id.rvCategories)
        assertTrue("listed", runUntil { categories.texts().containsAll(listOf("News", "Daily", "Weekly")) })
        return search
    }

    /** The tab's list of the channels the user follows or owns. */
    private fun channelsList(): RecyclerView = home.supportFragmentManager.fragments.single { it is ScreenTabChannels }.requireView().findViewById(R.id.tab_sms_recycler_view)

    @Test
    fun theTabOfAUserWithoutChannelsSaysSo() {
        home.window.decorView.tappable(home.getString(R.string.no_channels_title))
    }

    @Test
    fun theTabsSearchListsTheBackendsChannelsAndACategoryOpens() {
        val search = topChannels()
        search.window.decorView.tap(search.getString(R.string.see_all_channels))
        assertTrue("category", runUntil { search.supportFragmentManager.fragments.any { it is CategoryFragment && it.isResumed } })
        val all = search.findViewById<RecyclerView>(R.id.rvAll)
        assertTrue("its channels", runUntil { all.texts().containsAll(listOf("Daily", "Weekly")) })
    }

    @Test
    fun aChannelsInfoOpensItIsFollowedAndTheTabListsAndFindsIt() {
        topChannels().window.decorView.tap("Daily")
        val info = followTo(home, PublicChannelInfoScreen::class.java)
        assertTrue("info", runUntil { info.findViewById<TextView>(R.id.channel_name).text.toString() == "Daily" })

        info.window.decorView.tap(info.getString(R.string.channel_info_follow))
        followTo(info, ConversationActivity::class.java)
        assertEquals("3", ChannelEndpoints.info("pid-daily", LegacyHomeTest.NUMBER)!!.get("role").asString)

        val list = channelsList()
        assertTrue("on the tab", runUntil { list.texts().contains("Daily") })
        val searchItem = home.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        searchItem.expandActionView()
        (searchItem.actionView as SearchView).setQuery("wee", false)
        assertTrue("not found", runUntil { "Daily" !in list.texts() })
        (searchItem.actionView as SearchView).setQuery("dai", false)
        assertTrue("found", runUntil { list.texts().contains("Daily") })
    }

    @Test
    fun theChannelSearchLinkListsTheTopChannelsAndFindsOneThatOpens() {
        val search = home.followLink("topchannels", BaseFragmentActivity::class.java)
        val top = search.findViewById<RecyclerView>(R.id.channel_search_list_cards_DB)
        assertTrue("top channels", runUntil { top.texts().containsAll(listOf("Daily", "Weekly")) })
        val searchItem = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        searchItem.expandActionView()
        (searchItem.actionView as SearchView).setQuery("wee", false)
        val found = search.findViewById<RecyclerView>(R.id.channel_search_list_cards_search)
        assertTrue("found", runUntil { found.texts() == listOf("Weekly") })
        found.tap("Weekly")
        val info = followTo(search, PublicChannelInfoScreen::class.java)
        assertTrue("info", runUntil { info.findViewById<TextView>(R.id.channel_name).text.toString() == "Weekly" })
    }

    @Test
    fun theChannelSearchClearedListsTheTopChannelsOnceWithTheirFilter() {
        val search = home.followLink("topchannels", BaseFragmentActivity::class.java)
        val top = search.findViewById<RecyclerView>(R.id.channel_search_list_cards_DB)
        assertTrue("top channels", runUntil { top.texts().containsAll(listOf("Daily", "Weekly")) })
        search.window.decorView.tap(search.getString(R.string.channel_create_paid))
        assertTrue("no paid channels", runUntil { top.adapter!!.itemCount == 0 })
        val searchItem = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        searchItem.expandActionView()
        (searchItem.actionView as SearchView).setQuery("wee", false)
        val found = search.findViewById<RecyclerView>(R.id.channel_search_list_cards_search)
        assertTrue("found", runUntil { found.texts() == listOf("Weekly") })
        (searchItem.actionView as SearchView).setQuery("", false)
        assertTrue("top channels again", runUntil { top.texts().containsAll(listOf("Daily", "Weekly")) })
        runUntil(1_000) { false }
        assertEquals(2, top.adapter!!.itemCount)
        search.window.decorView.tappable(search.getString(R.string.channel_create_paid))
    }

    /**
     * The user creates a channel named [name] on the tab, which lists it, and from its info (the chat's title) opens its
     * followers, where [FOLLOWER] is listed: its info and its followers.
     */
    private fun createdChannelsFollowers(name: String): Pair<PublicChannelInfoScreen, BaseFragmentActivity> {
        home.window.decorView.tap(home.getString(R.string.create_channel))
        val create = followTo(home, AddChannelActivity::class.java)
        create.findViewById<EditText>(R.id.channel_name_et).setText(name)
        create.window.decorView.tap(create.getString(R.string.done_btn))
        assertTrue("settings", runUntil { create.supportFragmentManager.fragments.any { it is CreateChannelSettingsScreen && it.isResumed } })
        assertTrue("categories", runUntil { create.findViewById<Spinner>(R.id.create_channel_settings_category).adapter?.count == 1 })
        create.findViewById<EditText>(R.id.channel_name_et).setText(name.lowercase())
        create.window.decorView.tap(create.getString(R.string.done_btn))
        assertTrue("created", runUntil { create.supportFragmentManager.fragments.any { it is MultiSelectListFragment } })

        create.window.decorView.tap(create.getString(R.string.done_btn))
        val chat = followTo(create, ConversationActivity::class.java)
        assertTrue("on the tab", runUntil { channelsList().texts().contains(name) })

        chat.window.decorView.tap(name)
        val info = followTo(chat, PublicChannelInfoScreen::class.java)
        ChannelEndpoints.follow(info.pid(), FOLLOWER)
        info.window.decorView.tap(info.getString(R.string.followers_text))
        val followers = followTo(info, BaseFragmentActivity::class.java)
        followers.window.decorView.tappable(FOLLOWER)
        return info to followers
    }

    private fun PublicChannelInfoScreen.pid(): String = intent.getStringExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME")!!

    @Test
    fun aChannelIsCreatedAndListedOnTheTab() {
        // its owner's info lists its followers, where more are added and one is removed
        val (info, followers) = createdChannelsFollowers("Evening")
        val pid = info.pid()
        followers.window.decorView.tappable(followers.getString(R.string.legacy_home_add_followers))
        followers.window.decorView.tappable(FOLLOWER).performClick() // the row takes its own tap, not the list's
        assertTrue("asked", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue("removed", runUntil { FOLLOWER !in followers.window.decorView.texts() })
        assertEquals(listOf<String>(), ChannelEndpoints.members(pid, 0, 10))

        // and its admins, where the owner adds administrators
        info.window.decorView.tap(info.getString(R.string.legacy_home_admins))
        val admins = followTo(info, BaseFragmentActivity::class.java)
        admins.window.decorView.tappable(admins.getString(R.string.group_info_add_administrator))
    }

    @Test
    fun theFollowersListMadeAgainTakesTheNextFollowersOnRefresh() {
        val (info, followers) = createdChannelsFollowers("Morning")
        ChannelEndpoints.follow(info.pid(), NEXT_FOLLOWER)
        // the list's view is destroyed and made again while the list stays, as on a return from the back stack
        val list = followers.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<SwipeRefreshMembersList>().single()
        list.parentFragmentManager.beginTransaction().detach(list).commitNow()
        list.parentFragmentManager.beginTransaction().attach(list).commitNow()
        // pulled, it asks for the followers after those listed, which then show
        list.initiateRefresh()
        followers.window.decorView.tappable(NEXT_FOLLOWER)
    }

    private companion object {
        const val FOLLOWER = "12015550177"
        const val NEXT_FOLLOWER = "12015550188"
    }
}
