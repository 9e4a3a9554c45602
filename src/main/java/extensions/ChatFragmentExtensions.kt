package extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.RequestOptions
import me.lordedex.core.utils.ui.custom_views.SearchView

/** Shown, or hidden keeping its place. */
fun View.setInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** Shows or hides the view with a short fade. */
fun View.animateVisible(visible: Boolean) {
    animate().cancel()
    if (visible == (visibility == View.VISIBLE) && (!visible || alpha == 1f)) return
    if (visible) {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(200).start()
    } else {
        animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
    }
}

/** A round picture, the placeholder until it loads. */
fun ImageView.circleOptions(@DrawableRes placeholder: Int): RequestOptions =
    RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder)

/** A click listener; a debounced one ignores a second click coming right after the first. */
fun View.setSafeClickListener(debounced: Boolean = false, action: (View) -> Unit) {
    if (debounced) setSafeOnClickListener(action) else setOnClickListener(action)
}

fun SearchView.doOnSearchClose(action: () -> Unit) {
    setOnSearchCloserClickListener(object : SearchView.OnSearchCloserClickListener {
        override fun onSearchCloserClick() = action()
    })
}

fun SearchView.doOnSearchBack(action: () -> Unit) {
    setBackBtnClickListener(object : SearchView.OnBackClickListener {
        override fun onBackClick() = action()
    })
}

fun Fragment.showToast(text: String) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}

/** Opens the keyboard for the focused field, or closes it. */
fun Fragment.toggleSoftInput(visible: Boolean) {
    val manager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val focused = activity?.currentFocus ?: view ?: return
    if (visible) manager.showSoftInput(focused, 0) else manager.hideSoftInputFromWindow(focused.windowToken, 0)
}

/** Empties the search field. */
fun SearchView.clearText() {
    findViewById<android.widget.EditText>(com.zalrebex.lordedex.R.id.search_query)?.text?.clear()
}
