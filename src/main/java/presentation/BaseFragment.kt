package presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zalrebex.lordedex.R
import navigation.ChatsFragmentHelper
import utils.setVisible

/**
 * What a screen shows while it works: a progress flag and an error message that the screen shows
 * once and then hands back through showError, so that its view model can clear it.
 */
interface UiData {
    val isLoading: Boolean
    val error: String?
}

/**
 * The frame of the chats screens: inflates getLayoutResId, binds the views, sets them up and
 * observes the view model once the view exists; the back key goes to navigateBack.
 */
abstract class BaseFragment : Fragment() {

    private var progressView: View? = null
    private var contentView: View? = null

    @LayoutRes
    open fun getLayoutResId(): Int = 0

    protected open fun inject() = Unit

    open fun bindViews(view: View) = Unit

    open fun getProgressView(view: View): View? = null

    open fun findContentView(view: View): View? = null

    open fun initUI() = Unit

    open fun setupViews() = Unit

    open fun setupClickListeners() = Unit

    open fun initModel() = Unit

    open fun observeViewModel() = Unit

    /**
     * Called with each error the screen has shown.
     */
    open fun showError(errorContent: String) = Unit

    open fun onError(errorContent: String) = Unit

    open fun setupToolbar() = Unit

    open fun initViews() = Unit

    open fun createHeaderView(view: View): View? = null

    open fun createEmptyView(parentView: View): View? = null

    /**
     * Called each time the screen is shown, for the analytics of screen views.
     */
    open fun trackScreen() = Unit

    open fun logScreenView() = Unit

    open fun onBackPressed() = navigateBack()

    open fun closeScreen() = navigateBack()

    open fun navigateBack() {
        ChatsFragmentHelper.back(fragment = this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        progressView = getProgressView(view)
        contentView = findContentView(view)
        initUI()
        setupViews()
        setupClickListeners()
        initModel()
        observeViewModel()
        setupToolbar()
        initViews()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackPressed()
        })
    }

    override fun onResume() {
        super.onResume()
        trackScreen()
        logScreenView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressView = null
        contentView = null
    }

    fun setProgressVisible(visible: Boolean) {
        progressView?.setVisible(visible)
    }

    fun showProgress(isShown: Boolean) = setProgressVisible(isShown)

    fun setLoading(loading: Boolean) = setProgressVisible(loading)

    /**
     * A view the screen adds to its layout; none by default.
     */
    open fun getCustomView(view: View): View? = null

    /**
     * Called when an error shown by the screen is dismissed.
     */
    open fun showErrorContent(errorContent: String) = Unit

    fun renderUiData(uiData: UiData) {
        setProgressVisible(uiData.isLoading)
        uiData.error?.let(::showMessage)
    }

    /**
     * Shows the error once, then hands it to showError.
     */
    fun showMessage(error: String) {
        Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        showError(error)
    }

    fun handleState(state: UiData) = renderUiData(state)

    fun showNoConversationDialog(onClose: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.no_conversation)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onClose() }
            .show()
    }
}
