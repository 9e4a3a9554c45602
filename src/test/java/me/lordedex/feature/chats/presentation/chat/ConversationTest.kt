package me.lordedex.feature.chats.presentation.chat

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.google.gson.JsonParser
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.ConversationEntity
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.data.models.db.stickers.StickerEntity
import me.lordedex.core.utils.data.models.db.stickers.StickerPack
import me.lordedex.core.utils.data.models.db.stickers.StickerPackEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerFragment
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.TabChatsFragment
import me.lordedex.feature.chats.presentation.location.LocationFragment
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientFragment
import me.lordedex.feature.chats.presentation.user_info.UserInfoFragment
import me.lordedex.feature.chats.presentation.users.MultipleSelectUsersFragment
import me.lordedex.feature.chats.presentation.users_search.UsersSearchFragment
import android.widget.Button
import android.widget.CheckBox
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.feature.chats.presentation.openChat
import me.lordedex.feature.chats.presentation.shownIn
import utils.JidUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.backend.BackendServer
import stubs.backend.FileServer
import stubs.pinnglecore.ShadowLordedexMeWrapper
import media.MediaUrlUtils
import okhttp3.OkHttpClient
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ConversationTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun pickingASearchedUserOpensTheConversation() {
        val (activity, _) = openConversationWithAnn()
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("#tvUserName \"Ann Lee\"") })
    }

    @Test
    fun aSentTextIsDeliveredAndAnEmptyOneIsNotSent() {
        val (activity, chat) = openConversationWithAnn()
        val view = chat.requireView()

        val sentBefore = ShadowLordedexMeWrapper.getSentMessages().size
        view.findViewById<View>(R.id.ivSend).performClick()
        idle()
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().size == sentBefore)

        view.findViewById<EditText>(R.id.etMessage).setText("Hello Ann")
        view.findViewById<View>(R.id.ivSend).performClick()
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("\"Hello Ann\"") } })
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("delivered") } })
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().drop(sentBefore).single().contains("Hello Ann"))
    }

    @Test
    fun aTypedTextIsNotSentWhenTheConversationShowsAgain() {
        val (activity, chat) = openConversationWithAnn()
        chat.requireView().findViewById<EditText>(R.id.etMessage).setText("Not yet, Ann")
        chat.requireView().findViewById<View>(R.id.lProfile).performClick()
        assertTrue(runUntil { shownIn(activity) is UserInfoFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { shownIn(activity) is ChatFragment })
        assertTrue(!runUntil(3_000) { ShadowLordedexMeWrapper.getSentMessages().any { it.contains("Not yet, Ann") } })
        assertEquals("Not yet, Ann", shownIn(activity)!!.requireView().findViewById<EditText>(R.id.etMessage).text.toString())
    }

    @Test
    fun aTextFromAnnShowsUnreadOnTheChatsTabAndInTheConversation() {
        signedInToTheEngine(ME, ANN)
        registeredUser(context) {
            it.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
        }
        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })

        ShadowLordedexMeWrapper.incomingMessage(ANN, ME, "Hi")
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("#tvLastMessage \"Hi\"") } })
        ShadowLordedexMeWrapper.incomingMessage(ANN, ME, "Lunch at one?")
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("#tvLastMessage \"Lunch at one?\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).any { it.contains("#tvConversationUnread \"2\"") })

        activity.findViewById<View>(R.id.tvConversationName).let { it.parent as View }.performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is ChatFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvChatMessageText \"Lunch at one?\"") } })

        // read there, with another one that arrives while it is open: none is unread back on the tab
        ShadowLordedexMeWrapper.incomingMessage(ANN, ME, "Or at two?")
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("#tvChatMessageText \"Or at two?\"") } })
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvLastMessage \"Or at two?\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), screenLines(activity).none { it.contains("#tvConversationUnread") })
    }

    @Test
    fun aTextFromAnnSeenInTheOpenConversationIsToldSeen() {
        val (activity, _) = openConversationWithAnn()
        val msgId = ShadowLordedexMeWrapper.incomingMessage(ANN, ME, "Are you there?")
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("#tvChatMessageText \"Are you there?\"") } })
        assertTrue(runUntil { ShadowLordedexMeWrapper.getSentSeen().any { it.contains(msgId) && it.contains(ANN) } })
    }

    @Test
    fun theMessageMenuRepliesCopiesAndDeletes() {
        val (activity, chat) = openConversationWithAnn(annWrote = "See you at noon")
        chooseFromMenu(rowOf(chat, "See you at noon"), "Reply")
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvReplyText \"See you at noon\"") } })
        chat.requireView().findViewById<EditText>(R.id.etMessage).setText("Sure")
        chat.requireView().findViewById<View>(R.id.ivSend).performClick()
        assertTrue(runUntil(20_000) { ShadowLordedexMeWrapper.getSentMessages().any { it.contains("Sure") && it.contains("msgId-noon") } })
        assertTrue(runUntil { screenLines(activity).none { it.contains("#tvReplyText") } })

        chooseFromMenu(rowOf(chat, "See you at noon"), "Copy")
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertTrue(runUntil { clipboard.primaryClip?.getItemAt(0)?.text == "See you at noon" })

        chooseFromMenu(rowOf(chat, "See you at noon"), "Delete")
        chooseFromPopup("Delete message")
        assertTrue(runUntil { screenLines(activity).none { it.contains("\"See you at noon\"") } })
    }

    @Test
    fun aSentTextDeletedForEveryoneFromItsMenuGoesHereAndAnnIsTold() {
        val (activity, chat) = openConversationWithAnn()
        chat.requireView().findViewById<EditText>(R.id.etMessage).setText("Wrong chat, sorry")
        chat.requireView().findViewById<View>(R.id.ivSend).performClick()
        assertTrue(runUntil(20_000) { screenLines(activity).any { it.contains("\"Wrong chat, sorry\"") } })
        val sent = ShadowLordedexMeWrapper.getSentMessages().single { it.contains("Wrong chat, sorry") }
        val msgId = JsonParser.parseString(sent).asJsonObject.get("msgId").asString

        chooseFromMenu(rowOf(chat, "Wrong chat, sorry"), "Delete")
        chooseFromPopup("Delete for everyone")
        assertTrue(runUntil { screenLines(activity).none { it.contains("\"Wrong chat, sorry\"") } })
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().joinToString("\n"), runUntil(20_000) {
            ShadowLordedexMeWrapper.getSentMessages().map { JsonParser.parseString(it).asJsonObject }
                .any { json -> json.entrySet().any { (key, value) -> key != "msgId" && value.isJsonPrimitive && value.asString == msgId } }
        })
    }

    @Test
    fun aMessageSharedFromItsMenuGoesToTheShareSheet() {
        val (activity, chat) = openConversationWithAnn(annWrote = "See you at noon")
        chooseFromMenu(rowOf(chat, "See you at noon"), "Share")
        val started = mutableListOf<Intent>()
        assertTrue(runUntil { generateSequence { shadowOf(activity).nextStartedActivity }.forEach { started += it }; started.any { it.action == Intent.ACTION_CHOOSER } })
        val shared = started.first { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("See you at noon", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aReplyToAnImageWithoutCaptionShowsImageAboveTheInput() {
        val (activity, chat) = openConversationWithAnn { db ->
            db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-photo", date = 2000, messageText = null, isIncoming = true, type = MessageType.IMAGE.ordinal,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
            db.fileDAO().upsert(FileEntity(fileId = "photo.png", fileType = "png", msgId = "msgId-photo", chatWith = ANN, msgType = MessageType.IMAGE.ordinal))
        }
        chooseFromMenu(rowOf(chat, ""), "Reply")
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("#tvReplyText \"Image\"") } })
    }

    @Test
    fun aForwardedMessageArrivesInThePickedConversation() {
        val (activity, _) = openConversationWithAnn(annWrote = "See you at noon")
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        chooseFromMenu(rowOf(host.childFragmentManager.primaryNavigationFragment!!, "See you at noon"), "Forward")
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is PickRecipientFragment })
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvRecipientName \"Bob Ray\"") } })
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"See you at noon\"") } })

        val picker = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        val bob = picker.findViewById<RecyclerView>(R.id.rvRecipients).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvRecipientName).text == "Bob Ray" }
        }
        bob.performClick()
        picker.findViewById<View>(R.id.ivSend).performClick()
        idle()
        assertTrue(runUntil(20_000) { (host.childFragmentManager.primaryNavigationFragment as? ChatFragment)?.arguments?.getString("conversationId") == BOB })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil(20_000) { screenLines(activity).any { it.contains("#tvChatMessageText \"See you at noon\"") } })
        assertTrue(ShadowLordedexMeWrapper.getSentMessages().any { it.contains("See you at noon") && it.contains(BOB) })
    }

    @Test
    fun typingGoesToAnnAndHerTypingShows() {
        val (_, chat) = openConversationWithAnn()
        val view = chat.requireView()
        view.findViewById<EditText>(R.id.etMessage).setText("Hel")
        assertTrue(runUntil { ShadowLordedexMeWrapper.getSentTyping().contains("$ANN typing") })

        ShadowLordedexMeWrapper.incomingTyping(ANN, true)
        assertTrue(runUntil(20_000) { view.findViewById<View>(R.id.lavTyping).isShown })
        ShadowLordedexMeWrapper.incomingTyping(ANN, false)
        assertTrue(runUntil(20_000) { !view.findViewById<View>(R.id.lavTyping).isShown })
    }

    @Test
    fun aStickerPickedInTheStickerPanelIsSent() {
        val (_, chat) = openConversationWithAnn { db ->
            val cats = StickerPackEntity("7", null, null, null, "Cats", null, "", "", "", 1).apply { isMine = true }
            db.stickersDAO().upsertStickerPack(StickerPack(cats, listOf(StickerEntity("cat1", "7_1", "7").apply { oldId = "7_1" })))
        }
        val view = chat.requireView()
        view.findViewById<View>(R.id.ivSticker).performClick()
        val panel = view.findViewById<ViewGroup>(R.id.vpStickers)
        assertTrue(runUntil { panel.findViewById<View>(R.id.ivSticker) != null })
        panel.findViewById<View>(R.id.ivSticker).performClick()
        assertTrue(runUntil(20_000) { ShadowLordedexMeWrapper.getSentMessages().any { it.contains("\"STICKER\"") && it.contains("\"7_1\"") && it.contains(ANN) } })
    }

    @Test
    fun leavingWhileAGifSearchWaitsLeavesTheConversation() {
        val (activity, chat) = openConversationWithAnn()
        val view = chat.requireView()
        view.findViewById<View>(R.id.ivGifs).performClick()
        view.findViewById<View>(R.id.ivSearchGifIcon).performClick()
        view.findViewById<EditText>(R.id.etSearchGif).setText("cats")
        activity.findNavController(R.id.nav_host_fragment).popBackStack()
        idle()
        assertTrue(runUntil { shownIn(activity) is UsersSearchFragment })
    }

    @Test
    fun holdingTheVoiceButtonRecordsAndSendsAVoiceMessage() {
        val files = FileServer.start()
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (_, chat) = openConversationWithAnn()
        val button = chat.requireView().findViewById<View>(R.id.vRecordBtn)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))

        val backend = BackendServer.current()
        assertTrue(runUntil(20_000) { backend.messages().any { it.get("msgType")?.asString == "VOICE" } })
        val voice = backend.messages().first { it.get("msgType").asString == "VOICE" }
        assertEquals(ANN, voice.get("to").asString)
        assertTrue(files.file(voice.get("fileId").asString).isNotEmpty())
    }

    /** The player is Robolectric's MediaPlayer shadow, whose position runs with the looper's clock. */
    @Test
    fun aVoiceMessageFromAnnPlaysFromItsRowAndResumesWherePaused() {
        val voice = File(context.filesDir, "ann-voice.m4a").apply { writeBytes(ByteArray(512) { 1 }) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val (_, chat) = openConversationWithAnn { db ->
            db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-voice", date = 2000, isIncoming = true, type = MessageType.VOICE.ordinal,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
            db.fileDAO().upsert(FileEntity(fileId = "voice-1", fileType = "mp3", fileSize = voice.length(), fileLocalPath = voice.absolutePath,
                msgId = "msgId-voice", chatWith = ANN, msgType = MessageType.VOICE.ordinal, isDownloaded = true))
        }
        val view = chat.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvMessages)
        val play = { (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.ivChatPlay) }.firstOrNull { it.isShown } }
        assertTrue(runUntil { play() != null })
        play()!!.performClick()
        val progress = view.findViewById<android.widget.ProgressBar>(R.id.pbVoice)
        assertTrue(runUntil(20_000) { view.findViewById<View>(R.id.vMiniPlayer).isShown })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue("${progress.progress}", progress.progress in 1_500..2_500)

        view.findViewById<View>(R.id.btnPlay).performClick()
        idle()
        val paused = progress.progress
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(paused, progress.progress)

        view.findViewById<View>(R.id.btnPlay).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("$paused ${progress.progress}", progress.progress in paused + 500..paused + 1_400)
    }

    /** WorkManager's clock is the looper's when its package is instrumented, so the hour can pass. */
    @Test
    @Config(instrumentedPackages = ["androidx.work"])
    fun aConversationMutedForAnHourFromItsMenuIsUnmutedByMuteOffWorker() {
        WorkManagerImpl.setDelegate(null) // WorkManager is built once per process, for the application of the test that used it first
        val (_, chat) = openConversationWithAnn()
        val options = muteDialogOf(chat)
        assertEquals(MuteOption.NOT_MUTED.ordinal, options.checkedItemPosition)
        options.performItemClick(options.getChildAt(MuteOption.ONE_HOUR.ordinal), MuteOption.ONE_HOUR.ordinal, 0)
        val work = WorkManager.getInstance(context)
        assertTrue(runUntil { work.getWorkInfosForUniqueWork(ANN).get().any { it.state == WorkInfo.State.ENQUEUED } })

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        assertEquals(MuteOption.ONE_HOUR.ordinal, muteDialogOf(chat).checkedItemPosition)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(runUntil { muteDialogOf(chat).checkedItemPosition == MuteOption.NOT_MUTED.ordinal })
    }

    /** The place comes from the location manager (GPS); Robolectric's geocoder knows no address. */
    @Test
    fun aPlaceSentFromTheChatReachesAnnAndItsMessageOpensTheMapOnIt() {
        FileServer.start()
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val gps = shadowOf(context.getSystemService(LocationManager::class.java))
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.1776; longitude = 44.5126 })
        val (activity, chat) = openConversationWithAnn()
        val screens = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        chat.requireView().findViewById<View>(R.id.ivLocation).performClick()
        assertTrue(runUntil { screens.primaryNavigationFragment is LocationFragment && screenLines(activity).any { it.contains("\"40.1776, 44.5126") } })
        screens.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.lButtonShareLocation).performClick()

        val backend = BackendServer.current()
        assertTrue(runUntil(20_000) { backend.messages().any { it.get("msgType")?.asString == "LOCATION" && it.get("to").asString == ANN && it.get("msgInfo")?.asString.orEmpty().contains("40.1776") } })
        assertTrue(runUntil { screens.primaryNavigationFragment is ChatFragment && screenLines(activity).any { it.contains("#tvChatMessageText \"Unknown address\"") } })
        gps.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.2; longitude = 44.6 })
        rowOf(screens.primaryNavigationFragment!!, "Unknown address").performClick()
        assertTrue(runUntil { screens.primaryNavigationFragment is LocationFragment && screenLines(activity).any { it.contains("#tvSelectedAddress \"Unknown address\"") } })
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("\"40.1776, 44.5126") } })
    }

    @Test
    fun aContactPickedFromTheInputIsSentToAnn() {
        val (activity, chat) = openConversationWithAnn()
        val screens = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        chat.requireView().findViewById<View>(R.id.ivContacts).performClick()
        assertTrue(runUntil { screens.primaryNavigationFragment is MultipleSelectUsersFragment && screenLines(activity).any { it.contains("\"Bob Ray\"") } })
        val list = screens.primaryNavigationFragment!!.requireView().findViewById<RecyclerView>(R.id.rvContacts)
        val sentBefore = ShadowLordedexMeWrapper.getSentMessages().size
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvContactName).text == "Bob Ray" }.performClick()
        assertTrue(runUntil { screens.primaryNavigationFragment is ChatFragment })
        assertTrue(runUntil(20_000) { ShadowLordedexMeWrapper.getSentMessages().drop(sentBefore).any { it.contains(ANN) } })
    }

    @Test
    fun aContactFromAnnOpensTheChatWithThatContact() {
        val bob = ContactModel(firstName = "Bob", lastName = "Ray", profileId = BOB).toJson()
        val (activity, chat) = openConversationWithAnn { db ->
            db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-bob", date = 2000, messageText = "Bob's number", msgInfo = bob, isIncoming = true, type = MessageType.CONTACT1.ordinal,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
        }
        val screens = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Bob's number\"") } })
        rowOf(chat, "Bob's number").performClick()
        assertTrue(runUntil { (screens.primaryNavigationFragment as? ChatFragment)?.args?.chatId == BOB })
    }

    @Test
    fun aStickerFromAnnOpensItsPack() {
        val (_, chat) = openConversationWithAnn { db ->
            val cats = StickerPackEntity("7", null, null, null, "Cats", null, "", "", "", 1)
            db.stickersDAO().upsertStickerPack(StickerPack(cats, listOf(StickerEntity("cat1", "7_1", "7").apply { oldId = "7_1" })))
            db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-cat", date = 2000, messageText = "A cat", msgInfo = "7_1", isIncoming = true, type = MessageType.STICKER.ordinal,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
        }
        assertTrue(runUntil { screenLines(chat.requireActivity()).any { it.contains("\"A cat\"") } })
        rowOf(chat, "A cat").performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvStickerPackName)?.text == "Cats" })
        assertEquals("1 sticker", ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.btnStickerPackAdd).text)
    }

    @Test
    fun bobAddedFromTheGroupChatsMenuJoinsTheGroup() {
        signedInToTheEngine(ME, ANN, BOB)
        registeredUser(context) { db ->
            db.conversationDAO().insertIgnore(ProfileEntity(idProfile = ANN, uid = ANN, firstName = "Ann", lastName = "Lee", isLordedex = true))
            db.profileDAO().insertOrIgnoreProfileEntityWithNumbers(ProfileEntity(idProfile = BOB, uid = BOB, firstName = "Bob", lastName = "Ray", isLordedex = true),
                listOf(ContactModel.PhoneNumbers(isLordedex = true, phoneNumber = BOB)))
            val group = Group(GroupEntity(groupId = GID, title = "Lees"), listOf(GroupMemberEntity(ANN, GID)), emptyList())
            db.groupDAO().upsert(group)
            db.conversationDAO().insertIgnore(Conversation.fromGroup(group).conversationEntity.apply { lastUpdateDate = 1000 })
        }
        val chat = shownIn(openChat("Lees"))!!
        chat.requireView().findViewById<View>(R.id.btnMenu).performClick()
        chooseFromPopup("Add people")
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { it as? ViewGroup }!!
        val rows = generateSequence(listOf<View>(sheet)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }.flatten()
        assertEquals(listOf("Bob Ray"), rows.filterIsInstance<CheckBox>().map { it.text.toString() }.toList())
        rows.filterIsInstance<CheckBox>().first().performClick()
        rows.first { it is Button && it.text == "Add to the group" }.performClick()
        assertTrue(runUntil { ShadowLordedexMeWrapper.getGroupChanges().contains("$GID add ${JidUtils.toJid(BOB)}") })
    }

    /** The conversation's menu (its toolbar's menu button), Mute: the mute dialog's options. */
    @Test
    fun messagesOfTwoDaysShowTheLaterDayBetweenThem() {
        val monday = 1767268800000L // 2026-01-01 12:00 UTC
        val wednesday = monday + 2 * 86_400_000L
        val (_, chat) = openConversationWithAnn { db ->
            for ((id, date, text) in listOf(Triple("msgId-mon", monday, "Lunch today?"), Triple("msgId-wed", wednesday, "And today?"))) db.messageDAO().insertIgnore(
                MessageEntity(msgId = id, date = date, messageText = text, isIncoming = true,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
        }
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rvMessages)
        val texts = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvChatMessageText).text.toString() } }
        val day = android.text.format.DateFormat.getMediumDateFormat(context).format(java.util.Date(wednesday))
        assertTrue(runUntil { texts().containsAll(listOf("And today?", day, "Lunch today?")) })
        assertEquals(listOf("And today?", day, "Lunch today?"), texts())
    }

    @Test
    fun backWithTheListScrolledUpScrollsToTheLatestFirstThenLeaves() {
        val (activity, chat) = openConversationWithAnn { db ->
            for (i in 0 until 30) db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-$i", date = 2000L + i, messageText = "Note $i", isIncoming = true,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
        }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rvMessages)
        val latestShown = { (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0 }
        assertTrue(runUntil { list.adapter!!.itemCount == 30 && latestShown() })
        list.scrollToPosition(29)
        assertTrue(runUntil { !latestShown() && chat.requireView().findViewById<View>(R.id.fabScrollBottom).visibility == View.VISIBLE })

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { latestShown() })
        assertTrue(host.childFragmentManager.primaryNavigationFragment is ChatFragment)

        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment !is ChatFragment })
    }

    private fun muteDialogOf(chat: Fragment): ListView {
        ShadowDialog.getLatestDialog()?.dismiss()
        chat.requireView().findViewById<View>(R.id.btnMenu).performClick()
        chooseFromPopup("Mute")
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    @Test
    fun anImageFromAnnOpensFullScreenWhereItIsDeleted() {
        FileServer.start()
        val image = File(context.cacheDir, "garden.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        MediaUrlUtils.upload(OkHttpClient(), image, "garden.png")
        val (activity, chat) = openConversationWithAnn { db ->
            db.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-garden", date = 2000, messageText = "Our garden", isIncoming = true, type = MessageType.IMAGE.ordinal,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
            db.fileDAO().upsert(FileEntity(fileId = "garden.png", fileType = "png", msgId = "msgId-garden", chatWith = ANN, msgType = MessageType.IMAGE.ordinal))
        }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Our garden\"") } })
        rowOf(chat, "Our garden").performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is FullScreenPagerFragment })
        val item = host.childFragmentManager.primaryNavigationFragment!!.requireArguments().getParcelable<FullScreenPagerViewData>("item")!!
        assertEquals("Ann Lee" to "msgId-garden", item.title to item.fileMsgId)
        val viewer = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        assertTrue(runUntil(20_000) { viewer.findViewById<ImageView>(R.id.ivFullScreenImage)?.drawable != null })

        viewer.findViewById<View>(R.id.ivFullScreenDelete).performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is ChatFragment })
        assertTrue(runUntil { screenLines(activity).none { it.contains("\"Our garden\"") } })
    }

    /** The list's row of that text, once the list (loaded off the main thread) shows it. */
    private fun rowOf(chat: Fragment, text: String): View {
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rvMessages)
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvChatMessageText).text == text } }
        assertTrue(runUntil { row() != null })
        return row()!!
    }

    /** Opens the row's menu (a long click) and clicks the entry of that title. */
    private fun chooseFromMenu(row: View, title: String) {
        row.performLongClick()
        chooseFromPopup(title)
    }

    private fun chooseFromPopup(title: String) {
        idle()
        val menu = shadowOf(context as Application).latestPopupWindow.contentView as ViewGroup
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))

    /** Signed in, the user finds Ann by name in the chats tab's search and picks her. */
    private fun openConversationWithAnn(annWrote: String? = null, fill: suspend (LordedexDB) -> Unit = {}): Pair<MainLordedexMeActivity, Fragment> {
        signedInToTheEngine(ME, ANN, BOB)
        registeredUser(context) {
            for ((id, first, last) in listOf(Triple(ANN, "Ann", "Lee"), Triple(BOB, "Bob", "Ray"))) {
                it.conversationDAO().insertIgnore(ProfileEntity(idProfile = id, uid = id, firstName = first, lastName = last, isLordedex = true))
                it.conversationDAO().insertIgnore(ConversationEntity(convJid = id, lastUpdateDate = 1000))
            }
            if (annWrote != null) it.messageDAO().insertIgnore(
                MessageEntity(msgId = "msgId-noon", date = 2000, messageText = annWrote, isIncoming = true,
                    statusDelivery = StatusDelivery.SEEN, statusPreparing = StatusPreparing.READY).apply { chatWith = ANN; msgFrom = ANN; msgTo = ME }
            )
            fill(it)
        }

        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabChatsFragment })
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.toolbar_search_open).performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is UsersSearchFragment })
        val search = host.childFragmentManager.primaryNavigationFragment!!.requireView()
        search.findViewById<EditText>(R.id.search_query).setText("ann")
        idle()
        assertTrue(runUntil { screenLines(activity).any { it.contains("#tvSearchName \"Ann Lee\"") } })
        search.findViewById<View>(R.id.tvSearchName).let { it.parent as View }.performClick()
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is ChatFragment })
        val chat = host.childFragmentManager.primaryNavigationFragment!!
        assertTrue(screenLines(activity).joinToString("\n"), runUntil { screenLines(activity).any { it.contains("Ann Lee") } })
        return activity to chat
    }

    private companion object {
        const val ME = "37411111111"
        const val ANN = "37411122233"
        const val BOB = "37411122244"
        const val GID = "gid1700000000000-37411111111"
    }
}
