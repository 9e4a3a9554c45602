package extensions

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import me.lordedex.core.utils.data.models.ui.registartion.ClickableSpansData
import me.lordedex.core.utils.data.models.ui.registartion.ColorizeTextWithColorResourceIdData
import me.lordedex.core.utils.ui.custom_views.SearchView
import me.lordedex.core.utils.ui.views.LetterSpacingEditText
import utils.setVisible

private const val DEBOUNCE_INTERVAL_MS = 600L

fun <T> lazyUnsafe(initializer: () -> T): Lazy<T> = fastLazy(initializer)

/**
 * A click listener; ripple asks for the pressed-state highlight of a borderless button.
 */
fun View.setClickListener(ripple: Boolean, action: () -> Unit) {
    if (ripple) isClickable = true
    setOnClickListener { action() }
}

/**
 * A click listener that ignores a second click within a short while of the first.
 */
fun View.setDebouncedClick(action: () -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < DEBOUNCE_INTERVAL_MS) return@setOnClickListener
        lastClickTime = now
        action()
    }
}

fun View.setOnDebounceClickListener(action: () -> Unit) = setDebouncedClick(action)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/**
 * Runs the action when the user leaves the field from the keyboard (its done or next key).
 */
fun EditText.setOnFocusChangedListener(action: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        val leaves = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
        if (leaves) action()
        leaves
    }
}

/**
 * Makes each given part of the text a link that runs its listener.
 */
fun TextView.setClickableSpans(vararg spans: ClickableSpansData) = clickableTexts(arrayOf(*spans))

fun TextView.clickableTexts(spans: Array<ClickableSpansData>) {
    val spannable = SpannableString(text)
    spans.forEach { data ->
        val start = spannable.indexOf(data.string)
        if (start < 0) return@forEach
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = data.clickListener.onClick(widget)
        }, start, start + data.string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Colours each given part of the text.
 */
fun TextView.colorizeTexts(parts: Array<ColorizeTextWithColorResourceIdData>) {
    val spannable = SpannableString(text)
    parts.forEach { data ->
        val start = spannable.indexOf(data.string)
        if (start < 0) return@forEach
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, data.colorResourceId)),
            start, start + data.string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    text = spannable
}

fun View.getTintedDrawable(@DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)

fun ImageView.setIconRes(@DrawableRes iconRes: Int) = setImageResource(iconRes)

/**
 * Shows the text, or hides the view when there is none.
 */
fun TextView.textOrGone(value: CharSequence?) {
    text = value
    setVisible(!value.isNullOrEmpty())
}

/**
 * Puts the code into the PIN field, keeping the cursor at its end.
 */
fun LetterSpacingEditText.setAuthCode(code: String?) {
    if (code == null || code == text?.toString()) return
    setText(code)
    setSelection(code.length)
}

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(windowToken, 0)
}

fun Fragment.hideKeyboard(view: View? = this.view) {
    view?.hideKeyboard()
}

/**
 * Focuses the field and shows the keyboard; doSmoothScroll brings the field into view first.
 */
fun Fragment.showKeyboard(view: EditText, doSmoothScroll: Boolean) {
    if (doSmoothScroll) view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height))
    view.showKeyboard()
}

fun <T> MutableLiveData<T>.asImmutable(): LiveData<T> = this

fun SearchView.onBackClick(action: () -> Unit) {
    setBackBtnClickListener(object : SearchView.OnBackClickListener {
        override fun onBackClick() = action()
    })
}
