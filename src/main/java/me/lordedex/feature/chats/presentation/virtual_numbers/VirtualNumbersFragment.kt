package me.lordedex.feature.chats.presentation.virtual_numbers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import dagger.hilt.android.AndroidEntryPoint
import extensions.setSafeOnClickListener
import me.lordedex.core.utils.ui.dialog.virtual_numbers.action.UsingVirtualNumberActionDialog
import navigation.goBack
import utils.setVisible

/**
 * The More tab's numbers: the balance and the user's virtual numbers; a number's menu renews it
 * automatically or not, or deletes it after a confirmation.
 */
@AndroidEntryPoint
class VirtualNumbersFragment : Fragment() {

    private val viewModel: VirtualNumbersViewModel by viewModels()

    private val dialogs = UsingVirtualNumberActionDialog<Context>()

    private val adapter = VirtualNumbersAdapter { numberId -> viewModel.moreMenuClicked(numberId) }

    private var shownError: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_virtual_numbers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivBack).setSafeOnClickListener { goBack() }
        view.findViewById<RecyclerView>(R.id.rvNumbers).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@VirtualNumbersFragment.adapter
        }
        viewModel.uiLiveData.observe(viewLifecycleOwner, ::render)
    }

    private fun render(state: VirtualNumbersUiState) {
        val root = view ?: return
        root.findViewById<View>(R.id.vProgress).setVisible(state.progress)
        root.findViewById<TextView>(R.id.tvBalance).text = state.balance
        adapter.submitList(state.virtualNumbers)
        val numberId = state.selectedNumberId
        if (state.isMenuOpen && numberId != null) {
            dialogs.showActionDialog(
                context, this, numberId,
                viewModel::disableRenewNumberClicked,
                viewModel::enableRenewNumberClicked,
                viewModel::deleteNumberClicked
            )
        }
        val dialog = state.dialog
        if (state.isDeleteDialogOpen && dialog != null) {
            dialogs.showDeleteDialog(context, dialog, this, viewModel::onDialogResult)
        }
        if (state.error != null && state.error != shownError) {
            Toast.makeText(requireContext(), state.error, Toast.LENGTH_LONG).show()
        }
        shownError = state.error
    }
}
