package dialer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.base.UsingDialogBehaviourImpl
import me.lordedex.feature.chats.presentation.recents.dialer.DialerFragmentViewModel
import options.OptionsDialog
import state.ConversationsState
import utils.showToast

/**
 * The calls tab's dialer: a number is typed (a Lordedex user with that number is looked up as it
 * is typed) and called, as a Lordedex call or, after its price is shown, as a paid out-call.
 */
@AndroidEntryPoint
class DialerDialog : DialogFragment() {

    private val viewModel: DialerFragmentViewModel by viewModels()
    private val dialogBehaviour = UsingDialogBehaviourImpl<Context>()

    private var number: EditText? = null
    private var status: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_dialer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val number = view.findViewById<EditText>(R.id.etNumber).also { this.number = it }
        status = view.findViewById(R.id.tvStatus)
        number.doAfterTextChanged { viewModel.onNumberChanged(it?.toString().orEmpty()) }
        view.findViewById<Button>(R.id.btnBackspace).setOnClickListener { viewModel.onBackspace() }
        view.findViewById<Button>(R.id.btnCall).setOnClickListener { viewModel.onCallPressed() }

        viewModel.getUiState().observe(viewLifecycleOwner, ::render)
        viewModel.getToastEvents().observe(viewLifecycleOwner, EventObserver { shortened ->
            number.setText(shortened)
            number.setSelection(shortened.length)
        })
        viewModel.getPriceEvents().observe(viewLifecycleOwner, EventObserver { price ->
            dialogBehaviour.showPriceDialog(price, this) { phoneNumber -> viewModel.callNumber(phoneNumber) }
        })
        viewModel.getDialogEvents().observe(viewLifecycleOwner, EventObserver { dialogData ->
            dialogBehaviour.showDialog(context, dialogData, this) { viewModel.onDialogResult(it) }
        })
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.getDialogOptions().collectLatest { showOptions(it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        number = null
        status = null
    }

    private fun render(state: ConversationsState) {
        status?.text = state.statusText
        state.message?.let { message ->
            message.showToast(requireContext())
            viewModel.onError(message)
        }
    }

    private fun showOptions(dialog: OptionsDialog) {
        AlertDialog.Builder(requireContext())
            .setItems(dialog.options.map { it.title }.toTypedArray()) { _, which ->
                viewModel.onCallOptionSelected(dialog.options[which])
            }
            .show()
    }
}
