/*
 * Shows the privacy settings screen: the blocked-profile count, a link that opens the privacy
 * policy outside the app, and an entry into the blocked list. The view model supplies the count
 * through LiveData, which this fragment observes with the view lifecycle and writes into the
 * layout. The count is asked for again on every resume, so a value changed on another screen shows
 * up on return. The binding exists only between onCreateView and onDestroyView, and each view
 * access goes through getBinding.
 */
package me.lordedex.feature.chats.presentation.settings.privacy

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import databinding.PrivacySettingsBinding
import extensions.setSafeOnClickListener as singleClick
import logging.Logger
import me.lordedex.core.utils.ui.base.FragmentNavigator2
import me.lordedex.feature.chats.presentation.settings.BaseFragment
import me.lordedex.feature.chats.presentation.settings.ViewIds
import navigation.ChatsFragmentHelper

@AndroidEntryPoint
class PrivacySettingsFragment : BaseFragment() {
    private fun openPrivacyPolicyUrl() {
        val url = "https://messenger.example/privacy/"

        // An ACTION_VIEW intent carrying a web URI lets the system choose which installed app
        // shows the page.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * Cleared in onDestroyView so the fragment holds no views once its view is gone.
     */
    private var binding: PrivacySettingsBinding? = null
    /**
     * Throws a NullPointerException if called before onCreateView or after onDestroyView.
     */
    private fun getBinding() = binding!!

    private fun showUiData(uiData: DialogResult) {
        Logger.debug("-> args: uiData: $uiData")

        getBinding().apply {
            tvBlockedCount.text = uiData.blockedCount.toString()
        }
    }

    private val viewModel: PrivacySettingsViewModel by viewModels()

    override fun findRootView(view: View): View = view.findViewById(ViewIds.rootView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PrivacySettingsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs after the load started by the view model's init, so the count is read again each
        // time the screen comes back to the foreground.
        viewModel.loadBlockedCount()
    }

    override fun observeState() {
        // LiveData delivers only while the view lifecycle is at least started, so showUiData never
        // runs after onDestroyView has nulled the binding.
        viewModel.uiData.observe(viewLifecycleOwner) { uiData ->
            showUiData(uiData)
        }
    }

    override fun bindViews() {
        getBinding().apply {
            ivBack.singleClick {
                navigateBack()
            }

            tvPrivacy.singleClick() {
                openPrivacyPolicyUrl()
            }

            lBlockedList.singleClick {
                FragmentNavigator2.navigate(this@PrivacySettingsFragment, XmppStatusProvider.toBlockedList())
            }
        }
    }

    override fun navigateBack() {
        ChatsFragmentHelper.back(this)
    }

    /**
     * Errors reported to this base-class hook are passed on to the view model instead of being
     * shown here.
     */
    override fun showError(errorContent: String) {
        viewModel.setError(errorContent)
    }
}
