package me.lordedex.core.utils.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import utils.setVisible

/**
 * The frame of a step shown in a container: inflates getLayoutId, binds and sets up the views and
 * observes the view model; progress and errors of the state are shown over the container, an error
 * handed back through handleError when its snackbar goes; the back key goes to
 * injectDependencies.
 */
abstract class BaseTabFragment : Fragment() {

    private var containerView: View? = null
    private var progress: View? = null
    private var shownError: String? = null

    @LayoutRes
    open fun getLayoutId(): Int = 0

    /**
     * A tab bar of the screen's own, shown above its content; null for none.
     */
    open fun createTabBar(view: View): View? = null

    open fun onRetry() = Unit

    open fun showError(errorContent: String) = Unit

    open fun findContainerView(viewRoot: View): View? = null

    open fun bindViews(viewRoot: View) = Unit

    open fun setupViews() = Unit

    open fun observeViewModel() = Unit

    open fun injectDependencies() = Unit

    open fun handleError(errorContent: String) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerView = findContainerView(view)
        progress = (containerView as? ViewGroup ?: view as? ViewGroup)?.let { parent ->
            ProgressBar(requireContext()).also { bar ->
                bar.setVisible(false)
                parent.addView(bar)
            }
        }
        bindViews(view)
        setupViews()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = injectDependencies()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        containerView = null
        progress = null
        shownError = null
    }

    /**
     * Runs the action once the views are laid out.
     */
    fun runAction(action: () -> Unit) {
        view?.post(action)
    }

    fun applyBaseUiState(state: UiState) {
        progress?.setVisible(state.isLoading)
        val error = state.errorMessage
        if (error == null || error == shownError) return
        shownError = error
        val anchor = containerView ?: view ?: return
        Snackbar.make(anchor, error, Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    shownError = null
                    handleError(error)
                }
            })
            .show()
    }
}
