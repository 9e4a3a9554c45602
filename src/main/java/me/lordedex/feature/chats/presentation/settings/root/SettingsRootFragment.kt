/*
 * Shows the top-level settings menu, with four entries that each push a destination from
 * SettingsNavigation through FragmentNavigator2. The view model state is observed only to log it
 * and to pass its error field to showData. The binding follows the same pattern as the other
 * settings screens: it is created in onCreateView, cleared in onDestroyView and reached through
 * getBinding.
 */
package me.lordedex.feature.chats.presentation.settings.root

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import databinding.SettingsRootBinding
import extensions.ScreenRouter
import extensions.onBackClick
import extensions.setSafeOnClickListener as singleClick
import navigation.ChatsFragmentHelper
import logging.Logger
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.feature.chats.presentation.settings.ViewIds
import me.lordedex.feature.chats.presentation.settings.BaseFragment

@AndroidEntryPoint
class SettingsRootFragment : BaseFragment() {

    private var binding: SettingsRootBinding? = null
    /**
     * Throws a NullPointerException if called outside the window between onCreateView and
     * onDestroyView.
     */
    private fun getBinding() = binding!!

    private val viewModel: SettingsRootFragmentViewModel by viewModels()

    override fun findRootView(view: View): View = view.findViewById(ViewIds.rootView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingsRootBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun observeState() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view and does not stack
        // up when the view is recreated.
        viewModel.uiData.observe(viewLifecycleOwner) { uiData ->
            Logger.info("-> $uiData")
            showData(uiData.error)
        }
    }

    override fun bindViews() {
        getBinding().apply {
            // The back action of vSettings goes through navigateBack, as any other back navigation
            // from this screen does.
            vSettings.onBackClick {
                navigateBack()
            }

            tvNotifications.singleClick() {
                FragmentNavigator2.navigate(this@SettingsRootFragment, SettingsNavigation.toNotifications())
            }

            tvPrivacy.singleClick() {
                FragmentNavigator2.navigate(this@SettingsRootFragment, SettingsNavigation.toPrivacy())
            }

            tvLanguage.singleClick() {
                FragmentNavigator2.navigate(this@SettingsRootFragment, SettingsNavigation.toLanguage())
            }

            tvInfo.singleClick() {
                FragmentNavigator2.navigate(this@SettingsRootFragment, SettingsNavigation.toInfo())
            }
        }
    }

    override fun navigateBack() {
        // Both routers are called, ScreenRouter first and then ChatsFragmentHelper.
        ScreenRouter.back(this)
        ChatsFragmentHelper.back(this)
    }

    override fun showError(errorContent: String) {
        viewModel.setError(errorContent)
    }
}
