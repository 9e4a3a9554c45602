package extensions

import android.content.res.Resources
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment

/**
 * The value in pixels taken as density-independent pixels.
 */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun View.setDebouncedClickListener(action: () -> Unit) = setDebouncedClick(action)

/**
 * A video call keeps the screen on while it shows video.
 */
fun Fragment.setVideoMode(on: Boolean) {
    val window = activity?.window ?: return
    if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * Marks on the call screen's intent that the user answered the call.
 */
fun setCallAccepted(fragment: Fragment, accepted: Boolean) {
    fragment.activity?.intent?.putExtra("CALL_ACCEPTED", accepted)
}
