package me.lordedex.feature.chats.presentation.channels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.channels.category.CategoryFragment
import me.lordedex.feature.chats.presentation.channels.category_choose.ChooseCategoryFragment
import me.lordedex.feature.chats.presentation.channels.channel_feed.ChannelFeedFragment
import me.lordedex.feature.chats.presentation.channels.create.CreateChannelFragment
import me.lordedex.feature.chats.presentation.channels.info.ChannelInfoFragment
import me.lordedex.feature.chats.presentation.channels.search.SearchChannelsFragment
import me.lordedex.feature.chats.presentation.channels.subscribed.TabChannelsFragment
import me.lordedex.feature.chats.presentation.members.MembersFragment
import me.lordedex.feature.chats.presentation.users.MultipleSelectUsersFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.ChannelEndpoints
import stubs.backend.FileServer

/**
 * The channels of a registered user, reached from the feed tab's "add channels": the followed
 * channels, the backend's categories and sub-categories, the search by name.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val activity by lazy { Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get() }

    @Before
    fun startServer() {
        ChannelEndpoints.install(BackendServer.start())
        for ((id, name, parent) in listOf(Triple(1, "News", null), Triple(2, "Sport", null), Triple(3, "Football", 2))) {
            ChannelEndpoints.addCategory(id, name, parent)
        }
        for ((pid, name, category) in listOf(Triple("daily", "Daily", 1), Triple("goals", "Goals", 3), Triple("pitch", "Pitch", 3))) {
            ChannelEndpoints.addChannel(pid, name, category)
        }
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putBoolean("welcome_feature_enabled", false).commit()
    }

    @Test
    fun categoriesLeadToASubCategorysChannelsAndTheSearchFindsAChannelByName() {
        registeredUser(context) { it.channelsDAO().insertIgnore(ChannelEntity(channelId = "daily", name = "Daily", isMember = true)) }
        openChannels()
        expect { shows("#tvChannelName \"Daily\"") }

        click(R.id.btnFindChannels)
        expect { screen() is SearchChannelsFragment }
        val shown = runUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the categories show 2 s after they came
            shows("#tvCategoryName \"Sport (2)\"") && shows("#tvChannelName \"Goals\"")
        }
        assertTrue(screenText(), shown)

        val sport = rowOf("Sport (2)")
        sport.findViewById<View>(R.id.tvCategoryAll).performClick()
        expect { screen() is CategoryFragment }
        expect { shows("#tvSubCategoryName \"Football (2)\"") }
        rowOf("Football (2)").performClick()
        expect { screen() is CategoryFragment && shows("#tvChannelName \"Pitch\"") && !shows("#tvSubCategoryName") }

        activity.onBackPressedDispatcher.onBackPressed()
        activity.onBackPressedDispatcher.onBackPressed()
        expect { screen() is SearchChannelsFragment }
        screen().requireView().findViewById<View>(R.id.toolbar_search_open).performClick()
        screen().requireView().findViewById<EditText>(R.id.search_query).setText("pit")
        expect { shows("#tvChannelName \"Pitch\"") && !shows("#tvChannelName \"Goals\"") && !shows("#tvCategoryName") }
    }

    /** WorkManager's clock is the looper's when its package is instrumented, so the hour can pass. */
    @Test
    @Config(instrumentedPackages = ["androidx.work"])
    fun aChannelMutedForAnHourIsUnmutedByMuteOffWorkerAfterTheHour() {
        WorkManagerImpl.setDelegate(null) // WorkManager is built once per process, for the application of the test that used it first
        registeredUser(context) { it.channelsDAO().insertIgnore(ChannelEntity(channelId = "daily", name = "Daily", isMember = true)) }
        openChannels()
        expect { shows("#tvChannelName \"Daily\"") }
        assertFalse(shows("#ivChannelMuted"))

        click(R.id.btnSwipeMute)
        expect { ShadowDialog.getLatestDialog()?.isShowing == true }
        val options = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        options.performItemClick(options.getChildAt(MuteOption.ONE_HOUR.ordinal), MuteOption.ONE_HOUR.ordinal, 0)
        expect { shows("#ivChannelMuted \"Muted\"") }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        assertTrue(shows("#ivChannelMuted"))
        expect { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); !shows("#ivChannelMuted") }
    }

    @Test
    fun aChannelFoundByNameOpensItsFeedWhichPagesItsPostsFromTheBackend() {
        for (n in 1..25) ChannelEndpoints.addPost("daily", "Post $n")
        registeredUser(context)
        openFeedOf("Daily")
        expect { shows("#postText \"Post 25\"") }
        assertFalse(shows("#postText \"Post 1\""))

        val posts = screen().requireView().findViewById<RecyclerView>(R.id.rvAll)
        expect { posts.scrollToPosition(posts.adapter!!.itemCount - 1); shows("#postText \"Post 1\"") }
    }

    @Test
    fun aChannelFoundByNameIsFollowedFromItsFeedAndThenStandsInTheFollowedList() {
        registeredUser(context)
        openFeedOf("Pitch")
        click(R.id.btnFollow)
        expect { !shows("#btnFollow") }
        activity.onBackPressedDispatcher.onBackPressed()
        expect { screen() is SearchChannelsFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        expect { screen() is TabChannelsFragment && shows("#tvChannelName \"Pitch\"") }
    }

    @Test
    fun theFeedsInfoShowsTheChannelWithItsFollowersFromTheBackend() {
        ChannelEndpoints.describe("pitch", "Five-a-side every Sunday")
        signedInToTheEngine(ME)
        registeredUser(context)
        openFeedOf("Pitch")
        click(R.id.btnFollow)
        expect { ChannelEndpoints.info("pitch", ME).get("role").asString == "3" }
        expect { shows("#tvChannelFollowers \"1 follower\"") }
        openInfo()
        expect { shows("#etChannelName \"Pitch\"") && shows("#tvDescriptions \"Five-a-side every Sunday\"") && shows("#tvMembersCount \"1 follower\"") }
        assertTrue(shows("#tvUnfollow") && !shows("#btnFollow") && !shows("#tvExitAndDelete") && !shows("#ivEditName"))
    }

    /** Restored with the screen (rotation, process restore), the report dialog has no one to report to: it closes. */
    @Test
    fun theReportDialogRestoredWithTheScreenClosesInsteadOfCrashing() {
        registeredUser(context)
        openFeedOf("Pitch")
        tapChannelMenu(R.string.popup_report)
        expect { ShadowDialog.getLatestDialog()?.isShowing == true }
        activity.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun theOwnerEditsTheChannelsNameAndDescriptionWhichTheBackendAndItsInfoShow() {
        signedInToTheEngine(ME)
        registeredUser(context)
        create("Full time", "fulltime")
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"Full time\"") }
        val channelId = (screen() as ChannelFeedFragment).args.channelId
        openInfo()
        expect { shows("#etChannelName \"Full time\"") && shows("#tvMembersCount \"0 followers\"") && shows("#ivEditName") }

        click(R.id.ivEditName)
        expect { screen().javaClass.simpleName == "EditChannelFragment" && shows("#etChannelName \"Full time\"") }
        screen().requireView().findViewById<EditText>(R.id.etChannelName).setText("Full time live")
        screen().requireView().findViewById<EditText>(R.id.etDescription).setText("Every match, live")
        click(R.id.fabDone)
        expect { screen() is ChannelInfoFragment && shows("#etChannelName \"Full time live\"") && shows("#tvDescriptions \"Every match, live\"") }
        val info = ChannelEndpoints.info(channelId, ME)
        assertEquals("Full time live" to "Every match, live", info.get("subject").asString to info.get("description").asString)
    }

    @Test
    fun aNewChannelsAvatarPickedFromTheGalleryIsPutOnTheFileServerAndShownOnItsInfo() {
        FileServer.start()
        signedInToTheEngine(ME)
        registeredUser(context)
        openChannels()
        click(R.id.tvCreateChannel)
        fillForm("Corner", "corner")
        val picture = File(context.cacheDir, "corner.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        click(R.id.ivAvatar)
        expect { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        expect { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        expect { screen().requireView().findViewById<View>(R.id.ivAvatar).tag != null && linkIsFree() }
        click(R.id.fabDone)
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"Corner\"") }
        openInfo()
        expect { screen().requireView().findViewById<ImageView>(R.id.ivAvatar).drawable is BitmapDrawable }
    }

    @Test
    fun aLikedPostCountsTheLikeOnTheBackend() {
        ChannelEndpoints.addPost("goals", "Goal of the week")
        registeredUser(context)
        openFeedOf("Goals")
        expect { shows("#postText \"Goal of the week\"") && shows("#postLikes \"0\"") }
        rowOf("Goal of the week").findViewById<View>(R.id.postLike).performClick()
        expect { shows("#postLikes \"1\"") && rowOf("Goal of the week").findViewById<View>(R.id.postLike).isActivated }
        assertEquals("1", ChannelEndpoints.postsOf("goals").single { it.get("msg").asString == "Goal of the week" }.get("likes").asString)
    }

    @Test
    fun theOwnerOfANewChannelPostsATextAndAPickedImageToItsFeed() {
        val files = FileServer.start()
        signedInToTheEngine(ME)
        registeredUser(context)
        create("Kick-off", "kickoff")
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"Kick-off\"") && shows("#etMessage") }

        screen().requireView().findViewById<EditText>(R.id.etMessage).setText("Kick-off at eight")
        click(R.id.ivSend)
        expect { screenLines(activity).count { it.contains("#postText \"Kick-off at eight\"") } == 1 }
        val channelId = (screen() as ChannelFeedFragment).args.channelId
        expect { ChannelEndpoints.postsOf(channelId).any { it.get("msg").asString == "Kick-off at eight" } }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val image = File(context.cacheDir, "stadium.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        click(R.id.ivFile)
        expect { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        expect { shows("#postImage") }
        expect { ChannelEndpoints.postsOf(channelId).any { it.get("msgType")?.asString == "IMAGE" } }
        val post = ChannelEndpoints.postsOf(channelId).first { it.get("msgType").asString == "IMAGE" }
        assertArrayEquals(image.readBytes(), files.file(post.get("fileId").asString))
    }

    @Test
    fun theOwnerSendsAContactFromTheFeedsInputWhichShowsInTheFeed() {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) { it.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true)) }
        create("Line-up", "lineup")
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"Line-up\"") && shows("#ivContacts") }
        val channelId = (screen() as ChannelFeedFragment).args.channelId

        click(R.id.ivContacts)
        expect { screen() is MultipleSelectUsersFragment && shows("#tvContactName \"Ann Lee\"") }
        rowOf("Ann Lee").performClick()
        expect { screen() is ChannelFeedFragment && shows("#postText \"Ann Lee\"") }
        expect { ChannelEndpoints.postsOf(channelId).any { it.get("msgType").asString == "CONTACT1" && it.get("msgInfo").asString.contains(ANN) } }
    }

    @Test
    fun theOwnerOfAChannelFindsItsFollowerAmongItsMembersAndRemovesThem() {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) { it.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee")) }
        create("Derby", "derby")
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"Derby\"") }
        val channelId = (screen() as ChannelFeedFragment).args.channelId
        ChannelEndpoints.follow(channelId, ANN)
        openInfo()
        click(R.id.tvShowAllMembers)
        // The remove button acts once the header knows the user owns the channel (its count shows).
        expect { screen() is MembersFragment && shows("#tvMemberName \"Ann Lee\"") && shows("#subtitle \"") }
        assertEquals(screenText(), 1, screenLines(activity).count { "#tvMemberName" in it }) // the owner is not listed

        rowOf("Ann Lee").findViewById<View>(R.id.ivMemberRemove).performClick()
        expect { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        expect { !shows("#tvMemberName \"Ann Lee\"") }
        assertFalse(ANN in ChannelEndpoints.members(channelId, 0, 10))
    }

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun aNewChannelsFormTakesCategoriesFromTheChooserAndChecksItsLink() {
        registeredUser(context)
        openChannels()
        click(R.id.tvCreateChannel)
        expect { screen() is CreateChannelFragment }
        click(R.id.fabDone)
        expect { ShadowToast.getTextOfLatestToast() == formMisses(R.string.channel_create_name_missing, R.string.channel_create_link_missing,
            R.string.channel_create_category_missing, R.string.channel_create_subcategory_missing) }

        fillForm("Match day", "goals")
        expect { shows("#tvCategory \"Sport\"") && shows("#tvSubcategory \"Football\"") }
        expect { linkStatus() == R.drawable.ic_check_invalid } // the taken link's answer is in before another link is typed
        click(R.id.fabDone)
        expect { ShadowToast.getTextOfLatestToast() == formMisses(R.string.channel_create_link_missing) }

        screen().requireView().findViewById<EditText>(R.id.etLink).setText("matchday")
        expect { linkIsFree() }
        val toasts = ShadowToast.shownToastCount()
        screen().requireView().findViewById<EditText>(R.id.etLink).setText("") // the free link erased is missing again
        click(R.id.fabDone)
        expect { ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast() == formMisses(R.string.channel_create_link_missing) }
    }

    @Test
    fun theBackendRefusesANewChannelNamedAsAnother() {
        registeredUser(context)
        create("Goals", "goals-two")
        expect { ShadowToast.getTextOfLatestToast() == "Channel with this link or subject already exist" }
        assertTrue(screen() is CreateChannelFragment)
    }

    private companion object {
        const val ME = "37411111111"
        const val ANN = "37411122233"
    }

    private fun linkIsFree() = linkStatus() == R.drawable.ic_check_valid

    private fun linkStatus() = screen().requireView().findViewById<ImageView>(R.id.ivLinkStatus).drawable?.let { shadowOf(it).createdFromResId }

    private fun formMisses(vararg lines: Int) =
        (listOf(R.string.channel_create_validation_title) + lines.toList()).joinToString("\n") { context.getString(it) }

    /** A new channel's form filled from the followed channels and sent. */
    private fun create(name: String, link: String) {
        openChannels()
        click(R.id.tvCreateChannel)
        fillForm(name, link)
        expect { linkIsFree() }
        click(R.id.fabDone)
    }

    /** Sport and Football picked on the category chooser (which waits for the engine's start), the name and link typed. */
    private fun fillForm(name: String, link: String) {
        Engine.getInstance().start()
        for ((row, category) in listOf(R.id.tvCategory to "Sport", R.id.tvSubcategory to "Football")) {
            expect { screen() is CreateChannelFragment }
            click(row)
            expect { screen() is ChooseCategoryFragment && shows("\"$category\"") }
            rowOf(category).performClick()
            expect { screen().requireView().findViewById<View>(R.id.fabDone).isShown }
            click(R.id.fabDone)
        }
        expect { screen() is CreateChannelFragment }
        screen().requireView().findViewById<EditText>(R.id.etName).setText(name)
        screen().requireView().findViewById<EditText>(R.id.etLink).setText(link)
    }

    private fun openFeedOf(channel: String) {
        openChannels()
        click(R.id.btnFindChannels)
        expect { screen() is SearchChannelsFragment }
        click(R.id.toolbar_search_open)
        screen().requireView().findViewById<EditText>(R.id.search_query).setText(channel)
        expect { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shows("#tvChannelName \"$channel\"") }
        rowOf(channel).performClick()
        expect { screen() is ChannelFeedFragment && shows("#tvChannelName \"$channel\"") }
    }

    /** The feed's channel name opens the channel's menu, whose Info opens the channel's info. */
    private fun openInfo() {
        tapChannelMenu(R.string.popup_info)
        expect { screen() is ChannelInfoFragment }
    }

    private fun tapChannelMenu(item: Int) {
        click(R.id.tvChannelName)
        expect { shadowOf(context as android.app.Application).latestPopupWindow?.isShowing == true }
        val menu = shadowOf(context as android.app.Application).latestPopupWindow.contentView as android.view.ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == context.getString(item) }.performClick()
    }

    private fun openChannels() {
        activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabFeedFragment
        expect { activity.findViewById<View>(R.id.myFeedAddChannels)?.isShown == true }
        activity.findViewById<View>(R.id.myFeedAddChannels).performClick()
        expect { screen() is TabChannelsFragment }
    }

    /** Waits until done holds; else fails with what the screen shows. */
    private fun expect(done: () -> Boolean) {
        val held = runUntil(done = done)
        assertTrue(screenText(), held)
    }

    private fun screen(): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!

    private fun screenText() = screenLines(activity).joinToString("\n")

    private fun shows(line: String) = screenLines(activity).any { it.contains(line) }

    private fun click(id: Int) = screen().requireView().findViewById<View>(id).performClick()

    /** The list row whose name shows the text. */
    private fun rowOf(text: String): View {
        fun find(view: View): TextView? = when (view) {
            is TextView -> view.takeIf { it !is EditText && it.isShown && it.text.toString() == text }
            is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var row: View = find(screen().requireView())!!
        while ((row.parent as View).id !in listOf(R.id.recyclerView, R.id.rvAll, R.id.rvCategories, R.id.rvCategoryChannels, R.id.membersList, R.id.rvContacts)) row = row.parent as View
        return row
    }
}
