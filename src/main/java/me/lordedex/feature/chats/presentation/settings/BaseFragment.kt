package me.lordedex.feature.chats.presentation.settings

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * The frame of the settings screens: once the view exists its views are bound and the state is
 * observed; the back key goes to navigateBack; an error of the state is shown once and handed to
 * showError, so that the view model can clear it.
 */
abstract class BaseFragment : Fragment() {

    private var rootView: View? = null

    abstract fun findRootView(view: View): View

    abstract fun observeState()

    abstract fun bindViews()

    abstract fun navigateBack()

    abstract fun showError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = findRootView(view)
        bindViews()
        observeState()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateBack()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null
    }

    fun showData(error: String?) {
        if (error == null || rootView == null) return
        Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
        showError(error)
    }
}
