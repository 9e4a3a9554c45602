package feed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import me.lordedex.feature.chats.presentation.feed.my_feed.MyFeedFragment
import me.lordedex.feature.chats.presentation.feed.recommended_feed.RecommendedFeedFragment

/**
 * The feed tab's two pages: my feed (position 0) and the recommended feed (position 1).
 */
class FeedPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> MyFeedFragment()
        1 -> RecommendedFeedFragment()
        else -> throw IllegalStateException("Illegal page position $position")
    }
}
