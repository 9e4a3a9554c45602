package me.lordedex.feature.chats.presentation.feed

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.feature.chats.presentation.channels.channel_feed.ChannelFeedFragment
import me.lordedex.feature.chats.presentation.feed.recommended_feed.RecommendedFeedFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.ChannelEndpoints

/**
 * The feed tab of a registered user, against the backend's channels: the welcome screen of the
 * first visit, the recommended feed's settings and the posts it then lists.
 */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val activity by lazy { Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get() }

    @Before
    fun startServer() {
        ChannelEndpoints.install(BackendServer.start())
        ChannelEndpoints.addCategory(1, "News", null)
        ChannelEndpoints.addCategory(2, "Sport", null)
        ChannelEndpoints.addCategory(3, "Football", 2)
        ChannelEndpoints.addChannel("daily", "Daily", 1)
        ChannelEndpoints.addChannel("goals", "Goals", 3)
        ChannelEndpoints.addCategory(4, "Music", null)
        ChannelEndpoints.addCategory(5, "Rock", 4)
        ChannelEndpoints.addCategory(6, "Jazz", 4)
        ChannelEndpoints.addChannel("riffs", "Riffs", 5)
        ChannelEndpoints.addChannel("blue", "Blue notes", 6)
        if (ChannelEndpoints.postsOf("daily").isEmpty()) { // the backend's channels live as long as the test process
            ChannelEndpoints.addPost("daily", "Morning news")
            ChannelEndpoints.addPost("goals", "Cup final tonight")
            ChannelEndpoints.addPost("riffs", "Power chords")
            ChannelEndpoints.addPost("blue", "Late set")
        }
        DataClientApiImpl(context) { error("not used") }.apply { setFirstLaunch(false); setToken("token-1") }
    }

    @Test
    fun firstVisitWelcomesThenTheSetupPicksCategoriesAndTheFeedListsTheirPosts() {
        openFeedTab()
        goTo(R.id.feedWelcomeFragment)
        assertTrue(waitFor { shows("Sport (1)") })
        check("News (1)")
        assertTrue(waitFor { view<View>(R.id.btnConfirm).isShown })
        view<View>(R.id.btnConfirm).performClick()
        goTo(R.id.tabChatsFragment)

        openFeedTab()
        view<ViewPager2>(R.id.viewPager).currentItem = 1
        assertTrue(waitFor { shows("Morning news") })
        assertTrue(shows("Daily")) // the post under its channel's name
        assertFalse(shows("Cup final tonight"))
        assertFalse(destination() == R.id.feedWelcomeFragment)

        view<View>(R.id.recommendedFeedConfigure).performClick()
        goTo(R.id.feedSetupFragment)
        assertTrue(waitFor { shows("Sport (1)") })
        row(shownText { it.startsWith("Country: ") }).performClick()
        assertTrue(waitFor { shows("Albania") })
        row("Albania").performClick()
        assertTrue(waitFor { shows("Country: Albania") })
        check("Sport (1)")
        confirmSetup()
        assertTrue(waitFor { shows("Cup final tonight") })

        // Rock alone ticked under Music: Rock's posts, not Jazz's.
        view<View>(R.id.recommendedFeedConfigure).performClick()
        goTo(R.id.feedSetupFragment)
        assertTrue(waitFor { shows("Music (2)") })
        row("Music (2)").performClick()
        assertTrue(waitFor { shows("Rock (1)") })
        check("Rock (1)")
        confirmSetup()
        assertTrue(waitFor { recommendedPosts()?.contains("Power chords") == true })
        assertFalse("Late set" in recommendedPosts()!!)
    }

    @Test
    fun searchingMyFeedFindsPostsByTextAndChannelsByNameAndNoMatchShowsTheEmptyState() {
        noWelcome()
        val database = DatabaseModule.database(context) { error("a new database has nothing to migrate") }
        runBlocking { database.channelsDAO().insertIgnore(ChannelEntity(channelId = "goals", name = "Goals", isMember = true)) }
        database.close()
        openFeedTab()

        view<View>(R.id.search).performClick()
        goTo(R.id.searchMyFeedFragment)
        view<EditText>(R.id.search_query).setText("final")
        assertTrue(waitFor { shows("Cup final tonight") })
        assertTrue(shows("Goals"))
        view<EditText>(R.id.search_query).setText("weather")
        assertTrue(waitFor { shows(context.getString(R.string.search_my_feed_empty)) })
        assertFalse(shows("Cup final tonight"))
        view<EditText>(R.id.search_query).setText("goa")
        assertTrue(waitFor { shows("Goals") })
        row("Goals").performClick()
        goTo(R.id.channelFeedFragment)
    }

    @Test
    fun aChannelFoundByTheRecommendedFeedsSearchOpensWithItsNameAndFollowersBeforeItIsFollowed() {
        noWelcome()
        context.getSharedPreferences("feed_recommendations", Context.MODE_PRIVATE).edit().putStringSet("categories", setOf("5")).commit()
        openFeedTab()
        view<ViewPager2>(R.id.viewPager).currentItem = 1
        view<View>(R.id.search).performClick()
        goTo(R.id.searchRecommendedFeedFragment)
        view<EditText>(R.id.search_query).setText("chords")
        assertTrue(waitFor { shows("Power chords") })
        row("Power chords").performClick()
        // Posts arrive between each two of the main thread's tasks, so some arrive while the header waits on isOwner.
        val end = System.currentTimeMillis() + 20_000
        while (feedModel()?.getUiLiveData()?.value?.channelName.isNullOrEmpty() && System.currentTimeMillis() < end) {
            feedModel()?.onAdapterDataChanged(0, 1, null)
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        goTo(R.id.channelFeedFragment)
        assertTrue(waitFor { shows("Riffs") && shows("0 followers") })
    }

    @Test
    fun aChannelFollowedFromMyFeedsAddChannelsThenHasItsPostsInMyFeed() {
        noWelcome()
        openFeedTab()
        assertTrue(waitFor { shows(context.getString(R.string.my_feed_empty)) })
        view<View>(R.id.myFeedAddChannels).performClick()
        goTo(R.id.tabChannelsFragment)
        view<View>(R.id.btnFindChannels).performClick()
        goTo(R.id.searchChannelsFragment)
        view<View>(R.id.toolbar_search_open).performClick()
        view<EditText>(R.id.search_query).setText("Goa")
        assertTrue(waitFor { shows("Goals") })
        row("Goals").performClick()
        goTo(R.id.channelFeedFragment)
        view<View>(R.id.btnFollow).performClick()
        assertTrue(waitFor { !view<View>(R.id.btnFollow).isShown })

        for (screen in listOf(R.id.searchChannelsFragment, R.id.tabChannelsFragment, R.id.tabFeedFragment)) {
            activity.onBackPressedDispatcher.onBackPressed()
            goTo(screen)
        }
        assertTrue(waitFor { shows("Cup final tonight") })
        assertFalse(shows(context.getString(R.string.my_feed_empty)))
    }

    private fun noWelcome() =
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putBoolean("welcome_feature_enabled", false).commit()

    private fun openFeedTab() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabFeedFragment
        goTo(R.id.tabFeedFragment)
    }

    private fun feedModel() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as? ChannelFeedFragment)?.viewModel

    private fun destination() = activity.navController.currentDestination?.id

    private fun goTo(id: Int) = assertTrue(activity.resources.getResourceEntryName(id), waitFor { destination() == id })

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun roots(): List<View> =
        listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    private fun textViews(view: View): List<TextView> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shownTexts(): List<TextView> = roots().flatMap(::textViews)

    private fun shows(text: String) = shownTexts().any { it.text.toString() == text }

    private fun shownText(match: (String) -> Boolean): String = shownTexts().map { it.text.toString() }.first(match)

    /** The list row showing the text, in the screen or in the dialog over it. */
    private fun row(text: String): View {
        var row: View = shownTexts().first { it.text.toString() == text }
        while (row.parent !is RecyclerView) row = row.parent as View
        return row
    }

    private fun check(text: String) = row(text).findViewById<CheckBox>(R.id.feedSetupCheck).performClick()

    private fun confirmSetup() {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.confirm, 0)
        goTo(R.id.tabFeedFragment)
    }

    /** The recommended feed's posts once all of its pages (a channel a page) are loaded, else null. */
    private fun recommendedPosts(): List<String?>? {
        val tab = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        val page = tab.childFragmentManager.fragments.filterIsInstance<RecommendedFeedFragment>().single()
        val adapter = page.requireView().findViewById<RecyclerView>(R.id.feedList).adapter as PagingDataAdapter<*, *>
        var loaded = false
        val read = MainScope().launch { loaded = adapter.loadStateFlow.first().append.endOfPaginationReached } // the flow is the main thread's
        shadowOf(Looper.getMainLooper()).idle()
        read.cancel()
        return adapter.snapshot().items.map { (it as ServerMessage).msg }.takeIf { loaded }
    }

    /** Runs the main looper, its clock going forward, until the condition holds or twenty seconds passed. */
    private fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
