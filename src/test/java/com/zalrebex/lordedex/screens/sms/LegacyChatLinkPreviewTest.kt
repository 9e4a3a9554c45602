package com.zalrebex.lordedex.screens.sms

import androidx.recyclerview.widget.RecyclerView
import com.sun.net.httpserver.HttpServer
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter
import com.zalrebex.lordedex.adapter.new_holders.ChatMessageViewHolder
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.allViews
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.openListedChat
import com.zalrebex.lordedex.screens.receiveMessage
import com.zalrebex.lordedex.screens.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch

/**
 * A link in a chat's text: the linked page's title, fetched while the text shows, is kept with
 * that text, also when its row shows another text by the time the page answers.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyChatLinkPreviewTest {

    @Test
    fun theTitleStaysWithItsLinkWhenTheRowIsReusedWhileItLoads() {
        // the linked page answers once the test lets it
        val asked = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        site.createContext("/news") { exchange ->
            asked.countDown()
            answer.await()
            val page = "<html><head><title>Daily news</title></head><body></body></html>".toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(200, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
        }
        site.start()
        try {
            val home = openLegacyHome()
            BackendServer.current().addUser(FRIEND, "friend")
            receiveMessage(FRIEND, "in-1", "hi there")
            val chat = openListedChat(home, "hi there")
            assertTrue("the received text", runUntil { "hi there" in chat.window.decorView.texts() })
            receiveMessage(FRIEND, "in-link", "see http://127.0.0.1:${site.address.port}/news")
            assertTrue("the page asked for", runUntil { asked.count == 0L })

            // the link's row is reused for an earlier text (as a scroll does) while the title loads
            val list = chat.window.decorView.allViews().filterIsInstance<RecyclerView>().first { it.adapter is NewConversationRecyclerViewAdapter }
            val row = list.allViews().filter { it.parent == list }.map { list.getChildViewHolder(it) as ChatMessageViewHolder }.first { it.lordedexMeMessage.msgId == "in-link" }
            (list.adapter as NewConversationRecyclerViewAdapter).bindViewHolder(row, 0)
            assertEquals("in-1", row.lordedexMeMessage.msgId)
            answer.countDown()

            val storage = Engine.getInstance().storageService
            assertTrue("the title kept with the link", runUntil { storage.getMessageById("in-link")?.extra == "Daily news" })
            assertEquals(emptyList<String>(), storage.getMessages(FRIEND, 50, 0).filter { it.extra == "Daily news" && it.msgId != "in-link" }.map { it.msg })
        } finally {
            answer.countDown()
            site.stop(0)
        }
    }

    companion object {
        const val FRIEND = "12015550100"
    }
}
