package chats

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.members.UiState
import utils.setVisible

/**
 * A list screen with a header: once the view exists its views are looked up (findViews) and its
 * view model observed (initModel); initDependencies is the screen's way back, which the back key
 * takes. The header's state dims the content (findContainerView) while loading, shows an error
 * once and hands it to showError, and offers the owner's options only to the owner.
 */
abstract class BaseFragment : Fragment() {

    abstract fun findContainerView(view: View): View?

    abstract fun findViews()

    abstract fun initModel()

    abstract fun initDependencies()

    open fun showError(errorContent: String) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews()
        initModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { initDependencies() }
    }

    private fun containerView(): View? = view?.let(::findContainerView)

    fun setupViewsState(header: UiState) {
        containerView()?.alpha = if (header.isLoading) 0.5f else 1f
        header.errorMessage?.let { error ->
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            showError(error)
        }
    }

    fun applyHeaderOptions(ownerOptions: Boolean) {
        containerView()?.findViewById<View>(R.id.fab)?.setVisible(ownerOptions)
    }
}
