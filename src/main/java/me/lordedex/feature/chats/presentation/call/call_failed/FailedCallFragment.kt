/*
 * Shows the screen for a failed or busy call, with the caller's name, status text, avatar and a
 * native ad, plus actions to call again, message the number or leave. The callId navigation
 * argument is passed to FailedCallFragmentViewModel. Its UI LiveData feeds bindCallInfo, and its
 * loading LiveData closes the screen. Leaving opens the main activity and finishes the host
 * activity.
 */
package me.lordedex.feature.chats.presentation.call.call_failed

import ads.NativeAdBinder
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import calls.CallArgs
import calls.CallFailureInfo
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FailedCallFragmentBinding
import extensions.onClick
import glide.GlideApp
import me.lordedex.feature.chats.presentation.call.call_fragment.BaseCallFragment
import navigation.Screens

@AndroidEntryPoint
class FailedCallFragment : BaseCallFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: FailedCallFragmentBinding? = null

    /**
     * callId is the nullable argument that CallActivity adds to the graph, defaulting to the
     * launching intent's call id.
     */
    val args: CallArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View = FailedCallFragmentBinding.inflate(
        inflater,
        group,
        false
    )
        .also {
            _binding = it
        }
        .root

    override fun findAnchorView(view: View): View? = null

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun observeViewModel() {

        with(viewModel) {

            // With no callId nothing is observed, so the views stay unbound and the loading close
            // path never runs.
            args.callId?.let {

                setCallId(callId = it)

                getUiLiveData().observe(viewLifecycleOwner, ::bindCallInfo)

                // Every loading emission, true or false, closes the screen through
                // onCloseRequested.
                loading.observe(viewLifecycleOwner, ::onCloseRequested)

            }

        }

    }

    override fun setupClickListeners() {

        with(viewModel) {

            binding.apply {

                lMakeCall.onClick {
                    makeCall()
                }

                // Opens the main activity with the view model's phoneNumber as CONVERSATION_ID,
                // then finishes the call activity.
                lSendMessage.onClick {
                    openActivity(
                        Screens.Main.activityClass,
                        "startMainActivity",
                        bundleOf(
                            "CONVERSATION_ID" to phoneNumber
                        )
                    )
                    requireActivity().finish()
                }

                lExit.onClick {
                    finishAndPip()
                }

            }

        }

    }

    private fun onCloseRequested(isLoading: Boolean) {
        finishAndPip()
    }

    /**
     * Opens the main activity without extras and finishes the host activity, ending the whole call
     * flow rather than only this fragment.
     */
    override fun finishAndPip() {
        openActivity(
            Screens.Main.activityClass,
            "startMainActivity"
        )
        requireActivity().finish()
    }

    override fun onError(errorContent: String) {
        viewModel.logError(errorContent)
    }

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    private val binding: FailedCallFragmentBinding get() = _binding!!

    private val viewModel: FailedCallFragmentViewModel by viewModels()

    /**
     * handleState runs before the views are filled, and the avatar is loaded only when avatarUrl
     * is non-null.
     */
    private fun bindCallInfo(info: CallFailureInfo) {

        handleState(info)

        binding.apply {

            tvTitle.text = info.name
            tvSubtitle.text = info.statusText

            info.avatarUrl?.also(::showProfileImage)

            NativeAdBinder.bind(info.nativeAd, failedCallAd)

        }

    }

    /**
     * The same drawable goes straight into the background view and, through Glide, circle-cropped
     * into ivAvatar, with the default avatar as placeholder and no animation.
     */
    private fun showProfileImage(drawable: Drawable) {
        binding.avatarBackground.setImageDrawable(drawable)
        GlideApp.with(binding.ivAvatar)
            .load(drawable)
            .placeholder(R.drawable.default_contact_avatar)
            .dontAnimate()
            .circleCrop()
            .into(binding.ivAvatar)
    }

}
