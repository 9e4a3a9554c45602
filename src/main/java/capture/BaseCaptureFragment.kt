package capture

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import me.lordedex.core.utils.ui.base.ScreenOrientation

/**
 * A full screen camera: the activity takes the screen's orientation, the listeners are set and the
 * view model started once the view exists; back goes through onClose.
 */
abstract class BaseCaptureFragment : Fragment() {

    abstract fun findContentView(view: View): View

    abstract fun getScreenOrientation(): ScreenOrientation

    abstract fun showError(errorContent: String)

    abstract fun initModel()

    abstract fun setupListeners()

    abstract fun onClose()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().requestedOrientation = getScreenOrientation().value
        findContentView(view)
        setupListeners()
        initModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { onClose() }
    }

    /** Shows the error once, then hands it to showError. */
    fun showMessage(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
        showError(text)
    }

    fun showToast(text: String) {
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
    }
}
