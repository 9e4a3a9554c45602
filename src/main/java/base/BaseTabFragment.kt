package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A screen with a content area and a back button: inflates getLayoutId, looks up its views, sets
 * the back button and observes the view model once the view exists; the back key goes to
 * navigateBack; the state dims the content while loading and shows its error once, handing it to
 * showError.
 */
abstract class BaseTabFragment : Fragment() {

    private var contentView: View? = null

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun findContentView(view: View): View

    abstract fun initViews(view: View)

    abstract fun setupBackButton()

    abstract fun observeViewModel()

    abstract fun navigateBack()

    abstract fun showError(content: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentView = findContentView(view)
        initViews(view)
        setupBackButton()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateBack()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView = null
    }

    fun showDialogResult(state: DialogResult) {
        contentView?.alpha = if (state.loading) 0.5f else 1f
        state.error?.let { error ->
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            showError(error)
        }
    }
}
