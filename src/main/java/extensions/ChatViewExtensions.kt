package extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import me.lordedex.core.utils.ui.custom_views.SearchView

/**
 * Runs the action on each click of the view.
 */
fun View.observeViewAction(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/**
 * Reports whether the keyboard covers the lower part of the window, each time that changes: the
 * visible frame of the window is then shorter than the root view by more than a quarter.
 */
fun View.onKeyboardVisibilityChanged(listener: (Boolean) -> Unit) {
    var shown: Boolean? = null
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val frame = Rect()
            rootView.getWindowVisibleDisplayFrame(frame)
            val height = rootView.height
            val isShown = height > 0 && height - frame.bottom > height / 4
            if (isShown != shown) {
                shown = isShown
                listener(isShown)
            }
        }
    })
}

/**
 * Shows the search bar's back arrow, which runs the action.
 */
fun SearchView.showBackArrow(onBack: () -> Unit) {
    setBackIconVisibility(true)
    setBackBtnClickListener(object : SearchView.OnBackClickListener {
        override fun onBackClick() = onBack()
    })
}

/**
 * Runs the action when the search bar's close button is pressed.
 */
fun SearchView.setOnCloseClickListener(onClose: () -> Unit) {
    setOnSearchCloserClickListener(object : SearchView.OnSearchCloserClickListener {
        override fun onSearchCloserClick() = onClose()
    })
}

/**
 * Sends the value from the scope, so a caller outside a coroutine can hand it on.
 */
fun <T> SendChannel<T>.sendIn(scope: CoroutineScope, value: T) {
    scope.launch { send(value) }
}

/**
 * A lazy value for the main thread only, without synchronization.
 */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
