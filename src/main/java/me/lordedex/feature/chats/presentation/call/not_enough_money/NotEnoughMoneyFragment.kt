/*
 * Shows a screen with the caller's balance text and a phone number taken from the current call,
 * plus buttons to leave for the main screen or go to billing. observeState starts a balance
 * refresh, subscribes to the call named by the optional callId navigation argument, and then
 * renders each DialogResult the view model posts through updateUI. The binding exists only between
 * onCreateView and onDestroyView, so every view access must fall in that window. Both buttons end
 * by finishing the hosting activity.
 */
package me.lordedex.feature.chats.presentation.call.not_enough_money

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import extensions.setDebouncedClickListener
import dialogs.BaseFragment
import dialogs.DialogResult
import dialogs.NotEnoughMoneyFragmentArgs
import navigation.DialogModes
import dagger.hilt.android.AndroidEntryPoint
import databinding.NotEnoughMoneyBinding
import uikit.R

@AndroidEntryPoint
class NotEnoughMoneyFragment : BaseFragment() {

    private var binding: NotEnoughMoneyBinding? = null
    /**
     * Throws if called before onCreateView or after onDestroyView has cleared the binding.
     */
    private val requireBinding get() = binding!!

    private val viewModelLazy by viewModels<NotEnoughMoneyFragmentViewModel>()
    private val viewModel get() = viewModelLazy

    val navArgs: NotEnoughMoneyFragmentArgs by navArgs()

    private fun updateUI(uiState: DialogResult) {
        bindState(uiState)
        with(requireBinding) {
            tvBalance.text = uiState.balance
            // When the view model has not yet supplied a balance, a zero placeholder with the
            // localized credits word is shown.
            tvBalanceNumber.text =
                uiState.balanceText ?: "$0.00 / 0.00 ${resources.getString(R.string.credits)}"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = NotEnoughMoneyBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy. The LiveData observer is tied to viewLifecycleOwner, so no
        // update reaches the cleared binding.
        binding = null
    }

    override fun wrapContentView(view: View) = null

    override fun observeState() {
        viewModel.apply {
            loadProfileBalance()

            // Without a callId nothing ever posts new state, so the screen keeps the initial
            // DialogResult and its placeholder text.
            navArgs.callId?.let {
                viewModel.subscribeCallInfo(it)
            }

            getUiStateLiveData().observe(viewLifecycleOwner) { uiState ->
                updateUI(uiState)
            }
        }
    }

    override fun setupClickListeners() {
        with(requireBinding) {
            lExit.setDebouncedClickListener {

                navigateToMain()
            }

            btnRefillBalance.setDebouncedClickListener {
                // The hosting activity opens the billing screen on this broadcast
                LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(
                        Intent("navigation").apply {
                            putExtra(
                                "direction",
                                DialogModes.Billing.direction
                            )
                        }
                    )
                // Closes this screen after the broadcast, leaving the billing navigation to the
                // receiver.
                requireActivity().finish()
            }
        }
    }

    override fun showError(errorContent: String) {
        viewModel.logError(errorContent)
    }

    override fun navigateToMain() {
        // The activity is finished after navigating so the dialog host does not stay on the back
        // stack.
        this.navigate(DialogModes.Main.direction, "startMainActivity")
        requireActivity().finish()
    }
}
