package di

import androidx.fragment.app.Fragment
import dagger.hilt.internal.GeneratedComponentManagerHolder

/**
 * Hilt injects an @AndroidEntryPoint fragment when it attaches; this makes sure the fragment's
 * component stands (it is created on first use), and fails for a fragment that Hilt does not
 * inject.
 */
fun inject(fragment: Fragment) {
    (fragment as GeneratedComponentManagerHolder).generatedComponent()
}
