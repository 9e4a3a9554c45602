package navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

fun NavController.navigateTo(id: Int, bundle: Bundle?) {
    navigate(id, bundle)
}

fun Fragment.goBack() {
    findNavController().popBackStack()
}
