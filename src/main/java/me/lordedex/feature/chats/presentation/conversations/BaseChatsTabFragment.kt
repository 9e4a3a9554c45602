package me.lordedex.feature.chats.presentation.conversations

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * A tab screen: once its view exists, the header, the views and the view model are set up in that
 * order; a state carrying an error is reported through onError.
 */
abstract class BaseChatsTabFragment : Fragment() {

    interface TabState {
        val isLoading: Boolean
        val errorMessage: String?
    }

    abstract val viewModel: ViewModel

    abstract fun getContentView(): View?

    abstract fun getTitleView(): TextView?

    abstract fun findListContainer(view: View): View

    abstract fun setupHeader()

    abstract fun setupViews()

    abstract fun initModel()

    abstract fun onError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeader()
        setupViews()
        initModel()
    }

    protected fun renderState(state: TabState) {
        state.errorMessage?.let { onError(it) }
    }
}
