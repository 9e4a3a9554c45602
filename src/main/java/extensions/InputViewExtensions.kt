package extensions

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.lordedex.core.utils.ui.views.mentions.MentionsEmojiEditText

private const val TEXT_DEBOUNCE_MS = 400L

/** Reports the text once it has rested for TEXT_DEBOUNCE_MS, while the view's lifecycle lasts. */
fun EditText.addDebouncedTextListener(action: (String) -> Unit) {
    var pending: Job? = null
    doAfterTextChanged { text ->
        pending?.cancel()
        pending = findViewTreeLifecycleOwner()?.lifecycleScope?.launch { delay(TEXT_DEBOUNCE_MS); action(text.toString()) }
    }
}

fun View.setOnDebouncedClickListener(action: (View) -> Unit) = setSafeOnClickListener(action)

fun <T> LiveData<T>.asObservable(): LiveData<T> = this

fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/** Lets the field take focus by touch again, or not. */
fun EditText.setEditableFocus(focusable: Boolean) {
    isFocusable = focusable
    isFocusableInTouchMode = focusable
}

fun MentionsEmojiEditText.setOnSelectionChangedListener(listener: (Int, Int) -> Unit) {
    onSelectionChangedListener = listener
}

fun TabLayout.setOnTabSelectedListener(onSelected: (TabLayout.Tab) -> Unit) {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = onSelected(tab)
        override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    })
}

fun showToast(text: String, context: Context) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
