package me.lordedex.feature.chats.presentation.register.via_phone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import logging.Logger
import navigation.goBack

/**
 * The frame of the number and mail steps: inflates layoutRes, lets the screen bind its views,
 * listeners and view model; errors are shown in a snackbar and handed back through onErrorMessage
 * when it goes; the back key goes to onBackKeyReceived.
 */
abstract class RegistrationBaseFragment : Fragment() {

    @get:LayoutRes
    abstract val layoutRes: Int

    abstract fun onCreateCustomView(view: View): View?

    abstract fun onViewCreated(view: View)

    open fun bindListeners() = Unit

    open fun observeViewModel() = Unit

    open fun onBackKeyReceived() = goBack()

    open fun onErrorMessage(errorContent: String) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onCreateCustomView(view)
        onViewCreated(view)
        bindListeners()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackKeyReceived()
        })
    }

    fun runSafely(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Logger.error(e, "-> action failed")
        }
    }

    fun showErrorMessage(error: String) {
        val root = view ?: return
        Snackbar.make(root, error, Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) = onErrorMessage(error)
            })
            .show()
    }
}
