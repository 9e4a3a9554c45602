package utils

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import me.lordedex.core.utils.ui.custom_views.SearchView

fun View.setClickListener(action: (View) -> Unit) {
    setOnClickListener(action)
}

/**
 * Shows the text, or hides the view when the text is null or empty.
 */
fun TextView.setTextOrGone(value: CharSequence?) {
    text = value
    setVisible(!value.isNullOrEmpty())
}

fun String.showToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

fun SearchView.setSearchCloseListener(action: () -> Unit) {
    setOnSearchCloserClickListener(object : SearchView.OnSearchCloserClickListener {
        override fun onSearchCloserClick() = action()
    })
}
