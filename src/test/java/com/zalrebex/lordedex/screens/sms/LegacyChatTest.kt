package com.zalrebex.lordedex.screens.sms

import android.text.Spanned
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.extended.BadgeView
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.ConversationActivity
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.openListedChat
import com.zalrebex.lordedex.screens.receiveMessage
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.lordedex.screens.texts
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans.LinkChannelClickableSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import stubs.pinnglecore.ShadowLordedexMeWrapper

/**
 * The chats tab: a message from a friend arrives through the wrapper's callbacks, shows in the
 * tab with its badge and opens its conversation, where a blank text is not sent, a typed one is
 * sent through the engine and shown delivered, and the friend's reply shows in the chat and the tab;
 * a channel named in a text (`@` and its link) shows as a link to it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyChatTest {

    private lateinit var home: HomeActivity
    private lateinit var chat: ConversationActivity

    @Before
    fun openTheFriendsChat() {
        home = openLegacyHome()
        BackendServer.current().addUser(FRIEND, "friend")
        receiveMessage(FRIEND, "in-1", "hi there")

        assertTrue("badge", runUntil { home.window.decorView.allViews().filterIsInstance<BadgeView>().any { it.isShown && it.text == "1" } })
        chat = openListedChat(home, "hi there")
        assertTrue("the friend's chat", runUntil { "+$FRIEND" in chat.window.decorView.texts() })
        assertTrue("the received text", runUntil { "hi there" in chat.window.decorView.texts() })
        assertFalse("no chats list in the chat", chat.window.decorView.allViews().any { it.id == R.id.tab_sms_recycler_view && it.isShown })
    }

    @Test
    fun anEmptyTextIsNotSentATypedTextIsDeliveredAndTheReplyShows() {
        val input = chat.findViewById<EditText>(R.id.message_input)
        // the send button, shown in place of the voice button once there is text
        val send = { chat.window.decorView.tap(chat.getString(R.string.send)) }
        input.setText("   ")
        send()
        runUntil(500) { false }
        assertEquals(emptyList<String>(), ShadowLordedexMeWrapper.getSentMessages())

        input.setText("hello back")
        send()

        assertTrue("sent", runUntil { BackendServer.current().messages().any { it.get("msg").asString == "hello back" } })
        val sent = Engine.getInstance().storageService.getMessages(FRIEND, 10, 0).single { it.msg == "hello back" }
        assertTrue("delivered", runUntil { Engine.getInstance().storageService.getMessageById(sent.msgId).isDelivered })
        // the chat shows the delivery on its last text
        assertTrue("shown delivered", runUntil { chat.window.decorView.allViews().any { it.parent is RecyclerView && "hello back" in it.texts() && chat.getString(R.string.delivery_status) in it.texts() } })

        // the friend's reply arrives while the chat is open
        receiveMessage(FRIEND, "in-2", "are you there?")

        assertTrue("in the chat", runUntil { "are you there?" in chat.window.decorView.texts() })
        val list = home.findViewById<RecyclerView>(R.id.tab_sms_recycler_view)
        assertTrue("in the list", runUntil { list.texts().any { "are you there?" in it } })

        // a channel named in a text (@ and its link) shows as a link to the channel
        receiveMessage(FRIEND, "in-3", "news on @daily_news")
        assertTrue("the channel's link", runUntil { chat.window.decorView.allViews().filterIsInstance<TextView>().any { shown ->
            val text = shown.text as? Spanned
            text?.getSpans(0, text.length, LinkChannelClickableSpan::class.java)?.any { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "@daily_news" } == true
        } })

        // two replies the server stamped at the same time both show
        val time = System.currentTimeMillis()
        receiveMessage(FRIEND, "in-4", "first of two", time = time)
        receiveMessage(FRIEND, "in-5", "second of two", time = time)
        assertTrue("the first of two", runUntil { "first of two" in chat.window.decorView.texts() })
        assertTrue("the second of two", runUntil { "second of two" in chat.window.decorView.texts() })
    }

    companion object {
        const val FRIEND = "12015550100"
    }
}
