package com.zalrebex.lordedex.screens.sms

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.widget.TextView
import java.util.Locale
import org.junit.Assert.assertFalse
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeFileGalleryActivity
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeImageEditActivity
import org.robolectric.shadows.ShadowDialog
import stubs.media.PhoneMedia
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle
import com.zalrebex.lordedex.screens.SharedMediaFragmentActivity
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.openListedChat
import com.zalrebex.lordedex.screens.receiveMessage
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.screens.settings.S3StorageTest
import com.zalrebex.lordedex.screens.settings.pickItem
import com.zalrebex.lordedex.screens.sms.LegacyChatTest.Companion.FRIEND
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage.MessageType
import java.io.File
import kotlin.math.abs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import stubs.backend.S3Server
import com.zalrebex.lordedex.Engine
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.contacts.PhoneContacts

/**
 * Media in a conversation: a location the friend sends shows in the chat and opens the map screen on it;
 * a voice note they send is fetched and plays; it and their photo are listed in the shared media of
 * their info (files on the S3 storage stand-in). Drawn as a phone draws (native graphics), where the
 * image rows' placeholder and the input's file buttons are decoded from their pictures.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LegacyChatMediaTest : S3StorageTest() {

    @Test
    fun aReceivedLocationOpensTheMapAVoiceNotePlaysTheChatsMediaAreListed() {
        val chat = openFriendsChat {
            receiveMessage(FRIEND, "img-1", "", MessageType.IMAGE)
            receiveMessage(FRIEND, "loc-1", "", MessageType.LOCATION, "48.8584*2.2945")
        }
        var place: ImageView? = null
        assertTrue("the location shown", runUntil { chat.window.decorView.allViews().filterIsInstance<ImageView>().firstOrNull { it.hasOnClickListeners() && it.drawable?.let { map -> shadowOf(map).createdFromResId } == R.drawable.map }?.also { place = it } != null })
        place!!.performClick()

        // ScreenMap opens on the place: its map (the Google Maps stand-in) shows its marker there
        val map = followTo(chat, ScreenMap::class.java)
        assertTrue("the place on the map", runUntil { map.findViewById<View>(R.id.map).texts().any { shown -> shown.lines().any { it.split(", ").map(String::toDouble).let { (lat, lon) -> abs(lat - 48.8584) < 1e-4 && abs(lon - 2.2945) < 1e-4 } } } })

        // a voice note arrives, which the friend's app put on the storage: fetched, then played
        S3Server.start().apply { install(BackendServer.current()) }.put("whitel/lordedex/pinnglefiletransfer/$FRIEND/voice-1", ByteArray(512))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        receiveMessage(FRIEND, "voice-1", "", MessageType.VOICE)
        assertTrue("fetched", runUntil { File(Engine.getInstance().storageService.getMessageById("voice-1")?.filePath ?: "").length() == 512L })
        // below the rows in view it is announced by the new message banner, which brings it; its row shows the play
        // icon once it is bound as fetched (before, the same button shows the download icon)
        assertTrue("the voice note shown", runUntil {
            chat.findViewById<View>(R.id.info_new_message)?.takeIf { it.isShown }?.performClick()
            chat.findViewById<ImageView>(R.id.voice_play_button)?.takeIf { it.isShown }?.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.vois_msg_play
        })
        chat.window.decorView.tap(chat.getString(R.string.chat_play))
        assertTrue("playing", runUntil { (Engine.getInstance() as Engine).recordService.run { currentVoiceId == "voice-1" && !isStoped && !isPlayPaused } })

        // the friend's info (the chat's title), its shared media: the photo and the voice note
        chat.window.decorView.tap("Ann Lee")
        val info = followTo(chat, BaseFragmentActivitySingle::class.java)
        info.window.decorView.tap(info.getString(R.string.shared_media_text))
        val media = followTo(info, SharedMediaFragmentActivity::class.java)
        assertTrue("the photo and the voice note listed", runUntil { media.findViewById<GridView>(R.id.items_tumbnails_grid)?.adapter?.count == 2 })
    }

    @Test
    fun aPhotoPickedFromTheGalleryIsSentToTheFriend() {
        val chat = openFriendsChat { receiveMessage(FRIEND, "in-1", "hi") }
        // a photo in the phone's media store
        val photo = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png")
        photo.parentFile!!.mkdirs()
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        PhoneMedia.install()
        chat.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.Images.Media.DATA, photo.path) })

        // the input's file button, its gallery entry, the photo gallery
        chat.window.decorView.tap(chat.getString(R.string.legacy_chat_attach))
        // its entry reads as FileTransfrFragment writes it, spaced
        chat.window.decorView.tap(" ${chat.getString(R.string.gallery_title)}  ")
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, R.string.photo_galery)
        val gallery = followTo(chat, LordedexMeFileGalleryActivity::class.java)
        // its albums (all photos, pictures), the photo in the first, picked and done
        val albums = gallery.findViewById<GridView>(R.id.media_grid)
        assertTrue("the albums listed", runUntil { albums.adapter?.count == 2 })
        albums.tap(gallery.getString(R.string.AllPhotos))
        var photos: GridView? = null
        assertTrue("the album's photo", runUntil { gallery.findViewById<GridView>(R.id.items_tumbnails_grid)?.also { photos = it }?.adapter?.count == 1 })
        photos!!.performItemClick(null, 0, 0)
        gallery.window.decorView.tap(gallery.getString(android.R.string.ok))
        followTo(gallery, LordedexMeImageEditActivity::class.java).apply { window.decorView.tap(getString(R.string.image_edit_send)) }

        // put on the storage, then sent through the engine as an image message
        assertTrue("the photo sent", runUntil(20_000) { BackendServer.current().messages().any { FRIEND in it.get("to").asString && it.get("msgType").asString == "IMAGE" } })
    }

    @Test
    fun aLocationSentBeforeThePickersMapIsReadyClosesThePicker() {
        // the location picker, whose send is tapped before its map is ready
        val picker = openLocationPicker()
        shadowOf(picker).clickMenuItem(R.id.send_location_button)

        // the send runs to its end, where the picker closes
        assertTrue("closed", picker.isFinishing)
    }

    @Test
    @Config(shadows = [NetworkGeocoder::class])
    fun thePickersAddressIsLookedUpWhileTheScreenStaysFree() {
        val picker = openLocationPicker()
        val address = picker.findViewById<TextView>(R.id.target_location)
        assertTrue("the address of the place shown", runUntil { address.text.toString() == "1 Harbour Road " })

        // the map panned (a tap recentres it): the place's address again, asked of the server off the screen's thread
        address.text = ""
        picker.supportFragmentManager.findFragmentById(R.id.map)!!.requireView().performClick()
        assertTrue("the address shown again", runUntil { address.text.toString() == "1 Harbour Road " })
        assertFalse("asked on the screen's thread", NetworkGeocoder.askedOnTheMainThread)
    }

    /** The friend's chat, its input's file button, its location entry: the location picker, location allowed. */
    private fun openLocationPicker(): MapLocationPicker {
        val chat = openFriendsChat { receiveMessage(FRIEND, "in-1", "hi") }
        shadowOf(chat.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        chat.window.decorView.tap(chat.getString(R.string.legacy_chat_attach))
        chat.window.decorView.tap(" ${chat.getString(R.string.location_title_grid)} ")
        val application = shadowOf(chat.application)
        var intent: Intent? = null
        assertTrue("the picker started", runUntil { generateSequence { application.nextStartedActivity }.firstOrNull { it.component?.className == MapLocationPicker::class.java.name }?.also { intent = it } != null })
        return Robolectric.buildActivity(MapLocationPicker::class.java, intent).create().start().resume().get()
    }

    /** The friend's chat, opened from the chats tab once [arrive] brought their messages; storage allowed. */
    private fun openFriendsChat(arrive: () -> Unit): ConversationActivity {
        BackendServer.start().addUser(FRIEND, "friend")
        PhoneContacts.install().add("Ann Lee", "+1 201 555 0100")
        val home = openLegacyHome()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        arrive()
        return openListedChat(home, "Ann Lee")
    }
}

/** The platform's geocoder as on a phone, which asks a server: any place's address, and whether it was asked on the main thread. */
@Implements(Geocoder::class)
class NetworkGeocoder {

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        if (Looper.myLooper() == Looper.getMainLooper()) askedOnTheMainThread = true
        return listOf(Address(Locale.US).apply { setAddressLine(0, "1 Harbour Road") })
    }

    companion object {
        @Volatile
        var askedOnTheMainThread = false
    }
}
