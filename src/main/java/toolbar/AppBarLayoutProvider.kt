package toolbar

import android.view.View
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout

/** A screen with a collapsing app bar: where its app bar is. */
interface AppBarLayoutProvider {
    fun findAppBarLayout(view: View): AppBarLayout
}

/** A screen whose title shows in its toolbar once the header is scrolled away. */
interface TitleViewProvider {
    fun findTitleView(view: View): TextView
}
