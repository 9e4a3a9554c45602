package extensions

import android.view.View
import core.AnimationMode

/**
 * Runs initialSetAction, fades the view in (SHOW) or out (HIDE), then runs finalSetAction.
 */
fun View.animateView(
    mode: AnimationMode,
    initialSetAction: () -> Unit = {},
    finalSetAction: () -> Unit = {}
) {
    initialSetAction()
    animate().cancel()
    animate()
        .alpha(if (mode == AnimationMode.SHOW) 1f else 0f)
        .setDuration(200L)
        .withEndAction { finalSetAction() }
        .start()
}
