package callstab

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * A bottom tab with a toolbar: once its view exists, the injection, the views and the view model
 * are set up in that order; an error of the tab's state is handed to onError.
 */
abstract class BaseTabFragment : Fragment() {

    abstract var titleView: TextView?

    abstract var bottomDividerView: View?

    abstract val viewModel: ViewModel

    abstract fun setupInjection()

    abstract fun initViews()

    abstract fun initModel()

    abstract fun onError(errorContent: String)

    abstract fun provideHeaderView(view: View): View?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInjection()
        initViews()
        initModel()
    }

    protected fun applyUiData(uiData: TabUiData) {
        uiData.error?.let { onError(it) }
    }
}
