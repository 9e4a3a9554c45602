package navigation

import android.app.Activity
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity

/**
 * The app's activities that screens outside them open.
 */
object Screens {

    /** The single activity with the chats graph. */
    object Main {
        val activityClass: Class<out Activity> = MainLordedexMeActivity::class.java
    }
}
