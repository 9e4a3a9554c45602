package channelfeed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import me.lordedex.feature.chats.presentation.views.inputview.InputListener
import me.lordedex.feature.chats.presentation.views.inputview.InputView
import me.lordedex.feature.chats.presentation.views.inputview.InputViewMode
import utils.DateUtils
import utils.setVisible
import javax.inject.Inject

/**
 * A channel's feed screen: once its view exists its views are set up and its view model observed;
 * the back key goes to onInputToggle; the channel's data shows in its title, progress and error
 * views; its input view writes to its inputListener.
 */
abstract class BaseTabFragment : Fragment() {

    @Inject
    lateinit var dateUtils: DateUtils

    abstract val viewModel: ViewModel
    abstract val inputListener: InputListener

    abstract fun setupViews()

    abstract fun initObservers()

    abstract fun onInputToggle()

    abstract fun onErrorContent(errorContent: String)

    abstract fun onProgressChanged(isVisible: Boolean)

    abstract fun getErrorContainer(view: View): View?

    abstract fun getLoadingView(): View?

    abstract fun getTitleView(): TextView?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initObservers()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onInputToggle()
        })
    }

    fun setLoadingVisible(visible: Boolean) {
        getLoadingView()?.setVisible(visible)
    }

    /** The channel's data has come: the loading view goes, its name, progress and any error show. */
    fun onUiDataChanged(uiData: ChannelUiData) {
        setLoadingVisible(false)
        getTitleView()?.text = uiData.title
        onProgressChanged(uiData.isProgressVisible)
        val errorContainer = view?.let { getErrorContainer(it) }
        errorContainer?.setVisible(uiData.errorMessage != null)
        uiData.errorMessage?.let { error ->
            (errorContainer as? TextView)?.text = error
            onErrorContent(error)
        }
    }

    fun setupInputView(inputView: InputView, mode: InputViewMode, mentionEnabled: Boolean, mentionResolveMap: Map<String, String>) {
        inputView.dateUtils = dateUtils
        inputView.initialize(mode, inputListener, mentionEnabled, mentionResolveMap)
        inputView.bindLifecycle(viewLifecycleOwner)
    }
}
