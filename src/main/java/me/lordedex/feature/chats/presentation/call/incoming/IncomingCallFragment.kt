/*
 * Shows an incoming call: the view model gets the call id from the navigation arguments, and each
 * UI state it emits redraws the caller's name, status and avatars. Call updates go to the base
 * class's onCallUpdated. A CallEndedEvent from the effects flow opens the main activity and
 * finishes this one. Accept marks the call accepted and calls acceptCall only inside the
 * withCallPermissions callback, while decline goes straight to the view model. Dialog requests are
 * handed to a UsingDialogBehaviourImpl.
 */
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
import callui.IncomingCallUiState
import me.lordedex.feature.chats.presentation.call.call_fragment.BaseCallFragment
import kotlinx.coroutines.flow.collectLatest
import navigation.Screens
import logging.Logger
import me.lordedex.core.utils.ui.base.DialogCallback
import me.lordedex.core.utils.ui.base.DialogHost
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentIncomingCallBinding
import dialogs.DialogData
import extensions.setCallAccepted
import extensions.setDebouncedClick
import permissions.withCallPermissions
import utils.setVisible

@AndroidEntryPoint
internal class IncomingCallFragment : BaseCallFragment(), DialogHost<Context> {

    /**
     * Non-null only from onCreateView until onDestroyView; it is cleared there so the fragment
     * keeps no reference to a destroyed view hierarchy.
     */
    private var binding: FragmentIncomingCallBinding? = null
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    val args: IncomingCallArgs by navArgs()
    private val viewModel: IncomingCallViewModel by viewModels()

    /**
     * The !! throws if called before onCreateView or after onDestroyView, so every method that
     * draws or wires views depends on the view existing.
     */
    private fun currentBinding(): FragmentIncomingCallBinding = binding!!

    /**
     * The base class's handleState gets the whole state first, then the binding is filled.
     * avatarUrl is a Drawable: it is the blurred background in every case and the single large
     * image only for one-to-one calls.
     */
    private fun renderUI(uiState: IncomingCallUiState) {
        Logger.info("IncomingCallFragment callId=${args.callId} >> renderUI(uiData=$uiState)")

        handleState(uiState)

        currentBinding().apply {
            uiState.avatarUrl?.let {
                lBlurryAvatar.setImageDrawable(it)
            }
            tvName.text = uiState.name.orEmpty()
            tvNumber.text = uiState.statusText
            if (!uiState.isGroupCall) {
                uiState.avatarUrl?.let {
                    loadCurrentImage(it)
                }
            } else {
                // Group calls show the avatars of the first three participants
                uiState.participants?.forEachIndexed { index, profile ->
                    profile.let {
                        // Only indices 0 to 2 map to image slots. With five participants, ivUser1
                        // to ivUser3 show the first three and the other two are dropped. This loop
                        // only ever shows slots and never hides one.
                        when(index) {
                            0 -> {
                                ivUser1.setVisible(true)
                                loadAvatar(ivUser1, it.avatarPath)
                            }
                            1 -> {
                                ivUser2.setVisible(true)
                                loadAvatar(ivUser2, it.avatarPath)
                            }
                            2 -> {
                                ivUser3.setVisible(true)
                                loadAvatar(ivUser3, it.avatarPath)
                            }
                            else -> {}
                        }
                    }
                }

            }
            // Exactly one of the avatar row and the single large image is visible, chosen by
            // isGroupCall.
            lAvatars.setVisible(uiState.isGroupCall)
            ivCurrentImage.setVisible(!uiState.isGroupCall)
        }
    }

    /**
     * The request is tied to the image view's lifecycle. A failed load shows the default contact
     * avatar, and dontAnimate stops Glide's default crossfade when the state is redrawn.
     */
    private fun loadCurrentImage(uriImage: Drawable) {
        Glide.with(currentBinding().ivCurrentImage)
            .load(uriImage)
            .error(R.drawable.default_contact_avatar)
            .centerCrop()
            .dontAnimate()
            .into(currentBinding().ivCurrentImage)
    }

    /**
     * A null uri leaves the default avatar placeholder in place, cropped to a circle like loaded
     * avatars.
     */
    private fun loadAvatar(image: ImageView, uri: String?) {
        Glide.with(this)
            .load(uri)
            .placeholder(R.drawable.default_contact_avatar)
            .apply(RequestOptions.circleCropTransform())
            .into(image)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = FragmentIncomingCallBinding.inflate(
            inflater,
            container,
            false
        )
        return currentBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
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

            // Both observers are tied to viewLifecycleOwner, so they stop at onDestroyView, before
            // binding is nulled.
            callLiveData.observe(viewLifecycleOwner) {
                onCallUpdated(it)
            }

            uiLiveData.observe(viewLifecycleOwner) {
                renderUI(it)
            }

            // Collection pauses whenever the view is not resumed. collectLatest cancels handling
            // of an earlier effect once a newer one arrives. Only CallEndedEvent leads to any
            // action.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                effects.collectLatest {
                    when (it) {
                        is IncomingCallViewModel.UiEvent.CallEndedEvent -> finishAndPip()
                        else -> {}
                    }
                }
            }
        }
    }

    override fun initViews() {
        viewModel.let { model ->
            currentBinding().lAcceptCall.setDebouncedClick {
                // The call is marked accepted before the permission request. acceptCall runs only
                // inside the permission callback.
                setCallAccepted(this, true)
                withCallPermissions(this) {
                    model.acceptCall()
                }
            }

            currentBinding().lDeclineCall.setDebouncedClick {
                model.declineCall()
            }
        }
    }

    override fun finishAndPip() {
        Logger.debug("IncomingCallFragment callId=${args.callId} >> onBackKeyReceived() >> finish!")
        // The main activity is started before this activity finishes, so the user lands back in
        // the main screen.
        openActivity(Screens.Main.activityClass, "startMainActivity")
        requireActivity().finish()
    }

    override fun onError(errorContent: String) {
        Logger.debug("IncomingCallFragment >> -> args: errorContent: $errorContent")
        // Only the error text is passed on; the view model decides how to show it.
        viewModel.showError(errorContent)
    }

    override fun findAnchorView(view: View): View? {
        // Returning null gives no anchor view.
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
