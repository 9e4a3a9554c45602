package me.lordedex.feature.chats.presentation.stickers.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A screen with a content container: inflates getLayoutId, binds and sets up its views and
 * observes its data once the view exists; the back key goes to navigateBack; the state's error is
 * shown once and handed to showError.
 */
abstract class BaseScreenFragment : Fragment() {

    private var containerView: View? = null

    abstract fun findContainerView(view: View): View

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun bindViews(view: View)

    abstract fun initViews()

    abstract fun observeData()

    abstract fun navigateBack()

    abstract fun showError(errorContent: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerView = findContainerView(view)
        bindViews(view)
        initViews()
        observeData()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateBack()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        containerView = null
    }

    /**
     * Dims the content while loading.
     */
    fun showLoading(isLoading: Boolean) {
        containerView?.alpha = if (isLoading) 0.5f else 1f
    }

    fun handleCommonState(state: StickersViewState) {
        state.errorMessage?.let { error ->
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            showError(error)
        }
    }
}
