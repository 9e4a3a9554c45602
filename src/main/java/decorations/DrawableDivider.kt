package decorations

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

/**
 * A vertical list's divider drawn with the given drawable.
 */
class DrawableDivider(context: Context, @DrawableRes drawableRes: Int) : DividerItemDecoration(context, VERTICAL) {

    init {
        ContextCompat.getDrawable(context, drawableRes)?.let(::setDrawable)
    }
}
