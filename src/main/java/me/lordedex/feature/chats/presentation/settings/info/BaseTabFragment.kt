package me.lordedex.feature.chats.presentation.settings.info

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import utils.setVisible

/**
 * A screen of the settings: once its view exists the empty view is looked up and hidden, the
 * listeners set and the view model started; the back key goes to goBack.
 */
abstract class BaseTabFragment : Fragment() {

    abstract fun createEmptyView(view: View): View?

    abstract fun initModel()

    abstract fun setupListeners()

    abstract fun showError(errorContent: String)

    abstract fun goBack()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createEmptyView(view)?.setVisible(false)
        setupListeners()
        initModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = goBack()
        })
    }
}
