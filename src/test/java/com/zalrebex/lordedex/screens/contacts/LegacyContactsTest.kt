package com.zalrebex.lordedex.screens.contacts

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle
import com.zalrebex.lordedex.screens.CallingFragmentActivity
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHomeForCalls
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.tappable
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.utils.InitialsAvatarBitmap
import com.zalrebex.pinngleme.core.NotificationCenter
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendServer
import stubs.backend.CallEndpoints
import stubs.backend.ProfileEndpoints
import stubs.contacts.PhoneContacts

/**
 * The contacts tab: the address book's people are matched against the backend; the tab opens on
 * the app's users, "all" lists the others too, without the app's mark and with an invitation on
 * their info. A user's row opens the chat with them, whose info calls them free (answered, then
 * ended) and chats with them again; another's info calls them out, paid.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyContactsTest {

    @Test
    fun theAddressBookIsMatchedAUserIsChattedAnotherCalledOut() {
        BackendServer.start().addUser(ANN, "ann")
        PhoneContacts.install().apply {
            add("Ann Lee", "+1 201 555 0100")
            add("Bob Stone", "+1 201 555 0199")
        }
        val home = openLegacyHomeForCalls()
        CallEndpoints.install(BackendServer.current())
        ProfileEndpoints.setBalance(NUMBER, 5.0)

        home.window.decorView.tap(home.getString(R.string.indicator_contacts))
        val list = home.findViewById<RecyclerView>(R.id.rv_contacts)
        assertTrue("the app's users", runUntil { "Ann Lee" in list.texts() })
        assertFalse("Bob Stone" in list.texts())
        list.tap(home.getString(R.string.contacts_all))
        assertTrue("all", runUntil { "Bob Stone" in list.texts() })
        assertTrue("the app's mark on users only", mark(list, "Ann Lee") && !mark(list, "Bob Stone"))

        list.tap("Bob Stone")
        val info = followTo(home, BaseFragmentActivitySingle::class.java)
        info.window.decorView.tappable(info.getString(R.string.invite_to_app))
        info.window.decorView.tap(info.getString(R.string.call_out))
        assertTrue("price", runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val call = followTo(info, CallingFragmentActivity::class.java)
        call.window.decorView.tap(call.getString(R.string.call_hang_up))
        assertTrue("call ended", runUntil { call.isFinishing })

        list.tap("Ann Lee")
        val chat = followTo(home, ConversationActivity::class.java)
        assertTrue("Ann's chat", runUntil { "Ann Lee" in chat.window.decorView.texts() })

        // Ann's info (the chat's title): her number's call button calls her free, its message button chats
        chat.window.decorView.tap("Ann Lee")
        val annInfo = followTo(chat, BaseFragmentActivitySingle::class.java)
        annInfo.window.decorView.tap(annInfo.getString(R.string.legacy_home_call))
        val free = followTo(annInfo, CallingFragmentActivity::class.java)
        assertTrue("in call", runUntil { free.window.decorView.texts().any { it.matches(Regex("\\d\\d(:\\d\\d)+")) } })
        shadowOf(free.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        free.window.decorView.tap(free.getString(R.string.call_video))
        assertTrue("video call", runUntil { free.findViewById<View>(R.id.view_call_incall_video_FrameLayout_remote_video)?.isShown == true })
        // the video call screen shows End call's word, where the user taps it
        val endCall = free.window.decorView.allViews().firstOrNull { it.isShown && it.height > 0 && (it as? TextView)?.text?.toString() == free.getString(R.string.call_hang_up) }
        assertTrue("End call shows its word on ${screenLines(free)}", endCall != null)
        generateSequence(endCall) { it.parent as? View }.first { it.isClickable }.performClick()
        assertTrue("ended", runUntil { free.isFinishing })
        // the ended call's screen closes; a chat's message in a later video call asks the call screen for its chat
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(free), "controller").pause().stop().destroy()
        NotificationCenter.postNotificationName(NotificationCenter.NotificationType.SHOW_CHAT_IN_VIDEO_CALL, Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL).putExtra("show", false))
        annInfo.window.decorView.tap(annInfo.getString(R.string.legacy_home_message))
        assertTrue("her chat again", runUntil { "Ann Lee" in followTo(annInfo, ConversationActivity::class.java).window.decorView.texts() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aContactWithoutPhotoGetsTheInitialsOfBothNames() {
        BackendServer.start()
        PhoneContacts.install().add("Bob Stone", "+1 201 555 0199")
        val home = openLegacyHomeForCalls()
        // the middle of the round avatar, inside its circle, is the tile with B and S
        val tile = InitialsAvatarBitmap(home, false).getLetterTile("Bob", "Stone", 1)
        val side = tile.width / 2
        val middle = { b: Bitmap -> Bitmap.createBitmap(b, (b.width - side) / 2, (b.height - side) / 2, side, side) }
        val path = LordedexMeStorageService.PROFILE_IMAGE_DIR + "12015550199/avatar.png"
        assertTrue("Bob's avatar shows B S", runUntil { BitmapFactory.decodeFile(path)?.let { middle(it).sameAs(middle(tile)) } == true })
    }

    private fun row(list: RecyclerView, name: String): View = list.allViews().first { it.parent == list && name in it.texts() }

    private fun mark(list: RecyclerView, name: String) = row(list, name).allViews().any { it.isShown && it.contentDescription == list.context.getString(R.string.app_name) }

    companion object {
        const val ANN = "12015550100"
    }
}
