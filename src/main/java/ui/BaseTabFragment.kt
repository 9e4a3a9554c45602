package ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * A screen with a content area: once its view exists its observers and click listeners are set;
 * the back key goes to onBack; the state dims the content while loading and shows its error once,
 * handing it to showError.
 */
abstract class BaseTabFragment : Fragment() {

    private var contentView: View? = null

    abstract fun findContentView(view: View): View?

    abstract fun setupObservers()

    abstract fun setupClickListeners()

    abstract fun onBack()

    abstract fun showError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = findContentView(view)
        setupClickListeners()
        setupObservers()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }

    fun handleUiData(uiData: DialogResult) {
        contentView?.alpha = if (uiData.isLoading) 0.5f else 1f
        uiData.error?.let { error ->
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            showError(error)
        }
    }
}
