package tabs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import utils.setVisible

/**
 * A bottom tab's screen: once its view exists its dependencies, click listeners and view model
 * observers are set up; its state shows the connection status in the extra banner above the
 * content, and an error is handed back through handleError.
 */
abstract class BaseTabFragment : Fragment() {

    abstract val viewModel: ViewModel

    abstract var extraView: View?

    abstract var extraTextView: TextView?

    private var contentView: View? = null

    open fun findContentView(view: View): View? = null

    abstract fun observeViewModel()

    abstract fun setupClickListeners()

    abstract fun injectDependencies()

    abstract fun handleError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = findContentView(view)
        injectDependencies()
        setupClickListeners()
        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }

    fun applyUiData(uiState: UiState) {
        contentView?.alpha = if (uiState.isLoading) 0.5f else 1f
        uiState.errorMessage?.let(::handleError)
    }

    /**
     * The banner shows the status text while there is one (connecting, no network ...).
     */
    fun showStatus(status: String?) {
        extraTextView?.text = status
        extraView?.setVisible(!status.isNullOrEmpty())
    }
}
