package extensions

import android.view.View
import android.widget.TextView
import utils.setVisible

/** Shows the text, or hides the view when there is none. */
fun setTextOrHide(textView: TextView, text: String?) {
    textView.text = text
    textView.setVisible(!text.isNullOrEmpty())
}

/** Shows the view while the condition holds, else hides it. */
fun setVisibleIf(view: View, condition: Boolean) = view.setVisible(condition)
