package base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * A settings screen that loads its state: once the view exists its content is looked up, the
 * listeners are set and the view model is started; onRetry loads the screen again.
 */
abstract class BaseFragment : Fragment() {

    private var contentView: View? = null

    abstract fun findContentView(view: View): View

    abstract fun showError(errorContent: String)

    abstract fun onRetry()

    abstract fun initModel()

    abstract fun setupListeners()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = findContentView(view)
        setupListeners()
        initModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }
}
