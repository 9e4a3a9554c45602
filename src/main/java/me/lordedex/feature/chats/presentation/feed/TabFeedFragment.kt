/*
 * Hosts a two-page feed pager with tabs, shows only the action button for the selected page, and
 * sends search taps to the search screen for that page. The base class calls setupViews and
 * observeViewModel, and binding exists only between onCreateView and onDestroyView. When the view
 * model says the welcome should appear, the fragment records it as shown, switches to the second
 * page and opens the welcome screen.
 */
package me.lordedex.feature.chats.presentation.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.zalrebex.lordedex.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import databinding.FeedBinding
import me.lordedex.core.utils.ui.base.BaseTabFragment
import dagger.hilt.android.AndroidEntryPoint
import feed.FeedNavigation
import feed.FeedPagerAdapter
import me.lordedex.core.utils.ui.base.FragmentNavigator
import extensions.setSafeOnClickListener

@AndroidEntryPoint
class TabFeedFragment : BaseTabFragment() {

    private var _binding: FeedBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so callbacks must not touch it
     * outside that window.
     */
    private val binding get() = _binding!!

    val viewModel: TabFeedViewModel by viewModels()

    // Only the current page's action button is shown
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Page 0 shows the add-channels button and page 1 the configure button; any other
            // position hides both.
            binding.myFeedAddChannels.isVisible = position == 0
            binding.recommendedFeedConfigure.isVisible = position == 1
        }
    }

    override fun createTabBar(view: View): View? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = FeedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistered while binding is still set, because after the next line the getter throws.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeListener)
        _binding = null
    }

    override fun onRetry() {
        // do nothing
    }

    override fun showError(errorContent: String) {
        // do nothing
    }

    override fun observeViewModel() {
        viewModel.welcomeVisibility.observe(viewLifecycleOwner, ::onWelcomeAccepted)
    }

    override fun setupViews() {
        setupTabs()
        binding.myFeedAddChannels.setSafeOnClickListener {
            FragmentNavigator.navigate(this, FeedNavigation.toAddChannels())
        }
        binding.recommendedFeedConfigure.setSafeOnClickListener {
            FragmentNavigator.navigate(this, FeedNavigation.toConfigureRecommended())
        }
        binding.search.setSafeOnClickListener {
            // Positions other than 0 and 1 do nothing.
            when (binding.viewPager.currentItem) {
                0 -> FragmentNavigator.navigate(this, FeedNavigation.toSearchMyFeed())
                1 -> FragmentNavigator.navigate(this, FeedNavigation.toSearchRecommended())
            }
        }
    }

    private fun setupTabs() {
        binding.viewPager.adapter = FeedPagerAdapter(this)
        // The adapter must be set first, since attaching the mediator without one throws.
        TabLayoutMediator(binding.tabLayout, binding.viewPager, ::configureTab).attach()
        binding.viewPager.registerOnPageChangeCallback(pageChangeListener)
        // Sets the button visibility for the starting page at once instead of waiting for a page
        // change.
        pageChangeListener.onPageSelected(binding.viewPager.currentItem)
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        // Any position other than 0 or 1 throws, so the tab labels cover exactly two pages.
        tab.text = when (position) {
            0 -> getString(R.string.tab_my_feed)
            1 -> getString(R.string.tab_recommended_feed)
            else -> throw IllegalStateException("Illegal tab position $position")
        }
    }

    private fun onWelcomeAccepted(accepted: Boolean) {
        if (accepted) {
            // Storing false first means the value redelivered to a recreated view does not open
            // the welcome screen again.
            viewModel.markWelcomeShown()
            binding.viewPager.setCurrentItem(1)
            FragmentNavigator.navigate(this, FeedNavigation.toWelcomeFeed())
        }
    }
}
