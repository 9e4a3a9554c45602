/*
 * Shows a chosen image with a chat's title, icon and a message field before the image is sent. The
 * navigation arguments go to the view model in onCreate, and its uiState LiveData then drives
 * every render: title, optional background color, circular user icon and the selected image, each
 * loaded through Glide. The binding exists only between onCreateView and onDestroyView. On send,
 * the trimmed text goes to the view model, whose callback closes the keyboard and returns to the
 * group or single chat screen.
 */
package me.lordedex.feature.chats.presentation.send_image

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import presentation.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import dagger.hilt.android.AndroidEntryPoint
import navigation.ChatsFragmentHelper
import logging.Logger
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.databinding.FragmentSendImageBinding
import utils.copyDrawable
import extensions.hideKeyboard
import extensions.setDebouncedClick

/**
 * Fragment that sends an image to the given chat.
 */
@AndroidEntryPoint
class SendImageViewFragment : BaseFragment() {

    /**
     * Both delegates resolve lazily on first access through the getters below, so args and
     * viewModel are not touched before onCreate.
     */
    private val argsLazy = navArgs<SendImageViewFragmentArgs>()
    private val viewModelLazy = viewModels<SendImageViewModel>()
    private var _binding: FragmentSendImageBinding? = null

    val args get() = argsLazy.value
    /**
     * Throws if used outside the view's lifetime, because _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on each fragment creation, so the view model receives the arguments before any
        // observation starts.
        viewModel.setArguments(args.chatId(), args.imagePath(), args.chatName())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSendImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun findContentView(view: View): View? = null

    override fun observeViewModel() {
        // Uses viewLifecycleOwner so updates stop once the view is destroyed and binding is
        // cleared.
        viewModel.uiState.observe(viewLifecycleOwner) { bindUiData(it) }
    }

    private fun bindUiData(dialogResult: DialogResult) {
        Logger.debug("-> args: uiData: $dialogResult")
        renderUiData(dialogResult)
        binding.tvTitle.text = dialogResult.name
        // A null color leaves the current background unchanged.
        dialogResult.color?.let {
            binding.container.setBackgroundColor(it)
        }
        loadUserIcon(dialogResult)
        loadSelectedImage(dialogResult)
    }

    private fun loadUserIcon(dialogResult: DialogResult) {
        Logger.debug("-> icon: ${dialogResult.icon}")
        // An empty icon string skips loading entirely, so the ImageView keeps whatever it showed
        // before.
        if (dialogResult.icon.isNotEmpty()) {
            var requester = Glide.with(binding.ivUserIcon.context)
                .load(dialogResult.icon)
            val current = binding.ivUserIcon.drawable
            // Keep the currently shown drawable as placeholder while the new image loads
            if (current != null) {
                requester = try {
                    // If copying fails or yields null, the request goes ahead without a
                    // placeholder instead of being dropped.
                    copyDrawable(current)?.let { requester.placeholder(it) } ?: requester
                } catch (e: Exception) {
                    Logger.error(e)
                    requester
                }
            }

            // Only the user icon is cropped to a circle; the selected image loads as it is.
            requester.apply(RequestOptions.circleCropTransform()).into(binding.ivUserIcon)
        }
    }

    private fun loadSelectedImage(dialogResult: DialogResult) {
        Logger.debug("-> imagePath: ${dialogResult.imagePath}")
        var requester = Glide.with(binding.ivSelectedImage.context)
            .load(dialogResult.imagePath)
        val current = binding.ivSelectedImage.drawable
        // Keep the currently shown drawable as placeholder while the new image loads
        if (current != null) {
            requester = try {
                copyDrawable(current)?.let { requester.placeholder(it) } ?: requester
            } catch (e: Exception) {
                Logger.error(e)
                requester
            }
        }
        requester.into(binding.ivSelectedImage)
    }

    override fun setupClickListeners() {
        binding.ivBack.setDebouncedClick { navigateBack() }
        binding.ivSend.setDebouncedClick {
            // Text is trimmed first, so "  hi " is sent as "hi".
            viewModel.onSendClicked(binding.etMessage.text.trim().toString()) {
                hideKeyboard()
                val action = if (args.isGroup()) R.id.groupChatFragment else R.id.chatFragment
                // With inclusive set to false, the chat screen stays on the stack and only the
                // screens above it are removed.
                findNavController().popBackStack(action, false)
            }
        }
    }

    override fun navigateBack() {
        hideKeyboard()
        ChatsFragmentHelper.back(this)
    }

    override fun showError(errorContent: String) {
        // The error text is handed to the view model to clear rather than being displayed here.
        viewModel.dismissError(errorContent)
    }
}
