package onboarding

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * The onboarding screens' frame: once the view exists it is set up and the view model observed;
 * the back key goes to navigateBack.
 */
abstract class OnboardingBaseFragment : Fragment() {

    abstract fun setupViews()

    abstract fun createCustomView(view: View): View?

    abstract fun observeViewModel()

    abstract fun navigateBack()

    abstract fun handleError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createCustomView(view)
        setupViews()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = navigateBack()
        })
    }
}
