package com.zalrebex.lordedex.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.pinngleme.core.MessageEvent
import com.zalrebex.pinngleme.core.RtmpEvent
import com.zalrebex.pinngleme.core.RtmpEventType
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.backend.BackendServer
import stubs.backend.LegacyEndpoints
import stubs.billing.PlayBillingService

/** The legacy start of a registered user: the launcher, then the home screen it opens, signed in. */
fun openLegacyHome(number: String = LegacyHomeTest.NUMBER, password: String = LegacyHomeTest.PASSWORD): HomeActivity {
    BackendServer.start().addUser(number, password)
    LegacyEndpoints.install(BackendServer.current())
    // the phone's Play Store, whose billing service the Play Billing library binds
    PlayBillingService.install()
    val account = RegistrationInfo().apply { userId = number; this.password = password }
    Engine.getInstance().registrationService.saveUserRegistrationValues(account, number, "1", "", true)
    // the application started before the account was saved; with it, the start starts the engine
    Engine.getInstance().start()
    val launcher = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
    shadowOf(launcher.application).grantPermissions(Manifest.permission.READ_CONTACTS)
    val started = shadowOf(launcher.application).nextStartedActivity
    assertEquals(HomeActivity::class.java.name, started.component?.className)
    val home = Robolectric.buildActivity(HomeActivity::class.java, started).setup().get()
    assertTrue("signed in", runUntil { Engine.getInstance().signallingService.isRegistered })
    return home
}

/** The legacy home ready for calls: the microphone allowed, the engine's call tones media of no length. */
fun openLegacyHomeForCalls(): HomeActivity {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    return openLegacyHome().also { shadowOf(it.application).grantPermissions(Manifest.permission.RECORD_AUDIO) }
}

/** The link to [screen] (at [path]) reaches the legacy launcher; the screen it opens of [screen]'s class, the last one started. */
fun <T : Activity> HomeActivity.followLink(screen: String, opens: Class<T>, path: String = ""): T {
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?link=" + Uri.encode("https://share.example/$path?screen=$screen")))
        .addCategory(Intent.CATEGORY_BROWSABLE)
    val target = packageManager.resolveActivity(link, 0)!!.activityInfo
    assertEquals(MainLordedexMeActivity::class.java.name, target.name)
    val started = shadowOf(application)
    while (started.nextStartedActivity != null) continue
    Robolectric.buildActivity(MainLordedexMeActivity::class.java, link.setClassName(this, target.name)).setup()
    var intent: Intent? = null
    assertTrue("$screen opens ${opens.simpleName}", runUntil {
        generateSequence { started.nextStartedActivity }.firstOrNull { it.component?.className == opens.name }?.also { intent = it } != null
    })
    val opened = Robolectric.buildActivity(opens, intent)
    // on a phone's network, whose country the channel search asks for
    shadowOf(opened.get().getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
    return opened.setup().get()
}

/** Starts the next activity the app started of the given class (others before it are passed over). */
fun <T : Activity> followTo(from: Activity, screen: Class<T>): T {
    val application = shadowOf(from.application)
    var intent: android.content.Intent? = null
    assertTrue("${screen.simpleName} started", runUntil { generateSequence { application.nextStartedActivity }.firstOrNull { it.component?.className == screen.name }?.also { intent = it } != null })
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** The signalling server announces a call from [number] (then, with [hangUp], the caller hangs up before it is answered). */
fun ringFrom(number: String, callId: String, hangUp: Boolean = false) {
    fun event(type: RtmpEventType) = RtmpEvent(null, number, "", callId, null, null, null, null, null, false, type.getOrdinal(), 0, System.currentTimeMillis(), 0)
    LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_INCOMING))
    if (hangUp) {
        LordedexMeWrapper.eventHandler(event(RtmpEventType.RTMP_CALL_EVENT_TYPE_CLOSED))
    }
}

/** A contact's message (a text, or of another type with its info) arrives through the wrapper's chat callback (the server keeps the message it passes on). */
fun receiveMessage(from: String, msgId: String, text: String, type: LordedexMeMessage.MessageType = LordedexMeMessage.MessageType.TXT, info: String = "", time: Long = System.currentTimeMillis()) {
    val incoming = """{"msgId":"$msgId","from":"$from","to":"${LegacyHomeTest.NUMBER}","msg":"$text","msgType":"$type","msgInfo":"$info","type":"chat","time":$time}"""
    BackendServer.current().storeMessage(com.google.gson.JsonParser.parseString(incoming).asJsonObject)
    LordedexMeWrapper.chatHandler(MessageEvent(incoming, RtmpEventType.RTMP_CHAT_EVENT_TYPE_TXT_MESSAGE.getOrdinal()))
}

/** Opens from the chats tab the conversation whose row shows [text]. */
fun openListedChat(home: HomeActivity, text: String): ConversationActivity {
    home.findViewById<ViewPager>(R.id.pager).currentItem = 3
    home.findViewById<RecyclerView>(R.id.tab_sms_recycler_view).tap(text)
    return followTo(home, ConversationActivity::class.java)
}

/** The shown views under a root, depth first. */
fun View.allViews(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { group.getChildAt(it).allViews() } } ?: emptySequence())

/**
 * What the user taps to reach the text or description [label] under a root: the nearest clickable view holding
 * it (a list's row), once it shows on the screen with a size (time passes meanwhile, as a page scrolls in).
 */
fun View.tappable(label: String): View {
    fun View.target(): View = if (isClickable || isLongClickable || this === this@tappable || parent is android.widget.AdapterView<*>) this else (parent as View).target()
    var found: View? = null
    val onScreen = runUntil {
        // a frame passes: a page scrolling in moves on
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        rootView.allViews().forEach { it.computeScroll() }
        val shown = allViews().filter { it.isShown && label in listOf((it as? android.widget.TextView)?.text?.toString(), it.contentDescription?.toString()) }.toList()
        found = shown.firstOrNull { it.onScreen() }?.target()
        // one scrolled out of sight is scrolled to, as the user scrolls to it
        if (found == null) shown.firstOrNull()?.let { it.requestRectangleOnScreen(android.graphics.Rect(0, 0, it.width, it.height), true) }
        found != null
    }
    assertTrue("\"$label\" on the screen, which shows ${texts()}", onScreen)
    return found!!
}

/** Whether some of the view shows within each of its parents, and so on the screen. */
private fun View.onScreen(): Boolean {
    val shown = android.graphics.Rect(0, 0, width, height)
    var view = this
    while (!shown.isEmpty) {
        val parent = view.parent as? View ?: return true
        shown.offset(view.left - parent.scrollX, view.top - parent.scrollY)
        if (!shown.intersect(0, 0, parent.width, parent.height)) return false
        view = parent
    }
    return false
}

/** Taps what shows [label] (see [tappable]); a row of an adapter's list is clicked through its list. */
fun View.tap(label: String) {
    val view = tappable(label)
    val list = view.parent as? android.widget.AdapterView<*>
    if (list == null) view.performClick() else list.getPositionForView(view).let { list.performItemClick(view, it, list.getItemIdAtPosition(it)) }
}

/** The shown texts under a root. */
fun View.texts(): List<String> = allViews().filter { it.isShown }.filterIsInstance<android.widget.TextView>().map { it.text.toString() }.toList()
