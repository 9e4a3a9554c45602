package extensions

import android.view.View

fun <T> fastLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun View.setOnClick(action: (View) -> Unit) {
    setOnClickListener(action)
}
