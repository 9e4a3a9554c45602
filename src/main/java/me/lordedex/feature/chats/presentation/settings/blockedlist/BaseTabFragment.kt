package me.lordedex.feature.chats.presentation.settings.blockedlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A list screen of the settings: inflates layoutRes, looks up its views, sets the listeners and
 * observes the view model once the view exists; the back key goes to onBackClicked.
 */
abstract class BaseTabFragment : Fragment() {

    private var listContainer: View? = null

    abstract fun findListContainer(root: View): View

    abstract fun initViews(root: View)

    @LayoutRes
    abstract fun layoutRes(): Int

    abstract fun initObservers()

    abstract fun setupListeners()

    abstract fun onBackClicked()

    abstract fun showError(errorContent: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listContainer = findListContainer(view)
        initViews(view)
        setupListeners()
        initObservers()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackClicked()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listContainer = null
    }
}
