/*
 * Shows a three-page onboarding pager with tab indicators and one button that both skips and
 * finishes onboarding. The view model supplies the pages and the button label as LiveData. The
 * fragment reports each selected page back to the view model, which keeps the label and the later
 * analytics event in step with the page on screen. The button and back navigation call a tracking
 * method before they navigate.
 */
package me.lordedex.feature.chats.presentation.register.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentOnboardingBinding
import extensions.setOnClick
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.navigate
import navigation.goBack
import onboarding.ChatsNavigation
import onboarding.OnboardingAdapter
import onboarding.OnboardingBaseFragment

@AndroidEntryPoint
class OnboardingFragment : OnboardingBaseFragment() {

    private var _binding: FragmentOnboardingBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so it is
     * usable only while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Owned by the fragment rather than the view, so the same adapter and its items are reattached
     * if the view is recreated.
     */
    private var adapter = OnboardingAdapter()
    private val viewModel: OnboardingViewModel by viewModels()

// ====================================== LIFECYCLE =====================================================================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentOnboardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not hold on to the destroyed view hierarchy.
        _binding = null
    }

// ====================================== UI SETUP ========================================================================================================

    override fun setupViews() {
        setupViewPager()

        binding.onboardingSkipBtn.setOnClick {
            // Runs before navigation because it reads whether the last page is showing: on page
            // index 2 it logs a finish event, and on 0 or 1 a skip event.
            viewModel.trackFinish()
            navigate(ChatsNavigation.openCreateProfile())
        }
    }

    override fun createCustomView(view: View): View? = null

    // ====================================== CUSTOMIZE ========================================================================================================

    private fun setupViewPager() {
        binding.viewPager.run {
           // Removing the over scroll effect for ViewPager2
           (getChildAt(0) as? RecyclerView)?.overScrollMode = RecyclerView.OVER_SCROLL_NEVER

            // Inside run, a bare adapter means the ViewPager2 property, so the label is needed to
            // reach the fragment's own field.
            adapter = this@OnboardingFragment.adapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    viewModel.onPageSelected(position)
                }
            })
        }

        // Attach the ViewPager with the TabLayout.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { _, _ -> }.attach()
    }

    private fun setSkipButtonText(title: String) {
        binding.onboardingSkipBtn.text = title
    }

// ====================================== Observers =====================================================================================================

    override fun observeViewModel() {
        viewModel.getOnboardingItems().observe(viewLifecycleOwner, EventObserver { items -> adapter.setItems(items) })
        // A null label is ignored, so the last text stays on the button.
        viewModel.getSkipButtonText().observe(viewLifecycleOwner) { title -> title?.let { setSkipButtonText(it) } }
    }

// ====================================== Navigation ===========================================================================================================

    override fun navigateBack() {
        viewModel.trackBack()
        goBack()
    }

    override fun handleError(errorContent: String) {
        viewModel.logError(errorContent)
    }
}
