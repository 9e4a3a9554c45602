package pager

import android.content.Intent
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile

/**
 * What the full screen viewer's view model tells its screen once: a share to start, the controls
 * shown or hidden, a page changed, shown or to play, an error, a page loading.
 */
sealed class FullScreenPagerEvent {
    class Share(val intent: Intent) : FullScreenPagerEvent()
    class ControlsVisibility(val isVisible: Boolean) : FullScreenPagerEvent()
    class PageChanged(val position: Int, val message: MessageWithProfile? = null) : FullScreenPagerEvent()
    class PageDisplayed(val position: Int) : FullScreenPagerEvent()
    class AutoPlay(val position: Int) : FullScreenPagerEvent()
    class Error(val message: String) : FullScreenPagerEvent()
    class Loading(val position: Int) : FullScreenPagerEvent()
}
