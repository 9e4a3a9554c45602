package registration

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import analytics.Analytics
import com.google.android.material.snackbar.Snackbar
import logging.Logger
import navigation.ChatsFragmentHelper
import utils.setVisible

/**
 * The frame of the registration steps that follow the number: once the view exists it is set
 * up and the view model observed; an error is shown in a snackbar and handed back through onError
 * when the snackbar goes; the back key goes to handleBack.
 */
abstract class BaseRegistrationFragment : Fragment() {

    private var snackbarAnchor: View? = null
    private var loaderView: View? = null
    private var shownError: String? = null

    open fun getSnackbarAnchorView(view: View): View? = null

    open fun getLoaderView(view: View): View? = null

    open fun getAnalyticsScreen(): Analytics.Screen? = null

    open fun setupViews() = Unit

    open fun setupListeners() = Unit

    open fun initViews() = Unit

    open fun observeViewModel() = Unit

    open fun onDisplayed(displayed: Boolean) = Unit

    /**
     * Called with each error once its snackbar has gone.
     */
    open fun onError(message: String) = Unit

    open fun handleBack() {
        ChatsFragmentHelper.back(this)
    }

    open fun navigateToChats() {
        ChatsFragmentHelper.openChats(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        snackbarAnchor = getSnackbarAnchorView(view)
        loaderView = getLoaderView(view)
        getAnalyticsScreen()?.let { screen -> Analytics.trackScreen(screen) }
        setupViews()
        setupListeners()
        initViews()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = handleBack()
        })
    }

    override fun onResume() {
        super.onResume()
        onDisplayed(true)
    }

    override fun onPause() {
        onDisplayed(false)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        snackbarAnchor = null
        loaderView = null
        shownError = null
    }

    fun showLoading(loading: Boolean) {
        loaderView?.setVisible(loading)
    }

    fun showErrorMessage(@StringRes errorResId: Int) = showErrorMessage(getString(errorResId))

    fun showErrorMessage(message: String) {
        // The same error arrives with every state until it is cleared; it is shown once.
        if (message == shownError) return
        shownError = message
        Logger.debug("-> error: %s", message)
        val anchor = snackbarAnchor ?: view ?: return
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    shownError = null
                    onError(message)
                }
            })
            .show()
    }

    /**
     * Progress and error of the PIN screen's state.
     */
    fun applyBaseState(state: RegisterUiState) {
        showLoading(state.isLoading)
        state.errorText?.let { error -> showErrorMessage(error) }
    }

    /**
     * Progress of the profile screen's state; its errors are shown by the screen itself.
     */
    fun renderBaseState(state: FinishRegistrationState) {
        showLoading(state.isLoading)
    }

    /**
     * Runs the block once the views have taken the state just applied.
     */
    fun afterStateApplied(block: () -> Unit) {
        view?.post(block)
    }
}
