/*
 * Shows the app's version details and offers two actions: opening an about page in a browser and
 * writing a support email. initModel collects the view model's state while the fragment is
 * started. It caches each state in engineState and renders it, then asks the view model to load.
 * The support email reads that cached state, so its version lines stay null until a Loaded state
 * has arrived. View references are only valid between onCreateView and onDestroyView.
 */
package me.lordedex.feature.chats.presentation.settings.info

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.facebook.FacebookSdk
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSettingsInfoBinding
import debugtools.SetupDebugToolsInteractor as SetupDebugTools
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.zalrebex.lordedex.R
import navigation.ChatsFragmentHelper
import utils.setClickListener

@AndroidEntryPoint
class SettingsInfoFragment : BaseTabFragment() {
    /**
     * Backing field for the binding. It is cleared in onDestroyView so the fragment does not hold
     * the destroyed view hierarchy.
     */
    private var _binding: FragmentSettingsInfoBinding? = null

    // Only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    private val viewModel: SettingsInfoFragmentViewModel by viewModels()

    @Inject
    lateinit var deviceInfo: DeviceInfo

    @Inject
    lateinit var setupDebugTools: SetupDebugTools
    /**
     * Last state received from the view model. launchSupportEmail reads it, and it stays null
     * until the first emission.
     */
    private var engineState: DialogModes? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSettingsInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * This screen has no empty-state view.
     */
    override fun createEmptyView(view: View): View? = null

    override fun initModel() {
        // launchWhenStarted pauses collection while the fragment is below STARTED. collectLatest
        // cancels handling of an older state when a newer one arrives.
        lifecycleScope.launchWhenStarted {
            viewModel.stateFlow.collectLatest { state ->
                engineState = state
                showEngineInfo(state)
            }
        }

        // The channel behind stateFlow is conflated, so a value sent before collection begins is
        // kept and delivered once collecting starts.
        viewModel.loadInfo()
    }

    override fun setupListeners() {
        binding.tvAboutApp.setClickListener { openAboutWebsite() }
        binding.lSupport.setClickListener { launchSupportEmail() }
        binding.lContainerBack.setClickListener { goBack() }
    }

    /**
     * Errors are not shown on this screen.
     */
    override fun showError(errorContent: String) = Unit

    override fun goBack() {
        ChatsFragmentHelper.back(this)
    }

    @SuppressLint("SetTextI18n")
    private fun showEngineInfo(state: DialogModes) {
        // Text is set only for a Loaded state.
        when (state) {
            is DialogModes.Loaded -> {
                binding.tvVersionCode.text = "Version code: ${state.versionCode}"
                binding.tvVersionName.text = "Version name: ${state.versionName}"
                binding.tvVersionCiCode.text = "Version CI code: ${state.ciVersion}"
            }
        }
    }

    private fun openAboutWebsite() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = ABOUT_URL.toUri()
        startActivity(intent)
    }

    /**
     * If no Loaded state has arrived yet, the cast yields null and the version lines in the body
     * read "null".
     */
    private fun launchSupportEmail() = lifecycleScope.launch {
        val state = engineState as? DialogModes.Loaded

        // The log file's existence is checked twice: once for the "With logs" line and once to
        // decide on the attachment.
        val logFile = setupDebugTools.logFile
        val emailIntent = Intent(
            Intent.ACTION_SEND,
            Uri.fromParts("mailto", SUPPORT_EMAIL, null),
        )
        emailIntent.type = "plain/text"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject))
        // The blank lines leave room for the user's own message above the diagnostic block.
        // trimIndent removes the common leading indentation.
        emailIntent.putExtra(Intent.EXTRA_TEXT, """
            ${getString(R.string.support_intro)}
            
            
            
            
            
            
            
            
            ${getString(R.string.support_notice)}
            Version name: ${state?.versionName}
            Version code: ${state?.versionCode}
            CI version: ${state?.ciVersion}
            With logs: ${logFile.exists()}
            Device: ${deviceInfo.summary()}
            ${getString(R.string.support_device)}
        """.trimIndent()
        )

        // Recipients are also passed as an array in EXTRA_EMAIL, which mail apps read to fill the
        // "to" field.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT_EMAIL))

        // Attach the debug log through the app's file provider when it exists
        if (setupDebugTools.logFile.exists()) {
            // The authority is the application package name plus ".provider". It must match a
            // FileProvider declared for the app, or getUriForFile throws IllegalArgumentException.
            emailIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                    requireContext(),
                    "${FacebookSdk.getApplicationContext().packageName}.provider",
                    logFile,
                ),
            )
        }

        // The chooser lets the user pick which app sends the email.
        val intent = Intent.createChooser(emailIntent, getString(R.string.support_chooser_title))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    companion object {
        private const val ABOUT_URL = "https://messenger.example/ru/about/"
        private const val SUPPORT_EMAIL = "support@messenger.example"
    }
}
