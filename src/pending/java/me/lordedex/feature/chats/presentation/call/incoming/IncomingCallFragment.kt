package me.lordedex.feature.chats.presentation.call.incoming

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import fq.BaseFragment
import fq.IncomingCallArgs
import fq.IncomingCallUiState
import kotlinx.coroutines.flow.collectLatest
import lo.Screens
import logging.Logger
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import co.debouncedClick
import co.setCallAccepted
import co.visible
import dp.DialogData
import qp.Drawables
import rr.withPermissions
import tp.FragmentIncomingCallBinding

internal class IncomingCallFragment : BaseFragment(), DialogHost {

    private var binding: FragmentIncomingCallBinding? = null
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    val args: IncomingCallArgs by navArgs()
    private val viewModel: IncomingCallViewModel by viewModels()

    /**
     * Throws if called outside the view's lifetime: binding is null before onCreateView and after
     * onDestroyView.
     */
    private fun currentBinding(): FragmentIncomingCallBinding = binding!!

    private fun renderUI(uiState: IncomingCallUiState) {
        Logger.info("IncomingCallFragment callId=${args.callId} >> renderUI(uiData=$uiState)")

        renderBaseState(uiState)

        currentBinding().apply {
            // The blurred background is set for both single and group calls whenever an avatar
            // exists.
            uiState.avatar?.let {
                lBlurryAvatar.setDrawable(it)
            }
            // A null name or number is shown as empty text.
            tvName.text = uiState.name.orEmpty()
            tvNumber.text = uiState.number.orEmpty()
            if (!uiState.isGroupCall) {
                uiState.avatar?.let {
                    loadCurrentImage(it)
                }
            } else {
                // Group calls show the avatars of the first three participants
                uiState.participants?.forEachIndexed { index, profile ->
                    profile.let {
                        // Only indices 0 to 2 fill a slot; later participants are skipped. Slots
                        // are only made visible here, never hidden.
                        when(index) {
                            0 -> {
                                ivUser1.visible(true)
                                loadAvatar(ivUser1, it.getAvatarPath())
                            }
                            1 -> {
                                ivUser2.visible(true)
                                loadAvatar(ivUser2, it.getAvatarPath())
                            }
                            2 -> {
                                ivUser3.visible(true)
                                loadAvatar(ivUser3, it.getAvatarPath())
                            }
                            else -> {}
                        }
                    }
                }

            }
            // Exactly one of the group avatars row and the single image is shown.
            lAvatars.visible(uiState.isGroupCall)
            ivCurrentImage.visible(!uiState.isGroupCall)
        }
    }

    private fun loadCurrentImage(uriImage: Drawable) {
        // Falls back to the default avatar if the drawable fails to load.
        Glide.with(currentBinding().ivCurrentImage)
            .load(uriImage)
            .error(Drawables.defaultAvatar)
            .centerCrop()
            .dontAnimate()
            .into(currentBinding().ivCurrentImage)
    }

    private fun loadAvatar(image: ImageView, uri: String?) {
        // A null path shows the default avatar placeholder. The request is tied to the fragment's
        // lifecycle.
        Glide.with(this)
            .load(uri)
            .placeholder(Drawables.defaultAvatar)
            .apply(RequestOptions.circleCropTransform())
            .into(image)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentIncomingCallBinding.inflate(
            inflater,
            container,
            false
        )
        return currentBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("IncomingCallFragment callId=${args.callId} >> onPause()")
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("IncomingCallFragment callId=${args.callId} >> onResume()")
    }

    override fun initModel() {
        viewModel.apply {
            setCallId(args.callId)

            callLiveData.observe(viewLifecycleOwner) {
                onCallUpdated(it)
            }

            uiLiveData.observe(viewLifecycleOwner) {
                renderUI(it)
            }

            // Events are collected only while the view is resumed, so a CallEndedEvent waits until
            // then. collectLatest cancels handling of an earlier event when a newer one arrives.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                events.collectLatest {
                    when (it) {
                        is IncomingCallViewModel.UiEvent.CallEndedEvent -> onBackKeyReceived()
                        else -> {}
                    }
                }
            }
        }
    }

    override fun initViews() {
        viewModel.let { model ->
            currentBinding().lAcceptCall.debouncedClick() {
                // The call is marked accepted before the permission request. acceptCall runs only
                // from inside the withPermissions block.
                setCallAccepted(this, true)
                withPermissions {
                    model.acceptCall()
                }
            }

            currentBinding().lDeclineCall.debouncedClick {
                model.declineCall()
            }
        }
    }

    override fun onBackKeyReceived() {
        Logger.debug("IncomingCallFragment callId=${args.callId} >> onBackKeyReceived() >> finish!")
        // The main screen is opened before this activity finishes. Both the back key and
        // CallEndedEvent end up here.
        openScreen(Screens.Main.create(), "startMainActivity")
        requireActivity().finish()
    }

    override fun onError(errorContent: String) {
        Logger.debug("IncomingCallFragment >> -> args: errorContent: $errorContent")
        viewModel.showError(errorContent)
    }

    override fun getSnackbarAnchor(contentView: View): View? {
        return null
    }

    override fun showDialog(
        context: Context?,
        dialogData: DialogData,
        fragment: Fragment,
        dialogCallback: DialogCallback
    ) {
        dialogBehaviour.showDialog(context, dialogData, fragment, dialogCallback)
    }

}
