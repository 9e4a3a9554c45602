/*
 * Shows the user's profile summary (name, id, credits, status, avatar) on a tab, and offers entry
 * points that navigate to other screens. The view model's uiState drives renderUiData. Its dialog
 * events are shown through a delegated dialog helper, and dialog results go back to the view
 * model. Its close event opens the system settings page for this app. Profile data is requested
 * again on every resume, and the QR scanner entry first asks for camera permission, reporting a
 * denial to the view model.
 */
package me.lordedex.feature.chats.presentation.more

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.request.RequestOptions
import databinding.TabMoreBinding
import dagger.hilt.android.AndroidEntryPoint
import dialogs.DialogData
import extensions.setSafeOnClickListener as setSafeClickListener
import glide.GlideApp
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.core.utils.ui.base.navigate as navigateTo
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.coroutines.sendSuspend
import com.fondesa.kpermissions.extension.permissionsBuilder
import resources.R
import tabs.BaseTabFragment
import tabs.DialogModes
import tabs.UiState
import com.zalrebex.lordedex.utils.LordedexMeUtils as DensityUtils

@AndroidEntryPoint
class TabMoreFragment : BaseTabFragment(), DialogHost<Context> {

    override val viewModel: TabMoreViewModel by viewModels()

    private var _binding: TabMoreBinding? = null
    /**
     * Non-null access works only between onCreateView and onDestroyView. Outside that window
     * _binding is null and this getter throws.
     */
    private val binding get() = _binding!!

    /**
     * showDialog forwards every call here, so the fragment itself holds no dialog state.
     */
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    override var extraView: View? = null

    override var extraTextView: TextView? = null

    override fun findContentView(view: View): View? = view.findViewById(R.id.mainContainer)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The extra text and container views are exposed through the overridden properties as soon
        // as the layout is inflated, before onCreateView returns.
        _binding = TabMoreBinding.inflate(inflater, container, false).also {
            extraTextView = it.tvExtra
            extraView = it.extraContainer
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view references are cleared so the fragment keeps no views after its view is
        // destroyed. Any later use of binding would throw.
        extraTextView = null
        extraView = null
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not only the first, so the tab reloads its data whenever it
        // comes back to the foreground.
        viewModel.getProfileData()
    }

    override fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they detach when the view is destroyed,
        // and the binding is never touched after onDestroyView.
        viewModel.uiState.observe(viewLifecycleOwner) { renderUiData(it) }
        viewModel.dialogEvent.observe(viewLifecycleOwner, EventObserver(::processDialog))
        // Despite the event's name, it opens this app's system settings page.
        viewModel.closeEvent.observe(viewLifecycleOwner, EventObserver {
            openAppSettings()
        })
    }

    override fun setupClickListeners() {
        // Show the loading placeholder until the profile name has arrived
        if (binding.tvName.text.isEmpty()) {
            // renderUiData stops and hides this shimmer. If a name was already rendered, the
            // shimmer is not started again.
            binding.icEdit.startShimmer()
        }
        binding.ivQRScanner.setSafeClickListener {
            requestCameraPermissions()
        }

        binding.clProfileContainer.setSafeClickListener {
            navigateTo(DialogModes.actionToProfile())
        }
        binding.tvNumbers.setSafeClickListener {
            navigateTo(DialogModes.actionToNumbers())
        }
        binding.tvStickers.setSafeClickListener {
            navigateTo(DialogModes.actionToStickers())
        }
        binding.tvLordedexOut.setSafeClickListener {
            navigateTo(DialogModes.actionToBalance())
        }
        binding.tvSettings.setSafeClickListener {
            navigateTo(DialogModes.actionToSettings())
        }
        binding.btnToolbarAction.setOnClickListener {
            navigateTo(DialogModes.actionFromToolbar())
        }
    }

    override fun injectDependencies() {
        // Hilt injects the view model's dependencies (@AndroidEntryPoint)
    }

    override fun handleError(errorContent: String) {
        viewModel.onError(errorContent)
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

    private fun processDialog(dialogData: DialogData) {
        // This fragment is passed as the dialog host, and the lambda is the DialogCallback that
        // hands each result to the view model.
        showDialog(
            context,
            dialogData,
            this
        ) { dialogResult ->
            viewModel.onDialogResult(
                dialogResult
            )
        }
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package scheme with this app's package name points the settings screen at this
            // app's own details page.
            val uri = Uri.fromParts("package", requireActivity().packageName, null)
            data = uri
        }
        startActivity(intent)
    }

    private fun renderUiData(uiData: UiState) {
        Logger.debug("-> args: uiData: $uiData")
        applyUiData(uiData)
        binding.apply {
            tvName.text = uiData.name
            tvNumber.text = uiData.userId
            tvCredits.text = uiData.credits
            // Null or empty credits hide the view, because isVisible set to false makes it GONE.
            // For example, credits "" leaves only the name and number visible.
            tvCredits.isVisible = !uiData.credits.isNullOrEmpty()

            // Once real data is shown, the backgrounds are cleared to transparent along with the
            // shimmer.
            tvName.setBackgroundColor(Color.TRANSPARENT)
            tvCredits.setBackgroundColor(Color.TRANSPARENT)

            icEdit.stopShimmer()
            icEdit.hideShimmer()
            showStatus(uiData.status)

            // A null avatarUrl uses the fallback drawable and a failed load uses the error
            // drawable. Both are the app icon. The image is sized to 150dp converted to pixels and
            // cropped to a circle.
            GlideApp.with(ivImage.context)
                .load(uiData.avatarUrl)
                .placeholder(R.drawable.ic_app_1024)
                .error(R.drawable.ic_app_1024)
                .fallback(R.drawable.ic_app_1024)
                .override(DensityUtils.dpToPx(150))
                .apply(RequestOptions.circleCropTransform())
                .into(ivImage)
        }
    }

    private fun requestCameraPermissions() {
        // The coroutine suspends until the user answers the permission request. It runs in
        // lifecycleScope, so it is cancelled with the fragment.
        lifecycleScope.launch {
            val result = permissionsBuilder(Manifest.permission.CAMERA)
                .build()
                .sendSuspend()
            // Only CAMERA is requested, so allGranted means the camera permission was granted, and
            // only then does the QR scanner open.
            if (result.allGranted()) {
                navigateTo(DialogModes.actionToQrScanner())
            } else {
                viewModel.onPermissionDenied()
            }
        }
    }
}
