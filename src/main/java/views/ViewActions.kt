package views

import android.view.View

fun View.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}
