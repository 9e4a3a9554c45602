package resources

import com.zalrebex.lordedex.R

/**
 * String ids shared by the screens.
 */
object StringResources {
    val GENERIC_ERROR = R.string.generic_error
}
