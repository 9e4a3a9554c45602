package routing

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** Back to the screen before, or out of the activity from its first screen. */
fun Fragment.navigateBack() {
    if (!findNavController().popBackStack()) requireActivity().finish()
}
