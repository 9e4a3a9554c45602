package utils

import android.graphics.drawable.Drawable

/**
 * A new drawable of the same image that can be changed without changing the one shown.
 */
fun copyDrawable(drawable: Drawable): Drawable? = drawable.constantState?.newDrawable()?.mutate()
