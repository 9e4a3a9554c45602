package me.lordedex.feature.chats.presentation

import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import java.time.Duration
import me.lordedex.feature.chats.presentation.chat.ChatFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The screen the chats' navigation host shows. */
fun shownIn(activity: MainLordedexMeActivity): Fragment? =
    activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

/** From the start, the chats tab's conversation of that name opens. */
fun openChat(conversation: String): MainLordedexMeActivity {
    val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
    assertTrue(runUntil { screenLines(activity).any { it.contains("#tvConversationName \"$conversation\"") } })
    activity.findViewById<View>(R.id.tvConversationName).let { it.parent as View }.performClick()
    assertTrue(runUntil { shownIn(activity) is ChatFragment })
    return activity
}

/** The conversation opens as openChat opens it, and its toolbar opens the chat's info. */
fun openChatInfo(conversation: String): MainLordedexMeActivity = openChat(conversation).also {
    shownIn(it)!!.requireView().findViewById<View>(R.id.lProfile).performClick()
}

/** Lets the clock pass a click's debounce, so the next click on the same view counts. */
fun afterDebounce() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
